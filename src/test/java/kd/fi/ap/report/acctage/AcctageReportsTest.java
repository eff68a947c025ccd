/*
 * Runs the payables aging plug-ins ApAcctageListDataRpt, its Ext variant and
 * PrePayAcctageListDataRpt for org 1 on a given aging date, and checks detail and total rows.
 * setUp reloads the base data before every test, because some tests load apself.sql or balance.sql
 * part way through, and every assertion after such a load sees those extra rows. query supplies
 * default groups and aging standard. row picks the first detail row that matches, and amounts
 * prints BigDecimals without trailing zeros. Group labels become columns: "0-30" becomes
 * balance_0_30 and an open "50-" becomes balance_50_max.
 */
package kd.fi.ap.report.acctage;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static kd.fi.ap.report.ReportTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.exception.KDBizException;
import kd.fi.ap.report.ReportTestSupport;

public class AcctageReportsTest {

    /**
     * Per-test reload, so data loaded mid-test by one test cannot leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        ReportTestSupport.load();
    }

    /** The rows of the plug-in for org 1, aged by bizdate in 0-30/31-60/61- unless the items say otherwise. */
    private static List<Map<String, Object>> query(AbstractReportListDataPlugin plugin, String day, Object... items) throws Throwable {
        // Defaults come first and the caller's items follow. The test at 163 passes its own
        // "groups" and expects its columns, so a later pair with the same key overrides the
        // default.
        List<Object> kv = new ArrayList<>(Arrays.asList("orgs", objs("bos_org", 1), "date", date(day),
                "groups", Arrays.asList("0-30", "31-60", "61-"), "standard", "bizdate"));
        kv.addAll(Arrays.asList(items));
        return rows(plugin.query(param(kv.toArray()), null));
    }

    /** The detail row whose field has the value. */
    private static Map<String, Object> row(List<Map<String, Object>> rows, String field, Object value) {
        // sumlevel 1 and 2 mark subtotal and total rows, and Integer.equals also passes detail
        // rows whose sumlevel is null. Returns null when nothing matches, which the assertNull on
        // 1005 relies on.
        return rows.stream().filter(r -> value.equals(r.get(field)) && !Integer.valueOf(1).equals(r.get("sumlevel"))
                && !Integer.valueOf(2).equals(r.get("sumlevel"))).findFirst().orElse(null);
    }

    /** The row's values of the fields, numbers as plain text. */
    private static String amounts(Map<String, Object> row, String... fields) {
        // Each field must hold a BigDecimal or the cast fails. toPlainString avoids exponent
        // forms, such as 1.13E+3 after 1130.00 is stripped.
        return Arrays.stream(fields).map(f -> ((BigDecimal) row.get(f)).stripTrailingZeros().toPlainString())
                .collect(Collectors.joining(" "));
    }

