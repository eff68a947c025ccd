/*
 * Account-age querier for payables that only fixes constructor flags and adds overloads on top of
 * the inherited query methods. Each three-argument overload delegates to the inherited
 * two-argument form and does not pass its isShowLocalAmt argument on.
 */
package kd.fi.ap.report.acctage.impl;

import kd.bos.algo.DataSet;
import kd.fi.ap.report.acctage.AbstractApBcmFormulaExecutor;
import kd.fi.arapcommon.report.acctage.AcctageRptParam;

public class ApAcctageQuerier extends AbstractApBcmFormulaExecutor {
    /**
     * Passes false as the single flag to the base executor.
     */
    public ApAcctageQuerier() {
        super(false);
    }

    public ApAcctageQuerier(boolean isShowLocalAmt) {
        super(isShowLocalAmt);
    }

    public ApAcctageQuerier(boolean isShowLocalAmt, boolean isOnlyContainsAmount) {
        super(isShowLocalAmt, isOnlyContainsAmount);
    }

    /**
     * The isShowLocalAmt argument is not used here, so only the flag given at construction reaches
     * the base executor.
     */
    public DataSet queryFinData(AcctageRptParam finQueryParam, boolean autoSum, boolean isShowLocalAmt) {
        return this.queryFinData(finQueryParam, autoSum);
    }

    public DataSet queryBusData(AcctageRptParam busQueryParam, boolean autoSum, boolean isShowLocalAmt) {
        return this.queryBusData(busQueryParam, autoSum);
    }

    public DataSet queryAll(AcctageRptParam finQueryParam, AcctageRptParam busQueryParam, boolean isShowLocalAmt) {
        return this.queryAll(finQueryParam, busQueryParam);
    }
}
