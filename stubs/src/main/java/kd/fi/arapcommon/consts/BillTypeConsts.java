// Replacement for the shared AR/AP module's bill type constants; not the module's code.
package kd.fi.arapcommon.consts;

import java.util.Collections;
import java.util.Map;

public class BillTypeConsts {

    /**
     * Bill type id -> settle-record bill type. Empty: settle records here store the bill type
     * number.
     */
    public static Map<Long, String> getBillTypeMap() {
        return Collections.emptyMap();
    }
}
