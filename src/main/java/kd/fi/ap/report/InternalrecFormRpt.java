/*
 * Form plugin for the intragroup reconciliation report filter, used for both payables and
 * receivables. The launching app id decides which initialization entity and which org
 * authorization apply: "ar" means receivables and anything else means payables. When the form
 * opens it fills recondirection, a default org, that org's standard currency and its period.
 * Changing the org refreshes currency and month. A query is refused until org, month and currency
 * are set, and summary rows get subtotal or total labels.
 */
package kd.fi.ap.report;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.helper.OrgHelper;

public class InternalrecFormRpt extends AbstractReportFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Attaching the listener during registration makes it apply to every later opening of the
		// org picker.
		initF7();
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		if (filterInfo.getString("org") == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("结算组织不能为空。", "InternalrecFormRpt_1", "fi-ap-report", new Object[0]));
			return false;
		}
		if (filterInfo.getString("month") == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("对账期间不能为空。", "InternalrecFormRpt_0", "fi-ap-report", new Object[0]));
			return false;
		}
		if (filterInfo.getString("currency") == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("币种不能为空。", "InternalrecFormRpt_2", "fi-ap-report", new Object[0]));
			return false;
		}
		return super.verifyQuery(queryParam);
	}

	private void initF7() {
		// 初始化F7
		BasedataEdit orgCtrl = this.getControl("org");
		orgCtrl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// The authorized-org filter is set only when the control has no QFilter of its own, so
			// an existing control filter takes precedence.
			if (orgCtrl.getQFilter() == null) {
				ReportShowParameter param = (ReportShowParameter) this.getView().getFormShowParameter();
				// Authorization is checked against the current entity, with the receivable flag
				// derived from the app id.
				List<Long> orgIds = OrgHelper.getAuthorizedInitializedOrgIds(this.getView().getEntityId(), "47150e89000000ac","ar".equals(param.getAppId()));
				QFilter qFilter = new QFilter("id", "in", orgIds);
				showParameter.getListFilterParameter().setFilter(qFilter);
			}
		});
	}

	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		ReportShowParameter param = (ReportShowParameter) this.getView().getFormShowParameter();
		// The app id doubles as the reconciliation direction, which the tree plugin reads as "ap"
		// versus anything else.
		this.getModel().setValue("recondirection", param.getAppId());
		long orgId = -1;
		List<Long> orgIds = OrgHelper.getAuthorizedInitializedOrgIds("ap_intragrouprec", "47150e89000000ac","ar".equals(param.getAppId()));
		if (!orgIds.isEmpty()) {
			// The login org is preferred when it is authorized, otherwise the first authorized org
			// is used; for example, authorized [5, 9] with login org 7 gives 5.
			orgId = RequestContext.get().getOrgId();
			if (!orgIds.contains(orgId))
				orgId = orgIds.get(0);
			this.getModel().setValue("org", new Object[] { orgId });
		}
		// -1 remains only when no authorized org exists; org and currency are then locked, and
		// currency and month stay unset.
		if (orgId == -1) {
			this.getView().showTipNotification(
					ResManager.loadKDString("没有满足条件的组织。", "InternalrecFormRpt_3", "fi-ap-report", new Object[0]));
			this.getView().setEnable(Boolean.FALSE, new String[] { "org", "currency" });
			return;
		}
		String entityinit="ap_init";
		if("ar".equals(param.getAppId())) {
			entityinit="ar_init";
		}
		InitHelper init = new InitHelper(orgId, entityinit);
		this.getModel().setValue("currency", init.getStandardCurrency().getPkValue());
		// The current period is used when it is set, otherwise the initialization start date.
		this.getModel().setValue("month", ObjectUtils.isEmpty(init.getCurrentDate()) ? init.getStartDate() : init.getCurrentDate());
		super.initDefaultQueryParam(queryParam);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		switch (key) {
		case "org":
			DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("org");
			// Clearing the org leaves currency and month unchanged.
			if (ObjectUtils.isEmpty(orgs))
				break;
			ReportShowParameter param = (ReportShowParameter) this.getView().getFormShowParameter();
			String entityinit="ap_init";
			if("ar".equals(param.getAppId())) {
				entityinit="ar_init";
			}
			// Only the first selected org drives the defaults, so with two orgs chosen the second
			// is ignored here.
			DynamicObject org = (DynamicObject) orgs.get(0).get("fbasedataid");
			InitHelper init = new InitHelper(org.getLong("id"), entityinit);
			// Values are replaced only once that org has finished initialization, and unlike
			// initDefaultQueryParam, month takes the current date with no fallback to the start
			// date.
			if (init.isFinishInit()) {
				this.getModel().setValue("currency", init.getStandardCurrency().getPkValue());
				this.getModel().setValue("month", init.getCurrentDate());
			}
			break;
		}
	}

	@Override
	public void packageData(PackageDataEvent packageDataEvent) {
		super.packageData(packageDataEvent);
		DynamicObject rowData = packageDataEvent.getRowData();
		ReportColumn col = (ReportColumn) packageDataEvent.getSource();
		String fieldKey = col.getFieldKey();
		// sumlevel 1 marks subtotal rows and 2 marks the grand total; only the receonmonth cell
		// gets the label, and every other cell keeps its formatted value.
		if (1 == rowData.getInt("sumlevel")) {
			if ("receonmonth".equals(fieldKey))
				packageDataEvent.setFormatValue(ResManager.loadKDString("小计", "subtotal", "fi-ap-report", new Object[0]));
		} else if (2 == rowData.getInt("sumlevel"))
			if ("receonmonth".equals(fieldKey))
				packageDataEvent.setFormatValue(ResManager.loadKDString("合计", "total", "fi-ap-report", new Object[0]));
	}
}
