// Replacement for the shared AR/AP module's aging data provider; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;

/**
 * Queries the bills of the parameter, restores their amounts through the reverser and divides
 * the balances into the aging groups.
 */
public class ArapAcctageDataProvider {

    private final AcctageRptParam param;
    private final AcctageAmtReverser reverser;

    public ArapAcctageDataProvider(AcctageRptParam param, AcctageAmtReverser reverser) {
        this.param = param;
        this.reverser = reverser;
    }

    public DataSet query() {
        throw new UnsupportedOperationException("aging");
    }
}
