// Replacement for the shared AR/AP module's prepayment aging parameter; not the module's code.
package kd.fi.arapcommon.report.acctage;

/**
 * The aging parameter of a prepayment entity, with the report's display switches.
 */
public class PreAcctageRptParam extends AcctageRptParam {

    private boolean showbybill;
    private boolean showlocalamt;

    public boolean isShowbybill() {
        return showbybill;
    }

    public void setShowbybill(boolean showbybill) {
        this.showbybill = showbybill;
    }

    public boolean isShowlocalamt() {
        return showlocalamt;
    }

    public void setShowlocalamt(boolean showlocalamt) {
        this.showlocalamt = showlocalamt;
    }
}
