package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台数据服务的替身（stand-in）：内存表，读取时答回副本。
 */
public class BusinessDataServiceHelper {

    public static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return TABLES.getOrDefault(entityName, Map.of()).values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .findFirst().map(DynamicObject::copy).orElse(null);
    }
}
