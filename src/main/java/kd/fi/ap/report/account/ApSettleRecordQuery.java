/*
 * Supplies the column list for payable settlement records in the shared account-statement layout.
 * It adds settlement fields to the base selector, renaming them to the common column names.
 */
package kd.fi.ap.report.account;

import java.util.List;

import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

public class ApSettleRecordQuery extends AbstractAccountQuery {
    protected ApSettleRecordQuery(AccountRptParam param) {
        super(param);
    }

    @Override
    protected List<String> getFinSelector() {
        List<String> selecor = super.getFinSelector();
        //单分录
        selecor.add("org");
        // The settlement's main counterpart type, main counterpart and main currency are renamed
        // to the common asstacttype, asstact and currency columns.
        selecor.add("mainasstacttype asstacttype");
        selecor.add("mainasstactid asstact");
        selecor.add("billno");
        // settlerelation is added without an alias, and it is the only column here that the other
        // sources' lists do not include.
        selecor.add("settlerelation");
        selecor.add("settledate billdate");
        selecor.add("settledate bookdate");
        selecor.add("maincurrency currency");
        selecor.add("basecurrency");
        // 原币金额
        selecor.add("0 amount");
        // 本位币金额
        selecor.add("0 localamt");
        // 税额
        selecor.add("0 tax");
        // 本位币税额
        selecor.add("0 localtax");
        // 价税合计
        selecor.add("totalsettleamt pricetaxtotal");
        selecor.add("localtotalsettleamt pricetaxtotalbase");
        selecor.add("creator");
        selecor.add("'ap_settlerecord' billformid");
        selecor.add("id billid");
        return selecor;
    }


    protected String getBillEntity() {
        return "ap_settlerecord";
    }
}
