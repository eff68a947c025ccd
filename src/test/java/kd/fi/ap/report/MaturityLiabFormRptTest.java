/*
 * Runs the maturity liability form plug-in alone through script lines while logged in as org 3,
 * with no data plug-in so the grid shows the supplied rows. One trace checks the default org, the
 * tips for a missing date and org, and how the counterpart picker's list and filter follow the
 * chosen org and counterpart type. It also checks the due-days column and total label computed for
 * supplied rows. Finally, it checks the bill form a billno click opens, which depends on the row's
 * isperiod flag and the bill scope.
 */
package kd.fi.ap.report;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaturityLiabFormRptTest {

    @Test
    public void defaultsChecksDueDaysLabelLinksAndPickers() throws Throwable {
        load();
        String out = run("login 3", "open ap_mlreport ap " + MaturityLiabFormRpt.class.getName() + " -", "query",
                "set org", "query", "f7 asstact", "set org 1", "f7 org", "f7 asstact", "set asstacttype bd_supplier",
                "f7 asstact", "set asstacttype bd_customer", "f7 asstact", "set date 2024-03-31", "set billscope FIN",
                "row pk=1002 billno=a asstactcol=S101 duedate=2024-02-19", "row pk=1005 billno=b duedate=2024-04-07 isperiod=true",
                "row pk=0 billno=c asstactcol=S sumlevel=2", "query", "click 0 billno", "click 1 billno", "click 2 billno",
                "set billscope BUS", "click 1 billno");
        // Org 3 is not initialized: the first authorized org is the default.
        assertTrue(out.startsWith("value org = [North Trading Co.]\n"));
        // The first query lacks a date and the second has no org, so the tips come in that order.
        assertEquals("tip: 请填写日期。\ntip: 结算组织不能为空。\n", out.replaceAll("(?m)^(?!tip).*\n", ""));
        // With no org chosen, the counterpart list has no filter. Once org 1 is set, both the
        // supplier and customer lists are narrowed to createorg IN (1).
        assertTrue(out.contains("f7 asstact: list bd_supplier filter=null filters=[]\nvalue org = [North Trading Co.]\n"
                + "f7 org: list bos_org filter=id IN (1, 2) filters=[]\nf7 asstact: list bd_supplier filter=null filters=[]\n"
                + "value asstacttype = bd_supplier\nf7 asstact: list bd_supplier filter=null filters=[createorg IN (1)]\n"
                + "value asstacttype = bd_customer\nf7 asstact: list bd_customer filter=null filters=[createorg IN (1)]\n"));
        // duedays is the report date minus the due date in whole days: 41 for row a, which is
        // overdue, and −7 for row b, due a week later. The total row shows 合计 and leaves duedays
        // empty.
        assertTrue(out.contains("pk | billno | asstactcol | duedate | duedays | isperiod | sumlevel\n"
                + "1002 | a | S101 | 2024-02-19 | 41 |  | \n1005 | b |  | 2024-04-07 | -7 | true | \n0 | c | 合计 |  |  |  | 2\n"));
        // Clicking the total row opens nothing, so only two forms appear before the scope change.
        // The isperiod row opens with an opening-balance caption, and changing billscope to BUS
        // switches it to the business bill form.
        assertTrue(out.endsWith("open form ap_finapbill pk=1002 status=VIEW show=MainNewTabPage params={isPeriod=false}\n"
                + "open form ap_finapbill pk=1005 status=VIEW show=MainNewTabPage caption=期初财务应付单 params={isPeriod=true}\n"
                + "value billscope = BUS\n"
                + "open form ap_businessapbill pk=1005 status=VIEW show=MainNewTabPage caption=期初暂估应付单 params={isPeriod=true}\n"));
    }
}
