/*
 * Tests the internal reconciliation data plug-in on the balance.sql data, reloaded before each
 * test. The query helper builds the filter the platform would pass: the chosen orgs, a direction,
 * a March month, currency 1 and an optional state. It then queries with the selected partner id as
 * a string. One test drives the whole form, data and tree chain through the script runner for both
 * directions. The others call the data plug-in directly for per-org rows, the state filter, an
 * empty selection and an org that cannot take part.
 */
package kd.fi.ap.report;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static kd.fi.ap.report.ReportTestSupport.rows;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDBizException;

public class InternalrecDataRptTest {

    @Before
    public void setUp() throws Exception {
        // Reloading from scratch keeps one test's data, such as org3.sql, from reaching the next.
        load("balance.sql");
    }

    /**
     * selected is the partner node id the tree would give. "-1" is the id the tree uses when no
     * internal partner exists.
     */
    private static DataSet query(String direction, String state, String selected, long... orgs) throws Throwable {
        return new InternalrecDataRpt().query(param("org", objs("bos_org", orgs), "recondirection", direction, "month",
                date("2024-03-15"), "currency", objs("bd_currency", 1).get(0), "state", state), selected);
    }

    @Test
    public void bothSidesOfEachDirectionOnThePartnerTreeSelection() throws Throwable {
        // Form, data and tree plug-ins, in the order the open command expects. The tree supplies
        // the selection because query is given no node id.
        String open = " kd.fi.ap.report.InternalrecFormRpt kd.fi.ap.report.InternalrecDataRpt kd.fi.ap.report.ApgrouprecTreeRpt";
        // Org 2 booked the receivable 7002 (226) that org 1 has not booked as a payable, and offset 100 of 7001
        // against its own payable (ar_settlerecord).
        String ap = run("login 1", "open ap_intragrouprec ap" + open, "query");
        // In each group of three figures, the third is the first minus the second: 3390 − 3616 =
        // −226 and 1000 − 1100 = −100. The line after the row is the 合计 total row.
        assertTrue(ap, ap.contains("1 | 1 | South Manufacturing Co. | ap | ar | 2024-03 | 1260 | 1260 | 0 | 3390 | 3616 | -226 "
                + "| 1000 | 1100 | -100 | 3650 | 3776 | -126 | 0\n |  |  |  |  | 合计 | 1260 |"));
        String ar = run("login 2", "open ap_intragrouprec ar" + open, "query");
        // Logged in as org 2 with app id "ar", the same figures come back with the sides swapped
        // and the differences negated: 226, 100 and 126.
        assertTrue(ar, ar.contains("2 | 1 | North Trading Co. | ar | ap | 2024-03 | 1260 | 1260 | 0 | 3616 | 3390 | 226 "
                + "| 1100 | 1000 | 100 | 3776 | 3650 | 126 | 0\n"));
    }

    @Test
    public void eachSelectedOrgOpensWithItsOwnBalance() throws Throwable {
        // load resets every table, so balance.sql is named again beside org3.sql.
        load("balance.sql", "org3.sql");
        List<Map<String, Object>> rows = rows(query("ap", null, "101", 1, 3));
        // One row per selected org, in org order, each opening with its own balance: 1260 for org
        // 1 and 500 for org 3. compareTo ignores scale, so 1260.00 also passes.
        assertEquals(Arrays.asList(1L, 3L), Arrays.asList(rows.get(0).get("reorgunit"), rows.get(1).get("reorgunit")));
        assertEquals(0, new BigDecimal("1260").compareTo((BigDecimal) rows.get(0).get("reconperiod")));
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) rows.get(1).get("reconperiod")));
    }

    @Test
    public void stateKeepsRowsWithOrWithoutDifferences() throws Throwable {
        // "havedifference" keeps two rows. "nodifference" keeps only one, whose sumlevel is 2.
        assertEquals(2, rows(query("ap", "havedifference", "101", 1)).size());
        List<Map<String, Object>> none = rows(query("ap", "nodifference", "101", 1));
        assertEquals(1, none.size());
        assertEquals(2, none.get(0).get("sumlevel"));
    }

    @Test
    public void noSelectionGivesAllColumnsAndAnOrgNoPartnerStandsForFails() throws Throwable {
        DataSet empty = query("ap", null, "-1", 1);
        // Even with no rows, the data set still carries all 18 fields.
        assertEquals(18, empty.getRowMeta().getFields().length);
        assertEquals(0, rows(empty).size());
        try {
            query("ap", null, "101", 3);
            // Reaching this line means no exception was thrown, so the test fails. The catch then
            // checks the exact message.
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertEquals("组织“East Branch”非内部客商，无法进行集团内部对账。", e.getMessage());
        }
    }
}
