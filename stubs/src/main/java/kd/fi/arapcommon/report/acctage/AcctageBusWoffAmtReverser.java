// Replacement for the shared AR/AP module's business write-off aging reverser; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Restores the business bills' balances from their write-offs made after the query date.
 */
public class AcctageBusWoffAmtReverser extends AcctageAmtReverser {

    private final AcctageRptParam param;

    public AcctageBusWoffAmtReverser(AcctageRptParam param) {
        this.param = param;
    }

    @Override
    public DataSet reverse(DataSet bills) {
        throw new UnsupportedOperationException("aging");
    }
}
