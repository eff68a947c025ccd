/*
 * Checks the AP summary report form through ReportTestSupport's scripted run, where each string is
 * one command and the printed output is compared as text. One test feeds rows by hand to check the
 * subtotal and total labels and the link into the detail report. The other follows that link with
 * the real list data classes and checks the detail grid it shows.
 */
package kd.fi.ap.report.sum;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.fi.ap.report.detail.ApDetailFormRpt;
import kd.fi.ap.report.detail.ApDetailListDataRpt;

public class ApSumFormRptTest {

    @Test
    public void subtotalTotalLabelsAndDetailLink() throws Throwable {
        load();
        // No list data class is named here ("-"), so the rows come from the row commands: sumlevel
        // 0 is a data row, 1 a subtotal and 2 the total.
        String out = run("login 2", "open ap_sumrpt_new ap " + ApSumFormRpt.class.getName() + " -", "list dimensions org asstact",
                "row org=2 asstact=102 currency=1 sumlevel=0", "row org=2 asstact=102 sumlevel=1", "row sumlevel=2", "query",
                "click 0 asstact");
        // The subtotal row shows 小计 in asstact and the total row shows 合计 with org blank. Clicking
        // asstact on row 0 opens the detail form in a new tab with that row's org and asstact as
        // parameters.
        assertTrue(out.endsWith("org | asstact | currency | sumlevel\n2 | 102 | 1 | 0\n2 | 小计 |  | 1\n | 合计 |  | 2\n"
                + "open form ap_detailrpt_new show=MainNewTabPage params={isopenbyhyperlink=true, row={org=2, asstact=102}}\n"));
    }

    @Test
    public void detailOpenedByTheLinkShowsThatRowOnly() throws Throwable {
        load();
        String out = run("login 1", "open ap_sumrpt_new ap " + ApSumFormRpt.class.getName() + " " + ApSumListDataRpt.class.getName(),
                "set billscope ALL", "query", "click 1 asstact",
                "follow " + ApDetailFormRpt.class.getName() + " " + ApDetailListDataRpt.class.getName(), "set billscope ALL", "query");
        // Acme (103) in Renminbi: opening, four bills, subtotal, then the total.
        String[] grid = out.substring(out.indexOf("结算组织")).split("\n");
        // One header line plus the seven rows named above.
        assertEquals(8, grid.length);
        for (int i = 1; i < 7; i++) {
            assertTrue(grid[i], grid[i].startsWith("1 | bd_supplier | 103 | 1 | "));
        }
        // The subtotal's 265, -904 and 1430 are the same figures as the summary's Acme/currency 1
        // row in ApSumListDataRptTest.
        assertTrue(grid[6], grid[6].endsWith(" | 265 | -904 | 1430 | 0 | 265"));
    }
}
