/*
 * Compares, for one month, an organisation's figures with a trading partner against the mirror
 * figures held by that partner's linked internal organisation. query turns the report filter into
 * an IntragroupParam. getsettleBalance then builds one BalanceInfo per organisation and partner
 * pair that has a status C bill in the month, and fillRow fills it in three steps: opening
 * balance, then period movements, then closing balance. Movements are grouped sums over finance
 * bills, payment or receipt bills and settlement records, collected by gethappenInfo on the
 * payable side and getarhappenInfo on the receivable side. The filled objects become an 18-column
 * DataSet whose difference columns subtract the counterparty figure from the main one, and a total
 * set is appended after them.
 */
package kd.fi.ap.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ap.util.DateUtils;
import kd.fi.arapcommon.balance.BalanceQuerier;
import kd.fi.arapcommon.balance.BalanceType;
import kd.fi.arapcommon.enums.SettleRelationEnum;
import kd.fi.arapcommon.helper.BizPartnerHelper;
import kd.fi.arapcommon.report.SumParam;
import kd.fi.arapcommon.util.DataSetUtils;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.fi.arapcommon.util.StringUtils;
import kd.fi.arapcommon.vo.BalanceInfo;
import kd.fi.arapcommon.vo.IntragroupParam;

/**
 * Declares no fields, so every call works only on the IntragroupParam and BalanceInfo objects it
 * creates, and nothing carries over from one query to the next.
 */
public class InternalrecDataRpt extends AbstractReportListDataPlugin {
    @Override
    public DataSet query (ReportQueryParam reportQueryParam, Object selectedIds) throws Throwable {
        // A selection of "-1" returns a DataSet that has the full 18-column schema but no rows,
        // because createDataSet(null) appends nothing.
        if("-1".equals(selectedIds))
        {
            return createDataSet(null);
        }
        IntragroupParam param = getParam(reportQueryParam,selectedIds);
        DataSet dataset = getsettleBalance(param);
        // Every detail row gets the constant sumlevel "0". The field is added before the totals
        // are built, so the detail set already has it when DataSetUtils.sum reads it.
        dataset = dataset.addField("0","sumlevel");
        // 统计的字段
        SumParam sumParam = new SumParam(SumParam.SumType.TOTAL);
        // Each summary group lists the main figure, the counterparty figure and their difference
        // for one measure. The four groups cover opening amount, increase, decrease and closing
        // balance.
        sumParam.addSummaryField
                (new String[]{"reconperiod", "conperiod","perioddiff"});
        sumParam.addSummaryField
                (new String[]{"reconcurrentinc", "concurrentinc","incdiff"});
        sumParam.addSummaryField
                (new String[]{"reconcurrentdec", "concurrentdec","decdiff"});
        sumParam.addSummaryField
                (new String[]{"reconbalance", "conbalance","balancediff"});

        DataSet sumDataSet = DataSetUtils.sum(dataset, sumParam);
        // The total set is appended after the detail rows, so in the result the totals follow the
        // details.
        return dataset.union(sumDataSet);
    }
    /**
     * Pairs every organisation with every selected partner id, so two orgs and three ids give six
     * candidate pairs. Only pairs that pass ishappend become BalanceInfo objects, and the report's
     * state filter then keeps or drops each one.
     */
    private DataSet getsettleBalance(IntragroupParam param) {
        DynamicObjectCollection orgColl = param.getOrgs();

        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        for(int i=0;i<orgColl.size();i++)
        {
            for(int asstactIndex=0;asstactIndex<param.getAsstact().size();asstactIndex++)
            {
                // Each id is a text piece from getParam's split on "-". A piece that is not a
                // number makes Long.valueOf throw NumberFormatException.
                Long asstactId = Long.valueOf(param.getAsstact().get(asstactIndex));
                if(ishappend(param, orgColl.get(i).getLong("id"), asstactId))
                {
                    DynamicObject asstact = null;
                    // The id is looked up as a customer first and as a supplier otherwise.
                    // getassparam checks the same id in the opposite order.
                    if (QueryServiceHelper.exists("bd_customer", asstactId)) {
                        asstact =BusinessDataServiceHelper.loadSingle(asstactId,"bd_customer");

                    } else {
                        asstact =BusinessDataServiceHelper.loadSingle(asstactId,"bd_supplier");

                    }

                    BalanceInfo info = new BalanceInfo();
                    info.setOrg(orgColl.get(i).getLong("id"));
                    info.setAsstact(asstact.getLong("id"));
                    info.setAsstactName(asstact.getString("name"));
                    info.setDirection(param.getDirection());
                    // The currency is the single one chosen in the filter, so every row of one
                    // query shares it.
                    info.setCurrency(param.getCurrencys().getLong("id"));
                    // Org, partner, direction and currency must be set before this call, because
                    // every filter and balance query inside fillRow reads them from this object.
                    info = fillRow(info,param);
                    // "havedifference" keeps only infos for which isZero is false, and
                    // "nodifference" keeps only those for which it is true. Any other state value,
                    // including null, keeps every info.
                    if("havedifference".equals(param.getDatatype()))
                    {
                        if(!info.isZero(info))
                        {
                            balanceInfos.add(info);
                        }
                    }
                    else if("nodifference".equals(param.getDatatype()))
                    {
                        if(info.isZero(info))
                        {
                            balanceInfos.add(info);
                        }
                    }
                    else {
                        balanceInfos.add(info);
                    }
                }
            }
        }
        // If the loops collect nothing, the result is still a valid DataSet with the schema and no
        // rows.
        return createDataSet(balanceInfos);
    }

