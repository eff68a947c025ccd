// Replacement for the shared AR/AP module's report helper; not the module's code.
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportHelper {

    /**
     * The primary keys of the basedata objects; empty for null.
     */
    public static List<Object> getBasedataIds(DynamicObjectCollection rows) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject basedata : getBasedatas(rows)) {
            ids.add(basedata.getPkValue());
        }
        return ids;
    }

    /**
     * The basedata objects: a row's fbasedataid when it has one, else the row itself; empty for
     * null.
     */
    public static DynamicObjectCollection getBasedatas(DynamicObjectCollection rows) {
        DynamicObjectCollection basedatas = new DynamicObjectCollection();
        if (rows != null) {
            for (DynamicObject row : rows) {
                Object basedata = row.get("fbasedataid");
                basedatas.add(basedata instanceof DynamicObject ? (DynamicObject) basedata : row);
            }
        }
        return basedatas;
    }
}
