// Stand-in for the platform's report filter item; not the platform's code.
package kd.bos.entity.report;

public class FilterItemInfo {

    private final Object value;

    public FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
