/*
 * Builds a payables detail report. It reads payable journal rows and opening balances, adds a
 * subtotal row per dimension group and a grand total, and can hide groups. Rows are then sorted so
 * each group reads opening balance, detail rows by date, subtotal. A running balance is recomputed
 * row by row over that sorted stream. The query fills the instance fields in prepareQueryParam
 * before any other step reads them, so the filter, parser, mapper and dimension lists are
 * per-query state shared by every helper.
 */
package kd.fi.ap.report.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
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
import kd.fi.arapcommon.balance.BalanceType;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.RptCustomSettingParser;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.vo.ARAPSumParam;

public class ApDetailListDataRpt extends AbstractReportListDataPlugin {

    /**
     * Only used to log a failed query before it is rethrown.
     */
    private static final Log logger = LogFactory.getLog(ApDetailListDataRpt.class);
    private RptCustomSettingParser customSettingParser;
    private FilterInfo filterInfo;
    private BalJouMapper mapper;
    private ARAPSumParam param;
    /**
     * Statistical dimensions as named in the balance tables, read from the custom settings parser.
     */
    private List<String> balanceDimensions;
    /**
     * Parallel to balanceDimensions: the entry at index i is the journal field that mapper gives
     * for balanceDimensions[i], and the full join in replenishBalance pairs them by that index.
     */
    private List<String> journalDimensions;

    /**
     * Logs any exception from the real query and rethrows it unchanged; selectedObj is ignored.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        try {
            return this.query(queryParam);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    /**
     * Each row carries a sumlevel: -1 opening balance, 0 detail, 1 per-group subtotal, 2 grand
     * total. Sorting on sumlevel after the dimensions puts the opening row before a group's
     * details and the subtotal after them, which createResult needs for its running balance.
     */
    private DataSet query(ReportQueryParam queryParam) {
        prepareQueryParam(queryParam);

        DataSet detailData = queryDetailData();
        DataSet balanceData = queryPeriodBalance(detailData);
        DataSet journalBalanceRawData = detailData.union(balanceData);
        // Subtotals are computed over detail plus opening rows so each subtotal includes its
        // group's opening balance.
        DataSet sumData = sum(journalBalanceRawData);

        // The hide filters below each work on whole dimension groups, so they run after the
        // subtotal rows are in the set.
        journalBalanceRawData = journalBalanceRawData.union(sumData);
        if (param.isNotShowZero()) {
            journalBalanceRawData = filterZeroBalanceData(journalBalanceRawData, sumData);
        }
        if (param.isNotShowNull()) {
            journalBalanceRawData = filterNoBizData(journalBalanceRawData);
        }

        if (param.isNotShowNullAndZero()) {
            journalBalanceRawData = filterNotShowNullAndZero(journalBalanceRawData, sumData);
        }

        // The grand total is summed after the filters, so hidden groups are not counted.
        DataSet totalSumData = totalSum(journalBalanceRawData);
        List<String> orderByFields = new LinkedList<>();
        for (String journalDimension : journalDimensions) {
            orderByFields.add(journalDimension + " desc");
        }
        orderByFields.add("sumlevel");
        orderByFields.add("bizdate asc");

        DataSet union = journalBalanceRawData.union(totalSumData).orderBy(orderByFields.toArray(new String[0]));
        return createResult(union);
    }

    /**
     * Must run first: it fills every instance field the other helpers read.
     */
    private void prepareQueryParam(ReportQueryParam queryParam) {
        filterInfo = queryParam.getFilter();
        customSettingParser = new DefaultCustomSettingParser(queryParam);
        param = getSumParam(queryParam);
        mapper = BalJouMapper.getMapper(true);

        balanceDimensions = customSettingParser.getStatisticalDimensions();
        // Maps each balance dimension to its journal field name in the same order, keeping the two
        // lists index-aligned.
        journalDimensions = balanceDimensions.stream().map(bd -> mapper.getJournalField(bd)).collect(Collectors.toList());
    }


