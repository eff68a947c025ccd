// Replacement for the shared AR/AP module's prepayment aging helper; not the module's code.
package kd.fi.arapcommon.report.acctage;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public class PreAcctageHelper {

    public static PreAcctageRptParam setCommonParam(ReportQueryParam queryParam, String entity) {
        throw new UnsupportedOperationException("prepayment aging");
    }

    /**
     * The bills' id, balance and localbalance.
     */
    public static DataSet queryBill(PreAcctageRptParam param) {
        throw new UnsupportedOperationException("prepayment aging");
    }

    /**
     * The settlements after the query date: mainbillid, totalsettleamt, localtotalsettleamt.
     */
    public static DataSet loadSettleRecord(PreAcctageRptParam param) {
        throw new UnsupportedOperationException("prepayment aging");
    }

    public static DataSet divideAmountIntoGroup(DataSet bills, PreAcctageRptParam param) {
        throw new UnsupportedOperationException("prepayment aging");
    }
}
