/*
 * Computes accounts-payable aging amounts for each formula in a BcmFormula and stores one
 * BigDecimal sum or the thrown exception per formula id. getAcctageParam turns the formula's
 * settings into an AcctageRptParam. queryFinData, queryBusData or queryAll then fill in that
 * param's amount fields and filters and run an ArapAcctageDataProvider query. Settlements or
 * adjustment bills dated after the query date are fed to a reverser, so balances are restored to
 * what they were on that date. The param must come from getAcctageParam before a query method is
 * called, because each query method changes the param's fields and filters in place.
 */
package kd.fi.ap.report.acctage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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
import kd.fi.arapcommon.report.acctage.AcctageBusAmtReverser;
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

/**
 * 	应付账龄取数公式执行器
 *
 */
public class AbstractApBcmFormulaExecutor implements BcmFormulaExecutor {

	private static final Log logger = LogFactory.getLog(AbstractApBcmFormulaExecutor.class);
	/**
	 * When true, local-currency balance and receivable columns are added to queries, and execute
	 * sums "localbalance" instead of "balance".
	 */
	protected boolean isShowLocalAmt;
    /**
     * Set only by the two-argument constructor, so it is false otherwise. When true, business-bill
     * queries use tax-exclusive fields such as unwoffnotaxamt, amount and e_amount instead of the
     * tax-inclusive ones.
     */
    protected boolean isOnlyContainsAmount;
    /**
     * Name of the output column summed for the "balance" value type. It is fixed at construction
     * and is also the base name that AcctageHelper extends for group columns.
     */
    private String balanceFieldName;

    /**
     * Leaves isOnlyContainsAmount at its default of false, so business bills are measured with
     * tax-inclusive amounts.
     */
    public AbstractApBcmFormulaExecutor(boolean isShowLocalAmt) {
        this.isShowLocalAmt = isShowLocalAmt;
        this.balanceFieldName = isShowLocalAmt ? "localbalance" : "balance";
    }

    public AbstractApBcmFormulaExecutor(boolean isShowLocalAmt, boolean isOnlyContainsAmount) {
        this.isOnlyContainsAmount = isOnlyContainsAmount;
        this.isShowLocalAmt = isShowLocalAmt;
        this.balanceFieldName = isShowLocalAmt ? "localbalance" : "balance";
    }

    @Override
    public void execute(BcmFormula bcmFormula) {
        // Each formula id is handled on its own. A failure is stored as that formula's result and
        // the loop moves on to the next formula.
        Iterator<String> formulaIdIterator = bcmFormula.formulaIdSet().iterator();
        while (formulaIdIterator.hasNext()) {
            String formulaId = formulaIdIterator.next();
            DataSet dataSet = null;
            try {
                // Only "ALL", "ap_finapbill" and "ap_busbill" run a query. Any other scope leaves
                // dataSet null, so the formula gets zero.
                String dataScope = bcmFormula.getString(formulaId, "datascope");
                AcctageRptParam acctageRptParam;
                AcctageRptParam finAcctageRptParam;
                // Defaults to the overall balance column. For "groupbalance" it is replaced by the
                // column of the single aging group that getAcctageParam created.
                String amountFieldName = this.balanceFieldName;
                String valueType = bcmFormula.getString(formulaId, "valuetype");
                if ("ALL".equals(dataScope)) {
                    // Separate params are built per entity because each query method changes its
                    // param, and getBaseFilters filters bill types by a field name that depends on
                    // the entity.
                    finAcctageRptParam = this.getAcctageParam(formulaId, bcmFormula, "ap_finapbill");
                    acctageRptParam = this.getAcctageParam(formulaId, bcmFormula, "ap_busbill");
                    dataSet = this.queryAll(finAcctageRptParam, acctageRptParam);
                    if ("groupbalance".equals(valueType)) {
                        // Index 0 is always present here, because getAcctageParam adds exactly one
                        // group whenever the value type is not "balance".
                        amountFieldName = AcctageHelper.getAmountFieldName((AcctageGroup) finAcctageRptParam.getGroups().get(0), this.balanceFieldName);
                    }
                } else if ("ap_finapbill".equals(dataScope)) {
                    finAcctageRptParam = this.getAcctageParam(formulaId, bcmFormula, dataScope);
                    dataSet = this.queryFinData(finAcctageRptParam, false);
                    if ("groupbalance".equals(valueType)) {
                        amountFieldName = AcctageHelper.getAmountFieldName((AcctageGroup) finAcctageRptParam.getGroups().get(0), this.balanceFieldName);
                    }
                } else if ("ap_busbill".equals(dataScope)) {
                    acctageRptParam = this.getAcctageParam(formulaId, bcmFormula, dataScope);
                    dataSet = this.queryBusData(acctageRptParam, false);
                    if ("groupbalance".equals(valueType)) {
                        amountFieldName = AcctageHelper.getAmountFieldName((AcctageGroup) acctageRptParam.getGroups().get(0), this.balanceFieldName);
                    }
                }
                // An empty or missing result set yields zero rather than no result.
                if (dataSet != null && dataSet.hasNext()) {
                    BigDecimal vSum = BigDecimal.ZERO;
                    while (dataSet.hasNext()) {
                        Row next = dataSet.next();
                        BigDecimal v = next.getBigDecimal(amountFieldName);
                        // Every row of the aging result is added, so the value is the total over
                        // all rows the query returns.
                        vSum = vSum.add(v);
                    }
                    bcmFormula.putResult(formulaId, vSum);
                } else {
                    bcmFormula.putResult(formulaId, BigDecimal.ZERO);
                }
            } catch (Exception e) {
                // The exception itself becomes the formula's result, so the caller can report the
                // failure per formula.
                bcmFormula.putResult(formulaId, e);
            } finally {
                // Runs on success and failure alike, so the query's DataSet is released in both
                // cases.
                if (dataSet != null) {
                    dataSet.close();
                }
            }
        }

    }