    /**
     * Detail rows (sumlevel 0) from ap_journal, one row per dimension values, bill number, status,
     * business type, date and source bill.
     */
    private DataSet queryDetailData() {

        List<QFilter> journalFilters = getJournalFilters();
        List<String> journalSelectors = getJournalSelectors();

        DataSet journals = QueryServiceHelper.queryDataSet("commonquery", "ap_journal", String.join(",", journalSelectors),
                journalFilters.toArray(new QFilter[0]), null);

        // Drops journal rows whose amounts are all zero. Local-currency amounts count only when
        // the main currency is shown. Without prepaid data, the recpaysettle and payrecsettle
        // business types are also dropped.
        if (param.isShowMainCurrency()) {
            if (isContainsPrepaid()) {
                journals = journals
                        .filter("payableamt<>0 or settleamt<>0 or paysettleamt <> 0 or prepaidamt<>0 or localpayableamt <> 0 or localsettleamt <> 0 or localpaysettleamt <> 0 or localprepaidamt <> 0");
            } else {
                journals = journals
                        .filter("(biztype <> 'recpaysettle' and biztype <> 'payrecsettle') and (payableamt<>0 or settleamt<>0 or paysettleamt <> 0 or prepaidamt<>0 or localpayableamt <> 0 or localsettleamt <> 0 or localpaysettleamt <> 0 or localprepaidamt <> 0)");
            }
        } else {
            if (isContainsPrepaid()) {
                journals = journals
                        .filter("payableamt<>0 or settleamt<>0 or paysettleamt <> 0 or prepaidamt<>0");
            } else {
                journals = journals
                        .filter("(biztype <> 'recpaysettle' and biztype <> 'payrecsettle') and (payableamt<>0 or settleamt<>0 or paysettleamt <> 0 or prepaidamt<>0)");
            }
        }

        // Columns and order match the opening-balance select in queryPeriodBalance, so the two
        // sets line up column for column in the union. Balance and sumlevel are 0 here because
        // balance is filled later by createResult.
        List<String> rawDataSelectors = new ArrayList<>(16);
        rawDataSelectors.addAll(journalDimensions);
        rawDataSelectors.add("payableamt");
        rawDataSelectors.add("localpayableamt");
        rawDataSelectors.add("settleamt");
        rawDataSelectors.add("localsettleamt");
        rawDataSelectors.add("paysettleamt");
        rawDataSelectors.add("localpaysettleamt");
        rawDataSelectors.add("prepaidamt");
        rawDataSelectors.add("localprepaidamt");
        rawDataSelectors.add("0 balance");
        rawDataSelectors.add("0 localbalance");
        rawDataSelectors.add("billno");
        rawDataSelectors.add("billstatus");
        rawDataSelectors.add("biztype");

        // 单据日期
        rawDataSelectors.add("bizdate");

        rawDataSelectors.add("0 sumlevel");
        rawDataSelectors.add("0 rowtype");
        // Source bill type and id are exposed as type and billid, the same names the
        // opening-balance and summary rows use.
        rawDataSelectors.add("sourcebilltype type");
        rawDataSelectors.add("sourcebillid billid");

        // Several journal lines of the same bill, date and dimensions collapse into one row with
        // summed amounts.
        List<String> groupbyField = new LinkedList<>();
        groupbyField.addAll(journalDimensions);
        groupbyField.add("billno");
        groupbyField.add("billstatus");
        groupbyField.add("biztype");
        groupbyField.add("bizdate");
        groupbyField.add("sourcebilltype");
        groupbyField.add("sourcebillid");

        journals = journals.groupBy(groupbyField.toArray(new String[0]))
                .sum("payableamt")
                .sum("localpayableamt")
                .sum("settleamt")
                .sum("localsettleamt")
                .sum("paysettleamt")
                .sum("localpaysettleamt")
                .sum("prepaidamt")
                .sum("localprepaidamt")
                .finish();

        // Reorders the grouped columns and adds the constant columns listed above.
        journals = journals.select(String.join(",", rawDataSelectors));
        return journals;
    }


