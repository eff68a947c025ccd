// Replacement for the shared AR/AP module's consolidation formula service; not the module's code.
package kd.fi.arapcommon.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDBizException;

/**
 * A formula service: the subclass names the executor of each formula and the JSON files listing
 * the formulas and their catalog.
 */
public abstract class BcmRptFormulaMServiceTemplate {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected abstract BcmFormulaExecutor getFormulaExecutor(String formulaName);

    protected abstract String getFormulaJsonFileName();

    protected abstract String getFormulaCatalogJsonFileName();

    /** The formulas and their parameters, as JSON. */
    public String getFormulaList() {
        return readJson(getFormulaJsonFileName()).toString();
    }

    /** The formula catalog, as JSON. */
    public String getFormulaCatalogList() {
        return readJson(getFormulaCatalogJsonFileName()).toString();
    }

    /**
     * Runs the formula's executor for the year and period over the formulas (formula id ->
     * parameter values) and returns each id's value or the exception that formula raised.
     */
    public Map<String, Object> calculate(String formulaName, int year, int period, Map<String, Map<String, String>> formulas) {
        BcmFormulaExecutor executor = getFormulaExecutor(formulaName);
        if (executor == null) {
            throw new KDBizException(String.format("Formula %s is not registered.", formulaName));
        }
        Set<String> paramKeys = new HashSet<>();
        for (JsonNode formula : readJson(getFormulaJsonFileName())) {
            if (formulaName.equals(formula.path("name").asText())) {
                formula.path("params").forEach(param -> paramKeys.add(param.asText()));
            }
        }
        BcmFormula bcmFormula = new BcmFormula(year, period, paramKeys, formulas);
        executor.execute(bcmFormula);
        return bcmFormula.getResults();
    }

    private JsonNode readJson(String fileName) {
        try (InputStream in = getClass().getResourceAsStream("/" + fileName)) {
            return MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
