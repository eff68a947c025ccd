/*
 * Report form plugin for the payables invoice report. The organization picker is limited to
 * authorized, initialized organizations, and empty filter fields get defaults before the first
 * query. Filter fields are then validated in a fixed order. On output, summary rows are labeled as
 * totals, and a hyperlink click opens the finance bill, invoice or voucher behind the clicked
 * cell.
 */
package kd.fi.ap.report.invoice;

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
import kd.bos.entity.report.FilterInfo;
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
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

public class ApInvoiceFormRpt extends AbstractReportFormPlugin implements HyperLinkClickListener {
   public void registerListener(EventObject e) {
      super.registerListener(e);
      ReportList list = this.getControl("reportlistap");
      list.addHyperClickListener(this);
      BasedataEdit orgCtrl = this.getControl("orgs");
      // The filter is rebuilt on every picker open, so each open re-queries the authorized
      // organizations.
      orgCtrl.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
         ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
         showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", this.getOrgIds()));
      });
   }

   public void initDefaultQueryParam(ReportQueryParam queryParam) {
      super.initDefaultQueryParam(queryParam);
      // The organization is filled only when the field is empty. The request's current
      // organization is used if it is authorized, otherwise the first authorized one. For example,
      // with authorized ids [101, 205] and request organization 300, the default is 101. If no
      // organization is authorized, the field stays empty and verifyQuery will stop the query.
      if (EmptyUtils.isEmpty(this.getModel().getValue("orgs"))) {
         List<Long> orgIds = this.getOrgIds();
         if (!ObjectUtils.isEmpty(orgIds)) {
            long orgId = RequestContext.get().getOrgId();
            if (!orgIds.contains(orgId)) {
               orgId = orgIds.get(0);
            }

            // The multi-select field takes an array, here with the single chosen id.
            this.getModel().setValue("orgs", new Object[]{orgId});
         }
      }

      // Only the start date is tested. When it is empty, both ends are overwritten: the start with
      // DateUtils.getMinMonthDate of now and the stop with now.
      if (EmptyUtils.isEmpty(this.getModel().getValue("invoicestartdate"))) {
         Date newDate = new Date();
         this.getModel().setValue("invoicestartdate", DateUtils.getMinMonthDate(newDate));
         this.getModel().setValue("invoicestopdate", newDate);
      }

      // The document-date range gets the same default independently of the invoice-date range.
      if (EmptyUtils.isEmpty(this.getModel().getValue("bizstartdate"))) {
         Date newDate = new Date();
         this.getModel().setValue("bizstartdate", DateUtils.getMinMonthDate(newDate));
         this.getModel().setValue("bizstopdate", newDate);
      }

   }

   /**
    * Nothing is cached, so every call queries the authorized initialized organizations for
    * ap_invoicerpt again.
    */
   private List<Long> getOrgIds() {
      List<DynamicObject> orgs = OrgHelper.getAuthorizedInitializedOrgs("ap_invoicerpt", "47150e89000000ac");
      return OrgHelper.getIdList(orgs);
   }

   /**
    * Checks run in a fixed order (organizations, invoice start, invoice stop, document start,
    * document stop). The first missing value shows its own tip and returns false, so the user sees
    * one message at a time. A null filter returns false with no tip, and the order of start and
    * stop dates is not compared.
    */
   public boolean verifyQuery(ReportQueryParam queryParam) {
      FilterInfo filterInfo = queryParam.getFilter();
      if (filterInfo == null) {
         return false;
      } else {
         DynamicObjectCollection org = (DynamicObjectCollection)filterInfo.getValue("orgs");
         if (ObjectUtils.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("结算组织不能为空。", "ApInvoiceFormRpt_0", "fi-ap-report", new Object[0]));
            return false;
         } else {
            Date invoiceStartDate = filterInfo.getDate("invoicestartdate");
            if (invoiceStartDate == null) {
               this.getView().showTipNotification(ResManager.loadKDString("请填写“开票日期范围”的开始日期。", "ApInvoiceFormRpt_1", "fi-ap-report", new Object[0]));
               return false;
            } else {
               Date invoiceStopDate = filterInfo.getDate("invoicestopdate");
               if (invoiceStopDate == null) {
                  this.getView().showTipNotification(ResManager.loadKDString("请填写“开票日期范围”的结束日期。", "ApInvoiceFormRpt_2", "fi-ap-report", new Object[0]));
                  return false;
               } else {
                  Date bizStartDate = filterInfo.getDate("bizstartdate");
                  if (bizStartDate == null) {
                     this.getView().showTipNotification(ResManager.loadKDString("请填写“单据日期范围”的开始日期。", "ApInvoiceFormRpt_3", "fi-ap-report", new Object[0]));
                     return false;
                  } else {
                     Date bizStopDate = filterInfo.getDate("bizstopdate");
                     if (bizStopDate == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("请填写“单据日期范围”的结束日期。", "ApInvoiceFormRpt_4", "fi-ap-report", new Object[0]));
                        return false;
                     } else {
                        // The superclass decides only after all five required values are present.
                        return super.verifyQuery(queryParam);
                     }
                  }
               }
            }
         }
      }
   }

   public void packageData(PackageDataEvent packageDataEvent) {
      super.packageData(packageDataEvent);
      DynamicObject rowData = packageDataEvent.getRowData();
      ReportColumn col = (ReportColumn)packageDataEvent.getSource();
      String fieldKey = col.getFieldKey();
      // Only rows with sumlevel 2 are relabeled, and only in the asstacttype column. The row data
      // stays unchanged and just the displayed text becomes the localized total label.
      if (2 == rowData.getInt("sumlevel") && "asstacttype".equals(fieldKey)) {
         packageDataEvent.setFormatValue(ResManager.loadKDString("合计", "total", "fi-ap-report", new Object[0]));
      }

   }

   public void hyperLinkClick(HyperLinkClickEvent event) {
      ReportList reportList = (ReportList)event.getSource();
      IReportListModel reportModel = reportList.getReportModel();
      DynamicObject rowData = reportModel.getRowData(event.getRowIndex());
      // One parameter object serves all three cases. Clicks on any other field open nothing.
      BillShowParameter parameter = new BillShowParameter();
      String fieldName = event.getFieldName();
      switch(fieldName) {
      case "billno":
         parameter.setFormId("ap_finapbill");
         // The bill number opens the finance payable bill whose id is in finbillid.
         parameter.setPkId(rowData.getLong("finbillid"));
         parameter.setStatus(OperationStatus.VIEW);
         parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
         this.getView().showForm(parameter);
         break;
      case "invoicebillno":
         parameter.setFormId("ap_invoice");
         // The invoice number opens the invoice whose id is in invid.
         parameter.setPkId(rowData.getLong("invid"));
         parameter.setStatus(OperationStatus.VIEW);
         parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
         this.getView().showForm(parameter);
         break;
      case "voucherno":
         parameter.setFormId("gl_voucher");
         // The voucher number opens the general-ledger voucher whose id is in voucherid.
         parameter.setPkId(rowData.getLong("voucherid"));
         parameter.setStatus(OperationStatus.VIEW);
         parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
         this.getView().showForm(parameter);
         break;
      default:
         break;
      }

   }
}
