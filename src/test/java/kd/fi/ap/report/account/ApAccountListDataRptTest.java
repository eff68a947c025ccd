/*
 * Checks the payables account list report by building a ReportQueryParam from key/value items,
 * running ApAccountListDataRpt.query and reading each row's billid back in order. The data is
 * loaded once for the class and shared by every test. Filter items go into the query parameter.
 * The custom map is copied into the parameter's custom params after it is built, which is how
 * billid and extendField selectors reach the report. Comparing against lists checks both which
 * bills come back and their order.
 */
package kd.fi.ap.report.account;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static kd.fi.ap.report.ReportTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;

public class ApAccountListDataRptTest {

    /**
     * Runs once before all tests, so every test reads the same loaded rows and none of them may
     * change them.
     */
    @BeforeClass
    public static void data() throws Exception {
        load();
    }

    /** Rows of org 1 from the source, with the custom params the report's caller passes. */
    private static List<Map<String, Object>> query(String source, Map<String, Object> custom, Object... filter) throws Throwable {
        // sourceentity and org 1 always lead the items, and the filter is appended as further
        // key/value pairs, so it must have an even length.
        List<Object> items = new ArrayList<>(Arrays.asList("sourceentity", source, "orgs", objs("bos_org", 1)));
        items.addAll(Arrays.asList(filter));
        ReportQueryParam queryParam = param(items.toArray());
        // Custom params do not pass through param(), so they are added to the built parameter's
        // own custom map.
        queryParam.getCustomParam().putAll(custom);
        return rows(new ApAccountListDataRpt().query(queryParam, null));
    }

    private static List<Object> billIds(String source, Object... filter) throws Throwable {
        return ids(query(source, Collections.emptyMap(), filter));
    }

    /**
     * Keeps row order, so assertEquals on the result checks the report's sort as well as its rows.
     */
    private static List<Object> ids(List<Map<String, Object>> rows) {
        List<Object> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(row.get("billid")));
        return ids;
    }

    @Test
    public void financePayablesOfTheOrgInBillDateOrder() throws Throwable {
        List<Map<String, Object>> rows = query("ap_finapbill", Collections.emptyMap());
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L, 1005L, 1006L), ids(rows));
        // Index 3 is bill 1004, the only bill of currency 2 according to the test at 87, so its
        // local amount and local tax are checked.
        Map<String, Object> usd = rows.get(3);
        assertEquals(Arrays.asList("ap_finapbill", date("2024-02-18"), new BigDecimal("710"), new BigDecimal("92.3")),
                Arrays.asList(usd.get("billformid"), usd.get("billdate"), usd.get("localamt"), usd.get("localtax")));
    }

    @Test
    public void eachSourceFiltersOnItsOwnColumns() throws Throwable {
        assertEquals(Arrays.asList(2001L, 2002L, 2003L), billIds("ap_busbill"));
        // A liquidation query filtered to currency 1 returns only 9001.
        assertEquals(Arrays.asList(9001L), billIds("ap_liquidation", "q_currency", objs("bd_currency", 1)));
        assertEquals(Collections.emptyList(), billIds("ap_liquidation", "endbizdate", date("2024-03-21")));
        // settle records: partner through mainasstactid, dates through settledate
        assertEquals(Arrays.asList(5002L), billIds("ap_settlerecord", "q_asstacttype", "bd_supplier",
                "bd_supplier", objs("bd_supplier", 103), "beginbizdate", date("2024-02-01"), "endbookdate", date("2024-03-10")));
        // ALL is the combined query, which takes the finance payables
        assertEquals(billIds("ap_finapbill"), billIds("ALL"));
        // extend selectors apply to their own entity only
        Map<String, Object> custom = Collections.singletonMap("extendField",
                Collections.singletonMap("ap_settlerecord", Arrays.asList("mainbillid srcbill")));
        // The selector "mainbillid srcbill" adds column srcbill, so the first settle record, 5001,
        // shows 1002 as its source bill.
        Map<String, Object> settle = query("ap_settlerecord", custom).get(0);
        assertEquals(Arrays.asList(1002L, "ap_settlerecord", 5001L),
                Arrays.asList(settle.get("srcbill"), settle.get("billformid"), settle.get("billid")));
        // The selector is keyed by ap_settlerecord, so the liquidation query still returns its one
        // row unchanged.
        assertEquals(1, query("ap_liquidation", custom).size());
    }

    @Test
    public void billIdAndPartnerNarrowTheRows() throws Throwable {
        assertEquals(Arrays.asList(1003L), ids(query("ap_finapbill", Collections.singletonMap("billid", "1003"))));
        assertEquals(Arrays.asList(1002L, 1005L), billIds("ap_finapbill", "q_asstacttype", "bd_supplier",
                "bd_supplier", objs("bd_supplier", 101)));
        // without a partner type the chosen suppliers are not applied
        assertEquals(6, billIds("ap_finapbill", "q_asstacttype", "", "bd_supplier", objs("bd_supplier", 101)).size());
        // Currency 2 leaves only 1004, the USD row checked in the first test.
        assertEquals(Arrays.asList(1004L), billIds("ap_finapbill", "q_currency", objs("bd_currency", 2)));
    }

    @Test
    public void dateRangesTakeWholeDays() throws Throwable {
        // The start is 15:00 on 2024-02-05 rather than midnight, so the expected list shows
        // whether the range is cut at this instant or by the whole day.
        Date afternoon = new Date(date("2024-02-05").getTime() + 15 * 3600_000L);
        assertEquals(Arrays.asList(1003L, 1004L, 1005L), billIds("ap_finapbill", "beginbizdate", afternoon,
                "endbizdate", date("2024-03-08")));
        // With an end of 2024-01-20, the bills booked up to that day are expected, which checks
        // that the end day is inclusive.
        assertEquals(Arrays.asList(1001L, 1002L), billIds("ap_finapbill", "beginbookdate", date("2024-01-10"),
                "endbookdate", date("2024-01-20")));
    }

    @Test
    public void unknownSourceIsRefused() throws Throwable {
        try {
            billIds("ap_paidbill");
            // Reached only if no exception is thrown, so a source the report accepts fails the
            // test.
            fail();
        } catch (KDBizException e) {
            assertEquals("应付对账表暂不支持数据源“ap_paidbill”。", e.getMessage());
        }
    }
}
