package com.rsa.session.config;

import java.io.Serializable;

/**
 * SessionConfigDTO represents the configuration of an instance of the Session Service.
 *
 * <p>
 * This object is used to transfer the configuration to and from an
 * instance of the Session Service.
 * </p>
 *
 */
public final class SessionConfigDTO implements Serializable {

    /**
     * Serialization id; the DTO is transferred to and from the service.
     */
    private static final long                  serialVersionUID           = -7280327363070328618L;

    /**
     * Disable limit on Concurrent User Sessions.
     */
    public static final int NEW_USER_SESSION_UNLIMITED    = 0;

    /**
     * Most recent user session wins and all previous user sessions
     * are invalidated.
     */
    public static final int NEW_USER_SESSION_PREVAILS     = 1;

    /**
     * New login attempts are denied until the new user session
     * count drops below the limit.
     */
    public static final int NEW_USER_SESSION_DENIED       = 2;

    /**
     * Users are prompted to decide if the most recent user session wins and all
     * previous user sessions are invalidated OR if the current session request
     * is denied.
     */
    public static final int NEW_USER_SESSION_CHOICE       = 3;

    /**
     * Use the default session lifetime specified in the resource class configuration,
     * independently of the user specified values for session expiration.
     */
    public static final String ALWAYS_USE_DEFAULT_LIFETIME = "ims.Always Use Default Lifetime";

    /**
     * GUID string of the command timeout configuration, produced from a typed GUID when converting
     * from SessionConfig.
     */
    private String                     commandApiTimeoutRef;
    private String                     guid;
    private int                        concurrentUserSessionLimit;
    private int                        maximumSessionsCached;
    /**
     * Expected to hold one of the NEW_USER_SESSION_* codes 0 to 3. The setter and constructor do
     * not enforce this.
     */
    private int                        singleUserSessionControl;


    /**
     * Constructor.
     */
    public SessionConfigDTO() {

        this.commandApiTimeoutRef = null;
        this.guid = null;
        // Defaults for a new DTO: a limit of one concurrent session per user, a cache size of -1,
        // and no single-user session control.
        this.concurrentUserSessionLimit = 1;
        this.maximumSessionsCached = -1;
        this.singleUserSessionControl = NEW_USER_SESSION_UNLIMITED;
    }


    /**
     * Constructor with values.
     *
     * @param guid
     *            the id of the session instance
     * @param maximumSessionsCached
     *            the cache size
     * @param concurrentUserSessionLimit
     *            the max number of concurrent sessions supported per user
     * @param singleUserSessionControl
     *            the new user session control policy
     * @param commandApiTimeoutRef
     *            a reference to the command timeout configuration
     */
    public SessionConfigDTO(String guid,
                             int maximumSessionsCached,
                             int concurrentUserSessionLimit,
                             int singleUserSessionControl,
                             String commandApiTimeoutRef) {
        // Values are stored without range checks; the service validates them in newSessionConfig.
        this.guid = guid;
        this.maximumSessionsCached = maximumSessionsCached;
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
        this.singleUserSessionControl = singleUserSessionControl;
        this.commandApiTimeoutRef = commandApiTimeoutRef;
    }


    /**
     * @param commandApiTimeoutRef
     *            the commandApiTimeoutRef to set
     */
    public void setCommandApiTimeoutRef(String commandApiTimeoutRef) {
        this.commandApiTimeoutRef = commandApiTimeoutRef;
    }


    /**
     * @return the commandApiTimeoutRef
     */
    public String getCommandApiTimeoutRef() {
        return this.commandApiTimeoutRef;
    }


    /**
     * Sets the maximum number of concurrent user sessions per user.
     *
     * @param concurrentUserSessionLimit
     */
    public void setConcurrentUserSessionLimit(int concurrentUserSessionLimit) {
        this.concurrentUserSessionLimit = concurrentUserSessionLimit;
    }


    /**
     * Gets the maximum number of concurrent user sessions per user.
     *
     * @return concurrentUserSessionLimit
     */
    public int getConcurrentUserSessionLimit() {
        return this.concurrentUserSessionLimit;
    }


    /**
     * Sets the guid.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }


    /**
     * @return the id
     */
    public String getGuid() {
        return this.guid;
    }


    /**
     * Sets the maximum number of session objects the Session Service cache will hold.
     *
     * @param maximumSessionsCached
     */
    public void setMaximumSessionsCached(int maximumSessionsCached) {
        this.maximumSessionsCached = maximumSessionsCached;
    }


    /**
     * Gets the maximum number of session objects the Session Service cache will hold.
     *
     * @return maximumSessionsCached
     */
    public int getMaximumSessionsCached() {
        return this.maximumSessionsCached;
    }


    /**
     * Sets the new single user session control policy.
     *
     * @param singleUserSessionControl
     */
    public void setSingleUserSessionControl(int singleUserSessionControl) {
        this.singleUserSessionControl = singleUserSessionControl;
    }


    /**
     * Gets the single user session control policy.
     *
     * @return singleUserSessionControl
     */
    public int getSingleUserSessionControl() {
        return this.singleUserSessionControl;
    }


    /**
     * Gets the string representation of this object.
     */
    @Override
    public String toString() {
        // 200 is only an initial capacity; the buffer grows as needed.
        StringBuffer buffer = new StringBuffer(200);

        buffer.append("[SessionConfigDTO guid=").append(this.guid);
        buffer.append(" maximumSessionsCached=").append(this.maximumSessionsCached);
        buffer.append(" concurrentUserSessionLimit=").append(this.concurrentUserSessionLimit);
        buffer.append(" singleUserSessionControl=").append(this.singleUserSessionControl);
        buffer.append(" commandApiTimeoutRef=").append(this.commandApiTimeoutRef);
        buffer.append("]");

        return buffer.toString();
    }
}
