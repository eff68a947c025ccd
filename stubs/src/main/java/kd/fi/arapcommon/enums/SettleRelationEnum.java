// Replacement for the shared AR/AP module's settle relations; not the module's code.
package kd.fi.arapcommon.enums;

import java.util.Locale;

/**
 * The settlerelation of a settle record; stored as the lower-case name.
 */
public enum SettleRelationEnum {
    ARAPSETTLE, APSELF, APLIQUIDATIONSETTLE, PAYTRANS, APARSETTLE, BADDEBTLOSS, APRECSETTLE,
    ARLIQUIDATIONSETTLE, ARTRANSFER, ARPAYSETTLE;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
