// Replacement for the shared AR/AP module's summary report parameter; not the module's code.
package kd.fi.arapcommon.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ARAPSumParam {

    private DynamicObjectCollection orgs;
    private String asstactType;
    private DynamicObjectCollection asstact;
    private DynamicObjectCollection currencys;
    private Date startDate;
    private Date stopDate;
    private String billScope;
    private boolean includUnAudit;
    private boolean isdetail;
    private boolean notShowZero;
    private boolean notShowNull;
    private boolean notShowNullAndZero;
    private boolean showMainCurrency;

    public DynamicObjectCollection getOrgs() {
        return orgs;
    }

    public void setOrgs(DynamicObjectCollection orgs) {
        this.orgs = orgs;
    }

    public String getAsstactType() {
        return asstactType;
    }

    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public DynamicObjectCollection getAsstact() {
        return asstact;
    }

    public void setAsstact(DynamicObjectCollection asstact) {
        this.asstact = asstact;
    }

    public DynamicObjectCollection getCurrencys() {
        return currencys;
    }

    public void setCurrencys(DynamicObjectCollection currencys) {
        this.currencys = currencys;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public void setBillScope(String billScope) {
        this.billScope = billScope;
    }

    public void setIncludUnAudit(boolean includUnAudit) {
        this.includUnAudit = includUnAudit;
    }

    public void setIsdetail(boolean isdetail) {
        this.isdetail = isdetail;
    }

    public boolean isNotShowZero() {
        return notShowZero;
    }

    public void setNotShowZero(boolean notShowZero) {
        this.notShowZero = notShowZero;
    }

    public boolean isNotShowNull() {
        return notShowNull;
    }

    public void setNotShowNull(boolean notShowNull) {
        this.notShowNull = notShowNull;
    }

    public boolean isNotShowNullAndZero() {
        return notShowNullAndZero;
    }

    public void setNotShowNullAndZero(boolean notShowNullAndZero) {
        this.notShowNullAndZero = notShowNullAndZero;
    }

    public boolean isShowMainCurrency() {
        return showMainCurrency;
    }

    public void setShowMainCurrency(boolean showMainCurrency) {
        this.showMainCurrency = showMainCurrency;
    }

}
