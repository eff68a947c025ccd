/*
 * Preset querier that always hands true to the base executor's one-flag constructor.
 */
package kd.fi.ap.report.acctage.impl;

import kd.fi.ap.report.acctage.AbstractApBcmFormulaExecutor;

public class ApAcctageQuerier4Loc extends AbstractApBcmFormulaExecutor {
    public ApAcctageQuerier4Loc() {
        super(true);
    }
}
