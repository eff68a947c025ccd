// Replacement for the shared AR/AP module's business bill aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Takes back from the business bills' balances the adjust bills dated after the query date, whose
 * negated amounts come as e_recamount, e_reclocalamt by e_srcbillid.
 */
public class AcctageBusAmtReverser extends AcctageAmtReverser {

    private final DataSet adjustBills;

    public AcctageBusAmtReverser(AcctageRptParam param, DataSet adjustBills) {
        super(param);
        this.adjustBills = adjustBills;
    }

    @Override
    public DataSet reverse(DataSet bills) {
        DataSet amounts = adjustBills.groupBy(new String[]{"e_srcbillid"}).sum("e_recamount").sum("e_reclocalamt").finish();
        return addBack(bills, amounts, "e_srcbillid", "e_recamount", "e_reclocalamt");
    }
}
