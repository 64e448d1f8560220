package com.rsa.ims.authn.impl.handler;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.AuthenticationSessionContext;
import com.rsa.ims.logging.Level;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

/**
 * Perform session management for the authentication request before any authentication
 * methods are invoked.
 *
 */
public final class SessionPreloginHandler extends SessionHandlerBase implements LoginHandler {

    /**
     * Note key for the prompt parameters saved by a direct request that created a session; the
     * follow-up request reads and removes them in preLoginSessionHandling.
     */
    private static final String AUTHN_PARAMETERS = "AUTHN_PARAMETERS";

    /**
     * Execute this handler.
     */
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {

        // Credential validation skips all session creation and lookup.
        if (context.isCredentialValidation()) {
            super.execute(chain, context);
            return;
        }

        // This stays null unless one of the branches below creates a session.
        Session session = null;

        // An existing session may belong to a login that is already in progress

        if (context.getSession() != null) {
            // A request carrying a session goes through choice handling and parameter restoring
            // instead of creating a new session.
            preLoginSessionHandling(context);
        } else {
            AuthenticationState state = context.getAuthenticationState();

            // A failed request without a session stops the chain, and the session set below stays
            // null.
            if (state == AuthenticationState.FAILED) {
                context.setShouldContinue(false);
            } else if ((state == AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED) ||
                    (state == AuthenticationState.CUSTOM_RESOLUTION_NEEDED)) {
                // These states need a session before the user answers, so its ID can be sent back
                // and the next request can find it.
                session = initializeNewSession(context);
                // The new session's ID goes on the context so the response can carry it to the
                // next request.
                context.setSessionId(session.getId());
                if (context.isDirectRequest()) {
                    try {
                        // Prompt parameters of a direct request are saved so the follow-up request
                        // can restore them in preLoginSessionHandling.
                        session.setNote(AUTHN_PARAMETERS, context.getRequestPromptParameters());
                    } catch (InvalidSessionException ise) {
                        // This will never happen since we just created it here
                    }
                }
                // With shouldContinue false, the zombie and plain session creation below is
                // skipped, so only this session is made.
                context.setShouldContinue(false);
            }

            if (context.shouldContinue()) {
                // A zombie session stands in for an attempt that cannot authenticate, so the
                // caller is still prompted for a method without learning whether the principal
                // exists.
                if (context.isZombieSession()) {
                    session = initializeZombieSession(context);

                    Authenticator authn = getAuthenticationMethodIdForZombieSession(context);

                    getContextModifier().modifyContextForZombieMethodResponse(context,
                        context.getNetAddress(),
                        authn);
                    // The chain is asked to stop once the zombie method response is set.
                    context.setShouldContinue(false);
                } else {
                    // This is reached only when the branches above left shouldContinue true and no
                    // zombie session is wanted.
                    session = initializeNewSession(context);
                }
            }

            // Runs on every branch without an incoming session, so the context may get a null
            // session when the state was FAILED.
            context.setSession(session);

        }

        // This runs on every path, including those above that set shouldContinue to false.
        super.execute(chain, context);
    }

    /**
     * Select an authentication method to be used for the {@link AuthenticationContext}.
     *
     * @param context the {@link AuthenticationContext} that contains the current state of the login
     *      attempted
     *
     * @return the {@link Authenticator} representing the selected method
     */
    protected Authenticator
            getAuthenticationMethodIdForZombieSession(AuthenticationContext context)
            throws AuthenticationException {

        // The principal may be null; the code below then falls back to the method mapped to
        // "RSA_Password".
        Principal principal = context.getPrincipal();

        // An emergency authentication ignores the desired method; a desired ID with no mapped name
        // falls through to the defaults below.
        if ((context.isDirectRequest()) && (!context.isEmergencyAuthentication())) {
            String methodName = getAuthenticationCache().
                getMappedAuthenticationMethodName(context.getDesiredAuthenticationMethodId());
            if (methodName != null) {
                return getAuthenticationCache().getAuthenticator(methodName);
            }
        }

        if (principal != null) {
            // A known principal gets its own default method, which takes precedence over the fixed
            // fallback below.
            return getDefaultAuthenticationMethodId(principal);
        }

        // Without a principal the method mapped to "RSA_Password" is used, so the response looks
        // the same as for a real user.
        String methodName = getAuthenticationCache()
                .getMappedAuthenticationMethodName("RSA_Password");
        return getAuthenticationCache().getAuthenticator(methodName);
    }

    /**
     * If it doesn't exist yet, initialize a new (non-zombie) session for this login
     * attempt.
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     */
    private Session initializeNewSession(AuthenticationContext context) {

        Session session = null;

        if (context.isUsingTransientSession()) {
            session = getSessionManager().createTransientSession();
        } else {
            session = getSessionManager().createSession();
        }

        // The session is put on the context first, because the store helpers below take only the
        // context.
        context.setSession(session);
        if (context.getPrincipal() != null) {
            storePrincipalInfoInSession(context);
        }

        // Principal and principal ID are stored separately, because a login may supply an ID
        // without a resolved principal.
        if (context.getPrincipalId() != null) {
            storePrincipalIdInSession(context);
        }

        // SessionPostloginHandler reads this stored client address back when it builds a session
        // resolution response.
        if (context.getNetAddress() != null) {
            getSessionMetadataHelper().storeValueInSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS,
                    context.getNetAddress());
        }

