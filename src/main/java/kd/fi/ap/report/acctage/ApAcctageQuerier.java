/*
 * Evaluates BCM formulas that ask for accounts-payable aging amounts: each formula becomes an
 * aging parameter, which drives an aging query over financial payable bills, estimated payable
 * bills or both, and the chosen amount column is summed into that formula's result.
 * getAcctageParam turns a formula's values into organization, currency, cut-off date, one optional
 * aging bucket, counterparty and custom-dimension filters. queryFinData collects settlement
 * records dated after the cut-off and hands them with the bill query to an amount reverser and
 * ArapAcctageDataProvider. queryBusData does the same with adjust bills dated on or after the
 * cut-off. queryAll unions both results and regroups them. The query methods set amount fields on
 * the parameter passed in and add to or replace its filter list, so each parameter serves a single
 * query.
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
import kd.bos.orm.query.QCP;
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
 * @Description BCM表达式的查询
 */
@Deprecated
public class ApAcctageQuerier implements BcmFormulaExecutor {

	private static final Log logger = LogFactory.getLog(ApAcctageQuerier.class);

	/**
	 * Every formula gets a result: the summed amount, zero when nothing was found, or the
	 * exception thrown while evaluating it.
	 */
	public void execute(BcmFormula bcmFormula) {

		// Formulas are evaluated independently, so one that fails stores its exception and the
		// loop moves on to the next.
		for (String formulaId : bcmFormula.formulaIdSet()) {
			DataSet dataSet = null;
			try {
				String dataScope = bcmFormula.getString(formulaId, "datascope");
				// The default column is the whole open balance; for "groupbalance" it is replaced
				// by the column of the single aging bucket that getAcctageParam builds.
				String amountFieldName = "balance";
				String valueType = bcmFormula.getString(formulaId, "valuetype");
				if ("ALL".equals(dataScope)) {
					AcctageRptParam finAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ap_finapbill");
					AcctageRptParam busAcctageRptParam = getAcctageParam(formulaId, bcmFormula, "ap_busbill");
					// Local-currency amounts are never requested, so only the transaction-currency
					// columns exist in the result.
					dataSet = this.queryAll(finAcctageRptParam, busAcctageRptParam, false);
					// getGroups().get(0) exists here because getAcctageParam adds exactly one
					// group whenever the value type is not "balance".
					if ("groupbalance".equals(valueType)) {
						amountFieldName = AcctageHelper.getAmountFieldName(finAcctageRptParam.getGroups().get(0),
								"balance");
					}
				} else if ("ap_finapbill".equals(dataScope)) {
					AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
					dataSet = this.queryFinData(acctageRptParam, false, false);
					if ("groupbalance".equals(valueType)) {
						amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0),
								"balance");
					}
				} else if ("ap_busbill".equals(dataScope)) {
					AcctageRptParam acctageRptParam = getAcctageParam(formulaId, bcmFormula, dataScope);
					dataSet = this.queryBusData(acctageRptParam, false, false);
					if ("groupbalance".equals(valueType)) {
						amountFieldName = AcctageHelper.getAmountFieldName(acctageRptParam.getGroups().get(0),
								"balance");
					}
				}

				// An unrecognised data scope leaves dataSet null and falls to the zero result
				// below.
				if (dataSet != null && dataSet.hasNext()) {
					BigDecimal vSum = BigDecimal.ZERO;

					while (dataSet.hasNext()) {
						Row next = dataSet.next();
						// BigDecimal.add throws on a null amount; the exception is caught below
						// and stored as this formula's result.
						BigDecimal v = next.getBigDecimal(amountFieldName);
						vSum = vSum.add(v);
					}

					// Example: rows with 100 and 250.50 give a result of 350.50.
					bcmFormula.putResult(formulaId, vSum);
				} else {
					bcmFormula.putResult(formulaId, BigDecimal.ZERO);
				}
			} catch (Exception e) {
				bcmFormula.putResult(formulaId, e);
			} finally {
				if (dataSet != null) {
					// Runs on success and on failure, so each formula's data set is closed before
					// the next one is queried.
					dataSet.close();
				}
			}
		}
	}

	/**
	 * The order matters: organization, counterparty and currency must be set on the parameter
	 * before getBaseFilters reads them.
	 */
	private AcctageRptParam getAcctageParam(String formulaId, BcmFormula bcmFormula, String dataScope) {
		AcctageRptParam acctageRptParam = new AcctageRptParam();

		//获取取值范围
		acctageRptParam.setEntity(dataScope);
		//获取公司段
		long orgId = bcmFormula.getOrgId(formulaId);

		//获取币别
		long currencyId = bcmFormula.getBasedataId(formulaId, "currency", "bd_currency");

		//取数截止日期
		Date queryDate = bcmFormula.getDate(formulaId, "querydate");
		//未指定日期时取当月最后一天
		if (queryDate == null) {
			// No query date falls back to the formula's last day of the month.
			queryDate = bcmFormula.getLastDayOfMonth();
		}
		queryDate = DateUtils.getDataFormat(queryDate, false);

		//计算分组信息
		List<AcctageGroup> groups = new ArrayList<>();
		//根据日期字段
		String compareDateFieldKey = bcmFormula.getString(formulaId, "comparedatefield");
		String valueType = bcmFormula.getString(formulaId, "valuetype");
		// Any value type other than "balance", null included, creates one aging bucket; "balance"
		// creates none, so only the total open balance is analysed.
		if (!"balance".equals(valueType)) {
			Integer beginDay = bcmFormula.getInt(formulaId, "groupbeginday");
			Integer endDay = bcmFormula.getInt(formulaId, "groupendday");
			//起始天数不为0，结束天数为 0表示账龄段大于起始天数
			if (beginDay > 0 && endDay == 0) {
				endDay = null;
			}
			AcctageGroup acctageGroup = new AcctageGroup("", beginDay, endDay);
			groups.add(acctageGroup);
		}
		// A single-element list, so getBaseFilters always adds an organization condition.
		acctageRptParam.setOrgIds(Collections.singletonList(orgId));
		//获取往来维度
		String asstactType = bcmFormula.getString(formulaId, "asstacttype");
		acctageRptParam.setAsstactType(asstactType);
		// Counterparty ids are looked up in the chosen type's base data; when that list is empty,
		// getBaseFilters filters by type only.
		if (!EmptyUtils.isEmpty(asstactType)) {
			List<Object> asstactIds = bcmFormula.getBasedataIds(formulaId, "asstact", asstactType);
			acctageRptParam.setAsstactPks(asstactIds);
			acctageRptParam.addStatisticalDimention("asstacttype", "asstacttype");
			acctageRptParam.addStatisticalDimention("asstact", "asstact");

		}
		acctageRptParam.setCurrencyIds(Collections.singletonList(currencyId));
		//设置取数截止日期
		acctageRptParam.setQueryDate(queryDate);
		//需要重构当日之前的数据
		acctageRptParam.setRecoverHistoryData(true);
		//账龄段
		acctageRptParam.setGroups(groups);
		// The compare-date field is passed as given and with StringUtils.removePrefix applied to
		// it.
		acctageRptParam.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));

		//默认查询条件
		List<QFilter> baseFilters = this.getBaseFilters(acctageRptParam, false);
		acctageRptParam.getFilters().addAll(baseFilters);


		// Runs after the base filters so its conditions are appended to the same filter list.
		handleCustomDimensions(formulaId, bcmFormula, acctageRptParam);

		return acctageRptParam;

	}

	/**
	 * Only slots 1 and 2 are read, since the loop stops before 3; an absent or blank slot is
	 * skipped.
	 */
	private void handleCustomDimensions(String formulaId, BcmFormula bcmFormula, AcctageRptParam acctageRptParam) {
		for (int i = 1; i < 3; i++) {
			if (!bcmFormula.existsParam("customdimension" + i)) {
				continue;
			}
			String customDimension = bcmFormula.getString(formulaId, "customdimension" + i);
			if (EmptyUtils.isEmpty(customDimension)) {
				continue;
			}

			// The field must be a base-data property of the analysed entity, because its base
			// entity is what resolves the selected value ids.
			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(acctageRptParam.getEntity());
			DynamicProperty property = EntityMetadataUtils.getProperty(entityType, customDimension);
			// A missing property and a non-base-data property both stop the formula with
			// IllegalArgumentException, which execute stores as its result.
			if (!(property instanceof BasedataProp)) {
				if (property == null) {
					throw new IllegalArgumentException(String.format("property %s is not found in %s", customDimension, acctageRptParam.getEntity()));
				} else {
					throw new IllegalArgumentException(String.format("property %s must be a basedata property.", customDimension, acctageRptParam.getEntity()));
				}
			}
			BasedataProp basedataProp = (BasedataProp) property;
			String baseEntityId = basedataProp.getBaseEntityId();
			List<Object> customDimensionValueIds = bcmFormula.getBasedataIds(formulaId, "customdimensionvalue" + i, baseEntityId);
			// Selected values add an IN condition and make the field a statistical dimension.
			if (!customDimensionValueIds.isEmpty()) {
				QFilter filter = new QFilter(customDimension, QCP.in, customDimensionValueIds);
				acctageRptParam.addStatisticalDimentions(new String[]{customDimension});
				acctageRptParam.getFilters().add(filter);
			} else {
				// A dimension with no values adds id = 0, which limits the query to rows whose id
				// is 0.
				QFilter filter = new QFilter("id", QCP.equals, 0);
				acctageRptParam.getFilters().add(filter);
			}
		}
	}

	/**
	 * 查询账龄分析结果
	 *
	 * @param finQueryParam
	 * @param busQueryParam 账龄分析条件
	 * @param isShowLocalAmt 是否显示本位币金额
	 * @return 账龄计算明细数据集
	 */
	public DataSet queryAll(AcctageRptParam finQueryParam, AcctageRptParam busQueryParam, boolean isShowLocalAmt) {

		logger.info("queryAll : Start query processing ap_finapbill and ap_finbusbill.");

		//不自动合计
		boolean autoSum = false;
		// Both sides run without automatic totals so totals are added only once, after the union.
		DataSet finData = queryFinData(finQueryParam, autoSum, isShowLocalAmt);
		DataSet busData = queryBusData(busQueryParam, autoSum, isShowLocalAmt);

		logger.info("queryAll : end query processing ap_finapbill and ap_finbusbill , and begin to union dataSet.");

		// 只保留busData中finData也有的字段，以便union
		List<String> busSelectedFields = DataSetUtils.getSelectedFields(busData);
		HashSet<String> hashSet = new HashSet<>(DataSetUtils.getSelectedFields(finData));
		List<String> busSelectedFields2 = new ArrayList<>();
		for (String f : busSelectedFields) {
			if (hashSet.contains(f)) {
				busSelectedFields2.add(f);
			}
		}
		busData = busData.select(busSelectedFields2.toArray(new String[0]));

		DataSet unionData = DataSetUtils.union(finData, busData);

		// The fin parameter's grouping is applied to the union so rows with the same dimension
		// values from both bill kinds merge into one row.
		SumParam statisticalSumParam = finQueryParam.getStatisticalSumParam();
		DataSet groupByUnionData = DataSetUtils.sum(unionData, statisticalSumParam);

		SumParam sumParam = finQueryParam.getSumParam();
		SumParam totalSumParam = finQueryParam.getTotalSumParam();

		//加合计行
		DataSet sum = DataSetUtils.sum(groupByUnionData, Arrays.asList(sumParam, totalSumParam));

		return sum;
	}

	/**
	 * 查询财务应付单的账龄分析结果
	 *
	 * @param finQueryParam
	 * @return
	 */
	public DataSet queryFinData(AcctageRptParam finQueryParam, boolean autoSum, boolean isShowLocalAmt) {
		logger.info("queryFinData : Start query processing the ap_finapbill .");
		// Amount fields must be registered before the reverser and data provider read the
		// parameter.
		setFinQueryInfo(finQueryParam, isShowLocalAmt);

		finQueryParam.setAutoSum(autoSum);
		finQueryParam.setRecoverHistoryData(true);

		//查询结算日>账龄分析日
		List<String> settleRecordBillTypes = new LinkedList<>();
		// Settlement records keep bill types as text, so each selected type id is mapped through
		// BillTypeConsts and falls back to the type's number.
		List<DynamicObject> billTypes = finQueryParam.getBillTypes();
		if (!ObjectUtils.isEmpty(billTypes)) {
			for (DynamicObject dynamicObject : billTypes) {
				long billTypeId = dynamicObject.getLong("id");
				String settleRecordBillType = BillTypeConsts.getBillTypeMap().getOrDefault(billTypeId,
						dynamicObject.getString("number"));
				settleRecordBillTypes.add(settleRecordBillType);
			}
		}

		//所有明细的对应截至时间的结算子单据总金额
		Date compareDate = DateUtils.getDataFormat(finQueryParam.getQueryDate(), false);
		List<QFilter> filters = new ArrayList<>();
		// Only settlements after the cut-off count, because their amounts must be added back to
		// rebuild each bill's balance as of that date.
		filters.add(new QFilter("settledate", ">", compareDate));
		// These shared conditions go into both the main-side and the entry-side settlement
		// queries.
		List<Object> orgIds = finQueryParam.getOrgIds();
		if (!orgIds.isEmpty()) {
			filters.add(new QFilter("org", QCP.in, orgIds));
		}
		String asstactType = finQueryParam.getAsstactType();
		List<Object> currencyIds = finQueryParam.getCurrencyIds();
		if (!ObjectUtils.isEmpty(currencyIds)) {
			filters.add(new QFilter("maincurrency", QCP.in, currencyIds));
		}
		//主方结算记录
		List<QFilter> mainSettleRecordFilters = new ArrayList<>();
		mainSettleRecordFilters.addAll(filters);
		if (!ObjectUtils.isEmpty(asstactType)) {
			mainSettleRecordFilters.add(new QFilter("mainasstacttype", QCP.equals, asstactType));
		}
		mainSettleRecordFilters.add(new QFilter("billentity", QCP.equals, "ap_finapbill"));
		if (!settleRecordBillTypes.isEmpty()) {
			mainSettleRecordFilters.add(new QFilter("mainbilltype", QCP.in, settleRecordBillTypes));
		}
		// The log text lists the filters first, each followed by ';', and the label last.
		StringBuilder logBuilder = new StringBuilder(" ");
		for (QFilter f : mainSettleRecordFilters) {
			logBuilder.append(f);
			logBuilder.append(';');
		}
		logBuilder.append("queryFinData : the mainSettleRecordFilters is ");
		logger.info(logBuilder.toString());
		DataSet mainSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ap_settlerecord", "mainbillid," +
				"totalsettleamt,localtotalsettleamt", mainSettleRecordFilters.toArray(new QFilter[0]), null);

		//辅方结算记录（应收应付结算、应付自身结算）
		List<QFilter> asstSettleRecordFilters = new ArrayList<>();
		asstSettleRecordFilters.addAll(filters);
		if (!ObjectUtils.isEmpty(asstactType)) {
			asstSettleRecordFilters.add(new QFilter("entry.asstacttype", QCP.equals, asstactType));
		}
		asstSettleRecordFilters.add(new QFilter("entry.e_billentity", QCP.equals, "ap_finapbill"));
		asstSettleRecordFilters.add(new QFilter("settlerelation", QCP.in,
				new String[]{SettleRelationEnum.ARAPSETTLE.getValue(), SettleRelationEnum.APSELF.getValue()}));
		if (!settleRecordBillTypes.isEmpty()) {
			asstSettleRecordFilters.add(new QFilter("entry.billtype", QCP.in, settleRecordBillTypes));
		}
		logBuilder = new StringBuilder(" ");
		for (QFilter f : asstSettleRecordFilters) {
			logBuilder.append(f);
			logBuilder.append(';');
		}
		logBuilder.append("queryFinData :  the asstSettleRecordFilters is ");
		logger.info(logBuilder.toString());
		// Entry columns are aliased to the main-side names so that the union below lines up column
		// by column.
		String asstSettleFields = "entry.billid as mainbillid,entry.settleamt as totalsettleamt,entry.localsettleamt as localtotalsettleamt";
		DataSet asstSettleRecords = QueryServiceHelper.queryDataSet("commonquery", "ar_settlerecord", asstSettleFields,
				asstSettleRecordFilters.toArray(new QFilter[0]), null).union(QueryServiceHelper.queryDataSet("commonquery",
				"ap_settlerecord", asstSettleFields, asstSettleRecordFilters.toArray(new QFilter[0]), null));

		//合并结算记录并按单据汇总
		DataSet settleRecords = mainSettleRecords.union(asstSettleRecords);
		mainSettleRecords.close();
		asstSettleRecords.close();
		// Sums per bill; example: bill 7 with a main record of 300 and an entry of 200 yields one
		// row of 500 for bill 7.
		DataSet groupBySettleRecords = settleRecords.groupBy(new String[]{"mainbillid"}).sum(
				"totalsettleamt").sum("localtotalsettleamt").finish();
		settleRecords.close();

		//查询需要重构的单据ID：账龄分析日之后有结算记录的单据
		DataSet copyOfSettleRecords = groupBySettleRecords.copy();
		Set<Long> reverseableFinBillIds = new HashSet<>();
		for (Row row : copyOfSettleRecords) {
			reverseableFinBillIds.add(row.getLong("mainbillid"));
		}
		copyOfSettleRecords.close();

		// This is the parameter's own list, so the conditions below are added to the filters set
		// by getAcctageParam.
		List<QFilter> finFilters = finQueryParam.getFilters(); //默认filter
		finFilters.add(new QFilter("bizdate", QCP.less_equals, compareDate));
		finFilters.add(new QFilter("iswrittenoff", QCP.equals, Boolean.FALSE));
		// Fully settled bills are kept only when they have a settlement after the cut-off;
		// unsettled and partly settled bills are always kept.
		finFilters.add(
				new QFilter("settlestatus", QCP.in, new String[]{"unsettle", "partsettle"}).or(
						new QFilter("id", QCP.in, reverseableFinBillIds)));

		//进行账龄分析
		AcctageFinAmtReverser acctageFinAmtReverser = new AcctageFinAmtReverser(groupBySettleRecords, finQueryParam);
		DataSet finData = new ArapAcctageDataProvider(finQueryParam, acctageFinAmtReverser).query();
		return finData;
	}


	/**
	 * 设置财务应付单账龄分析方案
	 *
	 * @param param
	 */
	private void setFinQueryInfo(AcctageRptParam param, boolean isShowLocalAmt) {
		//分析金额字段
		Pair<String, String> balanceField = new MutablePair<>("unsettleamount", "balance");
		if (isShowLocalAmt) {
			Pair<String, String> localBalanceField = new MutablePair<>("unsettleamountbase", "localbalance");
			param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
		} else {
			param.setAnalysisAmtFields(new Pair[]{balanceField});
		}
		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
		}
		// Bill totals are reported as recamt, and localrecamt exists only in local-currency mode.
		param.addStatisticalAmtField("pricetaxtotal", "recamt", true);
		if (isShowLocalAmt) {
			param.addStatisticalAmtField("pricetaxtotalbase", "localrecamt", true);
		}
		// Each bucket gets one column per analysed amount, with no source field because the aging
		// computes it.
		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			for (AcctageGroup group : param.getGroups()) {
				param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()),
						false);
			}
		}
	}

	/**
	 * 查询暂估应付单账龄分析结果
	 *
	 * @param busQueryParam
	 * @return
	 */
	public DataSet queryBusData(AcctageRptParam busQueryParam, boolean autoSum, boolean isShowLocalAmt) {
		logger.info("queryBusData : Start query processing the ap_busbill .");
		setBusQueryInfo(busQueryParam, isShowLocalAmt);

		busQueryParam.setAutoSum(autoSum);
		busQueryParam.setRecoverHistoryData(true);

		//查询账龄分析日及之后的冲回单，金额取负
		List<QFilter> apBusFilters = getWoffBusFilters(busQueryParam);
		logger.info("查询冲回单条件：" + apBusFilters);
		// Rows are per entry, and e_srcbillid1 is the bill each entry reverses.
		DataSet adjustBusBillBAndC = QueryServiceHelper.queryDataSet("commonquery", "ap_busbill", "-1 * entry" +
				".e_pricetaxtotal e_recamount,-1 * entry.e_pricetaxtotalbase e_reclocalamt,entry.e_srcbillid " +
				"e_srcbillid1", apBusFilters.toArray(new QFilter[0]), null);

		//收集冲回单的源单ID
		DataSet copyOfBusBills = adjustBusBillBAndC.copy();
		// Holds the source bills that must be restored to their amounts as of the cut-off.
		Set<Long> reverseableBusIds = new HashSet<>(16);
		for (Row row : copyOfBusBills) {
			reverseableBusIds.add(row.getLong("e_srcbillid1"));
		}
		copyOfBusBills.close();

		// Finds which of those sources are adjust bills themselves, with their own source as
		// e_srcbillid2.
		DataSet adjustBusBillsB = QueryServiceHelper.queryDataSet("commonquery", "ap_busbill", "id,entry.e_srcbillid " +
				"e_srcbillid2", new QFilter[]{new QFilter("id", QCP.in, reverseableBusIds), new QFilter("isadjust",
				QCP.equals, Boolean.TRUE)}, null);

		//源单本身为冲回单的，从需要重构的ID中剔除
		copyOfBusBills = adjustBusBillsB.copy();
		// Adjust bills are not analysed as bills, so they are dropped from the restore set.
		for (Row row : copyOfBusBills) {
			reverseableBusIds.remove(row.getLong("id"));
		}
		copyOfBusBills.close();

		// Left join resolves one extra level: C (-50) reversing adjust bill B, whose source is A,
		// is credited to A; for a non-adjust source e_srcbillid2 is absent and e_srcbillid1 is
		// used.
		JoinDataSet joinDataSet = adjustBusBillBAndC.join(adjustBusBillsB, JoinType.LEFT).on("e_srcbillid1", "id");
		List<String> selectedFields = new LinkedList<>();
		selectedFields.add("e_recamount");
		selectedFields.add("e_reclocalamt");
		selectedFields.add("case when e_srcbillid2>0 then e_srcbillid2 else e_srcbillid1 end as e_srcbillid");
		adjustBusBillBAndC = joinDataSet.select(selectedFields.toArray(new String[0])).finish();

		// Adds to the parameter's filter list: non-adjust bills dated up to the cut-off with a
		// non-zero unwritten-off amount.
		List<QFilter> filters = busQueryParam.getFilters();
		filters.add(new QFilter("isadjust", QCP.equals, Boolean.FALSE));
		filters.add(new QFilter("bizdate", QCP.less_equals, busQueryParam.getQueryDate()));//查询截至账龄分析日的蓝字暂估单
		filters.add(new QFilter("unwoffamt", "<>", 0));//仅查询未冲销金额不为0
		logger.info("查询蓝字暂估单条件：" + filters);
		DataSet busBillForIds = QueryServiceHelper.queryDataSet("commonquery", "ap_busbill", "id",
				filters.toArray(new QFilter[0]), null);
		Set<Long> busBillIds = new HashSet<>(16);
		for (Row row : busBillForIds) {
			busBillIds.add(row.getLong("id"));
		}
		busBillForIds.close();
		// Sources of later adjust bills join the set, so bills written off after the cut-off are
		// still analysed.
		busBillIds.addAll(reverseableBusIds);
		// The earlier conditions are replaced; they remain only through the id list, plus the
		// cut-off date.
		busQueryParam.setFilters(Arrays.asList(new QFilter("id", QCP.in, busBillIds),
				new QFilter("bizdate", QCP.less_equals, busQueryParam.getQueryDate())));

		AcctageBusAmtReverser apAcctageAmtReverser = new AcctageBusAmtReverser(busQueryParam,
				adjustBusBillBAndC);
		DataSet busData = new ArapAcctageDataProvider(busQueryParam, apAcctageAmtReverser).query();
		return busData;
	}


	/**
	 * 设置暂估应付单账龄分析方案
	 *
	 * @param param
	 */
	private void setBusQueryInfo(AcctageRptParam param, boolean isShowLocalAmt) {
		//分析金额字段
		Pair<String, String> balanceField = new MutablePair<>("unwoffamt", "balance");
		if (isShowLocalAmt) {
			Pair<String, String> localBalanceField = new MutablePair<>("unwofflocamt", "localbalance");
			param.setAnalysisAmtFields(new Pair[]{balanceField, localBalanceField});
		} else {
			param.setAnalysisAmtFields(new Pair[]{balanceField});
		}
		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			param.addStatisticalAmtField(anlaysisField.getKey(), anlaysisField.getValue(), true);
		}

		param.addStatisticalAmtField("pricetaxtotal", "recamt", true);
		param.addStatisticalAmtField("pricetaxtotalbase", "localrecamt", true);
		for (Pair<String, String> anlaysisField : param.getAnalysisAmtFields()) {
			for (AcctageGroup group : param.getGroups()) {
				param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, anlaysisField.getValue()),
						false);
			}
		}
	}

	/**
	 * Copies the parameter's filters so that adding the date and adjust conditions leaves the
	 * parameter's own list unchanged.
	 */
	private List<QFilter> getWoffBusFilters(AcctageRptParam param) {
		Date queryDate = DateUtils.getDataFormat(param.getQueryDate(), false);
		// 获取其他过滤条件，对于往来、单据状态、币别作筛选
		List<QFilter> woffFilters = new LinkedList<>(param.getFilters());
		// 单据日期大于等于账龄分析日的冲回单
		woffFilters.add(new QFilter("bizdate", QCP.large_equals, queryDate));
		woffFilters.add(new QFilter("isadjust", QCP.equals, Boolean.TRUE));
		return woffFilters;
	}

	/**
	 * 增加基础过滤条件
	 *
	 * @param param
	 * @param containsUnaudit 是否包含未审核的单据
	 * @return
	 */
	public List<QFilter> getBaseFilters(AcctageRptParam param, boolean containsUnaudit) {
		List<QFilter> filters = new ArrayList<>();
		List<Object> orgIds = param.getOrgIds();
		if (!orgIds.isEmpty()) {
			filters.add(new QFilter("org", QCP.in, orgIds));
		}
		String asstactType = param.getAsstactType();
		if (!ObjectUtils.isEmpty(asstactType)) {
			filters.add(new QFilter("asstacttype", QCP.equals, asstactType));
			List<Object> asstactPks = param.getAsstactPks();
			if (!ObjectUtils.isEmpty(asstactPks)) {
				filters.add(new QFilter("asstact", QCP.in, asstactPks));
			}
		} else {
			filters.add(new QFilter("asstacttype", QCP.in, Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
		}
		List<Object> currencyIds = param.getCurrencyIds();
		if (currencyIds != null && !currencyIds.isEmpty()) {
			filters.add(new QFilter("currency", QCP.in, currencyIds));
		}
		if (containsUnaudit) {
			filters.add(new QFilter("billstatus", QCP.in, new String[]{"B", "C"}));
		} else {
			filters.add(new QFilter("billstatus", QCP.equals, "C"));
		}

		List<DynamicObject> billTypes = param.getBillTypes();
		if (!ObjectUtils.isEmpty(billTypes)) {
			List<Object> billTypeIds = DynamicObjectHelper.getIdList(billTypes);
			String entity = param.getEntity();
			// The bill type field is billtypeid on ap_finapbill and billtype on every other
			// entity.
			if ("ap_finapbill".equals(entity)) {
				filters.add(new QFilter("billtypeid", QCP.in, billTypeIds));
			} else {
				filters.add(new QFilter("billtype", QCP.in, billTypeIds));
			}
		}


		return filters;
	}
}
