package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.DisabledAuthenticatorException;
import com.rsa.ims.authn.Handler;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.UnsatisfiableRequestException;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Collection;

/**
 * This abstract class is intended to be the base class for "prelogin" authentication handlers.
 * 
 * A typical authentication handler performs some quick short-circuit checks and then executes the next handlers in the
 * chain to determine whether or not a given method has been completed, and if not, what method the client ought to use
 * to authenticate. This class handles what happens when a method has not been completed yet.
 * 
 */
public abstract class AuthenticationPreloginHandlerBase extends AuthenticationHandlerBase implements LoginHandler {
    /**
     * Passed to the session prelogin handler so it runs alone and does not carry on into later
     * handlers.
     */
    private static final HandlerChain NULL_CHAIN = new HandlerChain() {

        // Deliberately does nothing, so a handler that calls executeNext on this chain stops at
        // once.
        public void executeNext(AuthenticationContext authenticationRequest) throws AuthenticationException {
            // end of chain, don't need to do anything
        }

        // Reports end of chain so handlers that check it do not try to go further.
        public boolean isEndOfChain() {
            return true;
        }
    };

    /**
     * Null until setSessionPreloginHandler is called; only the zombie-session path uses it.
     */
    private Handler sessionPreloginHandler;

    public void setSessionPreloginHandler(Handler sessionPreloginHandler) {
        this.sessionPreloginHandler = sessionPreloginHandler;
    }


    /**
     * Determines whether or not the substance of the request has already been satisfied by the session.
     * 
     * @param authenticationContext
     * @return true if the session's authentication info satisfies the request
     * @throws AuthenticationException
     */
    public final boolean isRequestSatisfied(AuthenticationContext authenticationContext)
    throws AuthenticationException {
        Session session = authenticationContext.getSession();
        // no session means we know the client definitely needs to login
        if (session == null) {
            // A missing session, an invalid session and a session without authentication info all
            // mean the client must log in.
            return false;
        }
        
        AuthenticationInfo authInfo = null;
        try {
            // The session principal must be an AuthenticationInfo or null, otherwise the cast
            // throws ClassCastException.
            authInfo = (AuthenticationInfo) session.getPrincipal();
        } catch (InvalidSessionException e) {
            // if session has really become invalidated, we've got to start over from scratch - need to log in.
            return false;
        }

        // no authentication info in the session means the client needs to log in.
        if (authInfo == null) {
            return false;
        }
        // Checks to see: 1) whether policy requested has been completed,  2) whether method requested has been used
        return doesAuthInfoSatisfyRequest(authenticationContext, authInfo);
    }

    /**
     * Called only with a non-null authInfo taken from a valid session.
     */
    protected abstract boolean doesAuthInfoSatisfyRequest(AuthenticationContext context, AuthenticationInfo authInfo)
    throws AuthenticationException;

    /**
     * We are now determining what method a client can use to continue the authentication process.
     * 
     * @param context
     * @throws AuthenticationException
     */
    protected void determineCurrentMethod(AuthenticationContext context)
    throws AuthenticationException {
        Session session = context.getSession();
        // check whether request has been satisfied
        if (isRequestSatisfied(context)) {
            if (DEBUG_LOG.isEnabled(Level.VERBOSE)) {
                DEBUG_LOG.log(Level.VERBOSE, "Request " + context + " already satisfied by session " + session);
            }
            //return reply
            InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
            // The session is non-null here, because isRequestSatisfied returns false for a null
            // session.
            getContextModifier().modifyContextForBrokerAuthenticated(context, addr);            
            // no need to continue with the handler chain
            context.setShouldContinue(false);
        // if the request (policy) has not been satisfied yet, we must get the (next) method to use
        } else {
            // Only UnsatisfiableRequestException is handled below; other authentication exceptions
            // from any branch reach the caller.
            try {
                // this request is part of an already in progress policy.
                if (context.getBrokerState() == AuthenticationState.IN_PROGRESS) {
                    // Within a running policy the current method is derived again from the context
                    // rather than offered as a choice.
                    determineCurrentMethodId(context);               
                // this request does no initiate a policy, but asks for a particular authentication method.  
                // (A method to-show was already created).
                } else if ((context.getBrokerState() == AuthenticationState.CHOICE_NEEDED)
                        && (context.getDesiredAuthenticationMethodId() != null)) {
                    // A CHOICE_NEEDED request that names no method falls through to the else
                    // branch and is offered the initial choices again.
                    determineCurrentMethodId(context);
                    // After an explicit choice is accepted the broker moves to IN_PROGRESS so
                    // later rounds take the first branch.
                    context.setBrokerState(AuthenticationState.IN_PROGRESS);
                // otherwise, offer the initial methods to choose from.
                } else {
                    // Pick the method that the client should use to sign in.  It will be the same
                    // if the client has signed in partially during this series of authentications.
                    Collection<Authenticator> authenticatorsToChooseFrom = getInitialAuthMethodIds(context);
                    InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                            SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
                    // The context is modified before shouldContinue is cleared, so the response
                    // lists the methods the client may choose from.
                    getContextModifier().modifyContextForBrokerInterimNewMethod(context, 
                            authenticatorsToChooseFrom, addr);
                    // The client has to pick from the offered methods, so the chain stops here.
                    context.setShouldContinue(false);
                }
            } catch (UnsatisfiableRequestException x) {
                // The session is dropped before the session prelogin handler runs, so that handler
                // sees no session in the context.
                if (doesFailedRequestRequireZombieSession(context)) {
                    // The zombie flag is set first so that the session prelogin handler can tell
                    // why the session is missing.
                    context.setZombieSession(true);
                    context.setSession(null);
                    
                    // We want to audit log the reason for login failure.
                    setLoginFailureAuditMessage(context, x.getAuditLogFailureKey());
                    // sessionPreloginHandler must have been set, otherwise this path throws a
                    // NullPointerException.
                    sessionPreloginHandler.execute(NULL_CHAIN, context);

                } else {
                    // Genuinely invalid request - not enough information to determine the method the
                    // principal should use, so there is not much we can do.
                    handleUnsatisfiableRequest(context, x);
                    // The chain stops because no method could be determined.
                    context.setShouldContinue(false);
                }
            }
        }
    }

    /**
     * If getCurrentAuthMethodId throws, neither the authenticator nor the continue flag on the
     * context is changed.
     */
    private void determineCurrentMethodId(AuthenticationContext context)
    throws MissingAuthenticatorsException, AuthenticationException, DisabledAuthenticatorException {
        Authenticator authenticatorToUse = getCurrentAuthMethodId(context);
        // continuing with this authentication method. 
        context.setAuthenticator(authenticatorToUse);
        // Setting the authenticator lets later handlers in the chain run the chosen method.
        context.setShouldContinue(true);
    }

    /**
     * May throw UnsatisfiableRequestException, which determineCurrentMethod handles through the
     * zombie-session or unsatisfiable-request path.
     */
    protected abstract Collection<Authenticator> getInitialAuthMethodIds(AuthenticationContext context)
    throws MissingAuthenticatorsException, DisabledAuthenticatorException, AuthenticationException;
}
