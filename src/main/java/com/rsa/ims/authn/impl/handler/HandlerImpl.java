package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.DisabledAuthenticatorException;
import com.rsa.ims.authn.Handler;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.UnsatisfiableRequestException;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Collection;

import org.springframework.core.Ordered;

/**
 * HandlerImpl  class is an abstract class used to provide default implementations
 * for the convenience of subclasses.
 */
public abstract class HandlerImpl implements Handler, Ordered {

    /// Audit logging interface
    protected static AuditLog logger = AuditLogFactory
            .getLog(HandlerImpl.class);

    /// Debug logging facility.
    protected static final TraceLog DEBUG_LOG =
        TraceLog.getTraceLogger( HandlerImpl.class );

    /// Locator for principals, identity sources, authenticators and configuration
    private AuthenticationObjectLocator authenticationObjectLocator;

    /// Cache of authentication methods, authenticators and policies
    private AuthenticationCache cache;

    /**
     * Default ordering, defined as zero, therefore indicating that this handler
     * implementation has no specific ordering requirement among other classes
     * implementing the same interface.
     */
    private int order = 0;


    /** {@inheritDoc} */
    public int getOrder() {
        return order;
    }


    /** {@inheritDoc} */
    public void setOrder( int order ) {
        this.order = order;
    }


    /**
     * Set the session metadata helper.
     *
     * @param sessionMetadataHelper
     *            the session metadata helper
     */
    public void setSessionMetadataHelper(SessionMetadataHelper sessionMetadataHelper) {
        this.sessionMetadataHelper = sessionMetadataHelper;
    }


    /**
     * @return the SessionMetadataHelper
     */
    public SessionMetadataHelper getSessionMetadataHelper() {
        return sessionMetadataHelper;
    }


    /**
     * Sets the AuthenticationObjectLocator
     */
    public final void setAuthenticationObjectLocator(
            AuthenticationObjectLocator authenticationObjectLocator) {
        this.authenticationObjectLocator = authenticationObjectLocator;
    }

    /**
     * Gets the AuthenticationObjectLocator
     */
    public final AuthenticationObjectLocator getAuthenticationObjectLocator() {
        return this.authenticationObjectLocator;
    }

    /**
     * Sets the AuthenticationCache
     */
    public final void setAuthenticationCache(AuthenticationCache cache) {
        this.cache = cache;
    }

    /**
     * Gets the AuthenticationCache
     */
    public final AuthenticationCache getAuthenticationCache() {
        return cache;
    }

    /**
     * Executes next handler in chain if request is to continue and this is not the end of the
     * chain, otherwise stores the authentication state in the session.
     */
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {
        // The chain only advances while the context asks to continue and handlers remain;
        // otherwise this is the last stop, so the broker state is written to the session here
        // exactly once per request.
        if (context.shouldContinue() && !chain.isEndOfChain()) {
            chain.executeNext(context);
        } else {
            // The helper is injected and may be absent; without it the final state is simply not
            // persisted rather than failing the request.
            if (sessionMetadataHelper != null) {
                sessionMetadataHelper.storeValueInSession(context.getSession(),
                        SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE,
                        context.getAuthenticationState());
            }
        }
    }


    /// Handle to the service handling modification of request contexts
    private AuthenticationContextModifier contextModifier;

    /// Handler for storing and retrieving session metadata
    private SessionMetadataHelper sessionMetadataHelper;

    /**
     * Sets a service handle which will modify Broker responses.
     *
     * @param contextModifier
     *            service interface which modifies the request contexts
     */
    public void setContextModifier(AuthenticationContextModifier contextModifier) {
        this.contextModifier = contextModifier;
    }
    /**
     * Get handle to contextModifier service.
     */
    public AuthenticationContextModifier getContextModifier() {
        return contextModifier;
    }

