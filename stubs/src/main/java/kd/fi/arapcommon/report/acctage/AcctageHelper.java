// Replacement for the shared AR/AP module's aging helper; not the module's code.
package kd.fi.arapcommon.report.acctage;

public class AcctageHelper {

    /**
     * The column holding the amount field's share in the group.
     */
    public static String getAmountFieldName(AcctageGroup group, String amountField) {
        throw new UnsupportedOperationException("aging");
    }
}
