/*
 * Supplies the column list for finance payable bills in the shared account-statement layout. It
 * keeps most bill fields under their own names and renames the rest on top of the base selector.
 */
package kd.fi.ap.report.account;

import java.util.List;

import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

/**
 * <p>Description: -应付单查询条件
 */

public class FinApBillQuery extends AbstractAccountQuery {
    public FinApBillQuery(AccountRptParam param) {
        super(param);
    }


    @Override
    protected List<String> getFinSelector() {

        List<String> selecor = super.getFinSelector();
        //单明细
        selecor.add("org");
        selecor.add("asstacttype");
        selecor.add("asstact");
        selecor.add("billno");
        selecor.add("billtypeid");
        selecor.add("bizdate billdate");
        selecor.add("bookdate");
        selecor.add("duedate");
        selecor.add("currency");
        selecor.add("basecurrency");
        selecor.add("payproperty");
        // 原币金额
        selecor.add("amount");
        // 本位币金额
        selecor.add("amountbase localamt");
        // 税额
        selecor.add("tax");
        // 本位币税额
        selecor.add("pricetaxtotalbase-amountbase localtax");
        // 价税合计
        selecor.add("pricetaxtotal");
        selecor.add("pricetaxtotalbase");
        selecor.add("payorg");
        selecor.add("creator");
        // The literal source key and the bill id together identify the bill behind each row.
        selecor.add("'ap_finapbill' billformid");
        selecor.add("id billid");
        return selecor;
    }

    protected String getBillEntity() {
        return "ap_finapbill";
    }

}
