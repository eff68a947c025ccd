// Stand-in for the platform's query comparison operators; not the platform's code.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";

    private QCP() {
    }
}
