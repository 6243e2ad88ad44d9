package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台数据对象的替身（stand-in），主键为 id。
 */
public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        copy.values.putAll(values);
        return copy;
    }
}
