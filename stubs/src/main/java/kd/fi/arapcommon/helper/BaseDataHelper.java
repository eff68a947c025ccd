// Replacement for the shared AR/AP module's basedata helper; not the module's code.
package kd.fi.arapcommon.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataHelper {

    /**
     * The basedata of that type created by one of the organizations.
     */
    public static QFilter getBasedataFilter(String basedataType, List<Long> orgIds) {
        return new QFilter("createorg", "in", orgIds);
    }
}
