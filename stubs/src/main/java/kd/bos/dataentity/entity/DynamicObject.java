// Stand-in for the platform's dynamic data object; not the platform's code.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named map of properties. Names are matched without regard to case; {@link #get(String)} follows
 * dotted paths through nested objects.
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name.toLowerCase());
        }
        Object head = values.get(name.substring(0, dot).toLowerCase());
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }


    /**
     * Returns whatever is stored under the name id in this stub, whereas the platform's
     * DynamicObject reads the property that its entity type marks as the primary key.
     */
    public Object getPkValue() {
        return get("id");
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }


    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        Object v = get(name);
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }


    public Date getDate(String name) {
        return (Date) get(name);
    }

    @Override
    public String toString() {
        return (entityName == null ? "" : entityName) + values;
    }
}
