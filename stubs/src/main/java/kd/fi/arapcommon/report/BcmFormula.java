// Replacement for the shared AR/AP module's consolidation formula call; not the module's code.
package kd.fi.arapcommon.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The formulas of one consolidation call, by formula id, with their parameters and results.
 */
public class BcmFormula {

    private final int year;
    private final int period;
    private final Set<String> paramKeys;
    private final Map<String, Map<String, String>> formulas;
    private final Map<String, Object> results = new LinkedHashMap<>();

    /**
     * @param paramKeys the parameters of the formula's definition
     * @param formulas  formula id -> parameter values (basedata given by number)
     */
    public BcmFormula(int year, int period, Set<String> paramKeys, Map<String, Map<String, String>> formulas) {
        this.year = year;
        this.period = period;
        this.paramKeys = paramKeys;
        this.formulas = new LinkedHashMap<>(formulas);
    }

    public Set<String> formulaIdSet() {
        return formulas.keySet();
    }

    /** The parameter's text; null when absent. */
    public String getString(String formulaId, String key) {
        return formulas.getOrDefault(formulaId, Collections.emptyMap()).get(key);
    }

    public long getOrgId(String formulaId) {
        return getBasedataId(formulaId, "org", "bos_org");
    }

    /** The id of the entity's row with the given number; 0 when absent or unknown. */
    public long getBasedataId(String formulaId, String key, String entity) {
        List<Object> ids = getBasedataIds(formulaId, key, entity);
        return ids.isEmpty() ? 0L : (Long) ids.get(0);
    }

    /** The ids of the comma-separated numbers, in the given order; unknown numbers are left out. */
    public List<Object> getBasedataIds(String formulaId, String key, String entity) {
        List<Object> ids = new ArrayList<>();
        String value = getString(formulaId, key);
        if (isBlank(value)) {
            return ids;
        }
        List<String> numbers = new ArrayList<>();
        for (String number : value.split(",")) {
            if (!number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        Map<String, Long> idByNumber = new HashMap<>();
        DataSet rows = QueryServiceHelper.queryDataSet("bcmformula", entity, "id,number",
                new QFilter[] {new QFilter("number", "in", numbers)}, null);
        for (Row row : rows) {
            idByNumber.put(row.getString("number"), row.getLong("id"));
        }
        for (String number : numbers) {
            if (idByNumber.containsKey(number)) {
                ids.add(idByNumber.get(number));
            }
        }
        return ids;
    }

    /** The parameter as a yyyy-MM-dd date; null when absent. */
    public Date getDate(String formulaId, String key) {
        String value = getString(formulaId, key);
        try {
            return isBlank(value) ? null : new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format("%s is not a yyyy-MM-dd date: %s", key, value), e);
        }
    }

    /** The last day of the call's year and period (month). */
    public Date getLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, period - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /** The parameter as a whole number; null when absent. */
    public Integer getInt(String formulaId, String key) {
        String value = getString(formulaId, key);
        return isBlank(value) ? null : Integer.valueOf(value.trim());
    }

    /** Whether the formula's definition has the parameter. */
    public boolean existsParam(String key) {
        return paramKeys.contains(key);
    }

    /** A formula's value, or the exception it raised. */
    public void putResult(String formulaId, Object result) {
        results.put(formulaId, result);
    }

    public Map<String, Object> getResults() {
        return results;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
