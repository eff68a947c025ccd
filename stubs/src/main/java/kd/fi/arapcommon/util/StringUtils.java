// Replacement for the shared AR/AP module's text helpers; not the module's code.
package kd.fi.arapcommon.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class StringUtils {

    /**
     * The text after the first dot, e.g. "entry.e_date" gives "e_date"; text without a dot and
     * null come back unchanged.
     */
    public static String removePrefix(String key) {
        if (key == null) {
            return null;
        }
        int dot = key.indexOf('.');
        return dot < 0 ? key : key.substring(dot + 1);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * The primary keys of the objects, in order; empty for null.
     */
    public static List<Object> getPks(DynamicObjectCollection objects) {
        List<Object> pks = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject object : objects) {
                pks.add(object.getPkValue());
            }
        }
        return pks;
    }

    public static List<Object> getPks(DynamicObject[] objects) {
        return getPks(objects == null ? null : new DynamicObjectCollection(Arrays.asList(objects)));
    }
}
