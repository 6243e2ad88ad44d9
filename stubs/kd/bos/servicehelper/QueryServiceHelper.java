package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * 平台查询服务的替身（stand-in）。
 */
public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, filters) != null;
    }
}
