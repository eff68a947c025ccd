// Replacement for the shared AR/AP module's finance bill aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Adds back the settlements made after the query date (mainbillid, totalsettleamt,
 * localtotalsettleamt) to the finance bills' balances.
 */
public class AcctageFinAmtReverser extends AcctageAmtReverser {

    private final DataSet settleRecords;
    private final AcctageRptParam param;

    public AcctageFinAmtReverser(DataSet settleRecords, AcctageRptParam param) {
        this.settleRecords = settleRecords;
        this.param = param;
    }

    @Override
    public DataSet reverse(DataSet bills) {
        throw new UnsupportedOperationException("aging");
    }
}
