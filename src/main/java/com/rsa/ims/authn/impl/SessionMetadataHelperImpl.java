package com.rsa.ims.authn.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class that stores and retrieves metadata to and from a session of type
 * {@link Session}.
 */
public final class SessionMetadataHelperImpl implements SessionMetadataHelper {
    /** The debug logger. */
    private static final TraceLog DEBUG_LOG = TraceLog
            .getTraceLogger(SessionMetadataHelperImpl.class);

    /** The session attributes map. */
    private Map<SessionAttributeKeys, String> sessionAttributes = null;

    /** The SessionManager. */
    private SessionManager sessionManager = null;

    /**
     * Initializes this instance.
     */
    public void init() {
        // An EnumMap keeps one session attribute name per key and iterates in enum declaration
        // order; a key left out here maps to null in every lookup below.
        sessionAttributes = new EnumMap<SessionAttributeKeys, String>(SessionAttributeKeys.class);

        // Choice context.
        sessionAttributes.put(SessionAttributeKeys.SESSION_ATTR_CHOICE_CONTEXT,
                "AuthenticationEngine.ChoiceContext");

        // Auto-registration info.
        sessionAttributes.put(SessionAttributeKeys.SESSION_ATTR_AUTO_REG_INFO,
                "AuthenticationEngine.AutoRegInfo");

        // Flag indicating that this is a zombie session.
        sessionAttributes
                .put(SessionAttributeKeys.ZOMBIE_SESSION, "AUTHN_BROKER_ZOMBIE_SESSION");

        // Client IP address.
        sessionAttributes.put(SessionAttributeKeys.CLIENT_ADDRESS, "AUTHN_BROKER_CLIENT_ADDRESS");

        // Current Broker state.
        sessionAttributes.put(SessionAttributeKeys.SESSION_ATTR_BROKER_STATE,
                "AUTHN_BROKER_BROKER_STATE");

        // Attribute that stores the guid of the validated user.
        sessionAttributes.put(SessionAttributeKeys.VALIDATED_PRINCIPAL_GUID,
                "AUTHN_BROKER_VALIDATED_PRINCIPAL_GUID");

        // Attribute that stores the identity source in which the validated
        // user was found.
        sessionAttributes.put(SessionAttributeKeys.VALIDATED_PRINCIPAL_IDTY_SRC,
                "AUTHN_BROKER_VALIDATED_IDTY_SRC");

        // Method id of current method being processed.
        sessionAttributes.put(SessionAttributeKeys.SESSION_ATTR_METHOD_ID,
                "AUTHN_BROKER_METHOD_ID");

        // State data saved by a method chosen to continue the current
        // authentication.
        sessionAttributes.put(SessionAttributeKeys.SESSION_ATTR_METHOD_STATE,
                "AUTHN_BROKER_METHOD_STATE");

        // Attribute that stores the unique user id of the validated user.
        sessionAttributes.put(SessionAttributeKeys.VALIDATED_PRINCIPAL_ID,
                "AUTHN_BROKER_VALIDATED_PRINCIPAL_ID");

        // Attribute that stores any system generated passwords that are
        // created by any method.
        sessionAttributes.put(SessionAttributeKeys.AUTHN_SYS_GEN_PWDS, "AUTHN_SYS_GEN_PWDS");

        // Make the session attributes be server only.
        for (final Iterator iter = sessionAttributes.keySet().iterator(); iter.hasNext();) {
            // Requires setSessionManager to have run before init, otherwise sessionManager is
            // still null and this throws NullPointerException. Each mapped attribute name is
            // registered as server-only.
            sessionManager.addServerOnlyAttribute(sessionAttributes.get(iter.next()));
        }
    }

    // public methods

    /**
     * Store a value into the session metadata map.
     * 
     * @param session
     *            The {@link Session}. This can be null if the user has not
     *            logged in.
     * @param key
     *            The key with which the session attribute will be associated.
     * @param value
     *            The {@link Object} to be stored.
     */
    @Override
    public void storeValueInSession(final Session session, final SessionAttributeKeys key,
            final Serializable value) {
        // A null session means the user has not logged in yet, so the value is silently dropped
        // rather than treated as an error.
        if (session != null) {
            // Only InvalidSessionException is caught here. Any other exception thrown by the
            // session reaches the caller unchanged.
            try {
                // The attribute name comes from the map filled in init; calling this before init
                // throws NullPointerException because sessionAttributes is still null.
                session.setAttribute(sessionAttributes.get(key), value);
            } catch (final InvalidSessionException ise) {
                // The level check means the log call is skipped entirely when INFO tracing is off.
                if (DEBUG_LOG.isEnabled(Level.INFO)) {
                    DEBUG_LOG.log(Level.INFO, "Invalid session", ise);
                }
                // The invalid-session cause is written only to the INFO trace log; the thrown
                // SystemException carries a fixed message and no cause.
                throw new SystemException(
                        "Authentication failed because session was unexpectedly invalid.");
            }
        }
    }

    /**
     * Retrieve an {@link Object} from the session metadata map. If the session
     * or attribute is null ... return null.
     * 
     * @param session
     *            The {@link Session}.
     * @param key
     *            The {@link SessionAttributeKeys} of the attribute to be
     *            retrieved.
     * @return The {@link Object} or null if session or attribute is null.
     */
    @Override
    public Object retrieveValueFromSession(final Session session, final SessionAttributeKeys key) {
        // Stays null when the session is null or the attribute is absent, so callers cannot tell
        // those two cases apart.
        Serializable value = null;
        // Store, retrieve and remove all turn an invalid session into the same SystemException.
        // Callers therefore treat an invalid session as a failed authentication.
        if (session != null) {
            try {
                // A key that init did not map gives a null attribute name. What the session does
                // with a null name depends on the Session implementation.
                value = session.getAttribute(sessionAttributes.get(key));
            } catch (final InvalidSessionException ise) {
                if (DEBUG_LOG.isEnabled(Level.INFO)) {
                    DEBUG_LOG.log(Level.INFO, "Invalid session", ise);
                }
                // This is the same fixed message as in storeValueInSession, and the
                // InvalidSessionException is not attached as its cause.
                throw new SystemException(
                        "Authentication failed because session was unexpectedly invalid.");
            }
        }
        // Returned as Object even though it is held as Serializable; callers cast to the type they
        // stored.
        return value;
    }

    /**
     * Remove an attribute from the session.
     * 
     * @param session
     *            The {@link Session}. Will be null if not logged in yet.
     * @param key
     *            The key associated with the {@link Session} attribute.
     */
    @Override
    public void removeAttribute(final Session session, final SessionAttributeKeys key) {
        // Removing from a null session is a no-op, matching the store and retrieve methods.
        if (session != null) {
            try {
                // As in store and retrieve, this throws NullPointerException if init has not run,
                // because sessionAttributes is still null.
                session.removeAttribute(sessionAttributes.get(key));
            } catch (final InvalidSessionException ise) {
                // Unlike the store and retrieve paths, nothing is logged here before the
                // SystemException is thrown.
                throw new SystemException(
                        "Authentication failed because session was unexpectedly invalid.");
            }
        }
    }

    // bean methods

    /**
     * Sets the session manager.
     * 
     * @param sessionManagerBean
     *            The {@link SessionManager} instance set in the application
     *            context.
     */
    public void setSessionManager(final SessionManager sessionManagerBean) {
        // This must be called before init, because init registers every attribute name with this
        // manager as server-only. A manager set after init never receives those registrations.
        this.sessionManager = sessionManagerBean;
    }
}
