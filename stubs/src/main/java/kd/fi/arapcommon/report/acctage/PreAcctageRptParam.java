// Replacement for the shared AR/AP module's prepayment aging parameter; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.fi.arapcommon.report.SumParam;

public class PreAcctageRptParam {

    private SumParam statisticalSumParam;
    private SumParam sumParam;
    private SumParam totalSumParam;
    private boolean showbybill;
    private boolean autoSum;
    private boolean showlocalamt;

    public SumParam getStatisticalSumParam() {
        return statisticalSumParam;
    }

    public void setStatisticalSumParam(SumParam statisticalSumParam) {
        this.statisticalSumParam = statisticalSumParam;
    }

    public SumParam getSumParam() {
        return sumParam;
    }

    public void setSumParam(SumParam sumParam) {
        this.sumParam = sumParam;
    }

    public SumParam getTotalSumParam() {
        return totalSumParam;
    }

    public void setTotalSumParam(SumParam totalSumParam) {
        this.totalSumParam = totalSumParam;
    }

    public boolean isShowbybill() {
        return showbybill;
    }

    public void setShowbybill(boolean showbybill) {
        this.showbybill = showbybill;
    }

    public boolean isAutoSum() {
        return autoSum;
    }

    public void setAutoSum(boolean autoSum) {
        this.autoSum = autoSum;
    }

    public boolean isShowlocalamt() {
        return showlocalamt;
    }

    public void setShowlocalamt(boolean showlocalamt) {
        this.showlocalamt = showlocalamt;
    }
}
