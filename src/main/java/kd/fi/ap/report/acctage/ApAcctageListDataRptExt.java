/*
 * Builds the payable ageing report through ApAcctageQuerierExt. queryData picks the source,
 * setCommonParam builds one AcctageRptParam per source, and the ext querier returns finance bills,
 * business bills or both. Base filters still come from ApAcctageQuerier, and a customizer bean
 * makes the final changes to each param.
 */
package kd.fi.ap.report.acctage;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.ap.report.acctage.impl.ApAcctageQuerier;
import kd.fi.ap.util.DateUtils;
import kd.fi.arapcommon.dev.BeanFactory;
import kd.fi.arapcommon.helper.DynamicObjectHelper;
import kd.fi.arapcommon.report.ReportHelper;
import kd.fi.arapcommon.report.acctage.AcctageCustomizer;
import kd.fi.arapcommon.report.acctage.AcctageRptParam;
import kd.fi.arapcommon.util.EntityMetadataUtils;
import kd.fi.arapcommon.util.StringUtils;

/**
 * 应付账龄分析表（扩展查询）
 */
public class ApAcctageListDataRptExt extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(ApAcctageListDataRptExt.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object obj) throws Throwable {
        DataSet result;
        try {
            result = queryData(queryParam);
        } catch (Exception e) {
            // Errors are logged and rethrown unchanged; nothing is logged on success.
            logger.error(e);
            throw e;
        }
        return result;
    }

    private DataSet queryData(ReportQueryParam queryParam) throws Exception {
        String entity = (String) queryParam.getFilter().getFilterItem("sourceentity").getValue();
        FilterInfo filterInfo = queryParam.getFilter();
        //是否显示本位币
        boolean isShowLocalAmt = filterInfo.getBoolean("showlocalamt");
        // The querier is built with no flags. The onlycontainsamount filter is not read here, and
        // the local-amount flag goes only into each query call.
        ApAcctageQuerierExt acctageQuerier = new ApAcctageQuerierExt();
        if ("ap_finapbill".equals(entity)) {
            AcctageRptParam finQueryParam = setCommonParam(queryParam, "ap_finapbill");
            return acctageQuerier.queryFinData(finQueryParam, true, isShowLocalAmt);

        } else if ("ap_busbill".equals(entity)) {
            AcctageRptParam busQueryParam = setCommonParam(queryParam, "ap_busbill");
            return acctageQuerier.queryBusData(busQueryParam, true, isShowLocalAmt);
        } else if ("ALL".equals(entity)) {
            AcctageRptParam finQueryParam = setCommonParam(queryParam, "ap_finapbill");
            AcctageRptParam busQueryParam = setCommonParam(queryParam, "ap_busbill");
            return acctageQuerier.queryAll(finQueryParam, busQueryParam, isShowLocalAmt);
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("账龄分析表暂不支持数据源“%s”。", "ApAcctageListDataRpt_0", "fi-ap-report"), entity));
        }
    }


    /**
     * Builds one source's parameters in a fixed order; entityKey selects whose metadata holds the
     * ageing date field.
     */
    private AcctageRptParam setCommonParam(ReportQueryParam queryParam, String entityKey) {
        FilterInfo filterInfo = queryParam.getFilter();
        AcctageRptParam param = new AcctageRptParam();

        // 事务类型过滤
        DynamicObjectCollection billTypes = queryParam.getFilter().getDynamicObjectCollection("billtypes");
        param.setBillTypes(billTypes);
        // 数据源
        param.setEntity(entityKey);
        // 组织
        param.setOrgIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("orgs")));
        // 币别过滤
        param.setCurrencyIds(DynamicObjectHelper.getIdList(filterInfo.getDynamicObjectCollection("q_currency")));
        // 往来户/往来户类型
        String asstactType = filterInfo.getString("q_asstacttype");
        // When a counterpart type is chosen, that type key also names the filter collection
        // holding the selected counterparts. An empty type leaves both the type and the ids unset.
        if (!ObjectUtils.isEmpty(asstactType)) {
            param.setAsstactType(asstactType);
            DynamicObjectCollection acctacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
            param.setAsstactPks(ReportHelper.getBasedataIds(acctacts));
        }

        // 截止日期
        Date queryDate = filterInfo.getDate("date");
        // A null cutoff date stays null; any other date is normalized by DateUtils.getDataFormat
        // with false.
        if (queryDate != null) {
            queryDate = DateUtils.getDataFormat(queryDate, false);
        }
        param.setQueryDate(queryDate);
        // 是否获取历史数据（在单据表查不到的数据）
        param.setRecoverHistoryData(true);
        // 分组字段
        param.setGroups((List<String>) filterInfo.getFilterItem("groups").getValue());
        // 处理账龄日期规则设置
        String compareDateFieldKey = filterInfo.getString("standard");
        // The standard filter value is stored both with and without its prefix.
        param.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));
        // 点击超链接
        param.setIsHyperLinkClick(filterInfo.getBoolean("isHyperLinkClickByGroup"));
        // The entry name is set only when the parent of the unprefixed date field is an entry type
        // of the source entity.
        DynamicProperty property = EntityMetadataUtils.getProperty(entityKey, StringUtils.removePrefix(compareDateFieldKey));
        IDataEntityType parent = property.getParent();
        if (parent instanceof EntryType) {
            param.setEntryName(parent.getName());
        }
        //包含未审核
        boolean containsUnaudit = queryParam.getFilter().getBoolean("containsunaudit");
        // Base filters come from a default ApAcctageQuerier, not from the ext querier, and are
        // built only after the param is filled.
        List<QFilter> baseFilters = new ApAcctageQuerier().getBaseFilters(param, containsUnaudit);
        param.getFilters().addAll(baseFilters);
        // The customizer runs last with the full query parameter, so it may adjust anything set
        // above.
        AcctageCustomizer acctageCustomSettingHelper = BeanFactory.getBean(AcctageCustomizer.class, new Object[]{queryParam});
        acctageCustomSettingHelper.customize(param);
        return param;

    }
}
