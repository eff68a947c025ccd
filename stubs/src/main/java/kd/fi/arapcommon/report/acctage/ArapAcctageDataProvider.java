// Replacement for the shared AR/AP module's aging data provider; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DataSetUtils;

/**
 * Queries the bills of the parameter, restores their amounts through the reverser and divides
 * the balances into the aging groups.
 */
public class ArapAcctageDataProvider {

    private static final String COMPARE_DATE = "acctage_comparedate";

    private final AcctageRptParam param;
    private final AcctageAmtReverser reverser;

    public ArapAcctageDataProvider(AcctageRptParam param, AcctageAmtReverser reverser) {
        this.param = param;
        this.reverser = reverser;
    }

    /**
     * One row per combination of the statistical dimensions with the amounts and group columns,
     * then (autoSum) the subtotal and total rows.
     */
    public DataSet query() {
        // alias -> bill field
        Map<String, String> items = new LinkedHashMap<>();
        items.put("id", "id");
        param.getStatisticalDimentions().forEach((field, alias) -> items.put(alias, field));
        for (AcctageRptParam.AmtField field : param.getStatisticalAmtFields()) {
            if (field.isFromBill()) {
                items.put(field.getAlias(), field.getSource());
            }
        }
        String entryName = param.getEntryName();
        String compareDate = entryName != null ? entryName + "." + param.getCompareDateField()
                : param.getCompareDateFieldKey() != null ? param.getCompareDateFieldKey() : "bizdate";
        items.put(COMPARE_DATE, compareDate);
        List<String> select = new ArrayList<>();
        items.forEach((alias, field) -> select.add(alias.equals(field) ? field : field + " " + alias));

        DataSet bills = QueryServiceHelper.queryDataSet(getClass().getName(), param.getEntity(), String.join(",", select),
                param.getFilters().toArray(new QFilter[0]), null);
        if (param.isRecoverHistoryData() && reverser != null) {
            bills = reverser.reverse(bills);
        }
        // An entry date gives a row per entry: the bill is aged once, from its earliest one.
        DataSet rows = AcctageHelper.divideIntoGroups(bills, param, COMPARE_DATE, compareDate.contains("."));
        DataSet result = DataSetUtils.sum(rows, param.getStatisticalSumParam());
        return param.isAutoSum() ? DataSetUtils.sum(result, Arrays.asList(param.getSumParam(), param.getTotalSumParam())) : result;
    }
}
