/*
 * Form plugin for the payables maturity report. It restricts the org and partner pickers, sets a
 * default org, validates the query, computes days past due for each row, labels the total row, and
 * opens the source bill when a bill number is clicked. The billscope field decides whether that
 * drill-down opens a finance or a business payable bill. The orgs currently selected limit which
 * partners the partner picker offers.
 */
package kd.fi.ap.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.ap.helper.OrgHelper;
import kd.fi.ap.util.DateUtils;
import kd.fi.arapcommon.helper.BaseDataHelper;

public class MaturityLiabFormRpt extends AbstractReportFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		initF7();
		// 注册超链接事件
		ReportList rptList = (ReportList) this.getView().getControl("reportlistap");
		rptList.addHyperClickListener(new HyperLinkClickListener() {
			@Override
			public void hyperLinkClick(HyperLinkClickEvent event) {
				// Scope is read when the link is clicked, so a later change to billscope takes
				// effect without re-registering.
				String scope = (String) getModel().getValue("billscope");
				if ("billno".equals(event.getFieldName())) {
					int rowIndex = event.getRowIndex();
					ReportList reportList = (ReportList) event.getSource();
					IReportListModel reportModel = reportList.getReportModel();
					DynamicObject rowData = reportModel.getRowData(rowIndex);
					showFormEditPage(scope, rowData);
				}

			}
		});
		BasedataEdit asstactEdit = this.getControl("asstact");
		asstactEdit.addBeforeF7SelectListener(event->{
			ListShowParameter listShowParameter = (ListShowParameter)event.getFormShowParameter();
			DynamicObjectCollection orgs = (DynamicObjectCollection)this.getModel().getValue("org");
			// With no org chosen, the partner picker is left without the basedata filter.
			if(orgs.isEmpty()) return;
			List<Long> orgIds = new ArrayList<Long>();
			for(DynamicObject org : orgs)
				orgIds.add(org.getDynamicObject("fbasedataid").getLong("id"));
			String asstactType = (String) this.getModel().getValue("asstacttype");
			// With no partner type selected, no filter is added, because BaseDataHelper builds the
			// filter for a given type.
			if(!ObjectUtils.isEmpty(asstactType)) {
				QFilter basedataFilter = BaseDataHelper.getBasedataFilter(asstactType, orgIds);
				List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
				// The filter is appended to the picker's existing list filters rather than
				// replacing them.
				qFilters.add(basedataFilter);
			}
		});
	}

	private void initF7() {
		BasedataEdit orgCtrl = this.getControl("org");
		// 权限过滤
		List<DynamicObject> orglist = OrgHelper.getAuthorizedInitializedOrgs("ap_mlreport", "47150e89000000ac");
		orgCtrl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// The authorized-org filter applies only when the control carries no QFilter of its
			// own.
			if (orgCtrl.getQFilter() == null) {
				QFilter qFilter = new QFilter("id", "in", OrgHelper.getIdList(orglist));
				showParameter.getListFilterParameter().setFilter(qFilter);
			}
		});
	}

	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		List<DynamicObject> orgList = OrgHelper.getAuthorizedInitializedOrgs("ap_mlreport", "47150e89000000ac");
		List<Long> orgIdList = OrgHelper.getIdList(orgList);
		long loginOrgID = RequestContext.get().getOrgId();
		if (!orgIdList.isEmpty()) {
			// The first authorized org is the default unless the login org is authorized; for
			// example, [3, 8] with login org 8 gives 8. An empty list leaves org empty, which
			// verifyQuery then rejects.
			long orgId = orgIdList.get(0);
			if (orgIdList.contains(loginOrgID)) {
				orgId = loginOrgID;
			}
			this.getModel().setValue("org", new Object[] { orgId });
		}
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		DynamicObjectCollection orgs = queryParam.getFilter().getDynamicObjectCollection("org");
		if (orgs == null || orgs.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("结算组织不能为空。", "MaturityLiabFormRpt_1", "fi-ap-report", new Object[0]), 3000);
			return false;
		}
		Date date = queryParam.getFilter().getDate("date");
		if (ObjectUtils.isEmpty(date)) {
			this.getView().showTipNotification(ResManager.loadKDString("请填写日期。", "MaturityLiabFormRpt_4", "fi-ap-report", new Object[0]), 3000);
			return false;
		}
		return super.verifyQuery(queryParam);
	}

	@Override
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		super.processRowData(gridPK, rowData, queryParam);
		for (DynamicObject row : rowData) {
			Date duedate = row.getDate("duedate");
			Date date = queryParam.getFilter().getDate("date");
			// Rows missing either date keep their duedays unchanged.
			if (duedate == null || date == null)
				continue;
			// duedays is the day difference between duedate and the query date as computed by
			// DateUtils, with time of day ignored.
			row.set("duedays", DateUtils.getDiffDaysIgnoreTime(duedate, date));
		}
	}

	@Override
	public void packageData(PackageDataEvent packageDataEvent) {
		DynamicObject rowData = packageDataEvent.getRowData();
		ReportColumn col = (ReportColumn) packageDataEvent.getSource();
		String fieldKey = col.getFieldKey();
		// Only the grand-total row, sumlevel 2, is relabelled, and only in its asstactcol cell.
		if (2 == rowData.getInt("sumlevel"))
			if ("asstactcol".equals(fieldKey))
				packageDataEvent.setFormatValue(ResManager.loadKDString("合计", "total", "fi-ap-report", new Object[0]));
	}

	private void showFormEditPage(String scope, DynamicObject rowData) {
		// Any scope other than FIN, null included, opens the business payable bill.
		String formId = "FIN".equals(scope) ? "ap_finapbill" : "ap_businessapbill";

		BillShowParameter parameter = new BillShowParameter();
		// Rows whose pk is zero or negative open nothing.
		if (rowData.getLong("pk") > 0) {
			parameter.setPkId(rowData.getLong("pk"));
			parameter.setFormId(formId);
			parameter.setStatus(OperationStatus.VIEW);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// isPeriod is passed on to the bill page, and when it is true the caption is replaced
			// with the opening-balance title for the same bill type.
			boolean isPeriod = rowData.getBoolean("isperiod");
			parameter.setCustomParam("isPeriod", isPeriod);
			if (isPeriod) {
				String caption = "ap_finapbill".equals(formId) ? ResManager.loadKDString("期初财务应付单",
						"MaturityLiabFormRpt_2", "fi-ap-report", new Object[0]) : ResManager
						.loadKDString("期初暂估应付单", "MaturityLiabFormRpt_3", "fi-ap-report", new Object[0]);

				parameter.setCaption(caption);
			}
			getView().showForm(parameter);
		}
	}
}
