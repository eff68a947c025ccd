// Replacement for the shared AR/AP module's aging customization point; not the module's code.
package kd.fi.arapcommon.report.acctage;

public interface AcctageCustomizer {

    void customize(AcctageRptParam param);
}
