// Replacement for the shared AR/AP module's initialization reader; not the module's code.
package kd.fi.arapcommon.helper;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * One organization's row of ap_init or ar_init; all values empty when it has none.
 */
public class InitHelper {

    private Long standardCurrencyId;
    private Date startDate;
    private Date currentDate;
    private boolean finishInit;

    public InitHelper(long orgId, String entity) {
        DataSet init = QueryServiceHelper.queryDataSet(InitHelper.class.getName(), entity,
                "standardcurrency,startdate,currentdate,isfinishinit",
                new QFilter[]{new QFilter("org", "=", orgId)}, null);
        if (init.hasNext()) {
            Row row = init.next();
            standardCurrencyId = row.getLong("standardcurrency");
            startDate = row.getDate("startdate");
            currentDate = row.getDate("currentdate");
            finishInit = Boolean.TRUE.equals(row.getBoolean("isfinishinit"));
        }
    }

    /**
     * The bd_currency object of the standard currency, or null.
     */
    public DynamicObject getStandardCurrency() {
        return standardCurrencyId == null ? null : BusinessDataServiceHelper.loadSingle(standardCurrencyId, "bd_currency");
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public boolean isFinishInit() {
        return finishInit;
    }
}
