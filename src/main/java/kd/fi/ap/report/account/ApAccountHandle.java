/*
 * Maps a report data-source key to the query object that returns its payable detail rows in the
 * shared account-statement layout. The list report plugin calls getDetailQuery for a single source
 * and getAllDetailDataSet when the user picks all sources.
 */
package kd.fi.ap.report.account;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

/**
 * <p>Description: 应付对账表
 * 用于将各数据源按统一的结构返回明细数据
 */

public class ApAccountHandle {

    /**
     * Each known key gets its own query built with the same param. Any other key throws a
     * localized business exception naming it, and a null key makes the switch throw
     * NullPointerException.
     */
    public static AbstractAccountQuery getDetailQuery(String entity, AccountRptParam param) {
        AbstractAccountQuery query = null;

        switch (entity) {
            case "ap_finapbill":
                query = new FinApBillQuery(param);
                break;
            case "ap_busbill":
                query = new FinApBusQuery(param);
                break;
            case "ap_liquidation":
                query = new ApLiquidationQuery(param);
                break;
            case "ap_settlerecord":
                query = new ApSettleRecordQuery(param);
                break;
            default:
                throw new KDBizException(String.format(ResManager.loadKDString("应付对账表暂不支持数据源“%s”。", "ApAccountHandle_0", "fi-ap-report"), entity));
        }

        return query;

    }

    /**
     * Returns only the finance payable bill rows, queried directly without going through the
     * switch.
     */
    public static DataSet getAllDetailDataSet(AccountRptParam param) {
        // 财务应付单
        return new FinApBillQuery(param).queryData();
    }


}
