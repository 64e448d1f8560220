package com.rsa.session.config;

import java.io.Serializable;

/**
 * ResourceClassConfigDTO represents the configuration of a resource class on an instance
 * of the Session Service.
 *
 * <p>
 * This object is used to transfer the configuration of a resource class to and from an
 * instance of the Session Service.
 * </p>
 *
 */
public final class ResourceClassConfigDTO implements Serializable {

    /**
     * Serialization id; the DTO is transferred to and from the service.
     */
    private static final long  serialVersionUID = 5585527835547376614L;

    /**
     * Sentinel used as the default for both the inactivity and the time-to-live limits.
     */
    public static final int UNLIMITED = -1;

    private String                guid;
    private String                name;
    private String                notes;
    private boolean               defaultLifetime;
    private int                   maxSessionInactivity;
    private int                   maxSessionTimeToLive;


    /**
     * Constructor.
     */
    public ResourceClassConfigDTO() {

        this.guid = null;
        this.name = null;
        // The no-argument constructor starts notes as an empty string. The value constructor
        // stores whatever is passed, including null.
        this.notes = "";
        this.defaultLifetime = false;
        // A new DTO has no inactivity or time-to-live limit until the setters are used.
        this.maxSessionInactivity = UNLIMITED;
        this.maxSessionTimeToLive = UNLIMITED;
    }


    /**
     * Creates with values.
     */
    public ResourceClassConfigDTO(String guid, String name, boolean defaultLifetime,
                                  int maxSessionTimeToLive, int maxSessionInactivity, String notes) {
        // Values are stored without range checks; validation is left to the service when the DTO
        // is converted.
        this.guid = guid;
        this.name = name;
        this.defaultLifetime = defaultLifetime;
        this.maxSessionTimeToLive = maxSessionTimeToLive;
        this.maxSessionInactivity = maxSessionInactivity;
        this.notes = notes;
    }


    /**
     * Sets whether this is the default lifetime resource class.
     */
    public void setDefaultLifetime(boolean defaultLifetime) {
        this.defaultLifetime = defaultLifetime;
    }


    /**
     * Returns whether this is the default lifetime resource class.
     */
    public boolean isDefaultLifetime() {
        return this.defaultLifetime;
    }


    /**
     * Sets the guid.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }


    /**
     * Gets the guid.
     */
    public String getGuid() {
        return this.guid;
    }


    /**
     * Sets the session inactivity timeout.
     */
    public void setMaxSessionInactivity(int maxSessionInactivity) {
        this.maxSessionInactivity = maxSessionInactivity;
    }


    /**
     * Gets the session inactivity timeout.
     */
    public int getMaxSessionInactivity() {
        return this.maxSessionInactivity;
    }


    /**
     * Sets the session time-to-live (TTL).
     */
    public void setMaxSessionTimeToLive(int maxSessionTimeToLive) {
        this.maxSessionTimeToLive = maxSessionTimeToLive;
    }


    /**
     * Gets the session time-to-live (TTL).
     */
    public int getMaxSessionTimeToLive() {
        return this.maxSessionTimeToLive;
    }


    /**
     * Sets the name.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Gets the name.
     */
    public String getName() {
        return this.name;
    }


    /**
     * Sets the notes.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }


    /**
     * Gets the notes.
     */
    public String getNotes() {
        return this.notes;
    }


    /**
     * Gets the string representation of this object.
     */
    @Override
    public String toString() {
        // 300 is only an initial capacity; the buffer grows for longer names or notes.
        StringBuffer buffer = new StringBuffer(300);

        buffer.append("[ResourceClassConfigDTO guid=").append(this.guid);
        buffer.append(" name=").append(this.name);
        buffer.append(" defaultLifetime=").append(this.defaultLifetime);
        buffer.append(" maxSessionTimeToLive=").append(this.maxSessionTimeToLive);
        buffer.append(" maxSessionInactivity=").append(this.maxSessionInactivity);
        buffer.append(" notes=").append(this.notes);
        buffer.append("]");

        return buffer.toString();
    }
}
