package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.RequiredStateTransitionException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.AuthenticationSessionContext;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.Session;

import java.net.InetAddress;

/**
 * Handles session state for an authentication after an authentication method completes.
 *
 */
public final class SessionPostloginHandler extends SessionHandlerBase implements LoginHandler {

    /**
     * Perform the actions of this handler.
     */
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {

        // Credential validation runs without session handling, so the chain is continued at once
        // and no session state is read or written.
        if (context.isCredentialValidation()) {
            super.execute(chain, context);
            return;
        }

        // Principal info is written before the auth info update, so it stays in the session even
        // when that update ends in a required state transition.
        if (context.getPrincipal() != null) {
            storePrincipalInfoInSession(context);
        }

        // Only update the session when the context requires it
        if (isSessionUpdateRequired(context)) {
            updateSession(context);
        }

        // Store the method state back in the session
        AuthenticationState authState = context.getMethodAuthenticationState();

        // Method state is kept only while the method is still in progress or is being retried
        // after a failure; a completed or finally failed method leaves the stored state as it was.
        if ((authState == AuthenticationState.IN_PROGRESS)
                || ((authState == AuthenticationState.FAILED)
                    && (context.retryingMethodAfterFailure()))) {
            // This runs after updateSession, so the method state reaches the session even when a
            // session choice was requested.
            storeMethodState(context);
        }

        // The chain always continues here, even after the context was changed to ask for a session
        // choice.
        super.execute(chain, context);

    }

    /**
     * Update the authentication information for the session associated
     * with this login attempt.
     *
     * If a state transition is required, the context is modified so that the
     * user is asked how to proceed (i.e. move up or start a new session).
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     * @throws AuthenticationException thrown if there is an error in the login
     *      processing
     */
    private void updateSession(AuthenticationContext context)
            throws AuthenticationException {

        // The same auth info object becomes the pending value if a session choice is needed, so it
        // is read once before the attempt.
        AuthenticationInfo newAuthInfo = context.getNewAuthInfo();
        AuthenticationSessionContext sessionContext = null;

        try {
            // The final false distinguishes this first attempt from the call made once the user
            // has answered the session choice, which passes true.
            updateSessionAuthInfo(context.getSession(), newAuthInfo, context.getPrincipal(), false);
        } catch (RequiredStateTransitionException rste) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO, "Session choice needed", rste);
            }

            AuthenticationState newState = rste.getNewState();

            // Only a session choice stores a pending context; other required states change the
            // response but keep no pending data.
            if (newState == AuthenticationState.SESSION_CHOICE_NEEDED) {

                sessionContext = new AuthenticationSessionContext();
                sessionContext.setPendingAuthInfo(newAuthInfo);
                // The clone is taken before modifyContextForSessionResolutionResponse below
                // changes the context, so the pending response keeps the result of this attempt.
                sessionContext.setPendingResponse(
                        getContextModifier().cloneAuthenticationContext(context));
                // The overall authentication state is saved here, not the method state that
                // execute reads.
                sessionContext.setPendingState(context.getAuthenticationState());

                getSessionMetadataHelper().storeValueInSession(context.getSession(),
                        SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_CHOICE_CONTEXT,
                        sessionContext);
            }

            // The address is read from the session rather than the context; it may be null if none
            // was stored when the session was created.
            InetAddress addr = (InetAddress) getSessionMetadataHelper().
                retrieveValueFromSession(context.getSession(),
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);

            // This runs for every required state, not only a session choice, and addr may be null.
            getContextModifier().modifyContextForSessionResolutionResponse(context,
                    newState, addr);
        }

    }

    /**
     * If the authentication method needs to store any state information
     * in the session, it will be stored here.
     *
     * @param context the {@link AuthenticationContext} for this login attempt
     */
    void storeMethodState(AuthenticationContext context) {
        Session session = context.getSession();
        Integer methodState = context.getMethodState();

        // Nothing is stored when the method reports no state, so the method ID is written only
        // together with a state value.
        if (methodState != null) {
            // The context must have an authenticator whenever it reports a method state, because
            // its component name is stored as the method ID.
            getSessionMetadataHelper().storeValueInSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_STATE,
                    methodState);
            getSessionMetadataHelper().storeValueInSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_ID,
                    context.getAuthenticator().getComponentName());
        }
    }
}
