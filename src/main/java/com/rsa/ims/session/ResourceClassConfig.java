package com.rsa.ims.session;

import com.rsa.common.GUID;

/**
 * This interface allows IMS consumers to define a new resource class. A
 * resource class has a number of properties associated with it, such as a
 * timeout and a human meaningful name and notes. Each resource class has a
 * number of properties, such as timeout, name, etc. Each of these properties
 * has a corresponding setter and getter.
 * 
 * @see com.rsa.ims.session.SessionConfig
 * @see com.rsa.ims.session.ConfigAdministration
 * 
 * @published
 */
public interface ResourceClassConfig {
    /**
     * Some properties of ResourceClassConfig may be undefined. Default property
     * of ResourceClassConfig is one.
     */
    public static final int UNLIMITED = -1;

    /**
     * Set if a resource class is the default class for each new session.
     * 
     * @param val Set resource class default with this value.
     */
    public void setDefault(boolean val);

    /**
     * Identifies if resource class is default for new sessions.
     * 
     * @return True if resource class is default, else false.
     */
    public boolean isDefault();

    /**
     * Sets if a resource class is hidden.
     * 
     * @param val True if resource class is hidden else false.
     */
    public void setHidden(boolean val);

    /**
     * Identifies if a resource class is hidden.
     * 
     * @return True if resource class is hidden else false.
     */
    public boolean isHidden();

    /**
     * Sets the guid of the resource class.
     * 
     * @param guid Unique guid for the resource class.
     */
    public void setGuid(GUID guid);

    /**
     * Returns unique guid for resource class.
     * 
     * @return Guid for resource class.
     */
    public GUID getGuid();

    /**
     * Maximum allowed inactivity period (in seconds) for sessions with a
     * resource class as a resource class.
     * 
     * @param val Maximum allowed period of inactivity in seconds.
     */
    public void setMaxSessionInactivity(int val);

    /**
     * Returns maximum allowed inactivity period (in seconds) for sessions
     * associated with a resource class.
     * 
     * @return Maximum allowed inactivity in seconds or ResourceClassConfig.UNLIMITED.
     */
    public int getMaxSessionInactivity();

    /**
     * Returns the maximum allowed session time-to-live for sessions associated with
     * a resource class.
     * 
     * @return Maximum allowed time-to-live in seconds or
     * ResourceClassConfig.UNLIMITED.
     */
    public int getMaxSessionTimeToLive();

    /**
     * Sets maximum allowed session time-to-live for sessions associated with a
     * resource class.
     * 
     * @param val Maximum allowed time-to-live in seconds for sessions associated
     * with a resource class.
     */
    public void setMaxSessionTimeToLive(int val);

    /**
     * Returns the resource class's name.
     * 
     * @return Human meaningful name of a resource class.
     */
    public String getName();

    /**
     * Sets a resource class's name.
     * 
     * @param val Human meaningful name of a resource class.
     */
    public void setName(String val);

    /**
     * Returns notes associated with a resource class.
     * 
     * @return Notes about resource class.
     */
    public String getNotes();

    /**
     * Sets notes for a resource class.
     * 
     * @param val Notes about a resource class.
     */
    public void setNotes(String val);
}
