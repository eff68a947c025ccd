// Stand-in for the platform's report filter; not the platform's code.
package kd.bos.entity.report;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The values of a report's filter panel by field key. A multi-basedata item is a collection of the
 * basedata objects, a single basedata item the object.
 */
public class FilterInfo {

    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public void addFilterItem(String key, Object value) {
        items.put(key, new FilterItemInfo(value));
    }

    /** The item of that key, or null. */
    public FilterItemInfo getFilterItem(String key) {
        return key == null ? null : items.get(key);
    }

    public Object getValue(String key) {
        FilterItemInfo item = getFilterItem(key);
        return item == null ? null : item.getValue();
    }

    /** Null when the key is null, unknown or its collection is empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = getValue(key);
        return value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                ? (DynamicObjectCollection) value : null;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) getValue(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(getValue(key));
    }

    public Date getDate(String key) {
        return (Date) getValue(key);
    }

    /** The value as text: null when absent or empty; objects give their pk, collections the pks joined by commas. */
    public String getString(String key) {
        String text = toText(getValue(key));
        return text == null || text.isEmpty() ? null : text;
    }

    private static String toText(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(FilterInfo::toText).collect(Collectors.joining(","));
        }
        return value == null ? null : value.toString();
    }
}
