// Replacement for the shared AR/AP module's account report parameter; not the module's code.
package kd.fi.arapcommon.report.account;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountRptParam {

    private List<Object> orgIds;
    private Set<Long> billIds;
    private boolean entryShow;
    private Date beginBizDate;
    private Date endBizDate;
    private Date beginBookDate;
    private Date endBookDate;
    private String asstactType;
    private List<Object> asstactIds;
    private List<Object> currencyIds;
    private String accrualDirection;
    private boolean voucher;
    private boolean localAmt;
    private Map<String, List<String>> extendField = new HashMap<>();

    public List<Object> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Object> orgIds) {
        this.orgIds = orgIds;
    }

    public Set<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(Set<Long> billIds) {
        this.billIds = billIds;
    }

    public void setEntryShow(boolean entryShow) {
        this.entryShow = entryShow;
    }

    public Date getBeginBizDate() {
        return beginBizDate;
    }

    public void setBeginBizDate(Date beginBizDate) {
        this.beginBizDate = beginBizDate;
    }

    public Date getEndBizDate() {
        return endBizDate;
    }

    public void setEndBizDate(Date endBizDate) {
        this.endBizDate = endBizDate;
    }

    public Date getBeginBookDate() {
        return beginBookDate;
    }

    public void setBeginBookDate(Date beginBookDate) {
        this.beginBookDate = beginBookDate;
    }

    public Date getEndBookDate() {
        return endBookDate;
    }

    public void setEndBookDate(Date endBookDate) {
        this.endBookDate = endBookDate;
    }

    public String getAsstactType() {
        return asstactType;
    }

    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public List<Object> getAsstactIds() {
        return asstactIds;
    }

    public void setAsstactIds(List<Object> asstactIds) {
        this.asstactIds = asstactIds;
    }

    public List<Object> getCurrencyIds() {
        return currencyIds;
    }

    public void setCurrencyIds(List<Object> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public void setAccrualDirection(String accrualDirection) {
        this.accrualDirection = accrualDirection;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public void setLocalAmt(boolean localAmt) {
        this.localAmt = localAmt;
    }

    /** Entity to the extra selectors queried from it; never null. */
    public Map<String, List<String>> getExtendField() {
        if (extendField == null) {
            extendField = new HashMap<>();
        }
        return extendField;
    }

    public void setExtendField(Map<String, List<String>> extendField) {
        this.extendField = extendField;
    }
}
