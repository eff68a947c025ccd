// Replacement for the shared AR/AP module's aging amount reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;

/**
 * Restores the bill amounts of the aging data to what they were on the query date.
 */
public abstract class AcctageAmtReverser {

    protected final AcctageRptParam param;

    protected AcctageAmtReverser(AcctageRptParam param) {
        this.param = param;
    }

    public abstract DataSet reverse(DataSet bills);

    /**
     * The bills with, added to the i-th analysis output, the amountFields[i] of the amount row
     * whose key field is the bill's id (one row per key).
     */
    protected DataSet addBack(DataSet bills, DataSet amounts, String key, String... amountFields) {
        List<String> outputs = new ArrayList<>();
        for (Pair<String, String> analysis : AcctageHelper.analysisFields(param)) {
            outputs.add(analysis.getValue().toLowerCase());
        }
        List<String> items = new ArrayList<>();
        for (String field : bills.getRowMeta().getFieldNames()) {
            int i = outputs.indexOf(field.toLowerCase());
            items.add(i < 0 || i >= amountFields.length ? field
                    : String.format("case when %2$s=null then %1$s else %1$s+%2$s end as %1$s", field, amountFields[i]));
        }
        return bills.join(amounts, JoinType.LEFT).on("id", key).select(items.toArray(new String[0]), new String[0]).finish();
    }
}
