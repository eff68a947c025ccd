// Replacement for the shared AR/AP module's finance bill aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Adds back the settlements made after the query date (mainbillid, totalsettleamt,
 * localtotalsettleamt, one row per bill) to the finance bills' balances.
 */
public class AcctageFinAmtReverser extends AcctageAmtReverser {

    private final DataSet settleRecords;

    public AcctageFinAmtReverser(DataSet settleRecords, AcctageRptParam param) {
        super(param);
        this.settleRecords = settleRecords;
    }

    @Override
    public DataSet reverse(DataSet bills) {
        return addBack(bills, settleRecords, "mainbillid", "totalsettleamt", "localtotalsettleamt");
    }
}