        // The caller sets this same session on the context again.
        return session;
    }

    /**
     * Initialize a session that will represent an authentication attempt where the caller
     * didn't provide enough information to authenticate the principal, and we don't want
     * to reveal any information on whether or not the principal exists.
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     */
    private Session initializeZombieSession(AuthenticationContext context) {
        if (DEBUG_LOG.isEnabled(Level.INFO)) {
            // The principal ID may be null in this message.
            DEBUG_LOG.log(Level.INFO,
                    "Initializing zombie session for " + context.getPrincipalId());
        }

        InetAddress addr = context.getNetAddress();
        Session session = null;

        if (context.isUsingTransientSession()) {
            session = getSessionManager().createTransientSession();
        } else {
            session = getSessionManager().createSession();
        }

        // The zombie marker is set before the handler returns, so later handlers can tell this
        // session apart; no principal data is stored in it.
        getSessionMetadataHelper().storeValueInSession(session,
                SessionMetadataHelper.SessionAttributeKeys.ZOMBIE_SESSION,
                Boolean.TRUE);
        // The address goes under the same key as in a normal session, so later reads do not depend
        // on the kind of session.
        if (addr != null) {
            getSessionMetadataHelper().storeValueInSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS, addr);
        }

        return session;
    }

    /**
     * Handle any session state change required for this method.
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     * @throws AuthenticationException thrown if there is an error during the processing of the login
     */
    @SuppressWarnings("unchecked")
    private void preLoginSessionHandling(AuthenticationContext context)
            throws AuthenticationException {

        // Defaults to continuing; a session choice for a new session may turn it off below.
        context.setShouldContinue(true);

        // This gives null when the ID does not name a valid session.
        Session session = 
                getAuthenticationObjectLocator().locateSessionIfValid(context.getSessionId());

        // The located session, possibly null, replaces whatever session object the context held.
        context.setSession(session);

        // A missing or invalid session leaves the context with a null session and no further
        // handling.
        if (session != null) {
            // handleSessionChoice may set the context's session to null, but the restore below
            // keeps using the local reference located above.
            handleSessionChoice(context);

            if (context.isDirectRequest()) {
                try {
                    // The cast is unchecked; the note holds the map of prompt parameters saved in
                    // execute.
                    Map<String, Parameter> authnParams =
                            (Map<String, Parameter>) session.getNote(AUTHN_PARAMETERS);
                    if ((authnParams != null) && (authnParams.size() > 0)) {
                        // The request's map is changed in place, so it must be non-null and
                        // mutable.
                        Map<String, Parameter> reqParams = context.getRequestPromptParameters();
                        Set<String> keys = authnParams.keySet();
                        for (String key : keys) {
                            // Values present in the current request win over the saved ones; saved
                            // values only fill gaps.
                            if (!reqParams.containsKey(key)) {
                                reqParams.put(key, authnParams.get(key));
                            }
                        }
                        // The note is removed after one restore, so the saved parameters are
                        // applied a single time.
                        session.removeNote(AUTHN_PARAMETERS);
                    }
                } catch (InvalidSessionException ise) {
                    // The stored parameters are not restored for an invalid session
                }

            }
        }
    }

    /**
     * If there is a session choice question pending, handle the state appropriately.
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     * @throws AuthenticationException thrown if there is an error during the processing of the login
     */
    private void handleSessionChoice(AuthenticationContext context)
            throws AuthenticationException {

        AuthenticationSessionContext sessionContext = null;

        sessionContext = (AuthenticationSessionContext) getSessionMetadataHelper()
                .retrieveValueFromSession(context.getSession(),
                SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_CHOICE_CONTEXT);

        // A missing choice context means no question is pending, and nothing changes.
        if (sessionContext != null) {
            handleSessionChoiceState(context, sessionContext);
        }
    }

    /**
     * Handle any session choice state required for this method.
     *
     * @param context the {@link AuthenticationContext} for this method
     * @param sessionContext the {@link AuthenticationSessionContext} for this method
     * @throws AuthenticationException thrown if there is an error during the processing of the login
     */
    private void handleSessionChoiceState(AuthenticationContext context,
            AuthenticationSessionContext sessionContext) throws AuthenticationException {

        int action = context.getSessionChoiceAction();
        Session session = context.getSession();

        switch (action) {
            // Action 1 drops the existing session and asks again with broker first prompts for a
            // new login.
            case 1:
                // The old session is logged out before the context drops its principal, principal
                // ID and session.
                session.logout();
                context.setPrincipal(null);
                context.setPrincipalId(null);
                context.setSession(null);

                // Modify the context so that only broker first
                // parameters are returned.
                getContextModifier().modifyContextForBrokerFirstPromptParameters(context,
                        context.getDesiredAuthenticationMethodId(), context.getNetAddress());
                // The new broker first prompt answers this request, so the chain is asked to stop.
                context.setShouldContinue(false);
                break;
            // Action 2 applies the pending auth info to the existing session; true marks the
            // choice as already made.
            case 2:
                updateSessionAuthInfo(context.getSession(), sessionContext.getPendingAuthInfo(),
                        context.getPrincipal(), true);

                // This sets shouldContinue on the stored pending response, not on the current
                // context, which keeps the true set in preLoginSessionHandling.
                sessionContext.getPendingResponse().setShouldContinue(false);

                // Clearing the stored choice context keeps the same question from being handled
                // again on the next request.
                getSessionMetadataHelper().storeValueInSession(session,
                        SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_CHOICE_CONTEXT,
                        null);
                break;
            default:
                // Any action other than 1 or 2, including a request without a choice, fails while
                // a choice is pending.
                throw new SystemException("Invalid session choice action in request");
        }
    }
}