    /**
     * Filters shared by the journal query: org in the selected orgs, bizdate between start and
     * stop date inclusive, contact type, optional contacts and optional currencies. The entityKey
     * argument is not read.
     */
    private List<QFilter> getCommonFilters(String entityKey) {
        // 日期字段
        String dateProKey = "bizdate";

        List<QFilter> filters = new ArrayList<>(5);
        // 组织
        QFilter orgFilter = new QFilter("org", "in", DynamicObjectHelper.getLongIds(param.getOrgs()));
        // 日期
        QFilter dateFilter = new QFilter(dateProKey, ">=", param.getStartDate())
                .and(new QFilter(dateProKey, "<=", param.getStopDate()));

        filters.add(orgFilter);
        filters.add(dateFilter);

        // With no contact type chosen, three types are allowed: bd_supplier, bd_customer and
        // bos_user.
        if (!EmptyUtils.isEmpty(param.getAsstactType())) {
            String asstactTypeKey = "asstacttype";
            QFilter asstactTypeFilter = new QFilter(asstactTypeKey, "=", param.getAsstactType());
            filters.add(asstactTypeFilter);
        } else {
            filters.add(new QFilter("asstacttype", "in", Arrays
                    .asList("bd_supplier", "bd_customer", "bos_user")));
        }

        // 往来对象
        if (!EmptyUtils.isEmpty(param.getAsstact())) {
            String asstactKey = "asstact";
            QFilter asstactTypeFilter = new QFilter(asstactKey, "in", DynamicObjectHelper.getLongIds(param.getAsstact()));
            filters.add(asstactTypeFilter);
        }

        // 币别
        if (!EmptyUtils.isEmpty(param.getCurrencys())) {
            String currencyKey = "currency";
            QFilter asstactTypeFilter = new QFilter(currencyKey, "in", DynamicObjectHelper.getLongIds(param.getCurrencys()));
            filters.add(asstactTypeFilter);
        }
        return filters;
    }

    /**
     * 账簿查询字段, 包含维度、金额、单据状态与单据日期等.
     */
    private List<String> getJournalSelectors() {
        // Recomputes the same dimension lists as prepareQueryParam into locals that shadow the
        // fields.
        List<String> balanceDimensions = customSettingParser.getStatisticalDimensions();
        List<String> journalDimensions = balanceDimensions.stream().map(bd -> mapper.getJournalField(bd)).collect(Collectors.toList());

        List<String> journalSelectors = new ArrayList<>(10);

        // 维度
        journalSelectors.addAll(journalDimensions);
        // 原币应付款
        String payableAmtExpression = "case when SOURCEBILLTYPE ='ap_finapbill' then payableamt  when SOURCEBILLTYPE='ap_busbill' "
                + "then estimatedamt else 0 end as payableamt";
        journalSelectors.add(payableAmtExpression);
        //本币应付款
        String localPayableAmtExpression = "case when SOURCEBILLTYPE ='ap_finapbill' then localpayableamt "
                + "when SOURCEBILLTYPE='ap_busbill' then localestimatedamt else 0 end as localpayableamt";
        journalSelectors.add(localPayableAmtExpression);


        // With prepaid data, settlement records are split by business type. Non payment-settle
        // types give settleamt as the negated payableamt. Payment-settle types give paysettleamt
        // as the negated prepaidamt. Prepaid amounts come only from the two payment bill types.
        if (isContainsPrepaid()) {
            // 非收付核销类的业务类型
            String notCasSettleRealtionExp = "BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'payself'";
            // 原币已结算
            String settleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "
                    + notCasSettleRealtionExp + " then 0-payableamt else 0 end as settleamt";
            journalSelectors.add(settleAmtExpression);
            // 本币已结算
            String localSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "
                    + notCasSettleRealtionExp + " then 0-localpayableamt else 0 end as localsettleamt";
            journalSelectors.add(localSettleAmtExpression);
            // 收付核销类的业务类型
            String casSettleRealtionExp = "BIZTYPE in('payrecsettle','payself','recpaysettle','arpaysettle','appaysettle','payclearing')";
            // 原币已收已付
            String casSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "
                    + casSettleRealtionExp + " then 0-prepaidamt else 0 end as paysettleamt";
            journalSelectors.add(casSettleAmtExpression);
            // 本币已收已付
            String localCasSettleAmtExpression = "case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and "
                    + casSettleRealtionExp + " then 0-localprepaidamt else 0 end as localpaysettleamt";
            journalSelectors.add(localCasSettleAmtExpression);
            // 原币预付款
            journalSelectors.add("case when SOURCEBILLTYPE in ('cas_paybill','ap_paidbill') then prepaidamt else 0 end as prepaidamt");
            // 本币预付款
            journalSelectors.add("case when SOURCEBILLTYPE in ('cas_paybill','ap_paidbill') then localprepaidamt else 0 end as localprepaidamt");
        } else {
            // 非收付核销类的业务类型
            String notCasSettleRealtionExp = "BIZTYPE<>'recpaysettle' and BIZTYPE<> 'payrecsettle' and BIZTYPE<>'payself'";
            //原币已结算
            journalSelectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and ("
                    + notCasSettleRealtionExp + ") then 0-payableamt else 0 end as settleamt");
            // 本币已结算
            journalSelectors.add("case when SOURCEBILLTYPE in ('ap_settlerecord','ar_settlerecord') and ("
                    + notCasSettleRealtionExp + ") then 0-localpayableamt else 0 end as localsettleamt");

            //原币预付款
            journalSelectors.add("0 prepaidamt");
            //本币预付款
            journalSelectors.add("0 localprepaidamt");

            journalSelectors.add("0 paysettleamt");
            journalSelectors.add("0 localpaysettleamt");
        }
        // 单据状态
        journalSelectors.add("case when SOURCEBILLTYPE='cas_paybill' then 'D' else 'C' end as billstatus");
        // 维度
        journalSelectors.add("sourcebilltype");
        journalSelectors.add("sourcebillid");
        journalSelectors.add("biztype");
        journalSelectors.add("billno");
        journalSelectors.add("bizdate");
        return journalSelectors;
    }

