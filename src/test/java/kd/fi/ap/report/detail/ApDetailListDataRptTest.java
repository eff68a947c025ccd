package kd.fi.ap.report.detail;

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

import kd.bos.exception.KDBizException;

public class ApDetailListDataRptTest {

    @Before
    public void setUp() throws Exception {
        load("balance.sql");
    }

    /** Org 1 in March 2024: each row as "asstact/currency:sumlevel:billno:balance", rows joined by spaces. */
    private static String query(String billScope, Object... filter) throws Throwable {
        List<Object> all = new ArrayList<>(Arrays.asList("orgs", objs("bos_org", 1), "startdate", date("2024-03-01"),
                "stopdate", date("2024-03-31"), "billscope", billScope));
        all.addAll(Arrays.asList(filter));
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> row : rows(new ApDetailListDataRpt().query(param(all.toArray()), null))) {
            text.append(row.get("asstact")).append('/').append(row.get("currency")).append(':').append(row.get("sumlevel"))
                    .append(':').append(row.get("billno")).append(':')
                    .append(((BigDecimal) row.get("balance")).stripTrailingZeros().toPlainString()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void openingDetailRunningBalanceSubtotalsAndTotal() throws Throwable {
        // Acme opens at 1130 + 904 - 500 + 565; the subtotal adds the 300 paid-bill settlement back after settling it.
        assertEquals("104/2:-1::113 104/2:1:null:113 104/1:-1::452 104/1:1:null:452 "
                + "103/2:-1::0 103/2:0:AP-T-1:50 103/2:0:SR-T-1:0 103/2:1:null:0 "
                + "103/1:-1::2099 103/1:0:SR-2403-001:1169 103/1:0:SR-AR-2403-001:969 103/1:0:AB-2403-001:65 "
                + "103/1:0:SR-2403-002:65 103/1:1:null:65 101/1:-1::1260 101/1:0:AP-2403-001:4650 "
                + "101/1:0:PAY-2403-001:3650 101/1:1:null:3650 203/1:-1::0 203/1:1:null:0 null/null:2:null:4280",
                query("ALL", "containsprepaid", true));
    }

    @Test
    public void billScopeAndPrepaidChooseTheSourceBills() throws Throwable {
        assertEquals("103/1:-1::1695 103/1:0:SR-2403-001:765 103/1:0:SR-AR-2403-001:565 103/1:0:SR-2403-002:265 103/1:1:null:265 null/null:2:null:265",
                query("ap_finapbill", "q_asstacttype", "bd_supplier", "bd_supplier", objs("bd_supplier", 103),
                        "currencys", objs("bd_currency", 1)));
        assertEquals("103/1:-1::904 103/1:0:AB-2403-001:0 103/1:1:null:0 null/null:2:null:0",
                query("ap_busbill", "q_asstacttype", "bd_supplier", "bd_supplier", objs("bd_supplier", 103),
                        "currencys", objs("bd_currency", 1)));
        // Without prepayments the payment is left out and the opening is the payable alone.
        assertEquals("101/1:-1::1260 101/1:0:AP-2403-001:4650 101/1:1:null:4650 null/null:2:null:4650",
                query("ALL", "q_asstacttype", "bd_supplier", "bd_supplier", objs("bd_supplier", 101)));
        try {
            query("ap_invoice");
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertEquals("Unsupported Report Data Source : ap_invoice", e.getMessage());
        }
    }

    @Test
    public void displayFiltersEachRemoveAGroup() throws Throwable {
        String all = query("ALL");
        // Not show zero: Acme in USD (closing 0, 5 in local currency) and customer 203 (0) go.
        assertEquals(strip(all, "103/2", "203/1"), strip(query("ALL", "notshowzero", true)));
        // Not show null: the groups with an opening row only go.
        assertEquals(strip(all, "104/2", "104/1", "203/1"), strip(query("ALL", "notshownull", true)));
        // Not show null and zero: only the group with neither activity nor balance goes.
        assertEquals(strip(all, "203/1"), strip(query("ALL", "notshownullandzero", true)));
        // Likewise with main currency shown: in April one row takes Blue Logistics to zero, and the group stays.
        assertEquals("104/1:-1::452 104/1:0:AB-T-1:0 104/1:1:null:0", strip(query("ALL", "startdate", date("2024-04-01"),
                "stopdate", date("2024-04-30"), "showmaincurrency", true, "notshownullandzero", true), "101/1", "103/1", "103/2", "104/2"));
    }

    /** The rows of the groups kept, the total row left out (its sums differ). */
    private static String strip(String rows, String... groups) {
        StringBuilder text = new StringBuilder();
        for (String row : rows.split(" ")) {
            if (!row.startsWith("null/") && Arrays.stream(groups).noneMatch(g -> row.startsWith(g + ":"))) {
                text.append(row).append(' ');
            }
        }
        return text.toString().trim();
    }
}