    /**
     * Returns true when at least one status C finance bill exists for this org, partner and
     * currency with a business date in [start, stop). Partners of type bos_user are excluded.
     * Direction "ap" checks payable bills, and any other value, including null, checks receivable
     * bills.
     */
    private boolean ishappend(IntragroupParam param, long orgId, Long asstact) {
        QFilter filter =new QFilter("org","in",orgId);

        filter.and(new QFilter("currency", "=", param.getCurrencys().getPkValue()));

        filter.and(new QFilter("bizdate", ">=", param.getStartDate()));
        filter.and(new QFilter("bizdate", "<", param.getStopDate()));
        filter.and(new QFilter("billstatus", "=", "C"));
        filter.and(new QFilter("asstact", "=", asstact));
        filter.and(new QFilter("asstacttype", "!=", "bos_user"));

        String entity = "ap_finapbill";
        if(!"ap".equals(param.getDirection()))
        {
            entity = "ar_finarbill";
        }


        return QueryServiceHelper.exists(entity,new QFilter[]{filter});
    }


    /**
     * The order of the three calls matters. fillperiodamt, through getassparam, stores the
     * counterparty org and partner list on info, and the counterparty filters built in fillhappen
     * read those values. fillbalance must come last because it combines the six amounts the first
     * two calls fill.
     */
    private BalanceInfo fillRow(BalanceInfo info,IntragroupParam param)
    {
        // 填充上期余额
        fillperiodamt(info,param);
        // 填充发生额
        fillhappen(info,param);
        // 填充余额
        fillbalance(info,param);
        return info;
    }
    /**
     * 填充余额
     */
    private void fillbalance(BalanceInfo balanceInfo, IntragroupParam param) {
        // 余额分主客户和关联客户
        // 余额=上期余额+本期增加-本期减少
        balanceInfo.setBalanceamt(balanceInfo.getPeriodamt().add(balanceInfo.getIncrementamt()).subtract(balanceInfo.getReductionamt()));
        // On each side, closing equals opening plus increase minus decrease; for example 100 + 50
        // - 30 = 120. All six amount getters must return non-null BigDecimals by this point.
        balanceInfo.setCorbalanceamt(balanceInfo.getCorperiodamt().add(balanceInfo.getCorincrementamt()).subtract(balanceInfo.getCorreductionamt()));
    }
    private void fillhappen(BalanceInfo info,IntragroupParam param)
    {
        // The filter is built as bizdate >= start plus one nested bizdate < stop. gethappenInfo
        // and getarhappenInfo read the start from the filter's own value and the stop from its
        // first nested filter, so this exact shape must be kept.
        QFilter banhappenFilter = new QFilter("bizdate", ">=", param.getStartDate());
        banhappenFilter.and("bizdate", "<", param.getStopDate());
        // Replaces the month start that fillperiodamt may have stored, so createRow formats the
        // month from the period end.
        info.setStopdate(param.getStopDate());
        // For direction "ap", the main side is measured from payables and the counterparty side
        // from receivables; any other direction swaps the roles. isperiod is false in all four
        // calls, so results go into the increase and decrease amounts, never into the opening
        // amounts.
        if("ap".equals(info.getDirection()))
        {
            // 应付发生额
            gethappenInfo(banhappenFilter,info,false,true);
            // 对手方应收发生额
            getarhappenInfo(banhappenFilter,info,false,false);
        }
        else {
            getarhappenInfo(banhappenFilter,info,false,true);
            gethappenInfo(banhappenFilter,info,false,false);
        }
    }
    private void fillperiodamt(BalanceInfo info, IntragroupParam param)
    {

        // 主客户余额
        DataSet mainBalance = queryMainBalance(param,info);

        // If the balance query returns several rows, the last row's amount wins. If it returns
        // none, periodamt and stopdate keep their previous values.
        for (Row row : mainBalance) {
            info.setPeriodamt(row.getBigDecimal("periodamt"));
            info.setStopdate(param.getStartDate());
        }
        // The DataSet is closed right after it is read, because it is consumed only here.
        mainBalance.close();

        // 对手客户余额


        IntragroupParam assparam = getassparam(param,info);

        DataSet asstactBalance = queryAsstactBalance(assparam,info);
        for (Row row : asstactBalance) {

            info.setCorperiodamt(row.getBigDecimal("periodamt"));
            info.setCorrstopDate(param.getStartDate());
        }
        asstactBalance.close();
    }
    /**
     * 查询主客户主组织余额
     */
    private DataSet queryMainBalance(IntragroupParam mainParam, BalanceInfo info) {
        // Reads one org's opening balance at the month start, split by org, partner type, partner
        // and currency, and narrowed to this partner and the report currency.
        List<Long> orgIds = Collections.singletonList(info.getOrg());
        Date startDate = mainParam.getStartDate();
        DynamicObject currency = mainParam.getCurrencys();

        List<QFilter> customFilters = new ArrayList<>();
        customFilters.add(new QFilter("asstact", "=", Long.valueOf(info.getAsstact())));
        customFilters.add(new QFilter("currency", "=", currency.getPkValue()));
        List<String> balanceDimensions = Arrays.asList("org", "asstacttype", "asstact", "currency");

        // Direction "ap" reads the AP_FIN_PREPAID balance type, and any other direction reads
        // AR_FIN_RECEIVED.
        BalanceType banlanceType = "ap".equals(info.getDirection())?BalanceType.AP_FIN_PREPAID:BalanceType.AR_FIN_RECEIVED;
        BalanceQuerier balanceQuerier = new BalanceQuerier(banlanceType);
        return balanceQuerier.queryBalance(orgIds, startDate, balanceDimensions, customFilters);
    }
    /**
     * 查询对手客户主组织余额
     */
    private DataSet queryAsstactBalance(IntragroupParam asstactParam,BalanceInfo info) {
        // 组织
        DynamicObject org = asstactParam.getCororg();
        Date startDate = asstactParam.getStartDate();
        DynamicObject currency = asstactParam.getCurrencys();
        DynamicObject[] asstactObjects = asstactParam.getCorasstact();

        // A null counterparty partner list stops the report with a business exception saying the
        // organisation is not an internal trading partner. The name shown is that of the first org
        // in the selected list, or an empty string when that list is null or empty.
        if (asstactObjects == null) {
            String orgName = (asstactParam.getOrgs() == null || asstactParam.getOrgs().size() < 1) ? ""
                    : asstactParam.getOrgs().get(0).getString("name");
            String message = String.format(ResManager.loadKDString("组织“%s”非内部客商，无法进行集团内部对账。", "InternalrecDataRpt_0", "fi-ap-report", new Object[0]), orgName);
            throw new KDBizException(message);
        }
        List<QFilter> customFilters = new ArrayList<>();
        // The counterparty side is filtered on every partner id in the list and grouped only by
        // org and currency. Its opening amount therefore covers all of those partners together.
        customFilters.add(new QFilter("asstact", "in", StringUtils.getPks(asstactObjects)));
        customFilters.add(new QFilter("currency", "=", currency.getPkValue()));
        List<Long> orgIds = Collections.singletonList(org.getLong("id"));
        List<String> balanceDimensions = Arrays.asList("org", "currency");

        // The direction here was already reversed by getassparam, so a main "ap" report reads
        // AR_FIN_RECEIVED for the counterparty.
        BalanceType banlanceType = "ap".equals(asstactParam.getDirection())?BalanceType.AP_FIN_PREPAID:BalanceType.AR_FIN_RECEIVED;
        BalanceQuerier balanceQuerier = new BalanceQuerier(banlanceType);
        return balanceQuerier.queryBalance(orgIds, startDate, balanceDimensions, customFilters);
    }
    /**
     * 封装查询对手主体参数
     */
    private IntragroupParam getassparam(IntragroupParam mainparam, BalanceInfo info)
    {
        // Builds a second parameter set that describes the same month from the counterparty org's
        // side. As a side effect, it writes the counterparty partner list and org id onto info.
        IntragroupParam param = new IntragroupParam();
        // 根据主体往来户获取对应的对手客商
        DynamicObject[] cussup = BizPartnerHelper.getcussup(info.getOrg());
        // The partner records come from BizPartnerHelper.getcussup for the main org id. They
        // become the partner filter for every counterparty query that follows.
        param.setCorasstact(cussup);
        info.setCorasstacts(cussup);
        // 获取的内部客商信息，然后再根据内部客商信息获取对应内部组织信息
        DynamicObject cus =null;

        // Checks supplier first and customer second, which is the reverse of the lookup order in
        // getsettleBalance.
        if (QueryServiceHelper.exists("bd_supplier", Long.valueOf(info.getAsstact()))) {
            cus = BusinessDataServiceHelper.loadSingle(info.getAsstact(),"bd_supplier");
        } else {
            cus =BusinessDataServiceHelper.loadSingle(info.getAsstact(),"bd_customer");
        }

        // The internal org linked to the partner record becomes the counterparty org. Its id is
        // read directly, so getinternalOrg must return an object here.
        DynamicObject org = BizPartnerHelper.getinternalOrg(cus);
        param.setCororg(org);
        info.setCororg(org.getLong("id"));
        // 币别与主体相同
        param.setCurrencys(mainparam.getCurrencys());
        // 日期和主体相同
        param.setStartDate(mainparam.getStartDate());

        // Reverses the direction: "ap" becomes "ar", and any other value becomes "ap".
        param.setDirection("ap".equals(mainparam.getDirection()) ?  "ar" : "ap");
        // 主体
        param.setOrgs(mainparam.getOrgs());
        // The stop date is left unset because queryAsstactBalance, the only user of this object,
        // reads just the start date. The copied org list is used there only for its error message.
        return  param;
    }
    /**
     * Adds payable-side movements to info, for the main side when ismain is set and for the
     * counterparty side otherwise. Payable bills add to the increase; paid payment bills and
     * settlement records add to the decrease. With isperiod set, they adjust the opening amount
     * instead. Returns the same info object it was given.
     */
    private BalanceInfo gethappenInfo(QFilter happenFilter,BalanceInfo balanceInfo,boolean isperiod,boolean ismain)
    {
        // 基本信息
        QFilter baseFilter =getHanppenFilter(balanceInfo,ismain);

        String[] fingroup = null;
        // Main queries group by org and partner. Counterparty queries group by org only, so a
        // whole list of partner ids collapses into one figure.
        if(ismain)
        {
            fingroup = new String[]{"org","asstact"};
        }
        else {
            fingroup = new String[]{"org"};
        }
        // 先查询应付单
        DataSet finSet = null;
        finSet = QueryServiceHelper.queryDataSet("", "ap_finapbill", "org,asstacttype,asstact," +
                        "currency,pricetaxtotal,pricetaxtotalbase,bizdate",
                new QFilter[]{baseFilter, happenFilter}, null);


        // Because baseFilter pins the org, and the partner on the main side, each grouping yields
        // at most one row whenever those conditions are applied.
        GroupbyDataSet balanceGroupDataSet = finSet.groupBy(fingroup);

        // Only pricetaxtotal is summed into sumamount; the other selected columns do not affect
        // the totals.
        balanceGroupDataSet.sum("pricetaxtotal", "sumamount");
        finSet = balanceGroupDataSet.finish();
        // isperiod chooses between the opening amount and the increase, and ismain chooses between
        // the main field and the counterparty field.
        finSet.forEach(row -> {
            // 期初余额
            if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().add(row.getBigDecimal("sumamount")));
                }
            }
            // 本期增加
            else {
                if(ismain)
                {
                    balanceInfo.setIncrementamt(balanceInfo.getIncrementamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorincrementamt(balanceInfo.getCorincrementamt().add(row.getBigDecimal("sumamount")));
                }
            }
        });
        finSet.close();

        // 付款单

        DataSet paySet = null;

        // Payment bills must have status D and are matched on the payee field. happenFilter's
        // bizdate range applies to them as well.
        QFilter payFilter = getpayFilter(balanceInfo,ismain);

        String[] paygroup = null;
        if(ismain)
        {

            // On the main side the grouping uses payee, because payment bills have no asstact
            // column.
            paygroup = new String[]{"org","payee"};

        }
        else {
            paygroup =  new String[]{"org"};
        }

        paySet = QueryServiceHelper.queryDataSet("", "cas_paybill",
                "org,payeeformid,payee,currency,actpayamt",
                new QFilter[]{payFilter, happenFilter}, null);

        // 分组汇总

        GroupbyDataSet payGroupDataSet = paySet.groupBy(paygroup);

        payGroupDataSet.sum("actpayamt", "sumamount");

        paySet = payGroupDataSet.finish();

        paySet.forEach(row -> {
            if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().subtract(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().subtract(row.getBigDecimal("sumamount")));
                }

            }
            // 本期减少
            else {
                if(ismain)
                {
                    balanceInfo.setReductionamt(row.getBigDecimal("sumamount"));
                }
                else {
                    balanceInfo.setCorreductionamt(row.getBigDecimal("sumamount"));
                }
            }
        });
        paySet.close();

        // 核销单
        QFilter settleFilter =getSettleFilter(balanceInfo,ismain);

        String[] settlegroup = null;
        if(ismain)
        {

            settlegroup = new String[]{"org","mainasstactid"};

        }
        else {
            settlegroup = new String[]{"org"};
        }
        DataSet settleSet = null;

        // The settlement window reuses the start and stop dates taken from happenFilter, with
        // settledate <= stop at the upper end.
        QFilter settleDateFilter = new QFilter("settledate", ">=", happenFilter.getValue());
        settleDateFilter.and("settledate", "<=", happenFilter.getNests(false).get(0).getFilter().getValue());

        // Reads payable settlement headers that pass getSettleFilter and fall within the window.
        settleSet = QueryServiceHelper.queryDataSet("", "ap_settlerecord",
                "org,mainasstacttype,mainasstactid,totalsettleamt,maincurrency",
                new QFilter[]{settleFilter, settleDateFilter}, null);

        // 应收核销记录中分录往来户为本往来户的应收冲应付记录
        QFilter orgfilter = new QFilter("org","=",ismain?balanceInfo.getOrg():balanceInfo.getCororg());

        // Adds receivable settlement entries with the ARAPSETTLE relation whose entry partner is
        // this partner, or one of the counterparty partners, restricted by org, currency and the
        // same window.
        QFilter filter1 = new QFilter("settlerelation","=", SettleRelationEnum.ARAPSETTLE.getValue());

        QFilter filternew = new QFilter("maincurrency","=",balanceInfo.getCurrency());

        QFilter filter3 = new QFilter("entry.asstactid","in",ismain?balanceInfo.getAsstact():StringUtils.getPks(balanceInfo.getCorasstacts()));

        // The entry columns are aliased to the header column names of ap_settlerecord, so both
        // sets have the same five fields in the same order, which the union relies on.
        DataSet asstSettleRecord =  QueryServiceHelper.queryDataSet("queryapasst", "ar_settlerecord",
                "org,entry.asstacttype mainasstacttype,entry.asstactid mainasstactid,entry.settleamt totalsettleamt,maincurrency",
                new QFilter[]{orgfilter, filter1, filternew,filter3, settleDateFilter}, null);
        settleSet = settleSet.union(asstSettleRecord);

        // After the union, the header amounts and the entry amounts are summed together into one
        // decrease figure per group.
        GroupbyDataSet settleGroupDataSet = settleSet.groupBy(settlegroup);

        settleGroupDataSet.sum("totalsettleamt", "sumamount");

        settleSet = settleGroupDataSet.finish();

        settleSet.forEach(row -> {
           if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().subtract(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().subtract(row.getBigDecimal("sumamount")));
                }

            }
            // 本期减少
            else {
                if(ismain)
                {
                    balanceInfo.setReductionamt(balanceInfo.getReductionamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorreductionamt(balanceInfo.getCorreductionamt().add(row.getBigDecimal("sumamount")));
                }
            }
        });
        settleSet.close();

        return balanceInfo;

    }

    /**
     * Selects payable settlement records with one of five settlement relations, then pins org,
     * main partner and currency when each is set. The emptiness guards test the main org and
     * partner even when the counterparty org or partner list is the value applied.
     */
    private QFilter getSettleFilter(BalanceInfo balanceInfo,boolean ismain ) {
        // 核销关系
        List<String> settlerelation = new ArrayList<>();
        settlerelation.add(SettleRelationEnum.APLIQUIDATIONSETTLE.getValue());
        settlerelation.add(SettleRelationEnum.PAYTRANS.getValue());
        settlerelation.add(SettleRelationEnum.APARSETTLE.getValue());
        // 坏账损失
        settlerelation.add(SettleRelationEnum.BADDEBTLOSS.getValue());
        settlerelation.add(SettleRelationEnum.APRECSETTLE.getValue());
        QFilter filters = new QFilter("settlerelation", "in", settlerelation);
        if(!EmptyUtils.isEmpty(balanceInfo.getOrg()))
        {
            if(ismain)
            {
                filters.and(new QFilter("org","=",balanceInfo.getOrg()));
            }
            else {
                filters.and(new QFilter("org","=",balanceInfo.getCororg()));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getAsstact()))
        {
            if(ismain)
            {
                filters.and(new QFilter("mainasstactid","=",balanceInfo.getAsstact()));
            }
            else {
                filters.and(new QFilter("mainasstactid","in",StringUtils.getPks(balanceInfo.getCorasstacts())));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getCurrency()))
        {
            filters.and(new QFilter("maincurrency","=",balanceInfo.getCurrency()));
        }
        return filters;
    }

    /**
     * Builds the payment-bill filter: status D, plus org, payee and currency. ismain chooses the
     * main org and single partner, or the counterparty org and partner list.
     */
    private QFilter getpayFilter(BalanceInfo balanceInfo,boolean ismain )
    {
        QFilter filters = new QFilter("billstatus", "=","D");
        if(!EmptyUtils.isEmpty(balanceInfo.getOrg()))
        {
            if(ismain)
            {
                filters.and(new QFilter("org","=",balanceInfo.getOrg()));
            }
            else {
                filters.and(new QFilter("org","=",balanceInfo.getCororg()));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getAsstact()))
        {
            if(ismain)
            {
                filters.and(new QFilter("payee","=",balanceInfo.getAsstact()));
            }
            else {
                filters.and(new QFilter("payee","in",StringUtils.getPks(balanceInfo.getCorasstacts())));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getCurrency()))
        {
            filters.and(new QFilter("currency","=",balanceInfo.getCurrency()));
        }
        return filters;
    }

    /**
     * Does for the receivable side what gethappenInfo does for the payable side. Receivable bills
     * add to the increase, and status D receipt bills and settlement records add to the decrease,
     * or adjust the opening amount when isperiod is set. Returns the same info object.
     */
    private BalanceInfo getarhappenInfo(QFilter dateFilter,BalanceInfo balanceInfo,boolean isperiod,boolean ismain)
    {

        QFilter baseFilter = getHanppenFilter(balanceInfo,ismain);

        String[] finargroupBy = new String[0];
        if(ismain)
        {
           finargroupBy = new String[]{"org","asstact"};
        }
        else {
            finargroupBy = new String[]{"org"};
        }
        // 先查询应收单
        DataSet finSet = null;
        // Sums recamount per group. reclocalamt and the other columns are selected but are not
        // summed.
        finSet = QueryServiceHelper.queryDataSet("", "ar_finarbill",
                "org,asstacttype,asstact,currency,recamount,reclocalamt,bizdate", new QFilter[]{baseFilter, dateFilter}, null);
        // 分组汇总

        GroupbyDataSet balanceGroupDataSet = finSet.groupBy(finargroupBy);

        balanceGroupDataSet.sum("recamount", "sumamount");
        finSet = balanceGroupDataSet.finish();
        finSet.forEach(row -> {
            // 期初余额
            if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().add(row.getBigDecimal("sumamount")));
                }
            }
            // 本期增加
            else {
                if(ismain)
                {
                    balanceInfo.setIncrementamt(balanceInfo.getIncrementamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorincrementamt(balanceInfo.getCorincrementamt().add(row.getBigDecimal("sumamount")));
                }
            }
        });
        finSet.close();

        // 收款单
        DataSet recSet = null;

        QFilter recFilter = getrecFilter(balanceInfo,ismain);
        String[] recgroupBy = new String[0];
        if(ismain)
        {
            // On the main side the grouping uses payer, because receipt bills carry the partner in
            // that field.
            recgroupBy = new String[]{"org","payer"};
        }
        else {
            recgroupBy = new String[]{"org"};
        }

        // Receipt bills are limited by the same bizdate range as the finance bills.
        recSet = QueryServiceHelper.queryDataSet("", "cas_recbill",
                "org,payerformid,payer,currency,actrecamt",
                new QFilter[]{recFilter, dateFilter}, null);
        // 分组汇总

        GroupbyDataSet recGroupDataSet = recSet.groupBy(recgroupBy);

        recGroupDataSet.sum("actrecamt", "sumamount");

        recSet = recGroupDataSet.finish();

        recSet.forEach(row -> {
            if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().subtract(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().subtract(row.getBigDecimal("sumamount")));
                }

            }
            // 本期减少
            else {
                if(ismain)
                {
                    balanceInfo.setReductionamt(balanceInfo.getReductionamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorreductionamt(balanceInfo.getCorreductionamt().add(row.getBigDecimal("sumamount")));
                }
            }
        });
        recSet.close();

        // 核销单
        QFilter settleFilter =getArSettleFilter(balanceInfo,ismain);

        String[] settlegroup = null;
        if(ismain)
        {
            settlegroup = new String[]{"org","mainasstactid"};
        }
        else {
            settlegroup = new String[]{"org"};
        }



        DataSet settleSet = null;
        // Builds the same settledate window as gethappenInfo: >= start and <= stop, both taken
        // from dateFilter.
        QFilter settleDateFilter = new QFilter("settledate", ">=", dateFilter.getValue());
        settleDateFilter.and("settledate", "<=", dateFilter.getNests(false).get(0).getFilter().getValue());

        // Reads receivable settlement headers that pass getArSettleFilter and fall within the
        // window.
        settleSet = QueryServiceHelper.queryDataSet("", "ar_settlerecord",
                "org,mainasstacttype,mainasstactid,totalsettleamt,maincurrency",
                new QFilter[]{settleFilter, settleDateFilter}, null);




        // 应付核销记录中分录往来户为本往来户的应付冲应收记录
        QFilter orgfilter = new QFilter("org","=",ismain?balanceInfo.getOrg():balanceInfo.getCororg());


        // Adds payable settlement entries with the APARSETTLE relation whose entry partner
        // matches, mirroring the ARAPSETTLE step in gethappenInfo.
        QFilter filter1 = new QFilter("settlerelation","=", SettleRelationEnum.APARSETTLE.getValue());

        QFilter filternew = new QFilter("maincurrency","=",balanceInfo.getCurrency());

        QFilter filter3 = new QFilter("entry.asstactid","in",ismain?balanceInfo.getAsstact():StringUtils.getPks(balanceInfo.getCorasstacts()));



        // The aliases give these entry rows the same five column names and order as the
        // ar_settlerecord header rows, so the union lines up.
        DataSet asstSettleRecord =  QueryServiceHelper.queryDataSet("queryarasst", "ap_settlerecord",
                "org,entry.asstacttype mainasstacttype,entry.asstactid mainasstactid,entry.settleamt totalsettleamt,maincurrency",
                new QFilter[]{orgfilter, filter1, filternew,filter3, settleDateFilter}, null);
        settleSet = settleSet.union(asstSettleRecord);

        GroupbyDataSet settleGroupDataSet = settleSet.groupBy(settlegroup);

        settleGroupDataSet.sum("totalsettleamt", "sumamount");

        settleSet = settleGroupDataSet.finish();

        settleSet.forEach(row -> {
            if (isperiod) {
                if(ismain)
                {
                    balanceInfo.setPeriodamt(balanceInfo.getPeriodamt().subtract(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorperiodamt(balanceInfo.getCorperiodamt().subtract(row.getBigDecimal("sumamount")));
                }

            }
            // 本期减少
            else {
                if(ismain)
                {
                    balanceInfo.setReductionamt(balanceInfo.getReductionamt().add(row.getBigDecimal("sumamount")));
                }
                else {
                    balanceInfo.setCorreductionamt(balanceInfo.getCorreductionamt().add(row.getBigDecimal("sumamount")));
                }
            }
        });
        settleSet.close();


        return balanceInfo;

    }
    /**
     * 应收核销记录的过滤条件
     */
    private QFilter getArSettleFilter(BalanceInfo balanceInfo,boolean ismain )
    {

        // Has the same shape as getSettleFilter but uses the receivable settlement relations.
        // BADDEBTLOSS appears in both lists.
        List<String> settlerelation = new ArrayList<>();
        settlerelation.add(SettleRelationEnum.ARLIQUIDATIONSETTLE.getValue());
        settlerelation.add(SettleRelationEnum.ARTRANSFER.getValue());
        settlerelation.add(SettleRelationEnum.BADDEBTLOSS.getValue());
        settlerelation.add(SettleRelationEnum.ARAPSETTLE.getValue());
        settlerelation.add(SettleRelationEnum.ARPAYSETTLE.getValue());
        QFilter filters = new QFilter("settlerelation", "in", settlerelation);
        if(!EmptyUtils.isEmpty(balanceInfo.getOrg()))
        {
            if(ismain)
            {
                filters.and(new QFilter("org","=",balanceInfo.getOrg()));
            }
            else {
                filters.and(new QFilter("org","=",balanceInfo.getCororg()));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getAsstact()))
        {
            if(ismain)
            {
                filters.and(new QFilter("mainasstactid","=",balanceInfo.getAsstact()));
            }
            else {
                filters.and(new QFilter("mainasstactid","in",StringUtils.getPks(balanceInfo.getCorasstacts())));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getCurrency()))
        {
            filters.and(new QFilter("maincurrency","=",balanceInfo.getCurrency()));
        }
        return filters;

    }
    /**
     * Builds the receipt-bill filter: status D, plus org, payer and currency, with the same main
     * or counterparty choice as getpayFilter.
     */
    private QFilter getrecFilter(BalanceInfo balanceInfo,boolean ismain )
    {
        QFilter filters = new QFilter("billstatus", "=","D");
        if(!EmptyUtils.isEmpty(balanceInfo.getOrg()))
        {
            if(ismain)
            {
                filters.and(new QFilter("org","=",balanceInfo.getOrg()));
            }
            else {
                filters.and(new QFilter("org","=",balanceInfo.getCororg()));
            }
        }
        if(!EmptyUtils.isEmpty(balanceInfo.getAsstact()))
        {
            if(ismain)
            {
                filters.and(new QFilter("payer","=",balanceInfo.getAsstact()));
            }
            else {
                filters.and(new QFilter("payer","in",StringUtils.getPks(balanceInfo.getCorasstacts())));
            }

        }
        if(!EmptyUtils.isEmpty(balanceInfo.getCurrency()))
        {
            filters.and(new QFilter("currency","=",balanceInfo.getCurrency()));
        }
        return filters;
    }
    /**
     * A null or empty list yields a DataSet that has the schema and no rows.
     */
    private DataSet createDataSet(List<BalanceInfo> balanceList) {
        List<Object[]> rows = createRow(balanceList);
        // The Algo context is named after this class plus ".query", and the builder uses the fixed
        // 18-field meta.
        Algo algo = Algo.create(getClass().getName() + ".query");
        DataSetBuilder builder = algo.createDataSetBuilder(getRowMeta());
        if (rows != null && rows.size() > 0) {
            for (Object[] values : rows) {
                builder.append(values);
            }
        }
        DataSet resultDs = builder.build();
        return resultDs;
    }
    private RowMeta getRowMeta() {
        List<Field> fields = getRowMetaField();
        return new RowMeta((Field[])fields.toArray(new Field[0]));
    }
    /**
     * These 18 fields must stay in the order of the indexes createRow writes. A new field needs
     * its own slot there and a larger row array.
     */
    private List<Field> getRowMetaField() {
        List<Field> fields = new ArrayList<Field>(18);

        fields.add(new Field("reorgunit", DataType.LongType));
        fields.add(new Field("basecurrency", DataType.LongType));
        fields.add(new Field("corassact", DataType.StringType));
        fields.add(new Field("recondir", DataType.StringType));
        fields.add(new Field("corcondir", DataType.StringType));
        // 月份
        fields.add(new Field("receonmonth", DataType.StringType));
        fields.add(new Field("reconperiod", DataType.BigDecimalType));
        fields.add(new Field("conperiod", DataType.BigDecimalType));
        fields.add(new Field("perioddiff", DataType.BigDecimalType));
        fields.add(new Field("reconcurrentinc", DataType.BigDecimalType));
        fields.add(new Field("concurrentinc", DataType.BigDecimalType));
        fields.add(new Field("incdiff", DataType.BigDecimalType));
        fields.add(new Field("reconcurrentdec", DataType.BigDecimalType));
        fields.add(new Field("concurrentdec", DataType.BigDecimalType));
        fields.add(new Field("decdiff", DataType.BigDecimalType));
        fields.add(new Field("reconbalance", DataType.BigDecimalType));
        fields.add(new Field("conbalance", DataType.BigDecimalType));
        fields.add(new Field("balancediff", DataType.BigDecimalType));
        return fields;
    }
    /**
     * Returns null for a null list, and createDataSet treats that as no rows.
     */
    private List<Object[]> createRow(List<BalanceInfo> balanceList) {
        if (balanceList == null)
            return null;
        List<Object[]> rows = new ArrayList<Object[]>(balanceList.size());
        for (int i = 0; i < balanceList.size(); i++) {
            BalanceInfo info = balanceList.get(i);
            Object[] row = new Object[18];
            row[0] = info.getOrg();
            row[1] = info.getCurrency();
            row[2] = info.getAsstactName();
            row[3] = info.getDirection();
            // Column 4 holds the opposite of column 3: "ap" becomes "ar", and any other value
            // becomes "ap".
            if("ap".equals(info.getDirection()))
            {
                row[4] = "ar";
            }
            else {
                row[4] = "ap";
            }
            // 月份
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
            // Only the year and month of the stop date are shown. A null stop date would make
            // format throw.
            row[5] = formatter.format(info.getStopdate()); 
            row[6] = info.getPeriodamt();
            row[7] = info.getCorperiodamt();
            // Each difference is the main figure minus the counterparty figure; for example, an
            // opening of 500 against 480 gives 20.
            row[8] = info.getPeriodamt().subtract(info.getCorperiodamt());
            row[9] = info.getIncrementamt();
            row[10] = info.getCorincrementamt();
            row[11] = info.getIncrementamt().subtract(info.getCorincrementamt());
            row[12] = info.getReductionamt();
            row[13] = info.getCorreductionamt();
            row[14] = info.getReductionamt().subtract(info.getCorreductionamt());
            row[15] = info.getBalanceamt();
            row[16] = info.getCorbalanceamt();
            row[17] = info.getBalanceamt().subtract(info.getCorbalanceamt());
            rows.add(row);
        }

        return rows;
    }
    /**
     * Builds the finance-bill filter: status C, plus org, partner and currency. The counterparty
     * side uses the counterparty org and matches asstact against the whole counterparty partner
     * list.
     */
    private QFilter getHanppenFilter(BalanceInfo balanceInfo,boolean ismain )
    {


        QFilter filters = new QFilter("billstatus", "=","C");
        if(!EmptyUtils.isEmpty(balanceInfo.getOrg()))
        {
            if(ismain)
            {
                filters.and(new QFilter("org","=",balanceInfo.getOrg()));
            }
            else {
                filters.and(new QFilter("org","=",balanceInfo.getCororg()));
            }

        }
        if(!EmptyUtils.isEmpty(balanceInfo.getAsstact()))
        {
            if(ismain)
            {
                filters.and(new QFilter("asstact","=",balanceInfo.getAsstact()));
            }
            else {
                filters.and(new QFilter("asstact","in",StringUtils.getPks(balanceInfo.getCorasstacts())));
            }

        }
        if(!EmptyUtils.isEmpty(balanceInfo.getCurrency()))
        {
            filters.and(new QFilter("currency","=",balanceInfo.getCurrency()));
        }
        return filters;
    }
    /**
     * Reads orgs, direction, month, currency and state from the report filter. The selected ids
     * arrive as one string joined by "-", so "101-202" gives the ids "101" and "202".
     */
    private IntragroupParam getParam(ReportQueryParam reportQueryParam, Object selectedIds) {
        IntragroupParam param = new IntragroupParam();
        FilterInfo filter = reportQueryParam.getFilter();
        param.setOrgs(filter.getDynamicObjectCollection("org"));
        param.setDirection(filter.getString("recondirection"));
        Date filterDate = filter.getDate("month");
        // Start and stop are the bounds DateUtils gives for the chosen month. The bill queries use
        // [start, stop) and the settlement queries use [start, stop].
        param.setStartDate(DateUtils.getMinMonthDate(filterDate));
        param.setStopDate(DateUtils.getMaxMonthDate(filterDate));
        param.setCurrencys(filter.getDynamicObject("currency"));
        param.setAsstact(Arrays.asList(selectedIds.toString().split("-")));

        param.setDatatype(filter.getString("state"));
        return param;
    }

}