    /**
     * Source bill types follow billscope: ap_finapbill adds the finance payable and both
     * settlement records, ap_busbill adds only business payables, ALL adds all four. Any other
     * value throws KDBizException. Prepaid adds the two payment bill types.
     */
    private List<QFilter> getJournalFilters() {
        List<QFilter> filters = getCommonFilters("ap_journal");

        String billScope = filterInfo.getString("billscope");
        List<String> sourceEntityKeys = new ArrayList<>(5);
        // 如果是应付单,则过滤条件去掉 ap_busbill
        if ("ap_finapbill".equals(billScope)) {
            sourceEntityKeys.add("ap_finapbill");
            sourceEntityKeys.add("ap_settlerecord");
            sourceEntityKeys.add("ar_settlerecord");
            // 如果是业务应付单,则过滤条件去掉 ap_finapbill
        } else if ("ap_busbill".equals(billScope)) {
            sourceEntityKeys.add("ap_busbill");
        } else if ("ALL".equals(billScope)) {
            sourceEntityKeys.add("ap_finapbill");
            sourceEntityKeys.add("ap_settlerecord");
            sourceEntityKeys.add("ar_settlerecord");
            sourceEntityKeys.add("ap_busbill");
        } else {
            throw new KDBizException("Unsupported Report Data Source : " + billScope);
        }
        if (isContainsPrepaid()) {
            sourceEntityKeys.add("cas_paybill");
            sourceEntityKeys.add("ap_paidbill");
        }
        filters.add(new QFilter("sourcebilltype", "in", sourceEntityKeys));
        // 账簿业务字段过滤条件
        filters.addAll(customSettingParser.getCustomFilters());
        return filters;
    }

    /**
     * 期初余额
     */
    private DataSet queryPeriodBalance(DataSet detailData) {

        // Org and start date are passed to queryBalance directly, so the custom filters carry only
        // contact, currency and setting-defined conditions.
        List<QFilter> balanceCustomFilters = getBalanceCustomFilters();

        BalanceQuerier balanceQuerier = new BalanceQuerier(getBalanceType());

        List<Long> orgIds = DynamicObjectHelper.getLongIds(param.getOrgs());
        // 余额表字段，直接读取对应账簿的余额字段
        DataSet balanceData = balanceQuerier.queryBalance(orgIds,
                param.getStartDate(), balanceDimensions, balanceCustomFilters);

        // 将余额表数据与账簿明细数据按维度全连接,补齐余额表中缺失的维度数据
        balanceData = replenishBalance(balanceData, detailData);
        List<String> balanceFields = new ArrayList<>(20);
        balanceFields.addAll(balanceDimensions);
        //原币应付款
        balanceFields.add("0 payableamt");
        //本币应付款
        balanceFields.add("0 localpayableamt");
        //原币已结算
        balanceFields.add("0 settleamt");
        // 本币已结算
        balanceFields.add("0 localsettleamt");
        // 原币已收已付
        balanceFields.add("0 paysettleamt");
        // 本币已收已付
        balanceFields.add("0 localpaysettleamt");

        //原币预付款
        balanceFields.add("0 prepaidamt");
        //本币预付款
        balanceFields.add("0 localprepaidamt");

        // 余额
        balanceFields.add("periodamt balance");
        //本币余额
        balanceFields.add("localperiodamt localbalance");
        // 单据编号
        balanceFields.add("'' billno");
        // 单据状态
        balanceFields.add("'' billstatus");
        balanceFields.add("'' biztype");
        // 单据日期
        balanceFields.add("null bizdate");

        // sumlevel -1 sorts the opening row ahead of the group's detail rows.
        balanceFields.add("-1 sumlevel");
        balanceFields.add("-1 rowtype");
        // 明细行标识
        balanceFields.add("'periodbalance' type");
        // 单据id
        balanceFields.add("0 billid");

        // Selecting by name fixes the column order regardless of the order replenishBalance
        // produced.
        return balanceData.select(String.join(",", balanceFields));
    }

