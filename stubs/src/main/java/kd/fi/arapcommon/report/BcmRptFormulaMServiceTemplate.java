// Replacement for the shared AR/AP module's consolidation formula service; not the module's code.
package kd.fi.arapcommon.report;

/**
 * A formula service: the subclass names the executor of each formula and the JSON files listing
 * the formulas and their catalog.
 */
public abstract class BcmRptFormulaMServiceTemplate {

    protected abstract BcmFormulaExecutor getFormulaExecutor(String formulaName);

    protected abstract String getFormulaJsonFileName();

    protected abstract String getFormulaCatalogJsonFileName();
}
