/*
 * Builds the payable ageing analysis report. queryData reads the source and display flags, builds
 * one AcctageRptParam per source with setCommonParam, and hands them to an ApAcctageQuerier, which
 * queries finance bills, business bills or both. setCommonParam fills the param in a fixed order
 * and ends with base filters and a customizer bean, so the later steps see what the earlier ones
 * set.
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
 * 应付账龄分析表
 */

public class ApAcctageListDataRpt extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(ApAcctageListDataRpt.class);

    @Override
    public DataSet query(ReportQueryParam queryParam, Object obj) throws Throwable {
        DataSet result;
        try {
            result = queryData(queryParam);
            // This is logged only after queryData returns. An error is logged and then rethrown
            // unchanged.
            logger.info("ending query dataSet ." );
        } catch (Exception e) {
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
        //不查无余额的数据
        boolean isOnlyContainsAmount = filterInfo.getBoolean("onlycontainsamount");
        // The querier keeps both filter flags, and the local-amount flag is also passed again on
        // each query call below.
        ApAcctageQuerier acctageQuerier = new ApAcctageQuerier(isShowLocalAmt, isOnlyContainsAmount);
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
     * Builds the query parameters for one source entity. entityKey decides which entity's metadata
     * is searched for the ageing date field.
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
        // An empty counterpart type leaves both the type and the ids unset. Otherwise the type key
        // doubles as the name of the filter collection that holds the chosen counterparts.
        if (!ObjectUtils.isEmpty(asstactType)) {
            param.setAsstactType(asstactType);
            DynamicObjectCollection acctacts = filterInfo.getDynamicObjectCollection(param.getAsstactType());
            param.setAsstactPks(ReportHelper.getBasedataIds(acctacts));
        }

        // 截止日期
        Date queryDate = filterInfo.getDate("date");
        // A null cutoff date stays null; any other date is passed through DateUtils.getDataFormat
        // with false before it is stored.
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
        // The standard filter value is stored both as given and with its prefix removed by
        // StringUtils.removePrefix.
        param.setCompareDateField(compareDateFieldKey, StringUtils.removePrefix(compareDateFieldKey));
        // 点击超链接
        param.setIsHyperLinkClick(filterInfo.getBoolean("isHyperLinkClickByGroup"));
        // The unprefixed key is looked up as a property of the source entity. The entry name is
        // stored only when that property's parent is an entry type.
        DynamicProperty property = EntityMetadataUtils.getProperty(entityKey, StringUtils.removePrefix(compareDateFieldKey));
        IDataEntityType parent = property.getParent();
        if (parent instanceof EntryType) {
            param.setEntryName(parent.getName());
        }
        //包含未审核
        boolean containsUnaudit = queryParam.getFilter().getBoolean("containsunaudit");
        // Base filters are built from the param only after all the fields above are set, using a
        // fresh default ApAcctageQuerier, and are then appended to the param's filter list.
        List<QFilter> baseFilters = new ApAcctageQuerier().getBaseFilters(param, containsUnaudit);
        param.getFilters().addAll(baseFilters);
        // The customizer bean is created with the whole query parameter and runs last, so it can
        // change anything set above.
        AcctageCustomizer acctageCustomSettingHelper = BeanFactory.getBean(AcctageCustomizer.class, new Object[]{queryParam});
        acctageCustomSettingHelper.customize(param);

        return param;

    }
}
