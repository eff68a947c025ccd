/*
 * Drives ApDetailFormRpt through ReportTestSupport.run as a script of commands and checks the
 * printed transcript. The script logs in as user 3, opens the form, feeds three rows of different
 * business types, queries, clicks each bill number, presses journalcheck, turns on containsprepaid
 * and queries again.
 */
package kd.fi.ap.report.detail;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApDetailFormRptTest {

    @Test
    public void bizTypeNamesPrepaidColumnsLinksAndJournalCheck() throws Throwable {
        // Loads the data before the script runs, so the form's default org and period come from
        // it.
        load();
        String out = run("login 3", "open ap_detailrpt_new ap " + ApDetailFormRpt.class.getName() + " -",
                "row billno=a biztype=finapbill type=ap_finapbill billid=1001", "row billno=b biztype=appaysettle type=ap_settlerecord",
                "row billno=c biztype=other type=sum", "query", "click 0 billno", "click 1 billno", "click 2 billno",
                "item journalcheck", "set containsprepaid true", "query");
        // The base form defaults to the first authorized org and its current period.
        assertTrue(out.startsWith("value orgs = [North Trading Co.]\nvalue startdate = 2024-03-01\nvalue stopdate = 2024-03-31\n"
                + "结算组织 | 往来类型 | 往来户 | 币别 | 单据日期 | 单据编号 | 业务类型 | 原币/本期应付 | 原币/本期结算 | 原币/付款结算 | 原币/期末余额 | "
                + "本位币/本期应付 | 本位币/本期结算 | 本位币/付款结算 | 本位币/期末余额\n"
                + " |  |  |  |  | a | 财务应付 | "));
        assertTrue(out.contains("\n |  |  |  |  | b | 应付付款结算 | "));
        assertTrue(out.contains("\n |  |  |  |  | c | other | "));
        // The finance payable opens in view mode, the settle record only gives a tip, and
        // journalcheck opens ap_journal_check as a modal with org 1.
        assertTrue(out.contains("\nopen form ap_finapbill pk=1001 status=VIEW show=MainNewTabPage\ntip: 明细表不支持联查结算记录。\n"
                + "open form ap_journal_check show=Modal params={org=[1]}\nvalue containsprepaid = true\n"));
        // After containsprepaid is set and the query is rerun, the header gains the current-period
        // payment columns in both currencies.
        assertTrue(out.contains("原币/付款结算 | 原币/本期付款 | 原币/期末余额 | 本位币/本期应付 | 本位币/本期结算 | 本位币/付款结算 | 本位币/本期付款 |"));
    }
}
