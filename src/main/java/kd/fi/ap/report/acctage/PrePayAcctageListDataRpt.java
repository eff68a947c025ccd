/*
 * Builds the prepayment aging report from payment bills and cashier payment bills. Each source is
 * queried with parameters built from the same report query, has its balance restored by adding
 * back its settlement records, and is split into aging groups. The two results are unioned and
 * zero-balance rows are dropped. Rows are then optionally regrouped by statistical dimensions and
 * totalled, following the payment bill parameter's settings.
 */
package kd.fi.ap.report.acctage;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.report.acctage.PreAcctageHelper;
import kd.fi.arapcommon.report.acctage.PreAcctageRptParam;
import kd.fi.arapcommon.util.DataSetUtils;

/**
 * 预付账龄分析表
 */
public class PrePayAcctageListDataRpt extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(PrePayAcctageListDataRpt.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        DataSet queryData = null;
        try {
            queryData = queryData(queryParam);
        } catch (Exception e) {
            // The error is logged and rethrown, so the report framework still sees the failure.
            logger.error(e);
            throw e;
        }
        return queryData;
    }


    private DataSet queryData(ReportQueryParam queryParam) throws Exception {
        //查询付款单
        PreAcctageRptParam paidBillParam = PreAcctageHelper.setCommonParam(queryParam, "ap_paidbill");
        DataSet paidBillData = queryBillData(paidBillParam);
        //查询出纳付款单
        PreAcctageRptParam casPayParam = PreAcctageHelper.setCommonParam(queryParam, "cas_paybill");
        DataSet casPayData = queryBillData(casPayParam);
        //合并
        DataSet unionDataSet = DataSetUtils.union(paidBillData, casPayData);
        //移除账龄balance为0的数据
        DataSet finalResult = unionDataSet.filter("balance <> 0");
        // The payment bill parameter drives grouping and totals for both sources, since both were
        // built from the same query.
        SumParam statisticalSumParam = paidBillParam.getStatisticalSumParam();
        //统计分组字段之和
        if (statisticalSumParam != null && !paidBillParam.isShowbybill()) {
            finalResult = DataSetUtils.sumAndSelectField(finalResult, statisticalSumParam);
        }
        //汇总
        if (paidBillParam.isAutoSum()) {
            finalResult = DataSetUtils.sumAndSelectField(finalResult, Arrays.asList(paidBillParam.getSumParam(), paidBillParam.getTotalSumParam()));
        }
        return finalResult;
    }

    /**
     * 查询单据数据并按账龄分组
     */
    private DataSet queryBillData(PreAcctageRptParam param) {
        //查询目标对象数据
        DataSet billDataSet = PreAcctageHelper.queryBill(param);
        //查询结算记录表中的数据
        DataSet settleRecordsDataSet = PreAcctageHelper.loadSettleRecord(param);
        //关联
        JoinDataSet dataSet = billDataSet.join(settleRecordsDataSet, JoinType.LEFT).on("id", "mainbillid");
        // The original balance columns are excluded so the expressions below can redefine them
        // without duplicate names.
        List<String> selectedFields = DataSetUtils.getSelectedFields(billDataSet, new String[]{"balance", "localbalance"});
        // 使用balance+totalsettleamt重置账龄分析balance
        selectedFields.add("case when totalsettleamt=null then balance else balance+totalsettleamt end as balance");
        if (param.isShowlocalamt()) {
            // 使用localbalance+localtotalsettleamt重置账龄分析localbalance
            selectedFields.add("case when localtotalsettleamt=null then localbalance else localbalance+localtotalsettleamt end as localbalance");
        }
        DataSet rowDataSet = dataSet.select(selectedFields.toArray(new String[0]), new String[]{}).finish();
        //账龄分组初步计算
        DataSet dataSetRes = PreAcctageHelper.divideAmountIntoGroup(rowDataSet, param);
        if (param.isShowbybill()) {
            // 展示内容行，不显示统计组,所以将sumlevel标记为0
            dataSetRes = dataSetRes.addField("0", "sumlevel");
        }
        return dataSetRes;
    }
}
