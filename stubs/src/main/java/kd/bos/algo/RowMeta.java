// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RowMeta {
    private final Field[] fields;
    private final Map<String, Integer> indexes = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = 0; i < fields.length; i++) {
            indexes.putIfAbsent(fields[i].getName().toLowerCase(Locale.ROOT), i);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    /** The position of the first field of that name, ignoring case; -1 when absent. */
    public int getFieldIndex(String name) {
        Integer i = indexes.get(name.toLowerCase(Locale.ROOT));
        return i == null ? -1 : i;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }
}
