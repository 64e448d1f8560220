package com.rsa.ims.authn.impl.handler;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.impl.AuthenticationInfoImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.net.InetAddress;

/**
 * This abstract class is intended to be the base class for "postlogin" authentication handlers.
 * 
 * A typical authentication handler performs some quick short-circuit checks and then executes the next 
 * handlers in the chain to determine whether or not a given method has been completed, and if not, 
 * what method the client ought to use to authenticate. This class handles what happens when a method has 
 * completed
 * 
 */
public abstract class AuthenticationPostloginHandlerBase extends AuthenticationHandlerBase implements
        LoginHandler {

    /**
     * When this is called, it is a given that a method has completed. Presumably, either it failed or it succeeded but 
     * the broker policy just isn't done yet.
     * 
     * @param context
     * @throws AuthenticationException
     */
    protected void buildResponse(AuthenticationContext context)
    throws AuthenticationException {
        //when we are here, we know a policy is controlling AA's 
        //response to a user so build a broker response object
        try {
            // Only MissingAuthenticatorsException is converted here; any other
            // AuthenticationException from building the response reaches the caller.
            buildBrokerResponse(context);
        } catch (MissingAuthenticatorsException e) {
            // A missing authenticator is turned into an unsatisfiable-request response instead of
            // being thrown to the caller.
            handleUnsatisfiableRequest(context, e);
        }
    }   
    
    /**
     * Deals with choosing the next authenticator for a policy
     * 
     * @param context
     * @throws MissingAuthenticatorsException
     * @throws AuthenticationException 
     */
    protected void buildBrokerResponse(AuthenticationContext context)
    throws MissingAuthenticatorsException, AuthenticationException {
        // Read once up front because the FAILED and IN_PROGRESS branches both pass them to the
        // context modifier.
        Authenticator authenticator = context.getAuthenticator();
        Session session = context.getSession();
        // Each state reads the client address from the session first so the context modifier can
        // record where the request came from.
        if (context.getMethodAuthenticationState() == AuthenticationState.FAILED) {
            InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                     SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
            // A failure inside a policy that already has satisfied methods, or during a retry,
            // keeps the broker in progress instead of failing the whole policy.
            if (isPolicyAlreadyInProgress(context)
                    || context.retryingMethodAfterFailure()) {
                getContextModifier().modifyContextForBrokerMethodInProgressDespiteFailure(context,
                        authenticator, addr);
            } else {
                // we thought we would begin a new policy but the method indicates otherwise. 
                getContextModifier().modifyContextForBrokerFailedFromMethod(context, addr);
            }
        // if method is still in progress, there is another round necessar and we need to generate its challenge
        } else if (context.getMethodAuthenticationState() == AuthenticationState.IN_PROGRESS) {
            InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
            getContextModifier().modifyContextForBrokerInterimSameMethod(context,
                    authenticator, addr);
        // if the method is complete ad the broker policy not know if the principal has sufficiently
        // authenticated, then get the next method.
        } else if (context.getMethodAuthenticationState() == AuthenticationState.AUTHENTICATED) {
            // Subclasses decide, per policy, whether the broker is done or which method comes
            // next.
            buildResponseForAuthenticatedMethod(context);
        } else {
            // Any state other than FAILED, IN_PROGRESS or AUTHENTICATED is a programming error, so
            // an unchecked exception is used.
            throw new RuntimeException("Invalid method response state.");
        }            
    }
    
    /**
     * This method is intended to determine whether the current policy (if there is one
     *  being evaluated) already has satisfied methods recorded in the session.
     * 
     * @param context 
     * @return true if a policy request is in progress with satisfied methods in the session
     */
    private boolean isPolicyAlreadyInProgress(AuthenticationContext context) {
        //whether or not the currently executing policy already has a method listed
        boolean policyAlreadyInProgress = false;
        Session session = context.getSession();
        // Only policy requests can be in progress; method-only requests always return false.
        if (context.isPolicyRequest()) { 
            AuthenticationInfo authInfo = null;
            //look in session
            try {
                // The session principal must be an AuthenticationInfo or null, otherwise the cast
                // throws ClassCastException.
                authInfo = (AuthenticationInfo) session.getPrincipal();
            } catch (InvalidSessionException e) {
                //do nothing, this is expected and ok for this method
            }
            // An invalid session leaves authInfo null, which counts as no policy in progress.
            if (authInfo != null) {
                // notice if authInfo is null, policy is definitely not in progress
                if (authInfo.getSatisfiedMethods() != null) {
                    // Any non-null satisfied-methods value counts as in progress; its contents are
                    // not examined.
                    policyAlreadyInProgress = true;
                }                       
            }
        }
        return policyAlreadyInProgress;
    }


    /**
     * @param context
     * @return the session's authentication info with the current method added, or a new one
     */
    protected AuthenticationInfo buildNewAuthInfo(AuthenticationContext context) {
        AuthenticationInfo authInfo;
        Session session = context.getSession();
        // The context must already carry an authenticator, since its component name is what yields
        // the method index.
        int methodId =
            getAuthenticationCache().lookupAuthenticationMethodIndex(context.getAuthenticator().getComponentName());

        Object brokerAtts = null;

        try {
            // Here an invalid session is not expected, unlike in isPolicyAlreadyInProgress, so it
            // becomes a SystemException.
            brokerAtts = session.getPrincipal();
        } catch (InvalidSessionException e) {
            // an exception thrown here is unexpected so log it as INFO
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO, "Invalid session", e);
            }
            // The invalid-session exception is logged but not attached as the cause of the
            // SystemException.
            throw new SystemException("Unexpected invalid session");
        }

        if (brokerAtts != null) {
            // The existing info gains the method index, whatever is stored in the session
            // principal, so it must be an AuthenticationInfo or the cast fails.
            authInfo = ((AuthenticationInfo) brokerAtts).addSatisfiedMethod(methodId);
        } else {
            // On this path the context principal must be non-null, because its user id and GUID
            // are read directly.
            Principal prin = context.getPrincipal();
            InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
            // The first satisfied method starts a new info tied to the principal, session id and
            // client address.
            authInfo = new AuthenticationInfoImpl(prin.getUserID(), prin.getGuid(), session.getId(), addr,
                    methodId);
        }
        // Nothing is written to the session here; storing the result is left to the caller.
        return authInfo;
    }

    /**
     * A method has completed with a state of AUTHENTICATED, so build a response based on the current
     * policy.
     * 
     * @param context
     * @throws MissingAuthenticatorsException
     * @throws AuthenticationException
     */
    protected abstract void buildResponseForAuthenticatedMethod(AuthenticationContext context)
    throws MissingAuthenticatorsException, AuthenticationException;
}
