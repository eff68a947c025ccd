/*
 * A form plugin for the payables summary report that labels summary rows and opens the payables
 * detail report from a clicked hyperlink. registerListener attaches the plugin to the reportlistap
 * list, so hyperLinkClick receives its clicks. A click copies the row's statistical-dimension
 * values into custom parameters and shows ap_detailrpt_new with the same target and show type as
 * this form. getOrgIds loads the authorised, initialised organisations once and caches them.
 */
package kd.fi.ap.report.sum;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.fi.ap.helper.OrgHelper;
import kd.fi.arapcommon.form.AbstractARAPReportFormPlugin;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;
import kd.fi.arapcommon.report.RptCustomSettingParser;

/**
 *   应付汇总统计表报表插件类
 *   <p>
 *       动态表单插件类
 *       <ul>
 *       <li>显示小计、合计行.</li>
 *       </ul>
 *   </p>
 */
public class ApSumFormRpt extends AbstractARAPReportFormPlugin implements HyperLinkClickListener {

    /**
     * Stays null until getOrgIds first runs, and later calls reuse the cached list for this plugin
     * instance.
     */
    private List<Long> orgIds = null;

    protected List<Long> getOrgIds() {
        if (orgIds == null) {
            List<DynamicObject> orgs = OrgHelper.getAuthorizedInitializedOrgs("ap_sumrpt_new", "47150e89000000ac");
            orgIds = OrgHelper.getIdList(orgs);
        }
        return orgIds;
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        DynamicObject rowData = packageDataEvent.getRowData();
        ReportColumn col = (ReportColumn) packageDataEvent.getSource();
        String fieldKey = col.getFieldKey();
        // In the asstact column, rows with sumlevel 1 show a localised subtotal label and rows
        // with sumlevel 2 show a total label. Other columns and rows keep their normal formatting.
        if (1 == rowData.getInt("sumlevel") && "asstact".equals(fieldKey)) {
            // 小计
            packageDataEvent.setFormatValue(ResManager.loadKDString("小计", "subtotal", "fi-ap-report"));
        }
        if (2 == rowData.getInt("sumlevel") && "asstact".equals(fieldKey)) {
            // 合计
            packageDataEvent.setFormatValue(ResManager.loadKDString("合计", "total", "fi-ap-report"));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This registration routes hyperlink clicks on reportlistap to hyperLinkClick.
        ReportList list = this.getControl("reportlistap");
        list.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // 应付详细统计表
        ReportShowParameter param = new ReportShowParameter();
        param.setFormId("ap_detailrpt_new");
        // 获取 targetKey
        param.getOpenStyle().setTargetKey(this.getView().getFormShowParameter().getOpenStyle().getTargetKey());
        // showType
        param.getOpenStyle().setShowType(this.getView().getFormShowParameter().getFormConfig().getShowType());

        ReportList reportList = (ReportList) event.getSource();
        IReportListModel reportModel = reportList.getReportModel();

        // The event's row index selects the clicked row from the list's report model.
        DynamicObject rowData = reportModel.getRowData(event.getRowIndex());

        param.setCustomParams(this.getCustomParams(rowData));
        this.getView().showForm(param);
    }

    /**
     * 获取页面打开自定义参数
     *
     * @param row 行数据
     * @return key=参数名称，value=参数值
     */
    private Map<String, Object> getCustomParams(DynamicObject row) {
        Map<String, Object> customParams = new HashMap<>();
        // 是否是点击超链接打开
        customParams.put("isopenbyhyperlink", Boolean.TRUE);

        // Only the columns set as statistical dimensions in the current query are passed on, under
        // the "row" key, so the detail report receives just the values that identify the clicked
        // summary line.
        RptCustomSettingParser customSettingParser = new DefaultCustomSettingParser(this.getQueryParam());
        List<String> statisticalDimensions = customSettingParser.getStatisticalDimensions();
        // 中间容器，按统计维度个数初始化大小
        Map<String, Object> rowData = new HashMap<>(statisticalDimensions.size());
        for (String d : statisticalDimensions) {
            rowData.put(d, row.get(d));
        }
        customParams.put("row", rowData);
        return customParams;
    }
}
