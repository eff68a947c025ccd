// Replacement for the shared AR/AP module's consolidation formula executor; not the module's code.
package kd.fi.arapcommon.report;

public interface BcmFormulaExecutor {

    void execute(BcmFormula bcmFormula);
}
