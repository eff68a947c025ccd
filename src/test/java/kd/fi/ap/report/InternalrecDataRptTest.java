package kd.fi.ap.report;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static kd.fi.ap.report.ReportTestSupport.rows;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDBizException;

public class InternalrecDataRptTest {

    @Before
    public void setUp() throws Exception {
        load("balance.sql");
    }

    private static DataSet query(long org, String direction, String state, String selected) throws Throwable {
        return new InternalrecDataRpt().query(param("org", objs("bos_org", org), "recondirection", direction, "month",
                date("2024-03-15"), "currency", objs("bd_currency", 1).get(0), "state", state), selected);
    }

    @Test
    public void bothSidesOfEachDirectionOnThePartnerTreeSelection() throws Throwable {
        String open = " kd.fi.ap.report.InternalrecFormRpt kd.fi.ap.report.InternalrecDataRpt kd.fi.ap.report.ApgrouprecTreeRpt";
        // Org 2 booked the receivable 7002 (226) that org 1 has not booked as a payable.
        String ap = run("login 1", "open ap_intragrouprec ap" + open, "query");
        assertTrue(ap, ap.contains("1 | 1 | South Manufacturing Co. | ap | ar | 2024-03 | 1260 | 1260 | 0 | 3390 | 3616 | -226 "
                + "| 1000 | 1000 | 0 | 3650 | 3876 | -226 | 0\n |  |  |  |  | 合计 | 1260 |"));
        String ar = run("login 2", "open ap_intragrouprec ar" + open, "query");
        assertTrue(ar, ar.contains("2 | 1 | North Trading Co. | ar | ap | 2024-03 | 1260 | 1260 | 0 | 3616 | 3390 | 226 "
                + "| 1000 | 1000 | 0 | 3876 | 3650 | 226 | 0\n"));
    }

    @Test
    public void stateKeepsRowsWithOrWithoutDifferences() throws Throwable {
        assertEquals(2, rows(query(1, "ap", "havedifference", "101")).size());
        List<Map<String, Object>> none = rows(query(1, "ap", "nodifference", "101"));
        assertEquals(1, none.size());
        assertEquals(2, none.get(0).get("sumlevel"));
    }

    @Test
    public void noSelectionGivesAllColumnsAndAnOrgNoPartnerStandsForFails() throws Throwable {
        DataSet empty = query(1, "ap", null, "-1");
        assertEquals(18, empty.getRowMeta().getFields().length);
        assertEquals(0, rows(empty).size());
        try {
            query(3, "ap", null, "101");
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertEquals("组织“East Branch”非内部客商，无法进行集团内部对账。", e.getMessage());
        }
    }
}
