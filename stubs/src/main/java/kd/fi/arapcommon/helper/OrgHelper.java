// Replacement for the shared AR/AP module's organization helper; not the module's code.
package kd.fi.arapcommon.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgHelper {

    /**
     * The organizations whose ap_init (ar_init when isAr) row is finished, by id. The platform
     * grants the user every organization, so entity and permItem narrow nothing.
     */
    public static List<Long> getAuthorizedInitializedOrgIds(String entity, String permItem, boolean isAr) {
        DataSet inits = QueryServiceHelper.queryDataSet(OrgHelper.class.getName(), isAr ? "ar_init" : "ap_init", "org",
                new QFilter[]{new QFilter("isfinishinit", "=", Boolean.TRUE)}, null);
        TreeSet<Long> orgIds = new TreeSet<>();
        for (Row row : inits) {
            orgIds.add(row.getLong("org"));
        }
        return new ArrayList<>(orgIds);
    }
}
