// Replacement for the shared AR/AP module's intragroup reconciliation parameter; not the module's code.
package kd.fi.arapcommon.vo;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class IntragroupParam {

    private DynamicObjectCollection orgs;
    private String direction;
    private Date startDate;
    private Date stopDate;
    private DynamicObject currencys;
    private List<String> asstact;
    private String datatype;
    private DynamicObject cororg;
    private DynamicObject[] corasstact;

    public DynamicObjectCollection getOrgs() {
        return orgs;
    }

    public void setOrgs(DynamicObjectCollection orgs) {
        this.orgs = orgs;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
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

    public DynamicObject getCurrencys() {
        return currencys;
    }

    public void setCurrencys(DynamicObject currencys) {
        this.currencys = currencys;
    }

    public List<String> getAsstact() {
        return asstact;
    }

    public void setAsstact(List<String> asstact) {
        this.asstact = asstact;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public DynamicObject getCororg() {
        return cororg;
    }

    public void setCororg(DynamicObject cororg) {
        this.cororg = cororg;
    }

    public DynamicObject[] getCorasstact() {
        return corasstact;
    }

    public void setCorasstact(DynamicObject[] corasstact) {
        this.corasstact = corasstact;
    }

}
