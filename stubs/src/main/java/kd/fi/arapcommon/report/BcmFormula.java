// Replacement for the shared AR/AP module's consolidation formula call; not the module's code.
package kd.fi.arapcommon.report;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The formulas of one consolidation call, by formula id, with their parameters and results.
 */
public class BcmFormula {

    public Set<String> formulaIdSet() {
        throw new UnsupportedOperationException("formula");
    }

    public String getString(String formulaId, String key) {
        throw new UnsupportedOperationException("formula");
    }

    public long getOrgId(String formulaId) {
        throw new UnsupportedOperationException("formula");
    }

    public long getBasedataId(String formulaId, String key, String entity) {
        throw new UnsupportedOperationException("formula");
    }

    public List<Object> getBasedataIds(String formulaId, String key, String entity) {
        throw new UnsupportedOperationException("formula");
    }

    public Date getDate(String formulaId, String key) {
        throw new UnsupportedOperationException("formula");
    }

    public Date getLastDayOfMonth() {
        throw new UnsupportedOperationException("formula");
    }

    public Integer getInt(String formulaId, String key) {
        throw new UnsupportedOperationException("formula");
    }

    public boolean existsParam(String key) {
        throw new UnsupportedOperationException("formula");
    }

    public void putResult(String formulaId, Object result) {
        throw new UnsupportedOperationException("formula");
    }
}
