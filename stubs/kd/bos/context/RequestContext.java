/*
 * Stand-in for the platform: the request context bound to the current thread. The host sets the
 * current user and the client's full context path (null by default).
 */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String clientFullContextPath;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        if (CURRENT.get() == null) {
            CURRENT.set(new RequestContext());
        }
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    /** Host side: the current user. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** Host side: the client's full context path, such as http://localhost:8080/ierp. */
    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