    @Test
    public void finAgingCountsLaterSettledBillsLeavesOutLaterBillsAndAgesOnGroupEdges() throws Throwable {
        // Ages on 2024-02-29: 1004 11 days, 1003 24, 1002 40, 1001 50.
        List<Map<String, Object>> rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ap_finapbill",
                "showbybill", true, "groups", Arrays.asList("0-11", "12-23", "24-40", "41-49", "50-"));
        String[] cols = {"balance", "balance_0_11", "balance_12_23", "balance_24_40", "balance_41_49", "balance_50_max"};
        // At 50 days, 1001 falls in the open group "50-".
        assertEquals("1130 0 0 0 0 1130", amounts(row(rows, "id", 1001L), cols));
        // At 40 days, 1002 sits on the upper edge of 24-40 and is counted there, so group ends are
        // inclusive.
        assertEquals("1260 0 0 1260 0 0", amounts(row(rows, "id", 1002L), cols));
        // At 24 days, 1003 sits on the lower edge of 24-40.
        assertEquals("565 0 0 565 0 0", amounts(row(rows, "id", 1003L), cols));
        assertEquals("113 113 0 0 0 0", amounts(row(rows, "id", 1004L), cols));
        // 1005 falls after the aging date, so no row appears for it.
        assertNull(row(rows, "id", 1005L));
        // Total row: 1130+1260+565+113 = 3068, and 24-40 holds 1260+565 = 1825.
        assertEquals("3068 113 0 1825 0 1130", amounts(rows.get(rows.size() - 1), cols));
        assertEquals(2, rows.get(rows.size() - 1).get("sumlevel"));
        // A later AP self settlement is taken back on both its bills (ap_settlerecord's entry too).
        ReportTestSupport.load("apself.sql");
        // After apself.sql, bill 1009 shows a balance of -400.
        assertEquals("-400", amounts(row(query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ap_finapbill",
                "showbybill", true), "id", 1009L), "balance"));
        assertEquals("1695", amounts(row(query(new ApAcctageListDataRptExt(), "2024-02-29", "sourceentity", "ap_finapbill"),
                "asstact", 103L), "balance"));
    }

    @Test
    public void busAgingTakesBackLaterAdjustBillsWithOrWithoutTax() throws Throwable {
        List<Map<String, Object>> rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ap_busbill");
        // With tax, partner 103's business bills age to 904, all of it in 31-60.
        assertEquals("904 904 0 904", amounts(row(rows, "asstact", 103L), "balance", "recamt", "balance_0_30", "balance_31_60"));
        rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ap_busbill", "onlycontainsamount", true);
        // onlycontainsamount makes the same bills count without tax: 800 instead of 904.
        assertEquals("800 800 0 800", amounts(row(rows, "asstact", 103L), "balance", "recamt", "balance_0_30", "balance_31_60"));
        assertEquals("400 400", amounts(row(rows, "asstact", 104L), "balance", "recamt"));
    }

    @Test
    public void allMergesFinanceAndBusinessBillsByPartnerWithLocalAmounts() throws Throwable {
        List<Map<String, Object>> rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ALL", "showlocalamt", true);
        String[] cols = {"balance", "localbalance", "balance_0_30", "balance_31_60", "localbalance_0_30"};
        // Under ALL, partner 103 merges finance and business bills: 565 in 0-30 and 2034 in 31-60
        // make 2599.
        assertEquals("2599 2599 565 2034 565", amounts(row(rows, "asstact", 103L), cols));
        assertEquals(2L, row(rows, "asstact", 104L).get("currency"));
        // Partner 104 is in currency 2, so the original balance of 113 differs from the local
        // 802.3.
        assertEquals("113 802.3 113 0 802.3", amounts(row(rows, "asstact", 104L), cols));
        assertEquals("4424 5113.3 1130 3294 1819.3", amounts(rows.get(rows.size() - 1), cols));
    }

    @Test(expected = KDBizException.class)
    public void unknownSourceIsRefused() throws Throwable {
        query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ap_paidbill");
    }

    @Test
    public void billTypesFilterFinanceBillsOnBilltypeidAndBusinessBillsOnBilltype() throws Throwable {
        List<Map<String, Object>> rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ALL",
                "showbybill", true, "billtypes", objs("bd_billtype", 303));
        // Type 303 keeps business bills 2001 and 2002. The two null ids are the partner subtotal
        // and the grand total rows.
        assertEquals(Arrays.asList(2001L, 2002L, null, null), rows.stream().map(r -> r.get("id")).collect(Collectors.toList()));
        rows = query(new ApAcctageListDataRpt(), "2024-02-29", "sourceentity", "ALL",
                "showbybill", true, "billtypes", objs("bd_billtype", 302));
        // Type 302 keeps finance bill 1004 only, again followed by a subtotal and a total.
        assertEquals(Arrays.asList(1004L, null, null), rows.stream().map(r -> r.get("id")).collect(Collectors.toList()));
    }

    @Test
    public void containsUnauditAddsSavedBills() throws Throwable {
        // 1006 (status B, 226) is Acme's besides 1003 (265 open).
        assertEquals("265", amounts(row(query(new ApAcctageListDataRpt(), "2024-03-31", "sourceentity", "ap_finapbill"),
                "asstact", 103L), "balance"));
        // Including unaudited bills adds 1006's 226 to 1003's 265: 491.
        assertEquals("491", amounts(row(query(new ApAcctageListDataRpt(), "2024-03-31", "sourceentity", "ap_finapbill",
                "containsunaudit", true), "asstact", 103L), "balance"));
    }

    @Test
    public void extAgesBusinessBillsOnFullAmountLessWriteOffsAndShowsTheirBalanceUnderRecamt() throws Throwable {
        // 2001 (904) is written off by 2003 on 2024-03-10; 103 also has 1003 (265 open of 565).
        // 2002's write-off of 100 is unsubmitted, so it does not count.
        ReportTestSupport.load("balance.sql");
        List<Map<String, Object>> rows = query(new ApAcctageListDataRptExt(), "2024-03-31", "sourceentity", "ap_busbill");
        // On 2024-03-31, 2001's 904 is written off by 2003, so the balance is 0 while recamt still
        // shows 904.
        assertEquals("0 904", amounts(row(rows, "asstact", 103L), "balance", "recamt"));
        assertEquals("452", amounts(row(rows, "asstact", 104L), "balance"));
        rows = query(new ApAcctageListDataRptExt(), "2024-03-09", "sourceentity", "ap_busbill");
        // On 2024-03-09 the write-off of 2024-03-10 has not happened, so the full 904 ages in
        // 31-60.
        assertEquals("904 904", amounts(row(rows, "asstact", 103L), "balance", "balance_31_60"));
        rows = query(new ApAcctageListDataRptExt(), "2024-03-31", "sourceentity", "ALL");
        assertEquals("265 565", amounts(row(rows, "asstact", 103L), "balance", "recamt"));
        rows = query(new ApAcctageListDataRptExt(), "2024-03-31", "sourceentity", "ALL", "showbybill", true);
        assertEquals("0 904", amounts(row(rows, "id", 2001L), "balance", "recamt"));
    }

    @Test
    public void prepaymentAgingRestoresLaterSettlementsAndDropsZeroBalances() throws Throwable {
        // 6501 (200 open) was settled for 300 on 2024-03-18; 6001 was settled in full on 2024-02-15.
        List<Map<String, Object>> rows = query(new PrePayAcctageListDataRpt(), "2024-02-29");
        // On 2024-02-29 the prepayment report returns three rows, with zero balances left out.
        assertEquals(3, rows.size());
        assertEquals("500 500", amounts(row(rows, "asstact", 103L), "balance", "balance_0_30"));
        rows = query(new PrePayAcctageListDataRpt(), "2024-03-31", "showbybill", true, "showlocalamt", true);
        assertEquals("200 200 200", amounts(row(rows, "id", 6501L), "balance", "localbalance", "localbalance_31_60"));
        assertEquals("1000 1000", amounts(row(rows, "id", 6002L), "balance", "balance_0_30"));
        // Total: 6002's 1000 in 0-30 plus 6501's 200 in 31-60 = 1200.
        assertEquals("1200 1000 200", amounts(rows.get(rows.size() - 1), "balance", "balance_0_30", "balance_31_60"));
    }
}
