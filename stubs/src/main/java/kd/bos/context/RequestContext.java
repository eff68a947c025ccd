// Stand-in for the platform's request context; not the platform's code.
package kd.bos.context;

/** The current user's context; one per JVM here. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
