/*
 * Runs ApSumListDataRpt.query directly over the data in balance.sql, turning the result rows into
 * one short line so that a whole report compares as a single string. The tests check that one
 * month's closing balance matches the next month's opening, the grouped rows and their closing
 * total row, the display filters, and the error for an unknown bill scope.
 */
package kd.fi.ap.report.sum;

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

public class ApSumListDataRptTest {

    @Before
    public void setUp() throws Exception {
        load("balance.sql");
    }

    /** Org 1 in March 2024, all bills: each row as "asstact/currency:" then the given amounts, joined by spaces. */
    private static String query(String[] amounts, Object... filter) throws Throwable {
        List<Object> all = new ArrayList<>(Arrays.asList("orgs", objs("bos_org", 1), "startdate", date("2024-03-01"),
                "stopdate", date("2024-03-31"), "billscope", "ALL"));
        // Pairs added here follow the defaults, and the tests use them to query other months.
        all.addAll(Arrays.asList(filter));
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> row : rows(new ApSumListDataRpt().query(param(all.toArray()), null))) {
            // The closing total row has neither asstact nor currency, so it prints as "null/null".
            text.append(row.get("asstact")).append('/').append(row.get("currency")).append(':');
            for (String amount : amounts) {
                // stripTrailingZeros and toPlainString make scale-free text, so 3650.00 prints as
                // 3650 and 802.30 as 802.3; each amount ends with a comma.
                text.append(((BigDecimal) row.get(amount)).stripTrailingZeros().toPlainString()).append(',');
            }
            text.append(' ');
        }
        // trim drops only the space after the last row, leaving that row's trailing comma.
        return text.toString().trim();
    }

    @Test
    public void closingOfAMonthIsTheOpeningOfTheNext() throws Throwable {
        // Without prepayments April's payment-receipt offset of 101 stays out of both.
        assertEquals(query(new String[]{"balanceamt"}, "startdate", date("2024-04-01"), "stopdate", date("2024-04-30"), "notshowzero", true),
                query(new String[]{"periodamt"}, "startdate", date("2024-05-01"), "stopdate", date("2024-05-31"), "notshowzero", true));
    }

    @Test
    public void oneRowPerGroupFromJournalOrBalanceThenTotal() throws Throwable {
        String[] amounts = {"periodamt", "payableamt", "prepaidamt", "settleamt", "paysettleamt", "balanceamt", "localbalanceamt"};
        // Acme in USD has no opening balance, Blue Logistics no activity, customer 203 nothing at all.
        assertEquals("101/1:1260,3390,1000,0,0,3650,3650, 103/1:2099,-904,0,1430,300,65,65, 103/2:0,50,0,50,0,0,5, "
                + "104/1:452,0,0,0,0,452,452, 104/2:113,0,0,0,0,113,802.3, null/null:3924,2536,1000,1480,300,4280,4974.3,",
                query(amounts, "containsprepaid", true, "showmaincurrency", true));
    }

    @Test
    public void displayFiltersReadLocalAmountsOnlyWithMainCurrency() throws Throwable {
        String[] amounts = {"balanceamt"};
        // Acme in USD closes at 0, but at 5 in local currency.
        assertEquals("101/1:4650, 103/1:265, 103/2:0, 104/1:452, 104/2:113, null/null:5480,",
                query(amounts, "notshowzero", true, "showmaincurrency", true));
        // Without showmaincurrency the zero check looks only at balanceamt, so 103/2 is dropped.
        // The total 5480 is unchanged because that row's balance is 0.
        assertEquals("101/1:4650, 103/1:265, 104/1:452, 104/2:113, null/null:5480,", query(amounts, "notshowzero", true));
        // notshownull drops the 104 rows, and the total then sums only the rows left: 4650 + 265 +
        // 0 = 4915.
        assertEquals("101/1:4650, 103/1:265, 103/2:0, null/null:4915,",
                query(amounts, "notshownull", true, "notshowzero", true, "showmaincurrency", true));
        assertEquals("101/1:4650, 103/1:265, null/null:4915,", query(amounts, "notshownull", true, "notshowzero", true));
        // notshownull alone keeps 103/2 despite its zero balance.
        assertEquals("101/1:4650, 103/1:265, 103/2:0, null/null:4915,", query(amounts, "notshownull", true));
        try {
            query(amounts, "billscope", "ap_invoice");
            // An AssertionError is not a KDBizException, so it escapes the catch and fails the
            // test when query returns normally.
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertEquals("Unknow Report Data Source ap_invoice", e.getMessage());
        }
    }
}
