/*
 * Checks ApInvoiceListDataRpt on screens.sql for org 1, with bill and invoice dates limited to the
 * first quarter of 2024. shown prints detail rows as billno:voucherno and rows with a sumlevel as
 * total sums of price with tax, tax and amount, so one string covers a whole result.
 */
package kd.fi.ap.report.invoice;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static kd.fi.ap.report.ReportTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ApInvoiceListDataRptTest {

    @Before
    public void setUp() throws Exception {
        load("screens.sql");
    }

    /** Rows of org 1 for the first quarter, with the extra filter items given. */
    private static List<Map<String, Object>> query(Object... filter) throws Throwable {
        // Both date ranges are always set; the form test shows the report asks for each of them.
        Object[] items = {"orgs", objs("bos_org", 1), "bizstartdate", date("2024-01-01"), "bizstopdate", date("2024-03-31"),
                "invoicestartdate", date("2024-01-01"), "invoicestopdate", date("2024-03-31")};
        List<Object> all = new ArrayList<>(Arrays.asList(items));
        all.addAll(Arrays.asList(filter));
        return rows(new ApInvoiceListDataRpt().query(param(all.toArray()), null));
    }

    /** The bill number and voucher number of each detail row, then the total row's sums. */
    private static String shown(List<Map<String, Object>> rows) {
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> row : rows) {
            // Only total rows carry sumlevel, so null marks a detail row.
            text.append(row.get("sumlevel") == null ? row.get("billno") + ":" + row.get("voucherno")
                    : "total" + row.get("sumlevel") + ":" + num(row.get("pricetaxtotal")) + "/" + num(row.get("tax"))
                    + "/" + num(row.get("amount"))).append(' ');
        }
        return text.toString().trim();
    }

    private static String num(Object value) {
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }

    @Test
    public void listsInvoiceEntriesWithStatusVoucherAndTotal() throws Throwable {
        List<Map<String, Object>> rows = query();
        // 1002 has a main-book voucher and a management-book one; only the main book's counts.
        assertEquals("AP-2401-001:GL-2401-0001 AP-2401-002:GL-2401-0002 AP-2402-001:null "
                + "AP-2403-001:GL-2403-0001 AP-2403-001:GL-2403-0001 AP-2403-002:null T-CUS:null total2:7671/871/6800",
                shown(rows));
        // Row 5 is T-CUS, shown with invoice status A.
        assertEquals("A", rows.get(5).get("invoicestatus"));
        assertEquals("91320000SOUTH02", rows.get(1).get("sellertin"));
        assertEquals(BigDecimal.ZERO, ((BigDecimal) rows.get(2).get("taxdeduction")).stripTrailingZeros());
    }

    @Test
    public void partnerTypeAndPartners() throws Throwable {
        // An empty type keeps suppliers, customers and users only; a chosen type keeps that type.
        assertEquals("T-ORG:null total2:100/0/100", shown(query("q_asstacttype", "bos_org")));
        assertEquals("AP-2401-002:GL-2401-0002 AP-2403-001:GL-2403-0001 AP-2403-001:GL-2403-0001 "
                + "total2:5650/650/5000", shown(query("q_asstacttype", "bd_supplier", "bd_supplier", objs("bd_supplier", 101))));
    }

    @Test
    public void invoiceTypesAndVoucherState() throws Throwable {
        // Empty segments between the commas are tolerated, and only bills without a voucher come
        // back.
        assertEquals("AP-2402-001:null AP-2403-002:null T-CUS:null total2:891/91/800",
                shown(query("invoicetypes", ",normal,,electronic,")));
        // "0" gives the same rows as the type filter, all of them without a voucher.
        assertEquals("AP-2402-001:null AP-2403-002:null T-CUS:null total2:891/91/800", shown(query("q_isvoucher", "0")));
        // Subtracting one for the total row leaves four rows, the ones with a voucher number in
        // the first test.
        assertEquals(4, query("q_isvoucher", "1").size() - 1);
    }
}
