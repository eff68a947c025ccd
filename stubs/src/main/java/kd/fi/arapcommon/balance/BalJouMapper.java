// Replacement for the shared AR/AP module's balance-to-journal field mapper; not the module's code.
package kd.fi.arapcommon.balance;

/**
 * Balances are summed from the journal itself, so every balance field is the journal field of the
 * same name.
 */
public class BalJouMapper {

    private static final BalJouMapper MAPPER = new BalJouMapper();

    public static BalJouMapper getMapper(boolean isAp) {
        return MAPPER;
    }

    public String getJournalField(String balanceField) {
        return balanceField;
    }
}