    /**
     * Builds a single-org, single-currency aging param for one entity from the formula's settings,
     * then adds the base filters and any custom-dimension filters.
     */
    protected AcctageRptParam getAcctageParam(String formulaId, BcmFormula bcmFormula, String dataScope) {
        AcctageRptParam acctageRptParam = new AcctageRptParam();
        acctageRptParam.setEntity(dataScope);
        long orgId = bcmFormula.getOrgId(formulaId);
        long currencyId = bcmFormula.getBasedataId(formulaId, "currency", "bd_currency");
        Date queryDate = bcmFormula.getDate(formulaId, "querydate");
        if (queryDate == null) {
            // A formula without its own query date is evaluated as of the last day of the month
            // that bcmFormula supplies.
            queryDate = bcmFormula.getLastDayOfMonth();
        }

        queryDate = DateUtils.getDataFormat(queryDate, false);
        List<AcctageGroup> groups = new ArrayList();
        String compareDateFieldKey = bcmFormula.getString(formulaId, "comparedatefield");
        String valueType = bcmFormula.getString(formulaId, "valuetype");
        Integer beginDay;
        Integer endDay;
        AcctageGroup acctageGroup;
        // "balance" needs no aging bucket. Any other value type gets one group bounded by the
        // formula's begin and end days.
        if (!"balance".equals(valueType)) {
            beginDay = bcmFormula.getInt(formulaId, "groupbeginday");
            endDay = bcmFormula.getInt(formulaId, "groupendday");
            // An end day of 0 after a positive begin day is passed as null rather than 0. For
            // example, begin 181 and end 0 give the group (181, null).
            if (beginDay > 0 && endDay == 0) {
                endDay = null;
            }

            acctageGroup = new AcctageGroup("", beginDay, endDay);
            groups.add(acctageGroup);
        }

        acctageRptParam.setOrgIds(Collections.singletonList(orgId));
        String asstactType = bcmFormula.getString(formulaId, "asstacttype");
        acctageRptParam.setAsstactType(asstactType);
        // Contact filtering and dimensions apply only when a contact type is given. Without one,
        // getBaseFilters limits bills to three contact types.
        if (!EmptyUtils.isEmpty(asstactType)) {
            List<Object> asstactIds = bcmFormula.getBasedataIds(formulaId, "asstact", asstactType);
            acctageRptParam.setAsstactPks(asstactIds);
            acctageRptParam.addStatisticalDimention("asstacttype", "asstacttype");
            acctageRptParam.addStatisticalDimention("asstact", "asstact");
            // With local amounts, rows are also split by transaction and base currency, so amounts
            // in different currencies are not merged.
            if (this.isShowLocalAmt) {
                acctageRptParam.addStatisticalDimention("currency", "currency");
                acctageRptParam.addStatisticalDimention("basecurrency", "basecurrency");
            }
        }

        acctageRptParam.setCurrencyIds(Collections.singletonList(currencyId));
        acctageRptParam.setQueryDate(queryDate);
        acctageRptParam.setRecoverHistoryData(true);
        acctageRptParam.setGroups(groups);
        acctageRptParam.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));
        // Passing false keeps only bills whose billstatus is "C".
        List<QFilter> baseFilters = this.getBaseFilters(acctageRptParam, false);
        acctageRptParam.getFilters().addAll(baseFilters);
        // Must run after setEntity, because the entity's metadata is needed to resolve the custom
        // dimension property.
        this.handleCustomDimensions(formulaId, bcmFormula, acctageRptParam);
        return acctageRptParam;
    }

    /**
     * Checks the parameters customdimension1 and customdimension2. Each dimension that is set must
     * name a basedata property of the param's entity.
     */
    private void handleCustomDimensions(String formulaId, BcmFormula bcmFormula, AcctageRptParam acctageRptParam) {
        for (int i = 1; i < 3; ++i) {
            // Whether the parameter exists is checked without the formula id. Its value is then
            // read per formula, and an empty value is skipped.
            if (bcmFormula.existsParam("customdimension" + i)) {
                String customDimension = bcmFormula.getString(formulaId, "customdimension" + i);
                if (!EmptyUtils.isEmpty(customDimension)) {
                    MainEntityType entityType = MetadataServiceHelper.getDataEntityType(acctageRptParam.getEntity());
                    DynamicProperty property = EntityMetadataUtils.getProperty(entityType, customDimension);
                    // A missing property and a property that is not basedata both throw. The
                    // exception reaches execute and becomes the formula's result.
                    if (!(property instanceof BasedataProp)) {
                        if (property == null) {
                            throw new IllegalArgumentException(String.format("property %s is not found in %s", customDimension, acctageRptParam.getEntity()));
                        }

                        throw new IllegalArgumentException(String.format("property %s must be a basedata property.", customDimension, acctageRptParam.getEntity()));
                    }

                    String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    // The selected values are read as ids of the property's own base entity. For
                    // example, a material property yields material ids.
                    List<Object> customDimensionValueIds = bcmFormula.getBasedataIds(formulaId, "customdimensionvalue" + i, baseEntityId);
                    if (!customDimensionValueIds.isEmpty()) {
                        QFilter filter = new QFilter(customDimension, "in", customDimensionValueIds);
                        // The dimension is added to the statistical dimensions, so rows stay split
                        // by the filtered values.
                        acctageRptParam.addStatisticalDimentions(new String[]{customDimension});
                        acctageRptParam.getFilters().add(filter);
                    } else {
                        // A dimension that is chosen without any values adds the filter id = 0, so
                        // the query is restricted to that one id instead of being left unfiltered.
                        QFilter filter = new QFilter("id", "=", 0);
                        acctageRptParam.getFilters().add(filter);
                    }
                }
            }
        }

    }

	/**
	 * Combines financial and business aging rows into one result, using the financial param's
	 * summing settings for both.
	 */
	protected DataSet queryAll(AcctageRptParam finQueryParam, AcctageRptParam busQueryParam) {
		logger.info("queryAll : Start query processing ap_finapbill and ap_finbusbill.");
		DataSet finData = queryFinData(finQueryParam, false);
		DataSet busData = queryBusData(busQueryParam, false);
		logger.info("queryAll : end query processing ap_finapbill and ap_finbusbill , and begin to union dataSet.");
		// Business columns are reduced to those that also exist in the financial data, so both
		// sets can be unioned column by column.
		List<String> busSelectedFields = DataSetUtils.getSelectedFields(busData, new String[0]);
        Set<String> hashSet = new HashSet<>(DataSetUtils.getSelectedFields(finData, new String[0]));
        List<String> busSelectedFields2 = new ArrayList<>();
        for (String f : busSelectedFields) {
            if (hashSet.contains(f)) {
                busSelectedFields2.add(f);
            }
        }
        busData = busData.select((String[]) busSelectedFields2.toArray(new String[0]));
		DataSet unionData = DataSetUtils.union(finData, busData);
		SumParam statisticalSumParam = finQueryParam.getStatisticalSumParam();
		// The first sum groups the combined rows by the statistical dimensions. The second applies
		// the detail and total sums to that grouped data.
		DataSet groupByUnionData = DataSetUtils.sum(unionData, statisticalSumParam);
		SumParam sumParam = finQueryParam.getSumParam();
		SumParam totalSumParam = finQueryParam.getTotalSumParam();
		return DataSetUtils.sum(groupByUnionData, Arrays.asList(sumParam, totalSumParam));
	}

    /**
     * Ages financial AP bills as of the query date. Settlements made after that date are added
     * back, so partly or fully settled bills show their balance as it was on that date.
     */
    protected DataSet queryFinData(AcctageRptParam finQueryParam,boolean autoSum) {
        logger.info("queryFinData : Start query processing the ap_finapbill .");
        // Must come first, because it sets the analysis and statistical amount fields that the
        // data provider and the reverser read.
        this.setFinQueryInfo(finQueryParam);
        finQueryParam.setAutoSum(autoSum);
        // 需要回复历史数据
        finQueryParam.setRecoverHistoryData(true);

        List<String> settleRecordBillTypes = new LinkedList<>();
        List<DynamicObject> billTypes = finQueryParam.getBillTypes();
        if(!ObjectUtils.isEmpty(billTypes)) {
            for (DynamicObject billType : billTypes) {
                long billTypeId = billType.getLong("id");
                // Settlement records store bill types in their own form. Each bill type id is
                // mapped through BillTypeConsts, and the bill type number is used when the id is
                // not in the map.
                String settleRecordBillType = BillTypeConsts.getBillTypeMap().getOrDefault(billTypeId, billType.getString("number"));
                settleRecordBillTypes.add(settleRecordBillType);
            }
        }
        Date compareDate = DateUtils.getDataFormat(finQueryParam.getQueryDate(),false);
        List<QFilter> filters = new ArrayList<>();
        // Only settlements dated after the query date are fetched. These are the amounts to add
        // back to the bills' balances.
        filters.add(new QFilter("settledate",">",compareDate));
        List<Object> orgIds = finQueryParam.getOrgIds();
        if(!orgIds.isEmpty()) {
            filters.add(new QFilter("org","in",orgIds));
        }
        List<Object> currencyIds = finQueryParam.getCurrencyIds();
        if(!ObjectUtils.isEmpty(currencyIds)) {
            filters.add(new QFilter("maincurrency","in",currencyIds));
        }

        // Copied so that the main-bill conditions do not leak into the filter list shared with the
        // entry-based query.
        List<QFilter> mainSettleRecordFilters = new ArrayList<>(filters);

        // 根据辅助资料获取单据结算记录
        String asstactType = finQueryParam.getAsstactType();
        if (!ObjectUtils.isEmpty(asstactType)){
            mainSettleRecordFilters.add(new QFilter("mainasstacttype","=",asstactType));
        }
        mainSettleRecordFilters.add(new QFilter("billentity","=","ap_finapbill"));
        if (!settleRecordBillTypes.isEmpty()) {
            mainSettleRecordFilters.add(new QFilter("mainbilltype","in",settleRecordBillTypes));
        }
        StringBuilder logBuilder = new StringBuilder(" ");
        for (QFilter f : mainSettleRecordFilters) {
            logBuilder.append(f);
            logBuilder.append(';');
        }
        logBuilder.append("queryFinData : the mainSettleRecordFilters is ");
        logger.info(logBuilder.toString());
        // Settlements where the AP financial bill is the main bill, keyed by mainbillid.
        DataSet mainSettleRecords = QueryServiceHelper.queryDataSet("commonquery","ap_settlerecord",
                "mainbillid,totalsettleamt,localtotalsettleamt",mainSettleRecordFilters.toArray(new QFilter[0]),null);

        // 根据结算辅助资料查询结算融合结算记录
        List<QFilter> asstSettleRecordFilters = new ArrayList<>(filters);
        if (!ObjectUtils.isEmpty(asstactType)){
            asstSettleRecordFilters.add(new QFilter("entry.asstacttype","=",asstactType));
        }
        asstSettleRecordFilters.add(new QFilter("entry.e_billentity","=","ap_finapbill"));
        // AP-AR settlements (ar_settlerecord) and AP self settlements (ap_settlerecord) are taken,
        // matched on entry fields rather than main bill fields.
        asstSettleRecordFilters.add(new QFilter("settlerelation", "in",new String[]{SettleRelationEnum.ARAPSETTLE.getValue(),SettleRelationEnum.APSELF.getValue()}));
        if (!settleRecordBillTypes.isEmpty()) {
            asstSettleRecordFilters.add(new QFilter("entry.billtype","in",settleRecordBillTypes));
        }
        logBuilder = new StringBuilder(" ");
        for (QFilter f : asstSettleRecordFilters) {
            logBuilder.append(f);
            logBuilder.append(';');
        }
        logBuilder.append("queryFinData :  the asstSettleRecordFilters is ");
        logger.info(logBuilder.toString());
        // Entry columns are aliased to the main-record names, so the three sources union into one
        // shape.
        String asstSettleFields = "entry.billid as mainbillid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt";
        DataSet asstSettleRecords = QueryServiceHelper.queryDataSet("commonquery","ar_settlerecord",asstSettleFields,
                asstSettleRecordFilters.toArray(new QFilter[0]),null).union(QueryServiceHelper.queryDataSet("commonquery",
                "ap_settlerecord",asstSettleFields,asstSettleRecordFilters.toArray(new QFilter[0]),null));

        // 根据单据id将结算流水数据进行合并
        DataSet settleRecords = mainSettleRecords.union(asstSettleRecords);
        mainSettleRecords.close();
        asstSettleRecords.close();
        // Totals all later settlements per bill. For example, 30 as main bill plus 20 as an entry
        // line give bill 100 a single row of 50.
        DataSet groupBySettleRecords = settleRecords.groupBy(new String[]{"mainbillid"}).sum("totalsettleamt").sum("localtotalsettleamt").finish();
        settleRecords.close();

        // 查询回冲或核销的单据
        DataSet copyOfSettleRecords = groupBySettleRecords.copy();
        Set<Long> reverseableFinBillIds = new HashSet<>();
        for (Row row : copyOfSettleRecords) reverseableFinBillIds.add(row.getLong("mainbillid"));
        copyOfSettleRecords.close();

        // 账龄查询的单据条件
        List<QFilter> finFilters = finQueryParam.getFilters();
        finFilters.add(new QFilter("bizdate","<=",compareDate));
        finFilters.add(new QFilter("iswrittenoff","=",Boolean.FALSE));
        // Bills that are already fully settled are kept only if they have a later settlement,
        // because on the query date they still had an open balance.
        finFilters.add(new QFilter("settlestatus","in",new String[]{"unsettle","partsettle"}).or(new QFilter("id","in",reverseableFinBillIds)));
        // 处理历史数据的重写金额字段
        AcctageFinAmtReverser acctageFinAmtReverser = new AcctageFinAmtReverser(groupBySettleRecords,finQueryParam);
        DataSet finBills = new ArapAcctageDataProvider(finQueryParam,acctageFinAmtReverser).query();
        return finBills;
    }

    /**
     * Maps the financial bill's source fields to the output columns balance, localbalance, recamt
     * and localrecamt. The local columns are added only when isShowLocalAmt is set.
     */
    private void setFinQueryInfo(AcctageRptParam param) {
        String balance = "unsettleamount";
        Pair<String, String> balanceField = new MutablePair(balance, "balance");
        if (this.isShowLocalAmt) {
            String  localbalance = "unsettleamountbase";
            Pair<String, String> localBalanceField = new MutablePair(localbalance, "localbalance");
            param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
        } else {
            param.setAnalysisAmtFields(new Pair[]{balanceField});
        }

        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
        }

        String recamt = "pricetaxtotal";
        param.addStatisticalAmtField(recamt, "recamt", true);
        if (this.isShowLocalAmt) {
            String localrecamt = "pricetaxtotalbase";
            param.addStatisticalAmtField(localrecamt, "localrecamt", true);
        }

        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            for (AcctageGroup group : param.getGroups()) {
                // Adds one computed column for each pair of amount field and aging group. With
                // local amounts and one group that makes two columns, named the way execute looks
                // them up.
                param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()), false);
            }
        }

    }
    /**
     * Ages AP business bills as of the query date. Adjustment bills dated after that date are
     * negated and charged back to their source bills.
     */
    protected DataSet queryBusData(AcctageRptParam busQueryParam,boolean autoSum) {

        logger.info("queryBusData : Start query processing the ap_busbill .");
        this.setBusQueryInfo(busQueryParam);
        busQueryParam.setAutoSum(autoSum);
        // 需要回复历史数据
        busQueryParam.setRecoverHistoryData(true);

        // 查询冲回单的条件
        List<QFilter> apBusFilters = getWoffBusFilters(busQueryParam);
        logger.info("查询冲回单条件："+apBusFilters);

        DataSet adjustBusBillBAndC;
        if(isOnlyContainsAmount){
            // Amounts are multiplied by -1, so the reverser can apply them as offsets against
            // their source bills.
            adjustBusBillBAndC = QueryServiceHelper.queryDataSet("commonquery","ap_busbill",
                    "-1 * entry.e_amount e_recamount,-1 * entry.e_localamt e_reclocalamt,entry.e_srcbillid e_srcbillid1",apBusFilters.toArray(new QFilter[0]),null);
        }else{
            adjustBusBillBAndC = QueryServiceHelper.queryDataSet("commonquery","ap_busbill",
                    "-1 * entry.e_pricetaxtotal e_recamount,-1 * entry.e_pricetaxtotalbase e_reclocalamt,entry.e_srcbillid e_srcbillid1",apBusFilters.toArray(new QFilter[0]),null);
        }

        // 放到集合当中
        DataSet copyOfBusBills = adjustBusBillBAndC.copy();
        Set<Long> reverseableBusIds = new HashSet<>(16);
        for (Row row : copyOfBusBills) reverseableBusIds.add(row.getLong("e_srcbillid1"));
        copyOfBusBills.close();

        // 查询冲回单的源单中本身也是冲回单的单据
        DataSet adjustBusBillsB = QueryServiceHelper.queryDataSet("commonquery","ap_busbill",
                    "id,entry.e_srcbillid e_srcbillid2",
                new QFilter[]{new QFilter("id","in",reverseableBusIds), new QFilter("isadjust","=",Boolean.TRUE)},null);

        // 源单本身为冲回单的不作为蓝字单据查询
        copyOfBusBills = adjustBusBillsB.copy();
        // Source bills that are adjustments are removed from the id set, so they are not aged as
        // regular bills.
        for (Row row : copyOfBusBills) reverseableBusIds.remove(row.getLong("id"));
        copyOfBusBills.close();

        // Grouping by both columns removes repeated id and source pairs that would otherwise
        // duplicate joined rows.
        adjustBusBillsB = adjustBusBillsB.groupBy(new String[]{"id", "e_srcbillid2"})
                .finish().select(new String[]{"id", "e_srcbillid2"});

        // 冲回单左连接其源单中的冲回单
        JoinDataSet joinDataSet = adjustBusBillBAndC.join(adjustBusBillsB, JoinType.LEFT).on("e_srcbillid1","id");

        // 连接后需要的字段
        List<String> selectedFields = new LinkedList<>();
        selectedFields.add("e_recamount");
        selectedFields.add("e_reclocalamt");
        // 源单为冲回单时取该冲回单的源单
        selectedFields.add("case when e_srcbillid2>0 then e_srcbillid2 else e_srcbillid1 end as e_srcbillid");
        adjustBusBillBAndC = joinDataSet.select(selectedFields.toArray(new String[0])).finish();

        List<QFilter> filters = busQueryParam.getFilters();
        // Regular bills dated on or before the query date that still have an amount not yet
        // written off.
        filters.add(new QFilter("isadjust","=",Boolean.FALSE));
        filters.add(new QFilter("bizdate","<=",busQueryParam.getQueryDate()));
        if(isOnlyContainsAmount){
            filters.add(new QFilter("unwoffnotaxamt","<>",0));
        }else{
            filters.add(new QFilter("unwoffamt","<>",0));
        }

        // 查询蓝字暂估单的条件
        logger.info("查询蓝字暂估单条件："+filters);
        DataSet busBillForIds = QueryServiceHelper.queryDataSet("commonquery","ap_busbill","id",
                filters.toArray(new QFilter[0]),null);

        Set<Long> busBillIds = new HashSet<>(16);
        for (Row row : busBillForIds) {
            busBillIds.add(row.getLong("id"));
        }
        busBillForIds.close();
        // The sources of later adjustments are added because they may be written off now but were
        // open on the query date.
        busBillIds.addAll(reverseableBusIds);

        // 单据查询的条件（统一过滤条件）
        busQueryParam.setFilters(Arrays.asList(
                new QFilter("id","in",busBillIds),
                new QFilter("bizdate","<=",busQueryParam.getQueryDate()))
        );
        AcctageBusAmtReverser apAcctageAmtReverser = new AcctageBusAmtReverser(busQueryParam,adjustBusBillBAndC);
        DataSet busData = new ArapAcctageDataProvider(busQueryParam,apAcctageAmtReverser).query();

        return busData;
    }

    /**
     * Like setFinQueryInfo, but uses the write-off amount fields. The local receivable column is
     * added even when isShowLocalAmt is false.
     */
    private void setBusQueryInfo(AcctageRptParam param) {
        String balance = this.isOnlyContainsAmount ? "unwoffnotaxamt" : "unwoffamt";
        String localbalance = this.isOnlyContainsAmount ? "unwoffnotaxlocamt" : "unwofflocamt";
        Pair<String, String> balanceField = new MutablePair(balance, "balance");
        if (this.isShowLocalAmt) {
            Pair<String, String> localBalanceField = new MutablePair(localbalance, "localbalance");
            param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
        } else {
            param.setAnalysisAmtFields(new Pair[]{balanceField});
        }

        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
        }
        String recamt = this.isOnlyContainsAmount ? "amount" : "pricetaxtotal";
        String localrecamt = this.isOnlyContainsAmount ? "localamt" : "pricetaxtotalbase";
        param.addStatisticalAmtField(recamt, "recamt", true);
        param.addStatisticalAmtField(localrecamt, "localrecamt", true);

        for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
            for (AcctageGroup group : param.getGroups()) {
                param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()), false);
            }
        }
    }
    /**
     * Works on a copy of the param's filters, so adding the date and adjustment conditions leaves
     * the param unchanged.
     */
    private List<QFilter> getWoffBusFilters(AcctageRptParam param) {
        Date queryDate = DateUtils.getDataFormat(param.getQueryDate(),false);
        List<QFilter> woffFilters = new LinkedList<>(param.getFilters());
        // 业务日期晚于查询日期的冲回单
        woffFilters.add(new QFilter("bizdate",">",queryDate));
        woffFilters.add(new QFilter("isadjust","=",Boolean.TRUE));
        return woffFilters;
    }
    /**
     * 初始化基本的查询条件
     *
     * @param param 账龄查询参数
     * @param containsUnaudit 是否包含未审核状态的单据:true|false
     * @return 查询条件
     */
    protected List<QFilter> getBaseFilters(AcctageRptParam param, boolean containsUnaudit) {
        List<QFilter> filters = new ArrayList<>();

        //单据过滤条件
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
        } else {
            // Without a contact type, only bills whose contact type is supplier, customer or user
            // are included.
            filters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer","bos_user")));
        }
        List<Object> currencyIds = param.getCurrencyIds();
        if (currencyIds != null && !currencyIds.isEmpty()) {
            filters.add(new QFilter("currency", "in", currencyIds));
        }

        // When true, bills in status "B" are included as well as "C". Every call in this class
        // passes false.
        if (containsUnaudit) {
            filters.add(new QFilter("billstatus", "in", new String[]{"B","C"}));
        } else {
            filters.add(new QFilter("billstatus", "=", "C"));
        }

        // 支持业务类型过滤
        List<DynamicObject> billTypes = param.getBillTypes();
        if(!ObjectUtils.isEmpty(billTypes)) {
            List<Object> billTypeIds = DynamicObjectHelper.getIdList(billTypes);
            String entity = param.getEntity();
            // The bill type is filtered on billtypeid for financial bills and on billtype for
            // every other entity.
            if ("ap_finapbill".equals(entity)) {
                filters.add(new QFilter("billtypeid", "in",billTypeIds));
            } else {
                filters.add(new QFilter("billtype", "in", billTypeIds));
            }
        }
        return filters;
    }
}
