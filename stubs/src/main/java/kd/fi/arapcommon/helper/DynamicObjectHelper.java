// Replacement for the shared AR/AP module's object helpers; not the module's code.
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectHelper {

    /**
     * The primary keys of the objects, in order; empty for null.
     */
    public static List<Object> getIdList(List<DynamicObject> objects) {
        List<Object> ids = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject object : objects) {
                ids.add(object.getPkValue());
            }
        }
        return ids;
    }

    public static List<Long> getLongIds(DynamicObjectCollection objects) {
        List<Long> ids = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject object : objects) {
                ids.add(object.getLong("id"));
            }
        }
        return ids;
    }
}
