// Replacement for the shared AR/AP module's business write-off aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Writes off from the business bills' full amounts the (negative) entry amounts of the adjust bills
 * dated on or before the query date that point at them.
 */
public class AcctageBusWoffAmtReverser extends AcctageAmtReverser {

    public AcctageBusWoffAmtReverser(AcctageRptParam param) {
        super(param);
    }

    @Override
    public DataSet reverse(DataSet bills) {
        Set<Long> ids = new HashSet<>();
        for (Row row : bills.copy()) {
            ids.add(row.getLong("id"));
        }
        QFilter[] filters = {new QFilter("isadjust", "=", Boolean.TRUE), new QFilter("bizdate", "<=", param.getQueryDate()),
                new QFilter("entry.e_srcbillid", "in", ids)};
        DataSet woffs = QueryServiceHelper.queryDataSet(getClass().getName(), "ap_busbill",
                "entry.e_srcbillid e_srcbillid,entry.e_pricetaxtotal e_woffamt,entry.e_pricetaxtotalbase e_localwoffamt", filters, null)
                .groupBy(new String[]{"e_srcbillid"}).sum("e_woffamt").sum("e_localwoffamt").finish();
        return addBack(bills, woffs, "e_srcbillid", "e_woffamt", "e_localwoffamt");
    }
}
