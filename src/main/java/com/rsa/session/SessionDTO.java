package com.rsa.session;

import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
 * Data transfer object for session data.
 * 
 */
public final class SessionDTO implements Serializable {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -8302688183721062293L;

    /**
     * The session's attributes.
     */
    private Map attributes = null;

    /**
     * The session's principal.
     */
    private RSAPrincipal principal = null;

    /**
     * The session id.
     */
    private String id = null;

    /**
     * Time that a session can remain inactive.
     */
    private int maxInactivity = -1;

    /**
     * The maximum time a session can be alive.
     */
    private int maxTimeToLive = -1;

    /**
     * The time stamp defining the time when the session was first created.
     */
    private long creationTime = 0L;

    /**
     * The time stamp defining the last access to the session.
     */
    private long lastAccessedTime = 0L;

    /**
     * Returns an attribute associated with this session.
     * 
     * @param name
     *            A attribute name
     * @return Attribute object or null
     */
    public Object getAttribute(final String name) {
        // Throws NullPointerException when no attribute map has been set, because attributes
        // starts as null.
        return attributes.get(name);
    }

    /**
     * Returns an iterator that iterate over the session's attribute names.
     * 
     * @return An iterator of the attribute names
     */
    public Iterator getAttributeNames() {
        // Also throws NullPointerException while attributes is null. The iterator reads the stored
        // map, which is not copied.
        return attributes.keySet().iterator();
    }

    /**
     * Sets the session attributes.
     * 
     * @param attributes1
     *            The map of attributes to be associated with this session
     */
    public void setAttributes(final Map attributes1) {
        // Stores the caller's map as given, without copying it, so later changes by the caller
        // show through this object.
        attributes = attributes1;
    }

    /**
     * Returns the session attributes.
     * 
     * @return Map of session attributes or null
     */
    public Map getAttributes() {
        return attributes;
    }

    /**
     * Returns the client host IP address.
     * 
     * @return client host IP address or <code>null</code> when client host is
     *         unknown.
     */
    public byte[] getClientIP() {
        // Returns null when there is no principal or it has no network address. Otherwise the raw
        // address bytes are returned: 4 for IPv4 and 16 for IPv6.
        if (principal != null) {
            InetAddress addr = principal.getNetAddress();
            if (addr != null) {
                return addr.getAddress();
            }
        }
        return null;
    }

    /**
     * Sets the session creation time.
     * 
     * @param creationTime1
     *            time stamp defining the time when the session was first
     *            created.
     */
    public void setCreationTime(final long creationTime1) {
        creationTime = creationTime1;
    }

    /**
     * Returns the session creation time.
     * 
     * @return A time stamp defining the time when the session was first
     *         created.
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Set the session unique id.
     * 
     * @param id1
     *            A unique identifier used to reference this session
     */
    public void setId(final String id1) {
        id = id1;
    }

    /**
     * Returns the session unique id.
     * 
     * @return A unique identifier used to reference this session
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the last accessed time.
     * 
     * @param lastAccessedTime1
     *            A time stamp that defines the last access to the session.
     */
    public void setLastAccessedTime(final long lastAccessedTime1) {
        lastAccessedTime = lastAccessedTime1;
    }

    /**
     * Returns the session last access time.
     * 
     * @return A time stamp that defines the last access to the session.
     */
    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /**
     * Sets the maximum allowable period of time that a session may remain
     * inactive.
     * 
     * @param maxInactivity1
     *            A maximum allowable period of time that a session may remain
     *            inactive between client requests.
     */
    public void setMaxInactivity(final int maxInactivity1) {
        maxInactivity = maxInactivity1;
    }

    /**
     * Returns the maximum allowable period of time that a session may remain
     * inactive.
     * 
     * @return A maximum allowable period of time that a session may remain
     *         inactive between client requests.
     */
    public int getMaxInactivity() {
        return maxInactivity;
    }

    /**
     * Sets the maximum allowable lifespan of a session.
     * 
     * @param maxTimeToLive1
     *            A maximum allowable lifespan of a session.
     */
    public void setMaxTimeToLive(final int maxTimeToLive1) {
        maxTimeToLive = maxTimeToLive1;
    }

    /**
     * Returns the maximum allowable lifespan of a session.
     * 
     * @return A maximum allowable lifespan of a session.
     */
    public int getMaxTimeToLive() {
        return maxTimeToLive;
    }

    /**
     * Sets the principal.
     * 
     * @param principal1
     *            The session's principal
     */
    public void setPrincipal(final RSAPrincipal principal1) {
        principal = principal1;
    }

    /**
     * Returns the principal.
     * 
     * @return The session's principal or null
     */
    public RSAPrincipal getPrincipal() {
        return principal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only the id is printed, so attributes and the principal stay out of log output. It
        // prints "SessionDTO[null]" before an id is set.
        StringBuilder sb = new StringBuilder("SessionDTO[");
        sb.append(id);
        sb.append("]");
        return sb.toString();
    }
}
