/*
 * Checks Ap4BcmRptFormulaService and BcmFormula for consolidation formulas of org 1 in period
 * 2024-02. formulas parses pairs of a formula id and its space-separated key=value params into
 * ordered maps. calculate runs the service and joins each result as id=value, so one expected
 * string covers every formula in insertion order. A result that is not a BigDecimal prints as its
 * class name, which is how the IllegalArgumentException cases are asserted. Data is reloaded
 * before each test because one test adds apself.sql.
 */
package kd.fi.ap.report.formula;

import static kd.fi.ap.report.ReportTestSupport.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Before;
import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.fi.ap.report.Ap4BcmRptFormulaService;
import kd.fi.ap.report.ReportTestSupport;
import kd.fi.arapcommon.report.BcmFormula;

/** Consolidation formulas of org 1 for 2024-02; the expected values are the aging report's on 2024-02-29 (example/acctage.run). */
public class FormulaServiceTest {

    /**
     * Shared parameter prefixes. USD ends with "customdimension1=", so the text appended after it
     * names the dimension field.
     */
    private static final String ORG = "org=ORG01 currency=CNY valuetype=balance ";
    private static final String ALL = "org=ORG01 currency=CNY datascope=ALL ";
    private static final String USD = "org=ORG01 currency=USD datascope=ap_finapbill valuetype=balance customdimension1=";

    @Before
    public void setUp() throws Exception {
        ReportTestSupport.load();
    }

    /** Formula ids and their parameters: "id", "k=v k=v", "id", ... */
    private static Map<String, Map<String, String>> formulas(String... idParams) {
        Map<String, Map<String, String>> formulas = new LinkedHashMap<>();
        // Steps through id/params pairs, so an odd count of arguments runs past the array's end.
        for (int i = 0; i < idParams.length; i += 2) {
            Map<String, String> params = new LinkedHashMap<>();
            // Splits on single spaces after trim, so two spaces in a row would make an empty token
            // with no "=" and fail at index 1.
            for (String kv : idParams[i + 1].trim().split(" ")) {
                // The limit of 2 keeps an empty value, so "groupbeginday=" stores "", and any "="
                // inside a value is kept.
                params.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
            }
            formulas.put(idParams[i], params);
        }
        return formulas;
    }

    private static String calculate(String name, String... idParams) {
        StringJoiner text = new StringJoiner(" ");
        // Year 2024, period 2. A null result would throw here, because v.getClass() is called on
        // it.
        new Ap4BcmRptFormulaService().calculate(name, 2024, 2, formulas(idParams)).forEach((id, v) -> text.add(id + "="
                + (v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.getClass().getSimpleName())));
        return text.toString();
    }

    @Test
    public void serviceGivesAgingBalancesByScopeGroupPartnerAndDimension() {
        // all = fin + bus: 2955 + 1356 = 4311. groupendday=0 in all31- gives an open-ended group
        // from day 31.
        assertEquals("fin=2955 bus=1356 all=4311 fin0-30=565 all31-=3294 partners=3051 march=5367"
                + " other=113 pur=0 novalue=0 billno=IllegalArgumentException unknown=IllegalArgumentException",
                calculate("apbalance", "fin", ORG + "datascope=ap_finapbill", "bus", ORG + "datascope=ap_busbill",
                        "all", ORG + "datascope=ALL",
                        "fin0-30", "org=ORG01 currency=CNY datascope=ap_finapbill valuetype=groupbalance groupbeginday=0 groupendday=30",
                        "all31-", ALL + "valuetype=groupbalance groupbeginday=31 groupendday=0",
                        "partners", ORG + "datascope=ALL asstacttype=bd_supplier asstact=S103,S104",
                        "march", ORG + "datascope=ALL querydate=2024-03-31",
                        "other", USD + "billtypeid customdimensionvalue1=ApFin_other_BT_S",
                        "pur", USD + "billtypeid customdimensionvalue1=ApFin_pur_BT_S",
                        "novalue", USD + "billtypeid", "billno", USD + "billno", "unknown", USD + "nosuchfield"));
        // apbalanceloc gives local-currency values, so the USD payables read 802.3.
        assertEquals("usd=802.3 all0-30=1017", calculate("apbalanceloc",
                "usd", "org=ORG01 currency=USD datascope=ap_finapbill valuetype=balance",
                "all0-30", ALL + "valuetype=groupbalance groupbeginday=0 groupendday=30"));
    }

    @Test
    public void otherExecutorsPluggedInSumEveryPartner() throws Throwable {
        // With a partner type, 1001's later offset against a customer's receivable (ar_settlerecord) is still taken back.
        // So is 1008's and 1009's later self settlement (ap_settlerecord), which nets to nothing.
        ReportTestSupport.load("apself.sql");
        // Text after the class name: formula name, year, period, then id/params pairs.
        String formulas = " apbalance 2024 2 all31- " + ALL + "valuetype=groupbalance groupbeginday=31 groupendday=0"
                + " partners " + ORG + "datascope=ALL asstacttype=bd_supplier asstact=S101,S103";
        // The Ext querier and the base querier are expected to give the same sums.
        assertEquals("apbalance all31-: 3294\napbalance partners: 3859\n",
                ReportTestSupport.run("formula kd.fi.ap.report.acctage.ApAcctageQuerierExt" + formulas));
        assertEquals("apbalance all31-: 3294\napbalance partners: 3859\n",
                ReportTestSupport.run("formula kd.fi.ap.report.acctage.ApAcctageQuerier" + formulas));
    }

    @Test
    public void formulaRules() throws Exception {
        try {
            calculate("apnothing", "x", "org=ORG01");
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("apnothing"));
        }
        // Only groupendday is declared, so existsParam is true for it and false for
        // customdimension1.
        BcmFormula formula = new BcmFormula(2024, 2, Collections.singleton("groupendday"),
                formulas("x", "org=ORG01 groupbeginday= asstact=S104,S999,S103"));
        assertNull(formula.getInt("x", "groupendday"));
        // An empty value reads as null, just as an absent key does at 475.
        assertNull(formula.getInt("x", "groupbeginday"));
        assertNull(formula.getDate("x", "querydate"));
        assertTrue(formula.existsParam("groupendday"));
        assertFalse(formula.existsParam("customdimension1"));
        // February 2024 has 29 days.
        assertEquals(date("2024-02-29"), formula.getLastDayOfMonth());
        assertEquals(1L, formula.getOrgId("x"));
        // The result is [104, 103]: the listed order is kept and S999 is absent.
        assertEquals("[104, 103]", formula.getBasedataIds("x", "asstact", "bd_supplier").toString());
    }
}
