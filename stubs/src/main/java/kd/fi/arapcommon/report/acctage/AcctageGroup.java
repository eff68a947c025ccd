// Replacement for the shared AR/AP module's aging group; not the module's code.
package kd.fi.arapcommon.report.acctage;

/**
 * An aging bucket from beginDay to endDay days; a null endDay leaves it open.
 */
public class AcctageGroup {

    private final String name;
    private final Integer beginDay;
    private final Integer endDay;

    public AcctageGroup(String name, Integer beginDay, Integer endDay) {
        this.name = name;
        this.beginDay = beginDay;
        this.endDay = endDay;
    }

    public String getName() {
        return name;
    }

    public Integer getBeginDay() {
        return beginDay;
    }

    public Integer getEndDay() {
        return endDay;
    }
}
