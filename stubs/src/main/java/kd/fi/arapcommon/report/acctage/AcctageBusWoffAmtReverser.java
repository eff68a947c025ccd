// Replacement for the shared AR/AP module's business write-off aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Writes off from the business bills' full amounts the (negative) entry amounts of the adjust bills
 * dated on or before the query date that point at them, of the bill statuses the query counts.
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
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("isadjust", "=", Boolean.TRUE),
                new QFilter("bizdate", "<=", param.getQueryDate()), new QFilter("entry.e_srcbillid", "in", ids)));
        for (QFilter filter : param.getFilters()) {
            if ("billstatus".equals(filter.getProperty())) {
                filters.add(filter);
            }
        }
        DataSet woffs = QueryServiceHelper.queryDataSet(getClass().getName(), "ap_busbill",
                "entry.e_srcbillid e_srcbillid,entry.e_pricetaxtotal e_woffamt,entry.e_pricetaxtotalbase e_localwoffamt",
                filters.toArray(new QFilter[0]), null)
                .groupBy(new String[]{"e_srcbillid"}).sum("e_woffamt").sum("e_localwoffamt").finish();
        return addBack(bills, woffs, "e_srcbillid", "e_woffamt", "e_localwoffamt");
    }
}