    /**
     * Adds a login success audit log message to the context.
     *
     * @param context current context
     */
    protected void setLoginSuccessAuditMessage(AuthenticationContext context) {
        context.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT,
                Result.SUCCESS,
                ReasonKey.AUTHN_METHOD_SUCCESS, null, null);
    }

    /**
     * Adds a login failure audit log message to the context.
     *
     * @param context current context
     * @param failureReason reason for failure
     */
    protected void setLoginFailureAuditMessage(AuthenticationContext context, ReasonKey failureReason) {
        // A policy request that failed before its policy was resolved has no policy on the context
        // yet; it is looked up here so the failure audit record can carry it.
        if(context.getAuthenticationPolicy()==null&&context.isPolicyRequest())
        {
            RuntimeAuthenticationPolicy p=null;
            // A lookup failure is swallowed on purpose: recording the login failure must not be
            // replaced by a second exception, so the policy is left null.
            try {
                p=cache.locateAuthenticationPolicy(context.getDesiredPolicyGuid());
            } catch (AuthenticationException e) {
                // policy stays null if it cannot be located
            }
            // Runs even when the lookup failed, so the context then holds an explicit null policy.
            context.setAuthenticationPolicy(p);
        }
        context.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT,
                Result.FAIL,
                failureReason, null, null);
    }

    /**
     * Handles the scenario where the principal is unable to satisfy the requirements of the request.
     * <p>
     * A failure audit message is recorded and the context is modified to indicate that the
     * principal is missing authenticators.
     * </p>
     *
     * @param context the current runtime context of the request
     * @param e exception thrown from the authenticator locator.
     */
    protected void handleUnsatisfiableRequest(AuthenticationContext context, UnsatisfiableRequestException e) {
        Session session = context.getSession();

        if(DEBUG_LOG.isEnabled(Level.INFO)) {
            DEBUG_LOG.log(Level.INFO, "Impossible for principal to satisfy request " + context + ".  " +
                    "Check whether required methods are enabled, and whether " +
                    "principal posesses all necessary authenticators.");
        }

        // The audit reason comes from the exception, so each unsatisfiable cause is logged with
        // its own key.
        setLoginFailureAuditMessage(context, e.getAuditLogFailureKey());

        // retrieve the client address from the session.
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);

        // Only the context is changed; no exception is rethrown, so the caller decides whether the
        // chain continues.
        getContextModifier().modifyContextForBrokerPrincipalMissingAuthenticators(context, clientIp);
    }

    /**
     * Gets whether to perform session update/create after request has been verified.
     * <p>
     * No update is needed for credential validation requests. Otherwise the session is
     * updated when the method authenticated the user or when failures must be cleared.
     * </p>
     *
     * @return true if session create/update is needed.
     */
    protected boolean isSessionUpdateRequired(AuthenticationContext context) {
        // If method was authenticated successfully or failures must be cleared.
        return !context.isCredentialValidation() &&
                (context.getMethodAuthenticationState() == AuthenticationState.AUTHENTICATED ||
                context.mustClearFailures());
    }

    /**
     * Gets the default Authenticator of the provided principal
     *
     * @param principal Principal with Authenticator
     * @return default Authenticator of the provided principal
     * @throws AuthenticationException certain validation failures
     * (invalid parameters, missing configuration object...)
     */
    protected final Authenticator getDefaultAuthenticationMethodId(Principal principal)
            throws AuthenticationException {
        // The principal stores only the identity source guid, so the source is resolved before its
        // default authenticator can be found.
        IdentitySource idSource = authenticationObjectLocator.locateIdentitySource(
                principal.getIdentitySource());

        return authenticationObjectLocator.locateDefaultAuthenticator(idSource);
    }

    /**
     * Returns the current Authenticator requested in the context, translating the requested
     * method id to its mapped authentication method name.
     *
     * @param context Request context
     * @return Authenticator
     * @throws MissingAuthenticatorsException
     * @throws DisabledAuthenticatorException
     * @throws AuthenticationException
     */
    protected final Authenticator getCurrentAuthMethodId(AuthenticationContext context)
    throws MissingAuthenticatorsException, DisabledAuthenticatorException, AuthenticationException {
        return locateMethodId(context.getPrincipal(), context.getDesiredAuthenticationMethodId(),
                context.isCredentialValidation());
    }


    /**
     * Returns the Authenticator for the requested method id, translating it to its mapped
     * authentication method name.
     *
     * @param principal principal to authenticate
     * @param methodId current method in auth context
     * @param credentialValidation true if request is credential validation
     * @return Authenticator
     * @throws MissingAuthenticatorsException
     * @throws DisabledAuthenticatorException
     * @throws AuthenticationException
     */
    protected final Authenticator locateMethodId(Principal principal,
                String methodId, boolean credentialValidation)
                throws MissingAuthenticatorsException, DisabledAuthenticatorException, AuthenticationException {

        // Callers pass the requested method id, but authenticators are keyed by the mapped method
        // name, so all later checks use the mapped id.
        String mappedId = getAuthenticationCache().getMappedAuthenticationMethodName(methodId);

        // Credential validation skips the possession check, so any enabled method can validate
        // credentials; the disabled check below still applies.
        if (!credentialValidation && !doesPrincipalHaveAuthenticator(principal, mappedId)) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Principal " + principal.getUserID() + " does not posess the requested authenticator: " + methodId);
            }
            throw new MissingAuthenticatorsException("Principal does not posess the requested authenticator: " + methodId);
        }

        // The enabled check assumes the cache returns a non-null authenticator for every mapped
        // name.
        Authenticator authenticator = getAuthenticationCache().getAuthenticator(mappedId);

        if (!authenticator.isEnabled()) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Principal " + principal.getUserID() + "Attempting to authenticate via a disabled method: " + methodId);
            }
            throw new DisabledAuthenticatorException("Attempting to authenticate via a disabled method: " + methodId);
        }

        return authenticator;
    }

    /**
     * Returns the Authenticator for the requested method id without checking a principal,
     * translating it to its mapped authentication method name.
     *
     * @param methodId current method in auth context
     * @param credentialValidation true if request is credential validation
     * @return Authenticator
     * @throws MissingAuthenticatorsException
     * @throws DisabledAuthenticatorException
     * @throws AuthenticationException
     */
    protected final Authenticator locateMethodIdForUnknownPrincipal(String methodId, boolean credentialValidation)
            throws MissingAuthenticatorsException, DisabledAuthenticatorException, AuthenticationException {
        // Same mapping and enabled check as locateMethodId, but with no principal there is nothing
        // to check possession against.
        String mappedId = getAuthenticationCache().getMappedAuthenticationMethodName(methodId);

        Authenticator authenticator = getAuthenticationCache().getAuthenticator(mappedId);

        if (!authenticator.isEnabled()) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Principal attempting to authenticate via a disabled method: " + methodId);
            }
            throw new DisabledAuthenticatorException("Attempting to authenticate via a disabled method: " + methodId);
        }

        return authenticator;
    }

    /**
     * Checks whether the principal possesses an authenticator for the requested
     * authentication method
     *
     * @param principal principal to authenticate
     * @param desiredAuthenticationMethodId authentication method requested.
     * @return true if the principal can use the requested method, false otherwise
     * @throws AuthenticationException
     */
    protected final boolean doesPrincipalHaveAuthenticator(Principal principal, String desiredAuthenticationMethodId)
            throws AuthenticationException {
        Collection<Authenticator> authenticators = null;
        // An empty or null collection means the principal has no registered authenticators, which
        // routes to the auto-registration rules below.
        authenticators = getAuthenticationObjectLocator().locateAuthenticators(principal);

        // If at least one authenticator was returned, the requested one must be among them.
        if (authenticators != null && !authenticators.isEmpty())  {
            boolean satisfied = false;
            for (Authenticator authenticator: authenticators) {
                //focus on methods that can satisfy the request
                if (authenticator != null){
                    // The loop keeps going after a match; the result is only whether any non-null
                    // entry matches the requested component name.
                    if (desiredAuthenticationMethodId.equals(authenticator.getComponentName())) {
                        satisfied = true;
                    }
                }
            }
            return satisfied;
        }

        // A principal already flagged as registered but holding no authenticators is refused
        // rather than auto-registered.
        if (principal.isRegistrationFlag()) {
            return false;
        }

        // check whether principal auto-registration configured, return false otherwise
        if (!getConfig().isPrincipalAutoRegEnabled()){
            return false;
        }

        // for the purposes of auto-registration, the default authenticator is assumed
        return isPrincipalAllowedToUseDesiredAuthMethod(principal, desiredAuthenticationMethodId);
    }

    private boolean isPrincipalAllowedToUseDesiredAuthMethod(Principal principal,
                String desiredAuthenticationMethodId) throws AuthenticationException {
        // Only the identity source's default authenticator is accepted during auto-registration,
        // so requesting any other method returns false.
        Authenticator defaultAuth = getDefaultAuthenticationMethodId(principal);
        return desiredAuthenticationMethodId.equals(defaultAuth.getComponentName());
    }

    /**
     * Gets the AuthenticationConfig from the AuthenticationObjectLocator
     *
     * @return AuthenticationConfig
     */
    protected AuthenticationConfig getConfig()
    {
        return getAuthenticationObjectLocator().getConfig();
    }

    /**
     * Indicate that principal was not found.
     *
     * @param context user's authentication request context
     */
    protected void handleNullPrincipal(AuthenticationContext context)
            throws AuthenticationException {
        Session session = context.getSession();

        if(DEBUG_LOG.isEnabled(Level.INFO)) {
            DEBUG_LOG.log(Level.INFO, "Unable to find principal with ID: " + context.getPrincipalId());
        }

        // Principal-not-found is audited but reported to the broker as a generic failure, so the
        // response does not reveal whether the ID exists.
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_NOT_FOUND);
        // retrieve the client address from the session.
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerFailedGeneric(context, clientIp);
    }

    /**
     * Indicate that duplicate principals were found
     *
     * @param context user's authentication request context
     */
    protected void handleDuplicatePrincipal(AuthenticationContext context)
            throws AuthenticationException {
        Session session = context.getSession();

        if(DEBUG_LOG.isEnabled(Level.INFO)) {
            DEBUG_LOG.log(Level.INFO, "Duplicate principals found with ID: " + context.getPrincipalId());
        }
        // Duplicate principals also get the generic failure response, hiding the reason from the
        // client.
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_DUPLICATE_FOUND);
        // retrieve the client address from the session.
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerFailedGeneric(context, clientIp);
    }

    /**
     * Indicate that zombie principal requested validation.
     *
     * @param context user's authentication request context
     */
    protected void handleZombiePrincipal(AuthenticationContext context)
            throws AuthenticationException {
        Session session = context.getSession();

        // Unlike the other handlers, no failure audit message is added here; only the context is
        // changed.
        if(DEBUG_LOG.isEnabled(Level.INFO)) {
            DEBUG_LOG.log(Level.INFO, "The principal is not allowed to authenticate");
        }
        // retrieve the client address from the session.
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerFailedGeneric(context, clientIp);
    }

    /**
     * Determines whether a failed request needs a zombie session, which is the case while
     * the broker state is still INITIAL.
     *
     * @param context the current runtime context of the request
     * @return true if the broker state is INITIAL
     */
    protected boolean doesFailedRequestRequireZombieSession(AuthenticationContext context) {
        // A null broker state is not treated as INITIAL here; storePrincipalInfoInSession is where
        // null becomes INITIAL.
        return (context.getBrokerState() == AuthenticationState.INITIAL);
    }

    /**
     * Stores the broker state and the validated principal's guid, identity source, names and
     * security domain in the session.
     *
     * @param context the current runtime context of the request
     * @throws IllegalStateException if the context contains no principal
     */
    protected void storePrincipalInfoInSession(AuthenticationContext context) {
        Principal principal = context.getPrincipal();

        // Storing session data for no principal would write null guids, so this stage requires an
        // earlier handler to have resolved one.
        if (principal == null) {
            throw new IllegalStateException(
                    "AuthenticationContext cannot contain a null principal at this handler stage.");
        }

        GUID principalGuid = principal.getGuid();
        GUID identitySourceGuid = principal.getIdentitySource();
        Session session = context.getSession();

        // Initialize broker state to INITIAL if null.
        AuthenticationState brokerState = context.getBrokerState();
        // Defaulting keeps the session and context broker state in step; a first request starts at
        // INITIAL.
        brokerState = (brokerState == null) ? AuthenticationState.INITIAL : brokerState;
        context.setBrokerState(brokerState);

        // Store service session attributes in the client session
        getSessionMetadataHelper().storeValueInSession(session,
                SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE,
                context.getBrokerState());
        getSessionMetadataHelper().storeValueInSession(session,
                SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_GUID, principalGuid);
        getSessionMetadataHelper().storeValueInSession(session,
                SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_IDTY_SRC, identitySourceGuid);
        try {
            session.setAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_FNAME", principal.getFirstName());
            session.setAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_LNAME", principal.getLastName());
            session.setAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_SEC_DOM", principal.getSecurityDomain());
        }
        catch (InvalidSessionException e) {
            // A dead session at this point is not an authentication outcome, so it is rethrown as
            // an unchecked system failure.
            throw new SystemException(e);
        }
    }
}
