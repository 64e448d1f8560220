package com.rsa.ims.authn.impl.handler;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A handler abstract class which contains methods shared between the principal handlers. To keep it more clear
 * which handler is responsible for what functionality, these methods are kept in this separate class.
 * 
 */
public abstract class PrincipalHandlerBase extends HandlerImpl
{
    /**
     * The principal locator associated with this handler.
     */
    private PrincipalLocator principalLocator;

    /**
     * Set the PrincipalLocator implementation associated with this handler.
     * 
     * @param p
     *            PrincipalLocator implementation to use for this handler.
     */
    public void setPrincipalLocator(PrincipalLocator p)
    {
        // No null check; a handler left without a locator fails only when refreshPrincipal or a
        // subclass first uses it.
        principalLocator = p;
    }

    /**
     * Provides access to the PrincipalLocator associated with this handler.
     * 
     * @return PrincipalLocator associated with this handler.
     */
    public PrincipalLocator getPrincipalLocator()
    {
        // May be null if setPrincipalLocator was never called.
        return principalLocator;
    }

    /**
     * Facilitates modifications to the authentication context when a single principal ID resolves to multiple
     * principals.
     * 
     * @param context
     *            A representation of the current authentication context.
     * @param principal
     *            The principal instances that have been located.
     * @throws AuthenticationException
     *             If there is an error while modifying the authentication context.
     */
    protected void handleMultiplePrincipals(AuthenticationContext context, Principal[] principal)
            throws AuthenticationException
    {

        // The check avoids building the message string when INFO logging is off.
        if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
            // Logs the principal ID that matched, not any of the located principals.
            DEBUG_LOG.log(Level.INFO, "Found multiple principals with ID: " + context.getPrincipalId());
        }
        // The client address is read from session metadata and passed along in every branch; it
        // may be null if the session holds none.
        InetAddress address = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(
            context.getSession(), SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);

        // When custom resolution is already flagged, the identity source choice is skipped and the
        // custom resolution path is used.
        if (context.getAuthenticationState() == AuthenticationState.CUSTOM_RESOLUTION_NEEDED) {
            // No identity sources are looked up on this path.
            getContextModifier().modifyContextForBrokerCustomResolutionNeeded(context, address);
        }
        else {
            // One identity source is collected per located principal, in array order, so
            // duplicates appear if two principals share a source.
            Collection ids = new ArrayList<>(principal.length);

            // An empty array gives an empty choice list, which is still passed to the broker.
            for (int i = 0; i < principal.length; i++) {
                Principal p = principal[i];
                // Each principal's identity source GUID is resolved to its object before being
                // offered as a choice.
                ids.add(getAuthenticationObjectLocator().locateIdentitySource(p.getIdentitySource()));
            }

            // The context is modified to ask the broker to choose among the collected identity
            // sources.
            getContextModifier().modifyContextForBrokerIdentitySourceChoiceNeeded(context,
                ids, address);
        }
    }

    /**
     * Specifies what action to take with respect to the specified authentication context when the underlying
     * principal instance is locked.
     * 
     * @param context
     *            Specifies the context of the current authentication. This is where the results from this method are
     *            stored.
     */
    protected void handleLockedPrincipal(AuthenticationContext context)
    {
        Session session = context.getSession();
        if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
            // Unlike handleDisabledPrincipal, this reads the user ID from the principal, so the
            // context must already hold one.
            DEBUG_LOG.log(Level.INFO, "The principal with ID: " + context.getPrincipal().getUserID() + " is locked");
        }
        // The audit reason is set before the context is modified so it stays with this locked-out
        // failure.
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_LOCKED);

        // The address may be null if the session holds none; it is passed on as is.
        InetAddress address = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
            SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerPrincipalAccountLocked(context, address);
    }

    /**
     * Specifies what action to take with respect to the specified authentication context when the underlying
     * principal instance is disabled.
     * 
     * @param context
     *            Specifies the context of the current authentication. This is where the results from this method are
     *            stored.
     * @param reason
     *            The reason that the principal is disabled.
     */
    protected void handleDisabledPrincipal(AuthenticationContext context, ReasonKey reason)
    {
        Session session = context.getSession();
        if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
            // Logs the principal ID from the context, so no located principal is needed here.
            DEBUG_LOG.log(Level.INFO, "The principal with ID: " + context.getPrincipalId() + " is disabled. Reason: "
                    + reason);
        }
        // The audit reason is the caller's reason, letting different disable causes share this
        // path.
        setLoginFailureAuditMessage(context, reason);

        InetAddress address = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
            SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        // Same order as the locked case: audit reason first, then the context change.
        getContextModifier().modifyContextForBrokerPrincipalAccountDisabled(context, address);
    }

    /**
     * Updates the authentication context with a new instance of the passed in principal. Please note that this instance
     * should only be used to update the authentication context -- this is <strong>not</strong> an instance that should
     * be saved. If updates are performed to a principal, then they should be done by locating the principal instance
     * directly from the principal locator instead of reusing this return value.
     * 
     * @param principalGuid
     *            GUID of the principal to be retrieved.
     * @param identitySourceGuid
     *            The identity source from which the principal should be located.
     * @param context
     *            Representation of the login sequence for the current authentication context.
     * @return An instance of the principal that is associated with the provided authentication context.
     */
    protected Principal refreshPrincipal(GUID principalGuid, GUID identitySourceGuid, AuthenticationContext context)
    {
        // Stays null only if the locator returns null; the lookup failures below throw instead.
        Principal principal = null;

        // Exceptions other than the two caught below propagate unchanged.
        try {
            // Reads afresh from the locator, so the result reflects any update made earlier in
            // this login.
            principal = getPrincipalLocator().locatePrincipal(identitySourceGuid, principalGuid);
        }
        catch (DataNotFoundException | InvalidArgumentException dnfe) {
            // Logged at INFO before rethrowing, so the cause shows in the debug log as well as in
            // the wrapped exception.
            if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
                DEBUG_LOG.log(Level.INFO, "Unable to locate principal", dnfe);
            }
            // A principal that should exist is missing, which is treated as a system fault, not an
            // authentication failure.
            throw new SystemException("Unexpectedly unable to locate principal during authentication.", dnfe);
        }

        // Replaces the context principal even when the caller sets it again afterwards.
        context.setPrincipal(principal);

        // Returns the same instance just set on the context.
        return principal;
    }
}
