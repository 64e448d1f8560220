/*
 * Carries the session settings for one configuration across the command layer: guid, maximum
 * sessions cached, concurrent user session limit, single-user session control mode and command API
 * timeout reference. It has plain getters and setters with no validation, so any int or null
 * reaches SessionConfigUtils.convert unchanged. The no-arg constructor leaves the concurrent limit
 * at 1, the cache maximum at -1, the control mode at NEW_USER_SESSION_UNLIMITED and both strings
 * null. toString prints all five fields in constructor order.
 */
package com.rsa.session.config;

import java.io.Serializable;

public final class SessionConfigDTO implements Serializable {

    private static final long serialVersionUID = -7280327363070328618L;

    /**
     * These four codes are the values singleUserSessionControl is compared against elsewhere; the
     * setter does not restrict it to them, so an out-of-range int is stored as given.
     */
    public static final int NEW_USER_SESSION_UNLIMITED = 0;

    public static final int NEW_USER_SESSION_PREVAILS = 1;

    public static final int NEW_USER_SESSION_DENIED = 2;

    public static final int NEW_USER_SESSION_CHOICE = 3;

    public static final String ALWAYS_USE_DEFAULT_LIFETIME = "ims.Always Use Default Lifetime";

    /**
     * Holds a GUID as a string; SessionConfigUtils fills it from getTypedGuid() and hands it back
     * to newSessionConfig, which rejects a string of an unknown GUID type.
     */
    private String commandApiTimeoutRef = null;

    /**
     * Typed-GUID string for this config; null on a DTO built with the no-arg constructor until
     * setGuid is called.
     */
    private String guid = null;

    private int concurrentUserSessionLimit = 1;

    private int maximumSessionsCached = -1;

    private int singleUserSessionControl = NEW_USER_SESSION_UNLIMITED;

    public SessionConfigDTO() {
    }

    public SessionConfigDTO(String guid, int maximumSessionsCached,
                            int concurrentUserSessionLimit,
                            int singleUserSessionControl,
                            String commandApiTimeoutRef) {
        this.guid = guid;
        this.maximumSessionsCached = maximumSessionsCached;
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
        this.singleUserSessionControl = singleUserSessionControl;
        this.commandApiTimeoutRef = commandApiTimeoutRef;
    }

    public void setCommandApiTimeoutRef(String commandApiTimeoutRefGuid) {
        this.commandApiTimeoutRef = commandApiTimeoutRefGuid;
    }

    public String getCommandApiTimeoutRef() {
        return this.commandApiTimeoutRef;
    }

    public void setConcurrentUserSessionLimit(int limit) {
        this.concurrentUserSessionLimit = limit;
    }

    public int getConcurrentUserSessionLimit() {
        return this.concurrentUserSessionLimit;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setMaximumSessionsCached(int maxSessions) {
        this.maximumSessionsCached = maxSessions;
    }

    public int getMaximumSessionsCached() {
        return this.maximumSessionsCached;
    }

    public void setSingleUserSessionControl(int control) {
        this.singleUserSessionControl = control;
    }

    public int getSingleUserSessionControl() {
        return this.singleUserSessionControl;
    }

    public String toString() {
        // An initial capacity of 200 covers typical output, and the buffer grows if longer values
        // need more room. Null strings print as "null".
        StringBuffer sb = new StringBuffer(200);
        sb.append("[SessionConfigDTO guid=").append(this.guid);
        sb.append(" maximumSessionsCached=").append(
                                                    this.maximumSessionsCached);
        sb.append(" concurrentUserSessionLimit=").append(
                                                         this.concurrentUserSessionLimit);
        sb.append(" singleUserSessionControl=").append(
                                                       this.singleUserSessionControl);
        sb.append(" commandApiTimeoutRef=").append(this.commandApiTimeoutRef);
        sb.append("]");
        return sb.toString();
    }

}
