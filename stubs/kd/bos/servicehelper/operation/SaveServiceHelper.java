package kd.bos.servicehelper.operation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台保存服务的替身（stand-in）：按主键写回，无主键时插入。
 */
public class SaveServiceHelper {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", NEXT_ID.incrementAndGet());
            }
            BusinessDataServiceHelper.TABLES.computeIfAbsent(object.getEntityName(), name -> new ConcurrentHashMap<>())
                    .put(object.getPkValue(), object.copy());
        }
    }
}
