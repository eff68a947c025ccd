package kd.fi.ap.report.sum;

import static kd.fi.ap.report.ReportTestSupport.load;
import static kd.fi.ap.report.ReportTestSupport.run;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApSumFormRptTest {

    @Test
    public void subtotalTotalLabelsAndDetailLink() throws Throwable {
        load();
        String out = run("login 2", "open ap_sumrpt_new ap " + ApSumFormRpt.class.getName() + " -", "list dimensions org asstact",
                "row org=2 asstact=102 currency=1 sumlevel=0", "row org=2 asstact=102 sumlevel=1", "row sumlevel=2", "query",
                "click 0 asstact");
        assertTrue(out.endsWith("org | asstact | currency | sumlevel\n2 | 102 | 1 | 0\n2 | 小计 |  | 1\n | 合计 |  | 2\n"
                + "open form ap_detailrpt_new show=MainNewTabPage params={isopenbyhyperlink=true, row={org=2, asstact=102}}\n"));
    }
}
