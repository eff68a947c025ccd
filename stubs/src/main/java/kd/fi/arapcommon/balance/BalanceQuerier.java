// Replacement for the shared AR/AP module's balance query; not the module's code.
package kd.fi.arapcommon.balance;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * Opening balances summed from the journal rows dated before a date.
 */
public class BalanceQuerier {

    private final BalanceType balanceType;

    public BalanceQuerier(BalanceType balanceType) {
        this.balanceType = balanceType;
    }

    /**
     * The balances of the organizations before date, grouped by dims: the dims, periodamt and
     * localperiodamt.
     */
    public DataSet queryBalance(List<Long> orgIds, Date date, List<String> dims, List<QFilter> filters) {
        throw new UnsupportedOperationException("balance");
    }
}
