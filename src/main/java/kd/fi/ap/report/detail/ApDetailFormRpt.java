/*
 * Report form plugin for the payables detail report. When the form registers, it wires toolbar
 * clicks and hyperlink clicks from the report list back to itself. As rows arrive, business-type
 * codes are replaced with localized display names. A hyperlink click opens the row's source bill,
 * unless the row is a summary, balance or settlement-record row. When containsprepaid is
 * unchecked, one child column is removed from each column group, and the journalcheck toolbar item
 * opens a modal with the selected organizations.
 */
package kd.fi.ap.report.detail;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.fi.ap.helper.OrgHelper;
import kd.fi.arapcommon.form.AbstractARAPReportFormPlugin;
import kd.fi.arapcommon.report.BizTypeDisplayNameProvider;
import kd.fi.arapcommon.util.EmptyUtils;

public class ApDetailFormRpt
  extends AbstractARAPReportFormPlugin
  implements HyperLinkClickListener
{
  /**
   * Lazy cache of authorized organization ids, null until the first getOrgIds call. After that it
   * is reused for the life of this plugin instance, even if the list is empty.
   */
  private List<Long> orgIds = null;
  
  public void registerListener(EventObject e) {
    super.registerListener(e);
    
    ReportList list = getControl("reportlistap");
    
    addItemClickListeners(new String[] { "toolbarap" });
    
    list.addHyperClickListener(this);
  }

  
  protected List<Long> getOrgIds() {
    if (this.orgIds == null) {
      List<DynamicObject> orgs = OrgHelper.getAuthorizedInitializedOrgs("ap_detailrpt_new", "47150e89000000ac");
      
      this.orgIds = OrgHelper.getIdList(orgs);
    } 
    return this.orgIds;
  }
  
  protected String getInitEntity() {
    return "ap_init";
  }
  
  public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    super.processRowData(gridPK, rowData, queryParam);

    
    // A new provider is built on every call and resolves codes for these five bill entities only.
    BizTypeDisplayNameProvider bizTypeDisplayNameProvider = new BizTypeDisplayNameProvider(new String[] { "ap_finapbill", "ap_busbill", "cas_paybill", "ap_paidbill", "ap_settlerecord" });
    
    for (int i = 0; i < rowData.size(); i++) {
      DynamicObject row = rowData.get(i);
      String bizType = row.getString("biztype");
      // Rows with an empty biztype are left alone, and a code with no display name (null) keeps
      // its raw value.
      if (!EmptyUtils.isEmpty(bizType)) {
        ILocaleString displayName = bizTypeDisplayNameProvider.getDisplayName(bizType);
        if (displayName != null) {
          row.set("biztype", displayName.getLocaleValue());
        }
      } 
    } 
  }
  



  
  public void hyperLinkClick(HyperLinkClickEvent event) {
    ReportList reportList = (ReportList)event.getSource();
    IReportListModel reportModel = reportList.getReportModel();
    DynamicObject rowData = reportModel.getRowData(event.getRowIndex());
    String type = rowData.getString("type");

    
    if ("sum".equals(type) || "totalsum".equals(type) || "periodbalance"
      .equals(type)) {
      // summary and balance rows have no bill to open
    }
    else if ("ar_settlerecord".equals(type) || "ap_settlerecord"
      .equals(type)) {
      // Settlement-record rows of either module only get a tip notification and open nothing.
      String message = ResManager.loadKDString("明细表不支持联查结算记录。", "ApDetailFormRpt_1", "fi-ap-report", new Object[0]);
      getView().showTipNotification(message);
    } else {
      // The row's type column doubles as the form id of the bill to open and billid as its primary
      // key. For example, type ap_finapbill with billid 42 opens that bill read-only in a new main
      // tab, with the permission check bypassed through setHasRight(true).
      long billId = rowData.getLong("billid");
      BillShowParameter parameter = new BillShowParameter();
      parameter.setFormId(type);
      parameter.setPkId(billId);
      parameter.setStatus(OperationStatus.VIEW);
      parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      parameter.setHasRight(true);



      
      getView().showForm(parameter);
    } 
  }
  public void afterCreateColumn(CreateColumnEvent event) {
    super.afterCreateColumn(event);
    Boolean showReceived = (Boolean)getModel().getValue("containsprepaid");
    // Only child columns inside a ReportColumnGroup are examined, so a top-level column with the
    // same caption stays.
    if (!showReceived) {
      List<AbstractReportColumn> columns = event.getColumns();
      for (Iterator<AbstractReportColumn> iterator = columns.iterator(); iterator.hasNext(); ) {
        AbstractReportColumn column = iterator.next();
        if (column instanceof ReportColumnGroup) {
          ReportColumnGroup group = (ReportColumnGroup)column;
          List<AbstractReportColumn> cols = group.getChildren();
          for (Iterator<AbstractReportColumn> childIt = cols.iterator(); childIt.hasNext(); ) {
            AbstractReportColumn col = childIt.next();
            // The caption is compared with the localized text under key ApDetailFormRpt_0, so the
            // match follows the current language. Removal goes through the iterator to avoid a
            // ConcurrentModificationException.
            if (ResManager.loadKDString("本期付款", "ApDetailFormRpt_0", "fi-ap-report", new Object[0]).equals(col.getCaption().toString()))
            {
              childIt.remove();
            }
          } 
        } 
      } 
    } 
  }
  
  public void itemClick(ItemClickEvent evt) {
    super.itemClick(evt);
    String key = evt.getItemKey();
    DynamicObjectCollection orgs = (DynamicObjectCollection)getModel().getValue("orgs");
    // Each entry of the orgs multi-select field contributes its fbasedataid.id. The list is built
    // on every toolbar click, although only journalcheck uses it.
    List<Long> orgIds = orgs.stream().map(t -> t.getLong("fbasedataid.id")).collect(Collectors.toList());
    if ("journalcheck".equals(key)) {
      FormShowParameter parameter = new FormShowParameter();
      parameter.getOpenStyle().setShowType(ShowType.Modal);
      parameter.setFormId("ap_journal_check");
      // The selected ids reach the modal as the custom parameter "org".
      parameter.setCustomParam("org", orgIds);
      getView().showForm(parameter);
    } 
  }
}