    /**
     * Picks one of six balance types from billscope and the prepaid flag, rejecting other
     * billscope values like getJournalFilters does.
     */
    private BalanceType getBalanceType() {
        String billScope = filterInfo.getString("billscope");

        // 应付单
        if ("ap_finapbill".equals(billScope)) {
            return isContainsPrepaid() ? BalanceType.AP_FIN_PREPAID : BalanceType.AP_FIN;

            // 业务应付单
        } else if ("ap_busbill".equals(billScope)) {
            return isContainsPrepaid() ? BalanceType.AP_BUS_PREPAID : BalanceType.AP_BUS;

        } else if ("ALL".equals(billScope)) {
            return isContainsPrepaid() ? BalanceType.AP_FIN_BUS_PREPAID : BalanceType.AP_FIN_BUS;
        } else {
            throw new KDBizException("Unsupported Report Data Source : " + billScope);
        }
    }

    /**
     * Same contact and currency conditions as getCommonFilters, plus the custom setting filters,
     * without org and date.
     */
    private List<QFilter> getBalanceCustomFilters() {
        List<QFilter> filters = new ArrayList<>(10);
        if (!EmptyUtils.isEmpty(param.getAsstactType())) {
            filters.add(new QFilter("asstacttype", "=", param.getAsstactType()));
        } else {
            filters.add(new QFilter("asstacttype", "in", Arrays
                    .asList("bd_supplier", "bd_customer", "bos_user")));
        }
        if (!EmptyUtils.isEmpty(param.getAsstact())) {
            filters.add(new QFilter("asstact", "in", DynamicObjectHelper.getLongIds(param.getAsstact())));
        }
        if (!EmptyUtils.isEmpty(param.getCurrencys())) {
            filters.add(new QFilter("currency", "in", DynamicObjectHelper.getLongIds(param.getCurrencys())));
        }

        filters.addAll(customSettingParser.getCustomFilters());
        return filters;
    }

    /**
     * Full-joins balance rows with the distinct dimension combinations found in the detail rows. A
     * combination with detail but no balance row becomes a new balance row with its dimensions
     * copied from the detail side and every other field 0.
     */
    private DataSet replenishBalance(DataSet balanceData, DataSet detailData) {
        // The count only makes the grouping produce one row per distinct journal-dimension
        // combination; its value is not read.
        DataSet finish = detailData.groupBy(journalDimensions.toArray(new String[0])).count().finish();

        List<String> selectedFields = DataSetUtils.getSelectedFields(balanceData);
        Map<String, String> balanceFieldAliasMap = new HashMap<>(selectedFields.size());
        List<String> aliasExchangeExp = new ArrayList<>(selectedFields.size());
        // Every balance column gets an _alias suffix so it cannot collide with a same-named
        // journal dimension column in the join output.
        for (String f : selectedFields) {
            String alias = f + "_alias";
            balanceFieldAliasMap.put(f, alias);
            aliasExchangeExp.add(f + " " + alias);
        }

        balanceData = balanceData.select(String.join(",", aliasExchangeExp));

        JoinDataSet join = balanceData.join(finish, JoinType.FULL);
        // Join keys are paired by index, relying on balanceDimensions and journalDimensions being
        // aligned.
        for (int i = 0; i < balanceDimensions.size(); i++) {
            join.on(balanceFieldAliasMap.get(balanceDimensions.get(i)), journalDimensions.get(i));
        }
        balanceData = join.select(balanceFieldAliasMap.values().toArray(new String[0]), journalDimensions.toArray(new String[0])).finish();

        List<String> noNullExp = new ArrayList<>(balanceDimensions.size());
        for (int i = 0; i < balanceDimensions.size(); i++) {
            String balanceField = balanceDimensions.get(i);
            // remove() takes dimension columns out of the alias map, so the forEach below handles
            // only non-dimension columns and turns their nulls into 0.
            String balanceAlias = balanceFieldAliasMap.remove(balanceField);
            String journalField = journalDimensions.get(i);
            // Example: if supplier S2 has journal rows but no balance row, the balance side is
            // null, so S2 comes from the journal side and its periodamt becomes 0.
            noNullExp.add(String.format("case when %s=null then %s else %s end as %s", balanceAlias, journalField, balanceAlias, balanceField));
        }
        balanceFieldAliasMap.forEach((balanceField, balanceAlias) -> noNullExp.add(String.format("case when %s=null then 0 else %s end as %s", balanceAlias, balanceAlias, balanceField)));
        return balanceData.select(String.join(",", noNullExp));
    }

