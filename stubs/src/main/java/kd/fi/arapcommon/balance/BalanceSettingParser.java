// Replacement for the shared AR/AP module's balance setting parser; not the module's code.
package kd.fi.arapcommon.balance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BalanceSettingParser {

    private final BalJouMapper mapper;

    public BalanceSettingParser(BalJouMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * The balance fields standing for a journal field: the field itself.
     */
    public List<String> getBalanceFields(String journalField) {
        return new ArrayList<>(Collections.singletonList(mapper.getJournalField(journalField)));
    }
}
