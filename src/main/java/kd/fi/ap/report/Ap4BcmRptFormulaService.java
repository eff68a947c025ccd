/*
 * Supplies the shared BCM report-formula template with payables data: it maps a formula name to
 * the querier that evaluates it, and names the two JSON resources that hold the formula list and
 * its catalog.
 */
package kd.fi.ap.report;

import java.util.HashMap;
import java.util.Map;

import kd.fi.ap.report.acctage.impl.ApAcctageQuerier;
import kd.fi.ap.report.acctage.impl.ApAcctageQuerier4Loc;
import kd.fi.arapcommon.report.BcmFormulaExecutor;
import kd.fi.arapcommon.report.BcmRptFormulaMServiceTemplate;

public class Ap4BcmRptFormulaService extends BcmRptFormulaMServiceTemplate {
    /**
     * Filled once when the class loads and then only read, so every instance shares the same two
     * entries.
     */
    protected static Map<String, BcmFormulaExecutor> executors = new HashMap<>();
    static {
        executors.put("apbalance", new ApAcctageQuerier());
        executors.put("apbalanceloc", new ApAcctageQuerier4Loc());
    }

    /**
     * Any name other than the two registered keys, null included, gives null.
     */
    protected BcmFormulaExecutor getFormulaExecutor(String formulaName) {
        return executors.get(formulaName);
    }

    protected String getFormulaJsonFileName() {
        return "ap_formula_list.json";
    }

    protected String getFormulaCatalogJsonFileName() {
        return "ap_formula_catalog_list.json";
    }
}
