package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平台查询条件的替身（stand-in）：只支持 "=" 与 and，空值不等于任何值。
 */
public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        and(property, compareType, value);
    }

    public QFilter and(String property, String compareType, Object value) {
        // Ignores compareType: unlike the platform QFilter, every condition means equality.
        conditions.add(new Object[]{property, value});
        return this;
    }

    public boolean test(DynamicObject row) {
        return conditions.stream().allMatch(condition -> condition[1] != null
                && String.valueOf(condition[1]).equals(row.getString((String) condition[0])));
    }
}
