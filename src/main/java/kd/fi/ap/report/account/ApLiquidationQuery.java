/*
 * Supplies the column list for payable liquidation records in the shared account-statement layout.
 * It adds its columns on top of the base selector from AbstractAccountQuery, and getBillEntity
 * names the source entity.
 */
package kd.fi.ap.report.account;

import java.util.List;

import kd.fi.arapcommon.report.account.AbstractAccountQuery;
import kd.fi.arapcommon.report.account.AccountRptParam;

public class ApLiquidationQuery extends AbstractAccountQuery {

    protected ApLiquidationQuery(AccountRptParam param) {
        super(param);
    }

    @Override
    protected List<String> getFinSelector() {
        List<String> selecor = super.getFinSelector();
        //单分录
        selecor.add("org");
        selecor.add("asstacttype");
        selecor.add("asstact");
        selecor.add("billno");
        // The liquidation date fills both the billdate and the bookdate columns.
        selecor.add("liquidationdate billdate");
        selecor.add("liquidationdate bookdate");
        selecor.add("currency");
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
        selecor.add("liquidationamt pricetaxtotal");
        selecor.add("liquidationlocalamt pricetaxtotalbase");
        selecor.add("creator");
        selecor.add("'ap_liquidation' billformid");
        selecor.add("id billid");
        return selecor;
    }


    protected String getBillEntity() {
        return "ap_liquidation";
    }
}
