/*
 * Builds the dataset behind the payables invoice detail report. The report filter selects payable
 * finance bills from ap_finapbill, one row per invoice entry. Invoice status and tax numbers are
 * left-joined from ap_invoice, then the numbers of vouchers traced from each bill are left-joined.
 * Total rows over price-tax total, tax and amount are appended last. Each join stage reads the ids
 * it needs from a copy of the previous dataset, so the original dataset stays usable for the join
 * that follows.
 */
package kd.fi.ap.report.invoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.DateUtils;

/**
 *<p>
 *发票明细统计报表取数类
 *</p>
 */
public class ApInvoiceListDataRpt extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        try {
            // The catch rethrows the same exception, so any failure in the pipeline reaches the
            // framework unchanged.
            return query(queryParam);
        } catch (Exception e) {
            // 报表异常抛出
            throw e;
        }
    }

    /**
     * 查询、加工数据
     */
    private DataSet query(ReportQueryParam queryParam) {
        // sum must run after both joins because its totals are computed from the fully joined
        // rows.
        FilterInfo filterInfo = queryParam.getFilter();
        // 获取财务单据数据集
        DataSet finBillDataSet = getFinBillDataSet(filterInfo);
        // 关联发票数据
        DataSet unionDataSet = unionInvoice(finBillDataSet);
        // 关联凭证数据
        DataSet mergeDataSet = unionVoucher(unionDataSet);
        // 加工数据
        DataSet totalSumData = sum(mergeDataSet);
        return totalSumData;
    }

    /**
     * 获取财务应付单数据集
     */
    private DataSet getFinBillDataSet(FilterInfo filterInfo) {
        // 过滤条件
        List<QFilter> finBillFilters = getFinBillFilters(filterInfo);
        // 查询字段
        List<String> queryFields = getFinQueryFields();
        // 查询字段字符串拼接，逗号分隔
        String selectors = String.join(",", queryFields);
        // Every condition from getFinBillFilters goes in as one array and is combined with AND. No
        // order-by is given.
        return QueryServiceHelper.queryDataSet("ap.ApInvoiceListDataRpt.queryFinBills", "ap_finapbill",
            selectors, finBillFilters.toArray(new QFilter[0]), null);
    }

    /**
     * 获取财务应付单过滤条件
     */
    private List<QFilter> getFinBillFilters(FilterInfo filterInfo) {
        // 组织过滤条件
        List<Long> orgIds = DynamicObjectHelper.getLongIds(filterInfo.getDynamicObjectCollection("orgs"));
        // This condition is always added, so the result is limited to the organisations chosen in
        // the orgs multi-select.
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        // 业务日期开始过滤条件
        Date bizStartDate = DateUtils.getDataFormat(filterInfo.getDate("bizstartdate"), true);
        // 业务日期截止过滤条件
        Date bizStopDate = DateUtils.getDataFormat(filterInfo.getDate("bizstopdate"), false);
        // getDataFormat is called with true for start dates and false for stop dates, so the two
        // bounds of each range are normalised differently before the inclusive >= and <=
        // comparisons.
        QFilter bizStartDateFilter = new QFilter("bizdate", ">=", bizStartDate);
        QFilter bizStopDateFilter = new QFilter("bizdate", "<=", bizStopDate);
        // 发票日期开始过滤条件
        Date invoiceStartDate = DateUtils.getDataFormat(filterInfo.getDate("invoicestartdate"), true);
        // 发票日期截止过滤条件
        Date invoiceStopDate = DateUtils.getDataFormat(filterInfo.getDate("invoicestopdate"), false);
        // Invoice date conditions address the inventry entry, so they act on individual invoice
        // entry rows rather than on the bill header.
        QFilter invoiceStartDateFilter = new QFilter("inventry.i_invoicedate", ">=", invoiceStartDate);
        QFilter invoiceStopDateFilter = new QFilter("inventry.i_invoicedate", "<=", invoiceStopDate);
        // 过滤条件
        List<QFilter> finBillFilters = new LinkedList<>();
        finBillFilters.add(orgFilter);
        finBillFilters.add(bizStartDateFilter);
        finBillFilters.add(bizStopDateFilter);
        finBillFilters.add(invoiceStartDateFilter);
        finBillFilters.add(invoiceStopDateFilter);
        // 往来对象类型过滤条件
        String asstactType = filterInfo.getString("q_asstacttype");
        // A chosen type narrows the result to that one type. Without one, only the three listed
        // base-data types are allowed.
        if (!ObjectUtils.isEmpty(asstactType)) {
            QFilter asstactTypeFilter = new QFilter("asstacttype", "=", asstactType);
            finBillFilters.add(asstactTypeFilter);
        } else {
            // 默认只查询供应商、客户、员工
            finBillFilters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
        }
        // 往来对象过滤条件
        DynamicObjectCollection asstacts = filterInfo.getDynamicObjectCollection(asstactType);
        // The counterparty selection is read from the filter field named after the chosen type. It
        // applies only when a type was picked and at least one counterparty was selected.
        if (!ObjectUtils.isEmpty(asstactType) && !ObjectUtils.isEmpty(asstacts)) {
            List<Object> asstactIds = ReportHelper.getBasedataIds(asstacts);
            finBillFilters.add(new QFilter("asstact", "in", asstactIds));
        }
        // 发票类型过滤条件（逗号分隔的多选值）
        String invoiceTypeStr = filterInfo.getString("invoicetypes");
        if (!ObjectUtils.isEmpty(invoiceTypeStr)) {
            // Empty pieces from the split are skipped, e.g. "a,,b," yields [a, b].
            String[] split = invoiceTypeStr.split(",");
            List<String> invoiceTypes = new ArrayList<>(split.length - 1);
            for (String s : split) {
                if (!ObjectUtils.isEmpty(s)) {
                    invoiceTypes.add(s);
                }
            }
            finBillFilters.add(new QFilter("inventry.i_invoicetype", "in", invoiceTypes));
        }
        // 发票类型（自定义F7）过滤条件
        List<Long> invoiceTypeIds = DynamicObjectHelper
            .getLongIds(filterInfo.getDynamicObjectCollection("invoicetypef7s"));
        if (!ObjectUtils.isEmpty(invoiceTypeIds)) {
            finBillFilters.add(new QFilter("inventry.i_invoicetypef7", "in", invoiceTypeIds));
        }
        // 凭证状态过滤条件
        String isVoucher = filterInfo.getString("q_isvoucher");
        // Only "0" and "1" add a condition. Any other value, including null, leaves voucher status
        // unfiltered.
        if ("0".equals(isVoucher)) {
            finBillFilters.add(new QFilter("isvoucher", "=", Boolean.FALSE));
        } else if ("1".equals(isVoucher)) {
            finBillFilters.add(new QFilter("isvoucher", "=", Boolean.TRUE));
        }
        return finBillFilters;
    }

    /**
     * 获取财务应付单查询字段
     */
    private List<String> getFinQueryFields() {
        // 单据字段
        List<String> queryFields = new LinkedList<>();
        // The aliases give the joins and sums stable names: finbillid is the key for the voucher
        // join, invid for the invoice join, and pricetaxtotal, tax and amount for the totals.
        queryFields.add("id finbillid");
        queryFields.add("org");
        queryFields.add("asstacttype");
        queryFields.add("asstact");
        queryFields.add("billno");
        queryFields.add("billstatus");
        queryFields.add("bizdate");
        queryFields.add("createtime");
        queryFields.add("billtypeid");
        queryFields.add("settlestatus");
        queryFields.add("currency");
        queryFields.add("isvoucher");
        // 发票字段
        queryFields.add("inventry.i_invoicedate invoicedate");
        queryFields.add("inventry.i_invoicetype invoicetype");
        queryFields.add("inventry.i_invoicetypef7 invoicetypef7");
        queryFields.add("inventry.i_invoicecode invoicecode");
        queryFields.add("inventry.i_invoiceno invoiceno");
        queryFields.add("inventry.i_pricetaxtotal pricetaxtotal");
        queryFields.add("inventry.i_taxrate taxrate");
        queryFields.add("inventry.i_tax tax");
        queryFields.add("inventry.i_amount amount");
        queryFields.add("inventry.i_usedamt usedamt");
        queryFields.add("inventry.i_billno invoicebillno");
        queryFields.add("inventry.invid invid");
        queryFields.add("inventry.i_buyername buyername");
        queryFields.add("inventry.i_asstactname asstactname");
        queryFields.add("inventry.i_remark remark");
        queryFields.add("inventry.i_istaxdeduction istaxdeduction");
        // taxdeduction is the entry's tax when the deduction flag is '1' and 0 otherwise. For
        // example, tax 13 with flag '1' gives 13, and with flag '0' gives 0.
        queryFields.add("(CASE WHEN inventry.i_istaxdeduction = '1' THEN inventry.i_tax ELSE 0 END) taxdeduction");
        return queryFields;
    }

    /**
     * 发票关联取数
     */
    private DataSet unionInvoice(DataSet billDataSet) {
        // Ids are gathered from a copy so billDataSet can still be joined below. The left join
        // keeps every bill row and leaves invoicestatus, buyertin and sellertin empty when no
        // ap_invoice matches the entry's invid.
        DataSet copy = billDataSet.copy();
        // 取出发票单据ID
        Set<Long> invoiceIds = new HashSet<>(64);
        for (Row row : copy) {
            invoiceIds.add(row.getLong("invid"));
        }
        // 获取发票单据
        DataSet invoiceDataSet =
            QueryServiceHelper.queryDataSet("ap.ApInvoiceListDataRpt.queryInvoices", "ap_invoice",
                "id,billstatus invoicestatus,buyertin,sellertin",
                new QFilter[] {new QFilter("id", "in", invoiceIds)}, null);
        // 关联
        return billDataSet.leftJoin(invoiceDataSet).on("invid", "id")
            .select(billDataSet.getRowMeta().getFieldNames(),
                new String[] {"invoicestatus", "buyertin", "sellertin"})
            .finish();
    }

    /**
     * 凭证关联取数
     */
    private DataSet unionVoucher(DataSet unionDataSet) {
        // 查询来源单据为财务应付单的单据跟踪数据
        DataSet copy = unionDataSet.copy();
        // As in unionInvoice, a copy supplies the ids so unionDataSet stays available for the
        // final join.
        Set<Long> finBillIds = new HashSet<>(64);
        for (Row row : copy) {
            finBillIds.add(row.getLong("finbillid"));
        }
        // A bill with several main-book vouchers gets one result row per voucher in the final join. A
        // bill without any keeps a single row with empty voucher fields.
        DataSet dapTrackers = QueryServiceHelper.queryDataSet("ap.ApInvoiceListDataRpt.queryDapTracker",
            "ai_daptracker", "sourcebillid,voucherid trackvoucherid",
            new QFilter[] {new QFilter("sourcebillid", "in", finBillIds)}, null);
        // 获取凭证数据
        DataSet copyDapTrackers = dapTrackers.copy();
        // Voucher ids come from a copy of the trackers, because dapTrackers itself is still needed
        // for the join with the vouchers.
        Set<Long> voucherIds = new HashSet<>(64);
        for (Row row : copyDapTrackers) {
            voucherIds.add(row.getLong("trackVoucherId"));
        }
        QFilter voucherIdFilter = new QFilter("id", "in", voucherIds);
        // Only vouchers whose book type has account type "1" are fetched. The join drops trackers
        // pointing at other vouchers.
        QFilter voucherTypeFilter = new QFilter("booktype.accounttype", "=", "1");
        // The renamed voucherid column is the key matched against trackvoucherid, and it is also
        // carried into the report row.
        DataSet voucherDataSet = QueryServiceHelper.queryDataSet("ap.ApInvoiceListDataRpt.queryVoucher", "gl_voucher",
            "billno voucherno,id voucherid", new QFilter[] {voucherIdFilter, voucherTypeFilter}, null);
        // 凭证和单据跟踪关联
        DataSet voucherUnionDataSet = dapTrackers.join(voucherDataSet).on("trackvoucherid", "voucherid")
            .select(dapTrackers.getRowMeta().getFieldNames(), voucherDataSet.getRowMeta().getFieldNames())
            .finish();
        // 再将上面关联到的单据跟踪数据和发票单据数据进行关联，得到最终的发票报表结果
        return unionDataSet.leftJoin(voucherUnionDataSet).on("finbillid", "sourcebillid")
            .select(unionDataSet.getRowMeta().getFieldNames(), new String[] {"voucherno", "voucherid"})
            .finish();
    }

    /**
     * 加工数据
     */
    protected DataSet sum(DataSet dataSet) {
        // Totals are requested only for pricetaxtotal, tax and amount, the aliases set in
        // getFinQueryFields.
        SumParam sumParam = new SumParam(SumParam.SumType.TOTAL);
        List<String> sumArgs = new ArrayList<>(3);
        sumArgs.add("pricetaxtotal");
        sumArgs.add("tax");
        sumArgs.add("amount");
        sumParam.setSummaryFields(sumArgs);
        DataSet groupByUnionData = DataSetUtils.sum(dataSet, sumParam);
        // Detail rows get an added sumlevel column with no value. The summary rows from
        // DataSetUtils.sum are then appended, so detail rows come first in the result.
        return dataSet.addNullField("sumlevel").union(groupByUnionData);
    }
}
