/*
 * Handles the two formula script commands passed on from the report runner. The word array's first
 * item picks the action: "formulas" prints both lists, and any other word runs a calculation. The
 * second item names a class built through its no-argument constructor. If that class is not
 * already a service template, it is cast to an executor and wrapped in a template that hands the
 * same executor back for every formula name. For a calculation, tokens from index 5 on are grouped
 * into per-id parameter maps, passed to calculate with the name, year and period, and printed one
 * line per id.
 */
package kd.fi.ap.example;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.fi.arapcommon.report.BcmFormulaExecutor;
import kd.fi.arapcommon.report.BcmRptFormulaMServiceTemplate;

/**
 * The consolidation system's calls: {@code formulas <service class>} prints the formula list and
 * catalog; {@code formula <service or executor class> <name> <year> <period> <id> <key>=<value>...}
 * prints each id's value or exception. An executor is plugged into a service over the product's
 * formula files.
 */
public class FormulaCommands {

    /**
     * a[1] is needed by both actions, so the service is built before the action is chosen. Only
     * the exact word "formulas" lists; anything else falls through to the calculation, which also
     * reads a[2] to a[4].
     */
    public static void exec(PrintStream out, String[] a) throws ReflectiveOperationException {
        BcmRptFormulaMServiceTemplate service = service(a[1]);
        if ("formulas".equals(a[0])) {
            out.println("formula list: " + service.getFormulaList());
            out.println("formula catalog: " + service.getFormulaCatalogList());
            return;
        }
        // LinkedHashMap keeps ids in the order they were written, and the print loop below follows
        // that order.
        Map<String, Map<String, String>> formulas = new LinkedHashMap<>();
        Map<String, String> params = null;
        // A token without "=" starts a new id with an empty map, and each key=value token after it
        // goes into that id's map. So "r1 org=1 acct=2202 r2 org=2" gives r1 {org=1, acct=2202}
        // and r2 {org=2}. The first token must therefore be a bare id.
        for (int i = 5; i < a.length; i++) {
            // The limit of 2 keeps any later "=" in the value, so "expr=a=b" gives key "expr" and
            // value "a=b".
            String[] kv = a[i].split("=", 2);
            if (kv.length == 1) {
                params = new LinkedHashMap<>();
                formulas.put(kv[0], params);
            } else {
                params.put(kv[0], kv[1]);
            }
        }
        Map<String, Object> results = service.calculate(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), formulas);
        for (String id : formulas.keySet()) {
            Object result = results.get(id);
            // Decimals lose trailing zeros, so 1260.00 prints as 1260. An exception stored as a
            // result prints as "error <simple class name>: <message>". An id missing from the
            // results prints "null".
            out.println(a[2] + " " + id + ": " + (result instanceof BigDecimal ? ((BigDecimal) result).stripTrailingZeros().toPlainString()
                    : result instanceof Exception ? "error " + result.getClass().getSimpleName() + ": " + ((Exception) result).getMessage()
                    : result));
        }
    }

    private static BcmRptFormulaMServiceTemplate service(String className) throws ReflectiveOperationException {
        // A class that is neither type fails with ClassCastException at the executor cast below.
        Object created = Class.forName(className).getDeclaredConstructor().newInstance();
        if (created instanceof BcmRptFormulaMServiceTemplate) {
            return (BcmRptFormulaMServiceTemplate) created;
        }
        BcmFormulaExecutor executor = (BcmFormulaExecutor) created;
        // The wrapper fixes the formula list and catalog to the two ap JSON files named below.
        return new BcmRptFormulaMServiceTemplate() {
            protected BcmFormulaExecutor getFormulaExecutor(String formulaName) {
                return executor;
            }

            protected String getFormulaJsonFileName() {
                return "ap_formula_list.json";
            }

            protected String getFormulaCatalogJsonFileName() {
                return "ap_formula_catalog_list.json";
            }
        };
    }
}
