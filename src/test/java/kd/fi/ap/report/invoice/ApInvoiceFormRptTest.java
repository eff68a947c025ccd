/*
 * Scripts ApInvoiceFormRpt as user 2. The script clears all five required fields, then repeats
 * query and refill for each field in turn, so each query meets exactly one empty field and prints
 * one tip. After that it runs a full query, clicks bill, invoice and voucher numbers, and opens
 * the org picker.
 */
package kd.fi.ap.report.invoice;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ApInvoiceFormRptTest {

    @Test
    public void defaultsChecksTotalLabelLinksAndOrgPicker() throws Throwable {
        load();
        String[][] fields = {{"orgs", "1"}, {"invoicestartdate", "2024-01-01"}, {"invoicestopdate", "2024-03-31"},
                {"bizstartdate", "2024-01-01"}, {"bizstopdate", "2024-03-31"}};
        List<String> lines = new ArrayList<>(Arrays.asList("login 2", "open ap_invoicerpt ap "
                + ApInvoiceFormRpt.class.getName() + " " + ApInvoiceListDataRpt.class.getName()));
        for (String[] field : fields) {
            lines.add("set " + field[0]);
        }
        // Each query runs before its field is refilled, so the tips come out in the field order of
        // the array.
        for (String[] field : fields) {
            lines.add("query");
            lines.add("set " + field[0] + " " + field[1]);
        }
        lines.addAll(Arrays.asList("query", "click 0 billno", "click 0 invoicebillno", "click 0 voucherno", "f7 orgs"));
        String out = run(lines.toArray(new String[0]));

        // The expected default start is the first day of the current month, taken from the clock
        // at test time.
        String monthStart = new SimpleDateFormat("yyyy-MM-01").format(new Date());
        assertTrue(out.startsWith("value orgs = [South Manufacturing Co.]\nvalue invoicestartdate = " + monthStart));
        assertTrue(out.contains("value bizstartdate = " + monthStart));
        // The regex removes every line not starting with "tip", leaving exactly the five tips in
        // order.
        assertEquals("tip: 结算组织不能为空。\ntip: 请填写“开票日期范围”的开始日期。\ntip: 请填写“开票日期范围”的结束日期。\n"
                + "tip: 请填写“单据日期范围”的开始日期。\ntip: 请填写“单据日期范围”的结束日期。\n", out.replaceAll("(?m)^(?!tip).*\n", ""));
        assertTrue(out.contains("\n |  | 合计 | "));
        // The three clicks open the bill, invoice and voucher, and the picker lists orgs 1 and 2
        // only.
        assertTrue(out.contains("open form ap_finapbill pk=1001 status=VIEW show=MainNewTabPage\n"
                + "open form ap_invoice pk=1201 status=VIEW show=MainNewTabPage\n"
                + "open form gl_voucher pk=1401 status=VIEW show=MainNewTabPage\n"
                + "f7 orgs: list bos_org filter=id IN (1, 2) "));
    }
}
