/*
 * Builds an accounts-payable summary report by counterparty dimensions. Period rows from
 * ap_journal are filtered, grouped by the configured statistical dimensions and summed. They are
 * then full-joined with opening balances from BalanceQuerier at the start date, null dimensions
 * and amounts are filled in, and a closing balance is computed per row. The display flags filter
 * the rows, then total rows are appended and everything is sorted. query fills the shared fields
 * filterInfo, param and customSettingParser before any helper reads them, and getJournalSelectors
 * must run before the group-by and join because it fills journalDimensionAlias.
 */
package kd.fi.ap.report.sum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.balance.BalJouMapper;
import kd.fi.arapcommon.balance.BalanceQuerier;
import kd.fi.arapcommon.balance.BalanceSettingParser;
import kd.fi.arapcommon.balance.BalanceType;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.RptCustomSettingParser;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.util.CollectionUtils;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.vo.ARAPSumParam;

public class ApSumListDataRpt extends AbstractReportListDataPlugin{
	private static final Log logger = LogFactory.getLog(ApSumListDataRpt.class);
	/**
	 * Built fresh on each query by getSumParam; the filter builders read orgs, dates, counterparty
	 * type, counterparties and currencies from it.
	 */
	private ARAPSumParam param;
	private RptCustomSettingParser customSettingParser;
	/**
	 * Filled as a side effect of getJournalSelectors with each statistical dimension plus the
	 * suffix "2", e.g. "asstact" becomes "asstact2"; the group-by and the join keys both use these
	 * aliases.
	 */
	private String[] journalDimensionAlias;
	private FilterInfo filterInfo;
	
	/**
	 * Platform entry point; the second argument is ignored and the work goes to the private
	 * overload.
	 */
	@Override
	public DataSet query(ReportQueryParam queryParam, Object obj) throws Throwable {
		try {
			return query(queryParam);
		} catch (Exception e) {
			// Logs the failure with its stack trace and rethrows the same exception, so the caller
			// still sees the error.
			logger.error("context", e);
			throw e;
		}
	}

