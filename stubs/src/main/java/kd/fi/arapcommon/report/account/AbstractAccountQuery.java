// Replacement for the shared AR/AP module's account report query; not the module's code.
package kd.fi.arapcommon.report.account;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Detail rows of one bill entity for the account report: the subclass names the entity and the
 * columns selected from it.
 */
public abstract class AbstractAccountQuery {

    private final AccountRptParam param;

    protected AbstractAccountQuery(AccountRptParam param) {
        this.param = param;
    }

    public DataSet queryData() {
        throw new UnsupportedOperationException("account report query");
    }

    /**
     * The columns selected from the bill entity; a new list the subclass adds to.
     */
    protected List<String> getFinSelector() {
        return new ArrayList<>();
    }

    protected abstract String getBillEntity();
}
