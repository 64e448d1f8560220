package com.rsa.ims.authn;

import com.rsa.ims.session.Session;

import java.io.Serializable;

/**
 * Stores and reads authentication state in a Session under typed keys, so callers never share raw
 * attribute names.
 */
public interface SessionMetadataHelper
{
    /**
     * This enum contains the attribute keys used to store server side
     * Session state.
     */
    public static enum SessionAttributeKeys
    {
        /**
         * The key under which the choice context object is stored.
         */
        SESSION_ATTR_CHOICE_CONTEXT,

        /**
         * The key under which the auto-registration info object containing
         * newly bound auto-registered identity info is stored.
         */
        SESSION_ATTR_AUTO_REG_INFO,

        /**
         * The Zombie flag attribute.
         * 
         * Zombie session is a session that hasn't been created (server side)
         * yet, but is a valid session.
         * 
         */
        ZOMBIE_SESSION,

        /**
         * Key for client network address
         */
        CLIENT_ADDRESS,

        /**
         * Key for Object value that represents the broker's current state (e.g.
         * choiceGuid).
         */
        SESSION_ATTR_BROKER_STATE,

        /**
         * Key for a validated principal's guid.
         */
        VALIDATED_PRINCIPAL_GUID,

        /**
         * Key for a validated principal's identity source GUID.
         */
        VALIDATED_PRINCIPAL_IDTY_SRC,

        /**
         * Key for an Integer value that represents the current
         * authentication method.
         */
        SESSION_ATTR_METHOD_ID,

        /**
         * Key for an Integer value that represents the current
         * authentication method's state.
         */
        SESSION_ATTR_METHOD_STATE,

        /**
         * Key for a validated principal's identifier, stored separately from its GUID under
         * VALIDATED_PRINCIPAL_GUID.
         */
        VALIDATED_PRINCIPAL_ID,
        
        /**
         * Key for the name of system generated password associated with the authenticating identity. If there is no system generated password then value for this key will be null
         */
        AUTHN_SYS_GEN_PWDS;
    }

    /**
     * This method persists the supplied value under the appropriate key into the
     * supplied session.
     * 
     * @param session
     *        the session into which the value will be persisted
     * @param key
     *        the key under which the supplied value will be persisted
     * @param value
     *        the value to persist
     */
    public void storeValueInSession( Session session, SessionAttributeKeys key, Serializable value );

    /**
     * This method simply retrieves the object stored under the appropriate key
     * from the supplied session.
     * 
     * @param session
     *        the session from which the object will be retrieved
     * @param key
     *        the key under which the desired value is stored
     * @return the persisted object
     */
    public Object retrieveValueFromSession( Session session, SessionAttributeKeys key );

    /**
     * This method removes the attribute stored under the appropriate key from
     * the supplied session.
     * 
     * @param session
     *        the session from which the attribute will be removed
     * @param key
     *        the key under which the desired attribute is stored
     */
    public void removeAttribute( Session session, SessionAttributeKeys key );
}
