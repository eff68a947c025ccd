/*
 * Builds the payable account-statement report. It reads the report filter and custom parameters
 * into an AccountRptParam, then asks ApAccountHandle for the matching detail query, or for the
 * combined data set when the source is ALL. setCommonParam runs before either query, so both paths
 * use the same filled parameters.
 */
package kd.fi.ap.report.account;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

public class ApAccountListDataRpt extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object obj) throws Throwable {
        DataSet result;
        try {
            // Any exception from queryData is rethrown unchanged; the catch adds no handling of
            // its own.
            result = queryData(queryParam);
        } catch (Exception e) {

            throw e;
        }
        return result;
    }

    private DataSet queryData(ReportQueryParam queryParam) {
        String entity = (String) queryParam.getFilter().getFilterItem("sourceentity").getValue();
        AccountRptParam param = setCommonParam(queryParam);
        DataSet dataSet;
        // The key is compared with ALL case-insensitively, so all or All also take the combined
        // path. Any other value goes to ApAccountHandle, which throws for keys it does not know.
        if (!"ALL".equalsIgnoreCase(entity)) {
            AbstractAccountQuery query = ApAccountHandle.getDetailQuery(entity, param);
            dataSet = query.queryData();
        } else {
            dataSet = ApAccountHandle.getAllDetailDataSet(param);
        }

        return dataSet;
    }


    private AccountRptParam setCommonParam(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        Map<String, Object> customParam = queryParam.getCustomParam();
        AccountRptParam param = new AccountRptParam();
        //组织
        param.setOrgIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("orgs")));
        // The optional billid custom parameter becomes a one-element set, or an empty set when it
        // is absent. Its text must parse as a long, otherwise Long.valueOf throws
        // NumberFormatException.
        Object billId = customParam.get("billid");
        Set<Long> billIds = new HashSet<>(8);
        if (billId != null) {
            billIds.add(Long.valueOf(billId.toString()));
        }
        param.setBillIds(billIds);
        //按分录展示
        param.setEntryShow(filterInfo.getBoolean("isentryshow"));

        // 业务日期
        param.setBeginBizDate(filterInfo.getDate("beginbizdate"));
        param.setEndBizDate(filterInfo.getDate("endbizdate"));
        // 记账日期
        param.setBeginBookDate(filterInfo.getDate("beginbookdate"));
        param.setEndBookDate(filterInfo.getDate("endbookdate"));
        // 往来户、往来户类型
        String asstactType = filterInfo.getString("q_asstacttype");
        param.setAsstactType(asstactType);
        if ("bd_customer".equals(asstactType)) {
            param.setAsstactIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("bd_customer")));
        }
        if ("bd_supplier".equals(asstactType)) {
            param.setAsstactIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("bd_supplier")));
        }
        if ("bos_user".equals(asstactType)) {
            param.setAsstactIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("bos_user")));
        }
        // 币别过滤
        param.setCurrencyIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("q_currency")));
        // 暂估方向
        param.setAccrualDirection(filterInfo.getString("accrualdirection"));

        param.setVoucher(filterInfo.getBoolean("isvoucher"));
        param.setLocalAmt(filterInfo.getBoolean("islocalamt"));
        // The map from getExtendedField is set first so that the extendField custom parameter can
        // then be merged into the param's extension map. Where both hold the same key, putAll
        // makes the custom value win.
        param.setExtendField(getExtendedField());

        // 追加自定义参数中的扩展字段
        if (customParam.get("extendField") != null) {
            // The custom value is cast to a raw Map without a check, so a value that is not a map
            // throws ClassCastException.
            param.getExtendField().putAll((Map) customParam.get("extendField"));
        }
        return param;
    }


    /**
     * Returns a new empty HashMap on every call. The method is public and not final, so a subclass
     * can supply preset extension fields.
     */
    public Map<String, List<String>> getExtendedField() {
        Map<String, List<String>> map = new HashMap<String, List<String>>(8);

        return map;
    }


}
