// Replacement for the shared AR/AP module's business bill aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Takes back from the business bills' balances the adjust bills dated after the query date
 * (e_recamount, e_reclocalamt, e_srcbillid).
 */
public class AcctageBusAmtReverser extends AcctageAmtReverser {

    private final AcctageRptParam param;
    private final DataSet adjustBills;

    public AcctageBusAmtReverser(AcctageRptParam param, DataSet adjustBills) {
        this.param = param;
        this.adjustBills = adjustBills;
    }

    @Override
    public DataSet reverse(DataSet bills) {
        throw new UnsupportedOperationException("aging");
    }
}