    /**
     * Keeps only groups with at least one detail row. Every group has an opening row and a
     * subtotal row, so a bare group counts exactly 2.
     */
    private DataSet filterNoBizData(DataSet journalBalanceRawData) {
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        DataSet finish = journalBalanceRawData.groupBy(journalDimensions.toArray(new String[0])).count().finish();
        // Joining rows back to their group count attaches the group size to every row in the
        // group.
        JoinDataSet join = journalBalanceRawData.join(finish);
        for (String jd : journalDimensions) {
            join = join.on(jd, jd);
        }
        journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"count"}).finish();
        // count>2 表示除期初余额行和汇总行外还存在其他数据流水
        return journalBalanceRawData.filter("count > 2 ");
    }

    /**
     * Keeps whole groups whose closing balance, taken from the group's subtotal row, is non-zero.
     * With the main currency shown, a non-zero local balance also keeps the group.
     */
    private DataSet filterZeroBalanceData(DataSet journalBalanceRawData, DataSet sumData) {
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        // A left join on the dimensions gives every row, including the subtotal itself, its
        // group's subtotal balance as balance2.
        JoinDataSet join = journalBalanceRawData.join(sumData, JoinType.LEFT);
        for (String jd : journalDimensions) {
            join = join.on(jd, jd);
        }

        if (param.isShowMainCurrency()) {
            journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"balance balance2", "localbalance localbalance2"}).finish();
            return journalBalanceRawData.filter("balance2 <> 0 or localbalance2 <> 0");
        }

        journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"balance balance2"}).finish();
        return journalBalanceRawData.filter("balance2 <> 0");
    }

    /**
     * Keeps a group if its closing balance is non-zero or it has detail rows, so only groups with
     * neither are hidden.
     */
    private DataSet filterNotShowNullAndZero(DataSet journalBalanceRawData, DataSet sumData) {
        List<String> selectedFields = DataSetUtils.getSelectedFields(journalBalanceRawData);
        JoinDataSet join = journalBalanceRawData.join(sumData, JoinType.LEFT);
        for (String jd : journalDimensions) {
            join = join.on(jd, jd);
        }

        if (param.isShowMainCurrency()) {
            journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"balance balance3", "localbalance localbalance3"}).finish();

            DataSet finish = journalBalanceRawData.groupBy(journalDimensions.toArray(new String[0])).count().finish();
            JoinDataSet join0 = journalBalanceRawData.join(finish);
            for (String jd : journalDimensions) {
                join0 = join0.on(jd, jd);
            }

            // 已启用不显示无业务数据时，数据中已有count字段，无需再增加
            if (!param.isNotShowNull()) {
                journalBalanceRawData = join0
                        .select(DataSetUtils.getSelectedFields(journalBalanceRawData).toArray(new String[0]),
                                new String[]{"count"})
                        .finish();
            }
            // Example: a group with opening 0, no detail rows and subtotal 0 has count 2 and
            // balance3 0 and is dropped.
            return journalBalanceRawData.filter("balance3 <> 0 or localbalance3 <> 0 or count > 2");
        }

        journalBalanceRawData = join.select(selectedFields.toArray(new String[0]), new String[]{"balance balance3"}).finish();

        DataSet finish = journalBalanceRawData.groupBy(journalDimensions.toArray(new String[0])).count().finish();
        JoinDataSet join0 = journalBalanceRawData.join(finish);
        for (String jd : journalDimensions) {
            join0 = join0.on(jd, jd);
        }

        if (!param.isNotShowNull()) {
            journalBalanceRawData = join0
                    .select(DataSetUtils.getSelectedFields(journalBalanceRawData).toArray(new String[0]),
                            new String[]{"count"})
                    .finish();
        }

        return journalBalanceRawData.filter("balance3 <> 0 or count > 2");
    }

    /**
     * The grand total sums only rowtype 1 rows, the group subtotals. Opening and detail rows are
     * already inside each subtotal and would otherwise be counted twice.
     */
    private DataSet totalSum(DataSet rawDataSet) {
        rawDataSet = rawDataSet.filter("rowtype=1");
        SumParam totalSumParam = new SumParam(SumParam.SumType.TOTAL);
        totalSumParam.addSummaryField("payableamt", "localpayableamt",
                "prepaidamt", "localprepaidamt",
                "settleamt", "localsettleamt",
                "paysettleamt", "localpaysettleamt",
                "balance", "localbalance");

        // 总计指标
        DataSet totalSumData = DataSetUtils.sum(rawDataSet, totalSumParam);
        // Copies the subtotal column list, marking the result as type 'totalsum' at sumlevel 2 so
        // it sorts after the subtotal rows.
        List<String> totalSumDataSetFields = DataSetUtils.getSelectedFields(rawDataSet)
                .stream()
                .map(f -> {
                    if ("type".equalsIgnoreCase(f)) {
                        return "'totalsum' type";
                    }
                    if ("sumlevel".equalsIgnoreCase(f)) {
                        return "2 sumlevel";
                    }
                    return f;
                }).collect(Collectors.toList());
        totalSumData = totalSumData.select(String.join(",", totalSumDataSetFields));
        return totalSumData;

    }

    /**
     * The group balance is taken from the opening row, since detail rows carry balance 0. The
     * closing balance is therefore opening + payable - prepaid - settled + paid-settled.
     */
    private DataSet sum(DataSet journalBalanceRawData) {
        /*
         * A. 汇总：按照维度进行汇总，计算应付金额，预付款，已结算，已收已付，余额的合计数据
         */
        // 汇总参数
        SumParam sumParam = new SumParam(SumParam.SumType.SUM);
        // 按照维度进行汇总
        sumParam.setGroupByFields(journalDimensions);
        // 应付款、预付款、已结算、已收已付、余额
        sumParam.addSummaryField("payableamt", "localpayableamt",
                "prepaidamt", "localprepaidamt",
                "settleamt", "localsettleamt",
                "paysettleamt", "localpaysettleamt",
                "balance", "localbalance");
        DataSet sumData = DataSetUtils.sum(journalBalanceRawData, sumParam);
        // Example: opening 100, payable 50 and settled 30 give a subtotal balance of 100 + 50 - 0
        // - 30 + 0 = 120.
        List<String> sumDataFields = DataSetUtils.getSelectedFields(sumData)
                .stream()
                .map(f -> {
                    if ("type".equalsIgnoreCase(f)) {
                        return "'sum' type";
                    }
                    if ("sumlevel".equalsIgnoreCase(f)) {
                        return "1 sumlevel";
                    }
                    // 余额需要重新计算
                    if ("balance".equalsIgnoreCase(f)) {
                        return "balance+payableamt-prepaidamt-settleamt+paysettleamt balance";
                    }
                    if ("localbalance".equalsIgnoreCase(f)) {
                        return "localbalance+localpayableamt-localprepaidamt-localsettleamt+localpaysettleamt localbalance";
                    }
                    // rowtype 1 marks subtotal rows so totalSum can select exactly them.
                    if ("rowtype".equalsIgnoreCase(f)) {
                        return "1 rowtype";
                    }
                    return f;
                }).collect(Collectors.toList());
        sumData = sumData.select(String.join(",", sumDataFields));
        return sumData;
    }

    /**
     * The containsprepaid flag decides source bill types, amount expressions, the zero-amount
     * filter and the balance type.
     */
    private boolean isContainsPrepaid() {
        return filterInfo.getBoolean("containsprepaid");
    }

    /**
     * Copies the report filter into an ARAPSumParam. The contact list is read from the filter key
     * whose name is the chosen contact type, and only when a type is chosen.
     */
    private ARAPSumParam getSumParam(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        ARAPSumParam param = new ARAPSumParam();
        param.setOrgs(filterInfo.getDynamicObjectCollection("orgs"));
        //往来类型
        param.setAsstactType(filterInfo.getString("q_asstacttype"));
        if (!EmptyUtils.isEmpty(param.getAsstactType())) {
            DynamicObjectCollection asstacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
            param.setAsstact(ReportHelper.getBasedatas(asstacts));
        }
        param.setCurrencys(filterInfo.getDynamicObjectCollection("currencys"));
        // The second argument to DateUtils.getDataFormat differs for start (true) and stop (false)
        // date.
        param.setStartDate(DateUtils.getDataFormat(filterInfo.getDate("startdate"), true));
        param.setStopDate(DateUtils.getDataFormat(filterInfo.getDate("stopdate"), false));
        param.setBillScope(filterInfo.getString("billscope"));
        param.setIncludUnAudit(filterInfo.getBoolean("includunaudit"));
        param.setIsdetail(filterInfo.getBoolean("isdetail"));
        param.setNotShowZero(filterInfo.getBoolean("notshowzero"));
        //不显示无业务数据
        param.setNotShowNull(filterInfo.getBoolean("notshownull"));
        //不显示无业务数据且期末值为0
        param.setNotShowNullAndZero(filterInfo.getBoolean("notshownullandzero"));
        param.setShowMainCurrency(filterInfo.getBoolean("showmaincurrency"));
        return param;
    }


    /**
     * Walks the sorted rows once, copying each row and replacing balance and localbalance with a
     * running value. That value is carried across rows, so it depends on the sort order set in
     * query.
     */
    private DataSet createResult(DataSet result) {
        BigDecimal periodAmt = BigDecimal.ZERO;
        BigDecimal localPeriodAmt = BigDecimal.ZERO;

        RowMeta rowMeta = result.getRowMeta();
        int length = rowMeta.getFields().length;
        int balanceIdx = rowMeta.getFieldIndex("balance");
        int localBalanceIdx = rowMeta.getFieldIndex("localbalance");

        // The builder reuses the input row meta, so the output has the same columns as the input.
        DataSetBuilder dataSetBuilder = Algo.create("ap.detailrpt.calculatebalance").createDataSetBuilder(rowMeta);
        while (result.hasNext()) {
            Object[] rowData = new Object[length];

            Row row = result.next();
            for (int i = 0; i < length; i++) {
                rowData[i] = row.get(i);
            }

            // 累计余额
            periodAmt = calculateBalance(periodAmt, row, false);
            // 余额
            rowData[balanceIdx] = periodAmt;
            // 累计余额
            localPeriodAmt = calculateBalance(localPeriodAmt, row, true);
            // 余额
            rowData[localBalanceIdx] = localPeriodAmt;
            dataSetBuilder.append(rowData);
        }
        return dataSetBuilder.build();
    }

    /**
     * 计算余额,累计汇总行不计算
     *
     * @param periodAmt 累计余额
     * @param row       行数据
     * @param isLocalAmt  是否算本币余额
     * @return 余额
     */
    private BigDecimal calculateBalance(BigDecimal periodAmt, Row row, boolean isLocalAmt) {
        BigDecimal payableAmt = row.getBigDecimal(isLocalAmt ? "localpayableamt" : "payableamt");
        BigDecimal settleAmt = row.getBigDecimal(isLocalAmt ? "localsettleamt" : "settleamt");
        BigDecimal paySettleAmt = row.getBigDecimal(isLocalAmt ? "localpaysettleamt" : "paysettleamt");
        BigDecimal prepaidAmt = row.getBigDecimal(isLocalAmt ? "localprepaidamt" : "prepaidamt");
        BigDecimal balanceAmt = row.getBigDecimal(isLocalAmt ? "localbalance" : "balance");
        switch (row.getInteger("sumlevel")) {
            // 期初余额
            case -1:
                return balanceAmt;
            case 0:
                // 累计余额
                return periodAmt.add(payableAmt).subtract(prepaidAmt).subtract(settleAmt).add(paySettleAmt);
            // Levels 1 and 2 fall here. The returned value becomes periodAmt for the next row,
            // which is then reset by the next group's opening row.
            default:
                return balanceAmt;
        }
    }
}