	/**
	 * Order matters here: filterInfo, param and customSettingParser must be set before
	 * getJournalFilters, getJournalSelectors or getBalanceType run, since those read the fields
	 * rather than taking arguments.
	 */
	private DataSet query(ReportQueryParam queryParam) {
		filterInfo = queryParam.getFilter();
		//获取查询参数
		param = getSumParam(queryParam);
		//获取客户化参数
		customSettingParser = new DefaultCustomSettingParser(queryParam);
		
		// Org ids for the balance query; getJournalFilters computes its own copy for the journal
		// filter.
		List<Long> orgIds = DynamicObjectHelper.getLongIds(param.getOrgs());
		
		//获取应付日志过滤条件
		List<QFilter> journalFilters = getJournalFilters(filterInfo);
		
		
		//获取分录统计维度
		List<String> journalDimensions = customSettingParser.getStatisticalDimensions();
		//获取应付日志查询字段
		List<String> journalSelectors = getJournalSelectors();
		
		
		// Columns summed per group; the four prepaid columns are summed only when the
		// containsprepaid flag is set.
		List<String> amtFields = new ArrayList<String>();
		amtFields.add("payableamt");
		amtFields.add("localpayableamt");
		amtFields.add("settleamt");
		amtFields.add("localsettleamt");
		if(isContainsPrepaid()){
			amtFields.add("prepaidamt");
			amtFields.add("localprepaidamt");
			amtFields.add("paysettleamt");
			amtFields.add("localpaysettleamt");
		}
		
		
		////////////////////////////////////////////////////////
		//1-按照分录维度汇总
		DataSet journals = QueryServiceHelper.queryDataSet("commonquery", "ap_journal",
		        String.join(",", journalSelectors), journalFilters.toArray(new QFilter[0]), null);
		//分组汇总
		GroupbyDataSet journalGroupByDataSet = journals.groupBy(journalDimensionAlias);
		// Each amount column is summed within a group keyed by the aliased dimensions.
		for( String amtField:amtFields ) {
			journalGroupByDataSet.sum(amtField);	
		}
		journals = journalGroupByDataSet.finish();
		// Field names of the grouped journals, later passed to the join's select as the left-hand
		// columns.
		List<String> journalSelectedFields = DataSetUtils.getSelectedFields(journals, new String[0]);
		
		List<String> balanceDimensions = getBalanceDimensions();
		BalanceQuerier balanceQuerier = new BalanceQuerier(getBalanceType());
		// Balance as of the start date acts as the opening amount, restricted by the same
		// counterparty, currency and custom filters as the journals.
		DataSet lastestBalance = balanceQuerier.queryBalance(orgIds, param.getStartDate(), balanceDimensions, getBalanceQueryCustomFilters(filterInfo));
		// FULL join keeps dimension combinations that appear only in balances (no movement in the
		// period) or only in journals (no opening balance).
		JoinDataSet temJoinDataSet = journals.join(lastestBalance,JoinType.FULL);
		// Pairs each journal alias with the balance dimension at the same index, so the two lists
		// must line up one to one.
		for(int i=0;i<journalDimensionAlias.length;i++){
			temJoinDataSet = temJoinDataSet.on(journalDimensionAlias[i], balanceDimensions.get(i));
		}
		
		String[] balanceSelectedFields = (String[]) CollectionUtils.mergeArrays(
				 balanceDimensions.toArray(new String[0]), new String[] {"periodamt", "localperiodamt"});
		// Added after the journal group-by, so they are not summed from journals, but they still
		// go through the null-to-zero step below.
		amtFields.add("periodamt");
		amtFields.add("localperiodamt");
		
		DataSet mergedDataSet = temJoinDataSet.select(journalSelectedFields.toArray(new String[0]),balanceSelectedFields).finish();
		// Sized for one expression per dimension and one per amount column.
		List<String> exp = new ArrayList<String>(journalDimensions.size()+amtFields.size());
		for(int i=0;i<journalDimensions.size();i++){
			String journalField = journalDimensions.get(i)+"2";
			// Takes the journal value unless it is null and then falls back to the balance field,
			// renaming back to the plain dimension name; e.g. a balance-only row has asstact2
			// null, so asstact comes from the balance side.
			exp.add(String.format("case when %s=null then %s else %s end as %s",journalField, balanceDimensions.get(i),journalField,journalDimensions.get(i)));
		}
		for(String amtField:amtFields){
			// A row missing from one side of the full join has nulls there; e.g. a balance-only
			// row gets payableamt 0 instead of null, so the balance arithmetic below yields a
			// number.
			exp.add(String.format("case when %s=null then 0 else %s end as %s",amtField, amtField,amtField));
		}
		DataSet totalDataSet = mergedDataSet.select(exp.toArray(new String[0]));
		
		if(isContainsPrepaid()){
			// Example: periodamt 100, payableamt 50, prepaidamt 20, settleamt 30, paysettleamt 10
			// gives 100+50-20-30+10 = 110.
			totalDataSet = totalDataSet.addField("periodamt+payableamt-prepaidamt-settleamt+paysettleamt", "balanceamt")
									.addField("localperiodamt+localpayableamt-localprepaidamt-localsettleamt+localpaysettleamt", "localbalanceamt");
		} else {
			// Example: periodamt 100, payableamt 50, settleamt 30 gives balanceamt 120.
			totalDataSet = totalDataSet.addField("periodamt+payableamt-settleamt", "balanceamt")
									.addField("localperiodamt+localpayableamt-localsettleamt", "localbalanceamt");
		}
		
		
		
		//过滤
		if(param.isShowMainCurrency()){//显示本位币
			// Both flags: the row needs a nonzero closing balance and at least one nonzero
			// movement in the period.
			if(param.isNotShowZero() && param.isNotShowNull()){//不显示空值和零值
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("(balanceamt <> 0 or localbalanceamt <> 0) and (payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0 or localpayableamt <> 0 or localprepaidamt <> 0 or localsettleamt <> 0 or localpaysettleamt <> 0)");
				} else {
					totalDataSet = totalDataSet.filter("(balanceamt <> 0 or localbalanceamt <> 0) and (payableamt <> 0 or settleamt <> 0 or localpayableamt <> 0 or localsettleamt <> 0)");
				}
			} else if(param.isNotShowNull()){//不显示空值
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0 or localpayableamt <> 0 or localprepaidamt <> 0 or localsettleamt <> 0 or localpaysettleamt <> 0");
				} else {
					totalDataSet = totalDataSet.filter("payableamt <> 0 or settleamt <> 0 or localpayableamt <> 0 or localsettleamt <> 0");
				}
			} else if(param.isNotShowZero()){//不显示零值
				totalDataSet = totalDataSet.filter("balanceamt <> 0 or localbalanceamt <> 0");
			}	else {
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("periodamt <> 0 or payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0 or localperiodamt <> 0 or localpayableamt <> 0 or localprepaidamt <> 0 or localsettleamt <> 0 or localpaysettleamt <> 0");
				} else {
					totalDataSet = totalDataSet.filter("periodamt <> 0 or payableamt <> 0 or settleamt <> 0 or localperiodamt <> 0 or localpayableamt <> 0 or localsettleamt <> 0");
				}
			}
		} else {//不显示本位币     
			if(param.isNotShowZero() && param.isNotShowNull()){//不显示空值和零值
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("(balanceamt <> 0) and (payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0)");
				} else {
					totalDataSet = totalDataSet.filter("(balanceamt <> 0) and (payableamt <> 0 or settleamt <> 0)");
				}
			} else if(param.isNotShowNull()){//不显示空值
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0");
				} else {
					totalDataSet = totalDataSet.filter("payableamt <> 0 or settleamt <> 0");
				}
			} else if(param.isNotShowZero()){//不显示零值
				totalDataSet = totalDataSet.filter("balanceamt <> 0");
			}	else {
				if(isContainsPrepaid()){
					totalDataSet = totalDataSet.filter("periodamt <> 0 or payableamt <> 0 or prepaidamt<> 0 or settleamt <> 0 or paysettleamt <> 0");
				} else {
					totalDataSet = totalDataSet.filter("periodamt <> 0 or payableamt <> 0 or settleamt <> 0");
				}
			}
		}
		
		////////////////////////////////////////////////////////
		//汇总
		totalDataSet = totalDataSet.addField("0", "sumlevel");
		List<String> summaryFields = null;
		//是否包含预付
		if(isContainsPrepaid()){
			summaryFields = Arrays.asList("periodamt", "payableamt", "prepaidamt", "settleamt",
				"paysettleamt", "balanceamt", "localperiodamt", "localpayableamt", "localprepaidamt",
                "localsettleamt", "localpaysettleamt", "localbalanceamt");
		} else {
			summaryFields = Arrays.asList("periodamt", "payableamt", "settleamt", "balanceamt", 
					"localperiodamt", "localpayableamt", "localsettleamt", "localbalanceamt" );
		}
		
		// Total rows come from DataSetUtils.sum over the listed amount columns; the list matches
		// the columns present for the chosen prepaid setting.
		SumParam sumParam = new SumParam(SumParam.SumType.TOTAL);
		sumParam.setSummaryFields(summaryFields);
		DataSet sumDataSet = DataSetUtils.sum(totalDataSet, sumParam);
		// Appends the total rows to the detail rows before sorting.
		DataSet dataSet = totalDataSet.union(sumDataSet);
		// Insertion order sets sort priority: group-by fields, then sumlevel, then custom sort
		// fields; a name already added keeps its first position.
		LinkedHashSet<String> orderByFields = new LinkedHashSet<String>();
		orderByFields.addAll(sumParam.getGroupByFields());
		orderByFields.add("sumlevel");
		orderByFields.addAll(customSettingParser.getSortFields());
		
		dataSet = dataSet.orderBy(orderByFields.toArray(new String[0]));
		return dataSet;
	}

	/**
	 * Picks one of six balance types from the bill scope and prepaid flag, using the same scope
	 * values as getJournalFilters; any other scope throws.
	 */
	private BalanceType getBalanceType() {
		String billScope = filterInfo.getString("billscope");
		if("ALL".equals(billScope)){
			return isContainsPrepaid()?BalanceType.AP_FIN_BUS_PREPAID:BalanceType.AP_FIN_BUS;
		} else if("ap_finapbill".equals(billScope)){
			return isContainsPrepaid()?BalanceType.AP_FIN_PREPAID:BalanceType.AP_FIN;
		} else if("ap_busbill".equals(billScope)){
			return isContainsPrepaid()?BalanceType.AP_BUS_PREPAID:BalanceType.AP_BUS;
		} 
		throw new KDBizException("Unknow Report Data Source "+billScope);
	}

	/**
	 * Returns the ap_journal select expressions and, as a side effect, fills
	 * journalDimensionAlias. Dimensions are aliased with "2" so the coalesced columns can reuse
	 * the plain names after the join.
	 */
	private List<String> getJournalSelectors() {
		List<String> journalDimensions = customSettingParser.getStatisticalDimensions();
		journalDimensionAlias = new String[journalDimensions.size()];
		List<String> journalSelectors = new ArrayList<String>(journalDimensionAlias.length);
		
		
		for (int i = 0; i < journalDimensionAlias.length; i++) {
			String journalField = journalDimensions.get(i);
			String journalAlias = journalField + "2";
			journalSelectors.add(journalField + " " + journalAlias);
			journalDimensionAlias[i] = journalAlias;
		}
		// Source bill type, id and business type are selected so the amount expressions below can
		// branch on them.
		journalSelectors.add("sourcebilltype");
		journalSelectors.add("sourcebillid");
		journalSelectors.add("biztype");
		// Financial payables contribute payableamt and estimated payables contribute estimatedamt;
		// any other source yields 0.
		String payableAmtExpression ="case when SOURCEBILLTYPE ='ap_finapbill' then payableamt when SOURCEBILLTYPE='ap_busbill' then estimatedamt else 0 end as payableamt";
		journalSelectors.add(payableAmtExpression);
		String localPayableAmtExpression ="case when SOURCEBILLTYPE ='ap_finapbill' then localpayableamt when SOURCEBILLTYPE='ap_busbill' then localestimatedamt else 0 end as localpayableamt";
		journalSelectors.add(localPayableAmtExpression);
		if(isContainsPrepaid()){
			String notCasSettleRealtionExp ="BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'payself'";
			//原币结算金额=0-payablamt，本位币结算金额=0-localpayableamt
			String settleAmtExpression ="case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "+notCasSettleRealtionExp+" then 0-payableamt else 0 end as settleamt";
			journalSelectors.add(settleAmtExpression);
			String localSettleAmtExpression ="case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "+notCasSettleRealtionExp+" then 0-localpayableamt else 0 end as localsettleamt";
			journalSelectors.add(localSettleAmtExpression);
			
			String casSettleRealtionExp ="BIZTYPE in('payrecsettle','payself','recpaysettle','arpaysettle','appaysettle','payclearing')";
			//原币预付结算金额=0-prepaidamt，本位币预付结算金额=0-localprepaidamt
			String casSettleAmtExpression ="case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "+casSettleRealtionExp+" then 0-prepaidamt else 0 end as paysettleamt";
			journalSelectors.add(casSettleAmtExpression);
			String localCasSettleAmtExpression ="case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "+casSettleRealtionExp+" then 0-localprepaidamt else 0 end as localpaysettleamt";
			journalSelectors.add(localCasSettleAmtExpression);
			
			// Prepaid amounts come only from payment bills, which getJournalFilters admits only
			// when prepaid is included.
			journalSelectors.add("case when SOURCEBILLTYPE in ('cas_paybill','ap_paidbill') then prepaidamt else 0 end as prepaidamt");
			journalSelectors.add("case when SOURCEBILLTYPE in ('cas_paybill','ap_paidbill') then localprepaidamt else 0 end as localprepaidamt");
		} else {
			String notCasSettleRealtionExp ="BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'payself'";
			journalSelectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and ("+notCasSettleRealtionExp+") then 0-payableamt else 0 end as settleamt");
			journalSelectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and ("+notCasSettleRealtionExp+") then 0-localpayableamt else 0 end as localsettleamt");
			
			// Constant zero columns keep the same column names as the prepaid branch.
			journalSelectors.add("0 prepaidamt");
			journalSelectors.add("0 localprepaidamt");
			
			journalSelectors.add("0 paysettleamt");
			journalSelectors.add("0 localpaysettleamt");
		}
		return journalSelectors;
	}
	
	/**
	 * Read from the filter on every call rather than cached, so it always matches the current
	 * filterInfo.
	 */
	private boolean isContainsPrepaid() {
		return filterInfo.getBoolean("containsprepaid");
	}
	
	/**
	 * Maps each statistical dimension to balance fields through the mapper. One dimension may add
	 * several fields. A dimension with no mapping throws a KDBizException with an empty message.
	 */
	private List<String> getBalanceDimensions() {
		List<String> journalDimensions = customSettingParser.getStatisticalDimensions();
		List<String> balanceDimensions = new ArrayList<String>();
		BalJouMapper mapper = BalJouMapper.getMapper(true);
		BalanceSettingParser balanceSettingParser = new BalanceSettingParser(mapper);
		for (String journalField : journalDimensions) {
			List<String> balanceFields = balanceSettingParser.getBalanceFields(journalField);
			if (balanceFields == null || balanceFields.isEmpty()) {
				throw new KDBizException("");
			}
			balanceDimensions.addAll(balanceFields);
		}
		return balanceDimensions;
	}

	/**
	 * Same counterparty type, counterparty and currency filters as the journals, without org, date
	 * or source-type conditions, because those go to BalanceQuerier separately or do not apply to
	 * balances.
	 */
	private List<QFilter> getBalanceQueryCustomFilters(FilterInfo filterInfo) {
		List<QFilter> balanceCustomFilters = new ArrayList<QFilter>();
		if(!EmptyUtils.isEmpty(param.getAsstactType())){
			//辅助核算类型
			QFilter asstactTypeFilter = new QFilter("asstacttype","=",param.getAsstactType());
			balanceCustomFilters.add(asstactTypeFilter);
		} else {
			//往来事务隔离：往来事务默认为空则只查供应商、客户、员工
			balanceCustomFilters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
		}
		
		DynamicObjectCollection asstact = param.getAsstact();
		if(!EmptyUtils.isEmpty(asstact)){
			//往来户
			List<Object> asstactPks = DynamicObjectHelper.getIdList(asstact);
			QFilter asstactFilter = new QFilter("asstact","in",asstactPks);
			balanceCustomFilters.add(asstactFilter);
		}
		
		DynamicObjectCollection currencys = param.getCurrencys();
		if(!EmptyUtils.isEmpty(currencys)){
			//币别
			List<Object> currencyPks = DynamicObjectHelper.getIdList(currencys);
			QFilter currencyFilter = new QFilter("currency","in",currencyPks);
			balanceCustomFilters.add(currencyFilter);
		}
		
		balanceCustomFilters.addAll(customSettingParser.getCustomFilters());
		
		return balanceCustomFilters;
	}

	/**
	 * Journal conditions: listed orgs, bizdate within start and stop inclusive, counterparty
	 * filters, custom filters, and source bill types derived from the bill scope.
	 */
	private List<QFilter> getJournalFilters(FilterInfo filterInfo) {
		List<Long> orgIds = DynamicObjectHelper.getLongIds(param.getOrgs());
		QFilter orgFilter = new QFilter("org", "in", orgIds);
		QFilter beginDateFilter = new QFilter("bizdate", ">=", param.getStartDate());
		QFilter endDateFilter = new QFilter("bizdate", "<=", param.getStopDate());
		
		List<QFilter> journalFilters = new ArrayList<QFilter>();
		journalFilters.add(orgFilter);
		journalFilters.add(beginDateFilter);
		journalFilters.add(endDateFilter);
		
		if(!EmptyUtils.isEmpty(param.getAsstactType())){
			//辅助核算类型
			QFilter asstactTypeFilter = new QFilter("asstacttype","=",param.getAsstactType());
			journalFilters.add(asstactTypeFilter);
		} else {
			//往来事务隔离：往来事务默认为空则只查供应商、客户、员工
			journalFilters.add(new QFilter("asstacttype", "in", Arrays.asList("bd_supplier", "bd_customer", "bos_user")));
		}
		
		DynamicObjectCollection asstact = param.getAsstact();
		if(!EmptyUtils.isEmpty(asstact)){
			//往来户
			List<Object> asstactPks = DynamicObjectHelper.getIdList(asstact);
			QFilter asstactFilter = new QFilter("asstact","in",asstactPks);
			journalFilters.add(asstactFilter);
		}
		
		DynamicObjectCollection currencys = param.getCurrencys();
		if(!EmptyUtils.isEmpty(currencys)){
			//币别
			List<Object> currencyPks = DynamicObjectHelper.getIdList(currencys);
			QFilter currencyFilter = new QFilter("currency","in",currencyPks);
			journalFilters.add(currencyFilter);
		}
		
		
		
		journalFilters.addAll(customSettingParser.getCustomFilters());
		
		//单据范围
		List<String> journalSourceEntityTypes = new ArrayList<String>();
		
		
		// "ALL" combines financial payables, both settlement record types and estimated payables;
		// "ap_busbill" has no settlement records; any other scope throws.
		String billScope = filterInfo.getString("billscope");
		if("ALL".equals(billScope)){
			//财务应付单、结算记录、暂估应付单
			journalSourceEntityTypes.add("ap_finapbill");
			journalSourceEntityTypes.add("ap_settlerecord");
			journalSourceEntityTypes.add("ar_settlerecord");
			
			journalSourceEntityTypes.add("ap_busbill");
		} else if("ap_finapbill".equals(billScope)){
			//财务应付单、结算记录
			journalSourceEntityTypes.add("ap_finapbill");
			journalSourceEntityTypes.add("ap_settlerecord");
			journalSourceEntityTypes.add("ar_settlerecord");
		} else if("ap_busbill".equals(billScope)){
			journalSourceEntityTypes.add("ap_busbill");
		} else {
			throw new KDBizException("Unknow Report Data Source "+billScope);
		}
		
		
		// Payment bills are added only with prepaid, which feeds the prepaidamt expressions.
		if(isContainsPrepaid()){
			//付款、其他付款单
			journalSourceEntityTypes.add("cas_paybill");
			journalSourceEntityTypes.add("ap_paidbill");
		}
		
		journalFilters.add(new QFilter("sourcebilltype","in",journalSourceEntityTypes));
		return journalFilters;
	}


	/**
	 * Copies filter values into a new ARAPSumParam. Counterparties are read from the filter field
	 * whose name is the chosen type; e.g. q_asstacttype "bd_supplier" reads the field
	 * "bd_supplier". When no type is chosen, the counterparty collection stays unset.
	 */
	private ARAPSumParam getSumParam(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		ARAPSumParam param = new ARAPSumParam();
		param.setOrgs(filterInfo.getDynamicObjectCollection("orgs"));
		param.setAsstactType(filterInfo.getString("q_asstacttype"));
		
		if(!EmptyUtils.isEmpty(param.getAsstactType())){
			DynamicObjectCollection asstacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
			param.setAsstact(ReportHelper.getBasedatas(asstacts));
		}
		param.setCurrencys(filterInfo.getDynamicObjectCollection("currencys"));
		// Start and stop dates are passed through DateUtils.getDataFormat with true and false
		// respectively before use in the bizdate range and the balance query.
		param.setStartDate(DateUtils.getDataFormat(filterInfo.getDate("startdate"), true));
		param.setStopDate(DateUtils.getDataFormat(filterInfo.getDate("stopdate"), false));
		param.setBillScope(filterInfo.getString("billscope"));
		param.setIncludUnAudit(filterInfo.getBoolean("includunaudit"));
		
		param.setNotShowZero(filterInfo.getBoolean("notshowzero"));
		param.setNotShowNull(filterInfo.getBoolean("notshownull"));
		param.setNotShowNullAndZero(filterInfo.getBoolean("notshownullandzero"));
		param.setShowMainCurrency(filterInfo.getBoolean("showmaincurrency"));
		
		return param;
	} 

}
