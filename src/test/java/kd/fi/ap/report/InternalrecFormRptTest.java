/*
 * Runs the internal reconciliation form plug-in alone, with "-" for the data plug-in, so queries
 * show rows supplied by script lines. The first test checks the printed trace: the defaults set on
 * open, what choosing an org resets, the tip from each query with one required filter cleared, the
 * subtotal and total labels, and the org picker's filter. The second checks that with no
 * initialized org, opening only tips and locks org and currency.
 */
package kd.fi.ap.report;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InternalrecFormRptTest {

    /**
     * %s is the app id, "ap" or "ar", and it shows up as the printed recondirection.
     */
    private static final String OPEN = "open ap_intragrouprec %s " + InternalrecFormRpt.class.getName() + " -";

    @Test
    public void defaultsOrgChangeChecksLabelsAndOrgPicker() throws Throwable {
        load();
        // Three queries each run with one required filter cleared, in turn month, currency and
        // org. The fourth runs with everything set and three supplied rows.
        String out = run("login 2", String.format(OPEN, "ap"), "set currency 2", "set month 2024-01-31", "set org 1",
                "set month", "query", "set month 2024-03-01", "set currency", "query", "set org", "query", "set org 1",
                "row receonmonth=x sumlevel=0", "row receonmonth=x sumlevel=1", "row receonmonth=x sumlevel=2", "query",
                "f7 org");
        assertTrue(out.startsWith("value recondirection = ap\nvalue org = [South Manufacturing Co.]\n"
                + "value currency = Renminbi\nvalue month = 2024-03-01\n"));
        // Choosing org 1 brings back its standard currency and current period.
        assertTrue(out.contains("value month = 2024-01-31\nvalue org = [North Trading Co.]\nvalue currency = Renminbi\n"
                + "value month = 2024-03-01\n"));
        // The regex deletes every line not starting with "tip", leaving just the three tips in
        // query order.
        assertEquals("tip: 对账期间不能为空。\ntip: 币种不能为空。\ntip: 结算组织不能为空。\n", out.replaceAll("(?m)^(?!tip).*\n", ""));
        // sumlevel 1 and 2 replace receonmonth with 小计 and 合计, while a sumlevel 0 row keeps its
        // own value. The org picker is limited to orgs 1 and 2.
        assertTrue(out.contains("receonmonth | sumlevel\nx | 0\n小计 | 1\n合计 | 2\nf7 org: list bos_org filter=id IN (1, 2) "));
    }

    @Test
    public void noQualifyingOrgLocksOrgAndCurrency() throws Throwable {
        load();
        String out = run("data UPDATE ar_init SET isfinishinit = FALSE", "login 1", String.format(OPEN, "ar"));
        // The whole output is compared, so nothing else may print after the tip and the lock.
        assertEquals("value recondirection = ar\ntip: 没有满足条件的组织。\ndisabled: org, currency\n", out);
    }
}
