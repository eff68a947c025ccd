// Replacement for the shared AR/AP module's prepayment aging helper; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.dev.BeanFactory;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * Prepayment aging of payments (ap_paidbill) and cashier payments (cas_paybill), aged from their
 * bizdate on their unsettled amounts.
 */
public class PreAcctageHelper {

    private static final String DATE = "bizdate";

    /**
     * The parameter of the entity from the report filter, with autoSum on.
     */
    public static PreAcctageRptParam setCommonParam(ReportQueryParam queryParam, String entity) {
        FilterInfo filter = queryParam.getFilter();
        PreAcctageRptParam param = new PreAcctageRptParam();
        param.setEntity(entity);
        param.setOrgIds(DynamicObjectHelper.getIdList(filter.getDynamicObjectCollection("orgs")));
        param.setCurrencyIds(DynamicObjectHelper.getIdList(filter.getDynamicObjectCollection("q_currency")));
        String asstactType = filter.getString("q_asstacttype");
        if (asstactType != null) {
            param.setAsstactType(asstactType);
            param.setAsstactPks(ReportHelper.getBasedataIds(filter.getDynamicObjectCollection(asstactType)));
        }
        param.setQueryDate(DateUtils.getDataFormat(filter.getDate("date"), false));
        param.setGroups((List<?>) filter.getValue("groups"));
        param.setShowlocalamt(filter.getBoolean("showlocalamt"));
        param.setShowbybill(filter.getBoolean("showbybill"));
        param.setAutoSum(true);
        List<Pair<String, String>> analysis = new ArrayList<>();
        analysis.add(new MutablePair<>("unsettleamount", "balance"));
        if (param.isShowlocalamt()) {
            analysis.add(new MutablePair<>("unsettleamountbase", "localbalance"));
        }
        @SuppressWarnings("unchecked")
        Pair<String, String>[] analysisFields = analysis.toArray(new Pair[0]);
        param.setAnalysisAmtFields(analysisFields);
        for (Pair<String, String> field : analysisFields) {
            param.addStatisticalAmtField(field.getKey(), field.getValue(), true);
        }
        for (Pair<String, String> field : analysisFields) {
            for (AcctageGroup group : param.getGroups()) {
                param.addStatisticalAmtField("", AcctageHelper.getAmountFieldName(group, field.getValue()), false);
            }
        }
        BeanFactory.getBean(AcctageCustomizer.class, queryParam).customize(param);
        return param;
    }

    /**
     * The audited bills dated on or before the query date: id, the dimensions, the amounts and bizdate.
     */
    public static DataSet queryBill(PreAcctageRptParam param) {
        String entity = param.getEntity();
        List<String> items = new ArrayList<>();
        items.add("id");
        param.getStatisticalDimentions().forEach((field, alias) -> {
            if (!"id".equals(alias)) {
                items.add(column(entity, field) + " " + alias);
            }
        });
        for (AcctageRptParam.AmtField field : param.getStatisticalAmtFields()) {
            if (field.isFromBill()) {
                items.add(field.getSource() + " " + field.getAlias());
            }
        }
        items.add(DATE);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("billstatus", "=", "cas_paybill".equals(entity) ? "D" : "C"));
        filters.add(new QFilter(DATE, "<=", param.getQueryDate()));
        if (!param.getOrgIds().isEmpty()) {
            filters.add(new QFilter("org", "in", param.getOrgIds()));
        }
        if (!param.getCurrencyIds().isEmpty()) {
            filters.add(new QFilter("currency", "in", param.getCurrencyIds()));
        }
        if (param.getAsstactType() != null) {
            filters.add(new QFilter(column(entity, "asstacttype"), "=", param.getAsstactType()));
            if (!param.getAsstactPks().isEmpty()) {
                filters.add(new QFilter(column(entity, "asstact"), "in", param.getAsstactPks()));
            }
        }
        return QueryServiceHelper.queryDataSet(PreAcctageHelper.class.getName(), entity, String.join(",", items),
                filters.toArray(new QFilter[0]), null);
    }

    /**
     * The settlements of the bills dated after the query date, summed by bill: mainbillid,
     * totalsettleamt, localtotalsettleamt. A payment is in the settle record's entry.
     */
    public static DataSet loadSettleRecord(PreAcctageRptParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("settledate", ">", param.getQueryDate()));
        filters.add(new QFilter("entry.e_billentity", "=", param.getEntity()));
        if (!param.getOrgIds().isEmpty()) {
            filters.add(new QFilter("org", "in", param.getOrgIds()));
        }
        return QueryServiceHelper.queryDataSet(PreAcctageHelper.class.getName(), "ap_settlerecord",
                "entry.billid mainbillid,entry.settleamt totalsettleamt,entry.localsettleamt localtotalsettleamt",
                filters.toArray(new QFilter[0]), null)
                .groupBy(new String[]{"mainbillid"}).sum("totalsettleamt").sum("localtotalsettleamt").finish();
    }

    public static DataSet divideAmountIntoGroup(DataSet bills, PreAcctageRptParam param) {
        return AcctageHelper.divideIntoGroups(bills, param, DATE, false);
    }

    /** The cashier payment keeps its partner in payeeformid and payee. */
    private static String column(String entity, String field) {
        if ("cas_paybill".equals(entity)) {
            return "asstacttype".equals(field) ? "payeeformid" : "asstact".equals(field) ? "payee" : field;
        }
        return field;
    }
}
