/*
 * Supplies the column list for payable business bills in the shared account-statement layout. It
 * uses the same column names as the finance payable bill list, on top of the base selector.
 */
package kd.fi.ap.report.account;

import java.util.List;

import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

public class FinApBusQuery extends AbstractAccountQuery {

    protected FinApBusQuery(AccountRptParam param) {
        super(param);
    }

    @Override
    protected List<String> getFinSelector() {

        List<String> selecor = super.getFinSelector();
        selecor.add("org");
        selecor.add("asstacttype");
        selecor.add("asstact");
        selecor.add("billno");
        // The billtype field is renamed billtypeid to match the finance bill column name.
        selecor.add("billtype billtypeid");
        selecor.add("bizdate billdate");
        selecor.add("bookdate");
        selecor.add("duedate");
        selecor.add("currency");
        selecor.add("basecurrency");
        selecor.add("payproperty");
        // 原币金额
        selecor.add("amount");
        // 本位币金额
        selecor.add("localamt");
        // 税额
        selecor.add("tax");
        // 本位币税额
        selecor.add("taxlocamt localtax");
        // 价税合计
        selecor.add("pricetaxtotal");
        selecor.add("pricetaxtotalbase");
        selecor.add("payorg");
        selecor.add("creator");
        selecor.add("'ap_busbill' billformid");
        selecor.add("id billid");

        return selecor;
    }


    protected String getBillEntity() {
        return "ap_busbill";
    }
}
