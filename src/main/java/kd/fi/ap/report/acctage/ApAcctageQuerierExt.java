/*
 * Computes accounts-payable aging figures for consolidation formulas. For each formula id, execute
 * builds an AcctageRptParam from the formula's settings. It then runs an aging query over
 * financial payables, business payables or both, and sums one amount column into that id's result.
 * The financial query restores balances as of the query date: settlement records dated after that
 * date are grouped per bill and passed to a reverser, and bills with such settlements stay
 * selected even if now settled. queryAll unions both sources, keeping only the financial data's
 * fields, and regroups them. The query methods append filters and amount fields to the parameter
 * they receive, so each parameter object serves one query.
 */
package kd.fi.ap.report.acctage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ap.util.DateUtils;
import kd.fi.arapcommon.consts.BillTypeConsts;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.BcmFormula;
import kd.fi.arapcommon.report.BcmFormulaExecutor;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.report.acctage.AcctageBusWoffAmtReverser;
import kd.fi.arapcommon.report.acctage.AcctageFinAmtReverser;
import kd.fi.arapcommon.report.acctage.AcctageGroup;
import kd.fi.arapcommon.report.acctage.AcctageHelper;
import kd.fi.arapcommon.report.acctage.AcctageRptParam;
import kd.fi.arapcommon.report.acctage.ArapAcctageDataProvider;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.fi.arapcommon.util.StringUtils;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class ApAcctageQuerierExt implements BcmFormulaExecutor {

    @Override
    public void execute(BcmFormula bcmFormula) {
        // Each formula id is handled on its own. A failure is stored as that id's result and the
        // loop goes on with the next id.
        for (String formulaId : bcmFormula.formulaIdSet()) {
            DataSet dataSet = null;
            try {
                String dataScope = bcmFormula.getString(formulaId, "datascope");
                // By default the total aging balance column is summed. For "groupbalance" the
                // column of the single aging group built in getAcctageParam is used instead.
                String amountFieldName = "balance";
                String valueType = bcmFormula.getString(formulaId, "valuetype");
                if ("ALL".equals(dataScope)) {
                    AcctageRptParam finAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ap_finapbill");
                    AcctageRptParam busAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ap_busbill");
                    dataSet = queryAll(finAcctageRptParam, busAcctageRptParam, false);
                    if ("groupbalance".equals(valueType)) {
                        // get(0) relies on getAcctageParam adding exactly one group whenever the
                        // value type is not "balance". The financial parameter's group is used
                        // because queryAll returns columns shaped after the financial data.
                        amountFieldName = AcctageHelper.getAmountFieldName(finAcctageRptParam.getGroups().get(0), "balance");
                    }
                } else if ("ap_finapbill".equals(dataScope)) {
                    AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
                    dataSet = queryFinData(acctageRptParam, false, false);
                    if ("groupbalance".equals(valueType)) {
                        amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0), "balance");
                    }
                } else if ("ap_busbill".equals(dataScope)) {
                    AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
                    dataSet = queryBusData(acctageRptParam, false, false);
                    if ("groupbalance".equals(valueType)) {
                        amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0), "balance");
                    }
                }
                // Every row's amount is summed. No rows, or a null dataSet from an unrecognised
                // scope, gives zero.
                if (dataSet != null && dataSet.hasNext()) {
                    BigDecimal vSum = BigDecimal.ZERO;
                    while (dataSet.hasNext()) {
                        vSum = vSum.add(dataSet.next().getBigDecimal(amountFieldName));
                    }
                    bcmFormula.putResult(formulaId, vSum);
                } else {
                    bcmFormula.putResult(formulaId, BigDecimal.ZERO);
                }
            } catch (Exception e) {
                bcmFormula.putResult(formulaId, e);
            } finally {
                // The dataset is closed in every case, including when the query or the summing
                // threw.
                if (dataSet != null) {
                    dataSet.close();
                }
            }
        }
    }

    /**
     * 获取查询参数
     */
    private AcctageRptParam getAcctageParam(String formulaId, BcmFormula bcmFormula, String dataScope) {
        AcctageRptParam acctageRptParam = new AcctageRptParam();
        acctageRptParam.setEntity(dataScope);
        long orgId = bcmFormula.getOrgId(formulaId);
        long currencyId = bcmFormula.getBasedataId(formulaId, "currency", "bd_currency");
        Date queryDate = bcmFormula.getDate(formulaId, "querydate");
        // 如果没有查询日期,则取月末最后一天
        if (queryDate == null) {
            queryDate = bcmFormula.getLastDayOfMonth();
        }
        queryDate = DateUtils.getDataFormat(queryDate, false);
        List<AcctageGroup> groups = new ArrayList<>();
        String compareDateFieldKey = bcmFormula.getString(formulaId, "comparedatefield");
        String valueType = bcmFormula.getString(formulaId, "valuetype");
        // 取值类型不是余额时,按分组区间取数
        if (!"balance".equals(valueType)) {
            // The group bounds are day counts read from the formula.
            Integer beginDay = bcmFormula.getInt(formulaId, "groupbeginday");
            Integer endDay = bcmFormula.getInt(formulaId, "groupendday");
            // A positive begin day with an end day of zero is passed as an open upper bound
            // (null). For example, 90 and 0 become (90, null), while 0 and 0 stay (0, 0).
            if(beginDay > 0 && endDay == 0) {
                endDay = null;
            }
            AcctageGroup acctageGroup = new AcctageGroup("", beginDay, endDay);
            groups.add(acctageGroup);
        }
        acctageRptParam.setOrgIds(Collections.singletonList(orgId));
        // The counterparty type also names the basedata entity used to resolve the selected
        // counterparty ids.
        String asstactType = bcmFormula.getString(formulaId, "asstacttype");
        acctageRptParam.setAsstactType(asstactType);
        if (!EmptyUtils.isEmpty(asstactType)) {
            List<Object> asstactIds = bcmFormula.getBasedataIds(formulaId, "asstact", asstactType);
            acctageRptParam.setAsstactPks(asstactIds);
            // When a counterparty type is given, rows are grouped by counterparty type and
            // counterparty.
            acctageRptParam.addStatisticalDimention("asstacttype", "asstacttype");
            acctageRptParam.addStatisticalDimention("asstact", "asstact");
        }
        acctageRptParam.setCurrencyIds(Collections.singletonList(currencyId));
        acctageRptParam.setQueryDate(queryDate);
        acctageRptParam.setRecoverHistoryData(true);
        acctageRptParam.setGroups(groups);
        acctageRptParam.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));
        // This must run after org, counterparty and currency are set, because getBaseFilters reads
        // them from the parameter. Bill types are never set here, so no bill type filter is
        // produced.
        List<QFilter> baseFilters = this.getBaseFilters(acctageRptParam, false);
        if(!ObjectUtils.isEmpty(asstactType)) {
            // getBaseFilters adds no counterparty filter when the id list is empty. Without the
            // filter below, a type with no resolved ids would cover every counterparty of that
            // type.
            List<Object> asstactPks = acctageRptParam.getAsstactPks();
            if(ObjectUtils.isEmpty(asstactPks)) {
                // 传了一个不存在的值,让帐龄分析结果为空
                baseFilters.add(new QFilter("id", "=", 0));
            }
        }
        acctageRptParam.getFilters().addAll(baseFilters);
        // Custom dimensions are applied last and add their own filters after the base filters.
        this.handleCustomDimensions(formulaId, bcmFormula, acctageRptParam);
        return acctageRptParam;
    }

    private void handleCustomDimensions(String formulaId, BcmFormula bcmFormula, AcctageRptParam acctageRptParam) {
        // Only customdimension1 and customdimension2 are read.
        for (int i = 1; i < 3; i++) {
            // existsParam is checked without the formula id, so it tests whether the parameter is
            // defined at all. A defined but blank value is skipped below.
            if(!bcmFormula.existsParam("customdimension" + i)) {
                continue;
            }
            String customDimension = bcmFormula.getString(formulaId, "customdimension" + i);
            if(EmptyUtils.isEmpty(customDimension)) {
                continue;
            }
            // The dimension is resolved on this parameter's entity. In the "ALL" scope the same
            // key must therefore exist on both the financial and the business bill, or the second
            // lookup throws.
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(acctageRptParam.getEntity());
            DynamicProperty property = EntityMetadataUtils.getProperty(entityType, customDimension);
            // A basedata property is required because its base entity id is needed to resolve the
            // selected values.
            if (!(property instanceof BasedataProp)) {
                if(property == null) {
                    throw new IllegalArgumentException(String.format("property %s is not found in %s", customDimension, acctageRptParam.getEntity()));
                }
                throw new IllegalArgumentException(String.format("property %s must be a basedata property.", customDimension, acctageRptParam.getEntity()));
            }
            BasedataProp basedataProp = (BasedataProp) property;
            String baseEntityId = basedataProp.getBaseEntityId();
            List<Object> customDimensionValueIds = bcmFormula.getBasedataIds(formulaId, "customdimensionvalue" + i, baseEntityId);
            // Selected values both restrict the rows and become a grouping dimension. An empty
            // selection adds a filter that excludes all rows, as with counterparties.
            if(!customDimensionValueIds.isEmpty()) {
                QFilter filter = new QFilter(customDimension, "in", customDimensionValueIds);
                acctageRptParam.addStatisticalDimentions(new String[]{customDimension});
                acctageRptParam.getFilters().add(filter);
            } else {
                QFilter filter = new QFilter("id", "=", 0);
                acctageRptParam.getFilters().add(filter);
            }
        }
    }

    public DataSet queryAll(AcctageRptParam finQueryParam, AcctageRptParam busQueryParam, boolean isShowLocalAmt) {
        // Grouping by "id" means rows are shown per bill, so no business fields are renamed below.
        boolean showByBill = finQueryParam.getStatisticalSumParam().getGroupByFields().contains("id");
        DataSet finData = queryFinData(finQueryParam, false, isShowLocalAmt);
        DataSet busData = queryBusData(busQueryParam, false, isShowLocalAmt);
        List<String> busSelectedFields = DataSetUtils.getSelectedFields(busData);
        HashSet<String> hashSet = new HashSet<>(DataSetUtils.getSelectedFields(finData));
        // 业务数据和财务数据的维度或字段名称相同时,表示可对应,这里需要处理一下
        List<String> busSelectedFields2 = new ArrayList<>();
        // Business fields the financial data lacks are dropped. For example, localrecamt is always
        // added for business data but is dropped when local amounts are off, because the financial
        // query adds it only when they are on.
        for (String f : busSelectedFields) {
            if(!hashSet.contains(f)) {
                // finData中不包含的字段,busData也不加选择
                continue;
            }
            if(showByBill) {
                // 单据内容行不会汇总,相同的字段不需要更换
                busSelectedFields2.add(f);
                continue;
            }
            // In summary mode the business rows' recamt and localrecamt columns take their balance
            // values. Other matching fields pass through unchanged.
            if("recamt".equalsIgnoreCase(f)) {
                busSelectedFields2.add("balance recamt");
            } else if ("localrecamt".equalsIgnoreCase(f)) {
                busSelectedFields2.add("localbalance localrecamt");
            } else {
                busSelectedFields2.add(f);
            }
        }
        // 只保留与finData相同的字段,保证合并时字段一致
        busData = busData.select(busSelectedFields2.toArray(new String[0]));
        // The union is regrouped by the financial parameter's statistical dimensions. The sum and
        // total parameters are then applied to the grouped rows.
        DataSet unionData = DataSetUtils.union(finData, busData);
        SumParam statisticalSumParam = finQueryParam.getStatisticalSumParam();
        DataSet groupByUnionData = DataSetUtils.sum(unionData, statisticalSumParam);
        SumParam sumParam = finQueryParam.getSumParam();
        SumParam totalSumParam = finQueryParam.getTotalSumParam();
        return DataSetUtils.sum(groupByUnionData, Arrays.asList(sumParam, totalSumParam));
    }

    /**
     * 查询财务应付单帐龄分析
     *
     * @param autoSum       是否自动汇总
     */
    public DataSet queryFinData(AcctageRptParam finQueryParam, boolean autoSum, boolean isShowLocalAmt) {
        // The amount fields must be set before the query runs, because the data provider and
        // reverser read them from the parameter.
        setFinQueryInfo(finQueryParam, isShowLocalAmt);
        finQueryParam.setAutoSum(autoSum);
        finQueryParam.setRecoverHistoryData(true);
        // 筛选结算记录表,找出查询日期后的结算记录
        List<String> settleRecordBillTypes = new LinkedList<>();
        List<DynamicObject> billTypes = finQueryParam.getBillTypes();
        if (!ObjectUtils.isEmpty(billTypes)) {
            //转换为结算记录中的单据类型
            for (DynamicObject billType : billTypes) {
                long billTypeId = billType.getLong("id");
                // A bill type id is mapped to its settlement-record bill type, falling back to the
                // bill type number when the map has no entry.
                String settleRecordBillType = BillTypeConsts.getBillTypeMap().getOrDefault(billTypeId, billType.getString("number"));
                settleRecordBillTypes.add(settleRecordBillType);
            }
        }
        Date compareDate = DateUtils.getDataFormat(finQueryParam.getQueryDate(), false);
        List<QFilter> filters = new ArrayList<>();
        // Only settlements after the query date are collected. Adding them back recovers each
        // bill's balance as it stood on that date.
        filters.add(new QFilter("settledate", ">", compareDate));
        List<Object> orgIds = finQueryParam.getOrgIds();
        if (!orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        String asstactType = finQueryParam.getAsstactType();
        List<Object> currencyIds = finQueryParam.getCurrencyIds();
        if (!ObjectUtils.isEmpty(currencyIds)) {
            filters.add(new QFilter("maincurrency", "in", currencyIds));
        }
        List<QFilter> mainSettleRecordFilters = new ArrayList<>();
        mainSettleRecordFilters.addAll(filters);
        // Settlements where the financial payable is the main bill are matched on the record
        // header's fields.
        if (!ObjectUtils.isEmpty(asstactType)) {
            mainSettleRecordFilters.add(new QFilter("mainasstacttype", "=", asstactType));
        }
        mainSettleRecordFilters.add(new QFilter("billentity", "=", "ap_finapbill"));
        if (!settleRecordBillTypes.isEmpty()) {
            mainSettleRecordFilters.add(new QFilter("mainbilltype", "in", settleRecordBillTypes));
        }
        // 主表结算
        DataSet mainSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ap_settlerecord",
                "mainbillid,totalsettleamt,localtotalsettleamt", mainSettleRecordFilters.toArray(new QFilter[0]), null);
        List<QFilter> asstSettleRecordFilters = new ArrayList<>();
        asstSettleRecordFilters.addAll(filters);
        // Settlements where the financial payable appears as an entry are matched on entry fields
        // instead.
        if (!ObjectUtils.isEmpty(asstactType)) {
            asstSettleRecordFilters.add(new QFilter("entry.asstacttype", "=", asstactType));
        }
        asstSettleRecordFilters.add(new QFilter("entry.e_billentity", "=", "ap_finapbill"));
        // Payable entries count only for AR-AP offset (ar_settlerecord) and AP self settlement (ap_settlerecord).
        asstSettleRecordFilters.add(new QFilter("settlerelation", "in", new String[]{SettleRelationEnum.ARAPSETTLE.getValue(), SettleRelationEnum.APSELF.getValue()}));
        if (!settleRecordBillTypes.isEmpty()) {
            asstSettleRecordFilters.add(new QFilter("entry.billtype", "in", settleRecordBillTypes));
        }
        // 应收应付互抵/应付自身结算
        String asstSettleFields = "entry.billid as mainbillid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt";
        // Entry matches are read from both the receivable and the payable settlement-record
        // entities with the same filters.
        DataSet asstSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ar_settlerecord", asstSettleFields,
                asstSettleRecordFilters.toArray(new QFilter[0]), null).union(QueryServiceHelper.queryDataSet("commonquery",
                "ap_settlerecord", asstSettleFields, asstSettleRecordFilters.toArray(new QFilter[0]), null));
        DataSet settleRecords = mainSettleRecords.union(asstSettleRecords);
        mainSettleRecords.close();
        asstSettleRecords.close();
        // 按照单据汇总结算金额
        DataSet groupBySettleRecords = settleRecords.groupBy(new String[]{"mainbillid"}).sum("totalsettleamt").sum("localtotalsettleamt").finish();
        settleRecords.close();
        // 复制一份用于收集单据id,原数据集留给反算器使用
        DataSet copyOfSettleRecords = groupBySettleRecords.copy();
        Set<Long> reverseableFinBillIds = new HashSet<>();
        // The ids collected here let bills that are fully settled now still be selected below.
        for (Row row : copyOfSettleRecords) {
            reverseableFinBillIds.add(row.getLong("mainbillid"));
        }
        copyOfSettleRecords.close();
        List<QFilter> finFilters = finQueryParam.getFilters();
        finFilters.add(new QFilter("bizdate", "<=", compareDate));
        finFilters.add(new QFilter("iswrittenoff", "=", Boolean.FALSE));
        // Open or partly settled bills are taken, plus any bill settled after the query date. For
        // example, a bill fully settled a week after the query date still had a balance on that
        // date, and the reverser adds its later settlements back.
        finFilters.add(new QFilter("settlestatus", "in", new String[]{"unsettle", "partsettle"}).or(new QFilter("id", "in", reverseableFinBillIds)));
        AcctageFinAmtReverser acctageFinAmtReverser = new AcctageFinAmtReverser(groupBySettleRecords, finQueryParam);
        return new ArapAcctageDataProvider(finQueryParam, acctageFinAmtReverser).query();
    }


    /**
     * 设置财务的查询信息
     */
    private void setFinQueryInfo(AcctageRptParam param, boolean isShowLocalAmt) {
        // 分析的金额字段
        Pair<String, String> balanceField = new MutablePair("unsettleamount", "balance");
        if (isShowLocalAmt) {
            Pair<String, String> localBalanceField = new MutablePair<>("unsettleamountbase", "localbalance");
            param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
        } else {
            param.setAnalysisAmtFields(new Pair[]{balanceField});
        }

        //把分析的字段都加入到SumParam的字段里
        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
        }
        // The tax-inclusive total is carried as recamt. Its local counterpart is added only when
        // local amounts are shown.
        param.addStatisticalAmtField("pricetaxtotal", "recamt", true);
        if (isShowLocalAmt) {
            param.addStatisticalAmtField("pricetaxtotalbase", "localrecamt", true);
        }

        // 将分析结果字段加到SumParam内
        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            for (AcctageGroup group : param.getGroups()) {
                param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()), false);
            }
        }
    }


    /**
     * 查询业务系统应付单帐龄分析
     *
     * @param autoSum       是否自动汇总
     */
    public DataSet queryBusData(AcctageRptParam busQueryParam, boolean autoSum, boolean isShowLocalAmt) {
        setBusQueryInfo(busQueryParam, isShowLocalAmt);
        busQueryParam.setAutoSum(autoSum);
        busQueryParam.setRecoverHistoryData(true);
        Date queryDate = DateUtils.getDataFormat(busQueryParam.getQueryDate(), false);
        List<QFilter> filters = busQueryParam.getFilters();
        // Business bills are limited to those dated on or before the query date and not marked as
        // adjustments.
        filters.add(new QFilter("bizdate", "<=", queryDate));
        filters.add(new QFilter("isadjust", "=", Boolean.FALSE));
        // Business balances are adjusted by a write-off reverser built from the same parameter
        // instead of settlement records.
        AcctageBusWoffAmtReverser apAcctageAmtReverser = new AcctageBusWoffAmtReverser(busQueryParam);
        DataSet busData = new ArapAcctageDataProvider(busQueryParam, apAcctageAmtReverser).query();
        return busData;
    }

    /**
     * 设置业务的查询信息
     */
    private void setBusQueryInfo(AcctageRptParam param, boolean isShowLocalAmt) {
        //分析的金额字段
        Pair<String, String> balanceField = new MutablePair("pricetaxtotal", "balance");
        if (isShowLocalAmt) {
            Pair<String, String> localBalanceField = new MutablePair("pricetaxtotalbase", "localbalance");
            param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
        } else {
            param.setAnalysisAmtFields(new Pair[]{balanceField});
        }

        //把分析的字段都加入到SumParam的字段里
        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
        }
        param.addStatisticalAmtField("pricetaxtotal", "recamt", true);
        // Unlike the financial setup, localrecamt is added whether or not local amounts are shown.
        param.addStatisticalAmtField("pricetaxtotalbase", "localrecamt", true);

        //将分析结果字段加到SumParam内
        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            for (AcctageGroup group : param.getGroups()) {
                param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()), false);
            }
        }
    }

    /**
     * 基本查询条件
     */
    public List<QFilter> getBaseFilters(AcctageRptParam param, boolean containsUnaudit) {
        List<QFilter> filters = new ArrayList<>();
        List<Object> orgIds = param.getOrgIds();
        if (!orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        String asstactType = param.getAsstactType();
        if (!ObjectUtils.isEmpty(asstactType)) {
            filters.add(new QFilter("asstacttype", "=", asstactType));
            List<Object> asstactPks = param.getAsstactPks();
            if (!ObjectUtils.isEmpty(asstactPks)) {
                filters.add(new QFilter("asstact", "in", asstactPks));
            }
        }
        List<Object> currencyIds = param.getCurrencyIds();
        if (currencyIds != null && !currencyIds.isEmpty()) {
            filters.add(new QFilter("currency", "in", currencyIds));
        }
        // With unaudited bills included, statuses "B" and "C" match; otherwise only "C".
        if (containsUnaudit) {
            filters.add(new QFilter("billstatus", "in", new String[]{"B", "C"}));
        } else {
            filters.add(new QFilter("billstatus", "=", "C"));
        }
        List<DynamicObject> billTypes = param.getBillTypes();
        if (!ObjectUtils.isEmpty(billTypes)) {
            List<Object> billTypeIds = DynamicObjectHelper.getIdList(billTypes);
            String entity = param.getEntity();
            // The financial bill stores its type in "billtypeid", other entities in "billtype".
            if ("ap_finapbill".equals(entity)) {
                filters.add(new QFilter("billtypeid", "in", billTypeIds));
            } else {
                filters.add(new QFilter("billtype", "in", billTypeIds));
            }
        }
        return filters;
    }

}
