package kd.fi.ap.report;

import static kd.fi.ap.report.ReportTestSupport.date;
import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.objs;
import static kd.fi.ap.report.ReportTestSupport.param;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;

public class ApgrouprecTreeRptTest {

    @Before
    public void setUp() throws Exception {
        load("screens.sql");
    }

    /** The tree as "rootId rootText: childId childText, ...". */
    private static String tree(String direction, String month, long... orgIds) throws Throwable {
        TreeNode root = new ApgrouprecTreeRpt().query(param("org", objs("bos_org", orgIds), "currency",
                objs("bd_currency", 1).get(0), "month", date(month), "recondirection", direction), null).get(0);
        StringBuilder text = new StringBuilder(root.getId() + " " + root.getText() + ":");
        for (TreeNode child : root.getChildren()) {
            text.append(' ').append(child.getId()).append(' ').append(child.getText()).append(',');
        }
        return text.toString();
    }

    @Test
    public void rootJoinsTheInternalPartnersOfAuditedPayables() throws Throwable {
        // March: 1005 to 101 (org 1) and 20003 to 102 (org 2); 1006 (to 103) is not audited.
        assertEquals("101-102 全部: 101 South Manufacturing Co., 102 North Trading Co.,", tree("ap", "2024-03-15", 1, 2));
    }

    @Test
    public void otherDirectionReadsReceivablesAndNoInternalPartnerGivesMinusOne() throws Throwable {
        assertEquals("202 全部: 202 North Trading Co.,", tree("ar", "2024-03-01", 2));
        // February of org 1: Acme, a customer and an organization, none internal; the USD bill is left out.
        assertEquals("-1 全部:", tree("ap", "2024-02-29", 1));
    }
}
