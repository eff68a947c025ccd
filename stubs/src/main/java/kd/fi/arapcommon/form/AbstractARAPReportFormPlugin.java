// Replacement for the shared AR/AP module's report form base; not the module's code.
package kd.fi.arapcommon.form;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.arapcommon.helper.InitHelper;
import kd.fi.arapcommon.helper.OrgHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * A report form over the organizations of getOrgIds(): the "orgs" picker lists only them, and an
 * empty query defaults to one of them and to its current period.
 */
public abstract class AbstractARAPReportFormPlugin extends AbstractReportFormPlugin {

    private static final String QUERY_PERMISSION = "47150e89000000ac";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit orgCtrl = this.getControl("orgs");
        orgCtrl.addBeforeF7SelectListener(event -> {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", getOrgIds()));
        });
    }

    /**
     * A form opened from a summary row's link first takes that row's dimensions into its filter.
     * Then empty orgs become the current organization when it is listed, else the first listed
     * one; empty start and stop dates become the first and last day of that organization's
     * current period.
     */
    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (Boolean.TRUE.equals(customParams.get("isopenbyhyperlink"))) {
            fillFromRow((Map<?, ?>) customParams.get("row"));
        }
        if (EmptyUtils.isEmpty(getModel().getValue("orgs"))) {
            List<Long> orgIds = getOrgIds();
            if (!orgIds.isEmpty()) {
                long orgId = RequestContext.get().getOrgId();
                getModel().setValue("orgs", new Object[]{orgIds.contains(orgId) ? orgId : orgIds.get(0)});
            }
        }
        DynamicObjectCollection orgs = (DynamicObjectCollection) getModel().getValue("orgs");
        if (EmptyUtils.isEmpty(orgs)) {
            return;
        }
        DynamicObject org = (DynamicObject) orgs.get(0).get("fbasedataid");
        Date currentDate = new InitHelper(org.getLong("id"), getInitEntity()).getCurrentDate();
        if (currentDate == null) {
            return;
        }
        Date periodStart = DateUtils.getMinMonthDate(currentDate);
        if (EmptyUtils.isEmpty(getModel().getValue("startdate"))) {
            getModel().setValue("startdate", periodStart);
        }
        if (EmptyUtils.isEmpty(getModel().getValue("stopdate"))) {
            Calendar periodEnd = Calendar.getInstance();
            periodEnd.setTime(periodStart);
            periodEnd.add(Calendar.MONTH, 1);
            periodEnd.add(Calendar.DAY_OF_MONTH, -1);
            getModel().setValue("stopdate", periodEnd.getTime());
        }
    }

    /** The row's org, partner type, partner and currency become the filter's orgs, q_asstacttype, partners and currencys. */
    private void fillFromRow(Map<?, ?> row) {
        if (row.get("org") != null) {
            getModel().setValue("orgs", new Object[]{row.get("org")});
        }
        Object asstactType = row.get("asstacttype");
        if (asstactType != null) {
            getModel().setValue("q_asstacttype", asstactType);
            if (row.get("asstact") != null) {
                getModel().setValue((String) asstactType, new Object[]{row.get("asstact")});
            }
        }
        if (row.get("currency") != null) {
            getModel().setValue("currencys", new Object[]{row.get("currency")});
        }
    }

    /**
     * The init entity of the form's application, e.g. ap_init.
     */
    protected String getInitEntity() {
        return ((ReportShowParameter) getView().getFormShowParameter()).getAppId() + "_init";
    }

    /**
     * The organizations the report may be run for.
     */
    protected List<Long> getOrgIds() {
        return OrgHelper.getAuthorizedInitializedOrgIds(getView().getEntityId(), QUERY_PERMISSION,
                "ar_init".equals(getInitEntity()));
    }
}
