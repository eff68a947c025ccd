// Replacement for the shared AR/AP module's intragroup balance row; not the module's code.
package kd.fi.arapcommon.vo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One organization and partner against the partner's organization: the amounts of this side and
 * of the counterpart (cor). Amounts start at zero.
 */
public class BalanceInfo {

    private Long org;
    private Long asstact;
    private Long currency;
    private Long cororg;
    private String asstactName;
    private String direction;
    private DynamicObject[] corasstacts;
    private Date stopdate;
    private Date corrstopDate;
    private BigDecimal periodamt = BigDecimal.ZERO;
    private BigDecimal corperiodamt = BigDecimal.ZERO;
    private BigDecimal incrementamt = BigDecimal.ZERO;
    private BigDecimal corincrementamt = BigDecimal.ZERO;
    private BigDecimal reductionamt = BigDecimal.ZERO;
    private BigDecimal correductionamt = BigDecimal.ZERO;
    private BigDecimal balanceamt = BigDecimal.ZERO;
    private BigDecimal corbalanceamt = BigDecimal.ZERO;

    public Long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    public Long getAsstact() {
        return asstact;
    }

    public void setAsstact(long asstact) {
        this.asstact = asstact;
    }

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public Long getCororg() {
        return cororg;
    }

    public void setCororg(long cororg) {
        this.cororg = cororg;
    }

    public String getAsstactName() {
        return asstactName;
    }

    public void setAsstactName(String asstactName) {
        this.asstactName = asstactName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public DynamicObject[] getCorasstacts() {
        return corasstacts;
    }

    public void setCorasstacts(DynamicObject[] corasstacts) {
        this.corasstacts = corasstacts;
    }

    public Date getStopdate() {
        return stopdate;
    }

    public void setStopdate(Date stopdate) {
        this.stopdate = stopdate;
    }

    public void setCorrstopDate(Date corrstopDate) {
        this.corrstopDate = corrstopDate;
    }

    public BigDecimal getPeriodamt() {
        return periodamt;
    }

    public void setPeriodamt(BigDecimal periodamt) {
        this.periodamt = periodamt;
    }

    public BigDecimal getCorperiodamt() {
        return corperiodamt;
    }

    public void setCorperiodamt(BigDecimal corperiodamt) {
        this.corperiodamt = corperiodamt;
    }

    public BigDecimal getIncrementamt() {
        return incrementamt;
    }

    public void setIncrementamt(BigDecimal incrementamt) {
        this.incrementamt = incrementamt;
    }

    public BigDecimal getCorincrementamt() {
        return corincrementamt;
    }

    public void setCorincrementamt(BigDecimal corincrementamt) {
        this.corincrementamt = corincrementamt;
    }

    public BigDecimal getReductionamt() {
        return reductionamt;
    }

    public void setReductionamt(BigDecimal reductionamt) {
        this.reductionamt = reductionamt;
    }

    public BigDecimal getCorreductionamt() {
        return correductionamt;
    }

    public void setCorreductionamt(BigDecimal correductionamt) {
        this.correductionamt = correductionamt;
    }

    public BigDecimal getBalanceamt() {
        return balanceamt;
    }

    public void setBalanceamt(BigDecimal balanceamt) {
        this.balanceamt = balanceamt;
    }

    public BigDecimal getCorbalanceamt() {
        return corbalanceamt;
    }

    public void setCorbalanceamt(BigDecimal corbalanceamt) {
        this.corbalanceamt = corbalanceamt;
    }

    /**
     * True when the period, increment, reduction and balance amounts of both sides agree.
     */
    public boolean isZero(BalanceInfo info) {
        return info.getPeriodamt().compareTo(info.getCorperiodamt()) == 0
                && info.getIncrementamt().compareTo(info.getCorincrementamt()) == 0
                && info.getReductionamt().compareTo(info.getCorreductionamt()) == 0
                && info.getBalanceamt().compareTo(info.getCorbalanceamt()) == 0;
    }
}
