package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.Handler;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.UnsatisfiableRequestException;
import com.rsa.ims.authn.impl.HandlerChainImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.List;

/**
 * Intended to determine whether an incoming request is auto-registration. If the request is a 
 * plain old: request for unregstered user, this handler determines whether the system is set up 
 * for autoreg. and if so, passes the request to the handlers that do auto-registration.
 * 
 * 
 */
public final class AutoRegistrationHandler extends HandlerImpl implements LoginHandler {

    /**
     * Must be set before any auto-registration runs; each run copies the list, in order, into a
     * new chain.
     */
    private List<Handler> handlers;

    /**
     * Constructs an AutoRegistrationHandler.
     * 
     */
    public AutoRegistrationHandler() {
        super();
    }

    /**
     * Only to be wired by the IOC configuration.
     * 
     * @param handlers
     */
    public void setHandlers(List<Handler> handlers) {
        this.handlers = handlers;
    }

    /**
     * The context principal must be non-null unless the request is a credential validation.
     */
    public void execute(HandlerChain chain, AuthenticationContext authenticationContext)
    throws AuthenticationException {
        // Credential-validation requests and principals already flagged for registration skip
        // auto-registration but still pass to the rest of the chain.
        if (!authenticationContext.isCredentialValidation()
                && !authenticationContext.getPrincipal().isRegistrationFlag()) {
            // the principal has not been registered yet, so handle him.
            handleUnregisteredPrincipal(chain, authenticationContext);
        }
        // Runs in every case, including after handleUnregisteredPrincipal returned early on an
        // unsatisfiable request.
        super.execute(chain, authenticationContext);
    }

    private void executeAutoRegistration(HandlerChain chain, AuthenticationContext authenticationContext)
    throws AuthenticationException {
        // Set before the sub-chain runs so that every handler in it sees the AUTO_REGISTRATION
        // state.
        authenticationContext.setBrokerState(AuthenticationState.AUTO_REGISTRATION);
        authenticationContext.setShouldContinue(true);
        // Only policy requests get a policy resolved from the desired policy GUID; method requests
        // keep none.
        if (authenticationContext.isPolicyRequest()) {
            authenticationContext.setAuthenticationPolicy(getAuthenticationCache()
                    .locateAuthenticationPolicy(authenticationContext.getDesiredPolicyGuid()));
        }
        // A fresh chain per call, separate from the main chain, which is not passed to it.
        HandlerChain autoRegHandlerChain = 
            new HandlerChainImpl(handlers.toArray(new Handler[handlers.size()]));
        // The auto-registration chain runs to completion before the context is restored.
        autoRegHandlerChain.executeNext(authenticationContext);
        // Restores the original request only once the auto-registration chain has authenticated.
        preparePostAutoRegContext(authenticationContext);
    }

    /**
     * Handles the case where the principal attempting authentication has not been registered yet. If the system is 
     * configured for principal auto reg., then response is prepared for that; if it is not, an
     * AuthenticationException is thrown.
     * 
     * @param chain
     * @param authenticationContext
     * @throws AuthenticationException
     */
    private void handleUnregisteredPrincipal(HandlerChain chain,
            AuthenticationContext authenticationContext) 
    throws AuthenticationException {
        // An unregistered principal is refused outright when auto-registration is off, instead of
        // falling through.
        if (!getAuthenticationObjectLocator().getConfig().isPrincipalAutoRegEnabled()) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO, "System is not configured for auto-registration");
            }
            // Thrown before the context or session is touched.
            throw new AuthenticationException("The system is not configured for auto-registration");
        }

        // We assume that the system has been configured so that the new user is associated with  
        // a default authenticator whereby the user authenticates then is registered.
        // Depending on the request, we have two possible outcomes: autoregistration or the default authenticator.
        Principal principal = authenticationContext.getPrincipal();
        Session session = authenticationContext.getSession();

        // The main chain stops by default; only executeAutoRegistration turns continuation back
        // on.
        authenticationContext.setShouldContinue(false);
        // the authentication context authenticator (the one that the user intends to use)
        Authenticator authenticator =
            getDefaultAuthenticationMethodId(principal);
        // Set before branching, so both the auto-registration path and the default-method path use
        // it.
        authenticationContext.setAuthenticator(authenticator);

        // client wants to do auto registration. 
        if (authenticationContext.getBrokerState() == AuthenticationState.AUTO_REGISTRATION) {
            // the principal has authed with the default authenticator, and is ready for auto-reg
            executeAutoRegistration(chain, authenticationContext);
        } else {
            // store the original request details in the session so they can be restored after auto-reg
            AutoRegInfo info = new AutoRegInfo();
            // Captured now because preparePostAutoRegContext later puts these values back as the
            // desired method and policy.
            info.setAuthenticationMethodId(authenticationContext.getDesiredAuthenticationMethodId());
            info.setPolicyGuid(authenticationContext.getDesiredPolicyGuid());
            // Stored before any method runs so that preparePostAutoRegContext can restore the
            // request; it throws if this value is missing.
            if (authenticationContext.getBrokerState() != AuthenticationState.IN_PROGRESS
                    || getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_AUTO_REG_INFO) == null) {
                // During a later IN_PROGRESS round an existing value is kept, so the details from
                // the first round survive.
                getSessionMetadataHelper().storeValueInSession(session, 
                        SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_AUTO_REG_INFO, info);
            }

            if (authenticationContext.getBrokerState() == AuthenticationState.IN_PROGRESS) {
                Authenticator currentAuthenticator = null;
                try {
                    currentAuthenticator = getCurrentAuthMethodId(authenticationContext);
                } catch (UnsatisfiableRequestException x) {
                    // The continue flag stays false, as set above, unless
                    // handleUnsatisfiableRequest changes it.
                    handleUnsatisfiableRequest(authenticationContext, x);
                    return;
                }

                // Component names are compared without regard to case; a match means the default
                // method has just completed.
                if (currentAuthenticator.getComponentName().equalsIgnoreCase(authenticator.getComponentName())) {
                    // the principal has authed with the default authenticator. He or she can ready for auto-reg
                    executeAutoRegistration(chain, authenticationContext);
                    return;
                }
            }

            // This is the beginning of the default authentication method
            GUID subGuid = null;
            InetAddress addr = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
            // subGuid is always null on this path.
            getContextModifier().modifyContextForBrokerAutoRegistration(authenticationContext, 
                    authenticator, principal, session, subGuid, addr);
        }
    }

    private AuthenticationContext preparePostAutoRegContext(AuthenticationContext authenticationContext)
    throws AuthenticationException {
        Session session = authenticationContext.getSession();
        if (authenticationContext.getAuthenticationState() ==
            AuthenticationState.AUTHENTICATED) {
            AutoRegInfo info = (AutoRegInfo) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_AUTO_REG_INFO);      
            // Missing info after a successful auto-registration is treated as a system error
            // instead of proceeding with no desired method.
            if (info != null) {
                // reset the brokerState as we have already done some auto-reg, so we can get back to the
                // login context
                authenticationContext.setBrokerState(AuthenticationState.INITIAL);           
                // the desired identity source is the one that this principal is currently pointing to, 
                // not what was passed in from the http request.
                authenticationContext.setIdentitySourceGuid(authenticationContext.getPrincipal().getIdentitySource());
                // The method and policy saved before auto-registration replace whatever the
                // current request asked for.
                String requestedMethodId = info.getAuthenticationMethodId();
                authenticationContext.setDesiredAuthenticationMethodId(requestedMethodId);
                authenticationContext.setDesiredPolicyGuid(info.getPolicyGuid());
            } else {
                if (DEBUG_LOG.isEnabled(Level.INFO)) {
                    DEBUG_LOG.log(Level.INFO, "Unable to locate auto reg info in session");
                }
                // Thrown before the session entry is cleared, and the continue flag is left as the
                // sub-chain set it.
                throw new SystemException("Authentication failed unable to locate auto reg info in session");
            }

            // we are done with the info; set it to null in the session to remove it
            getSessionMetadataHelper().storeValueInSession(session, 
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_AUTO_REG_INFO, null);

            // The stored info was cleared just above, so a later pass that expects it throws
            // SystemException.
            authenticationContext.setShouldContinue(true);
        } else {
            // If auto-registration did not authenticate, the main chain stops and the response
            // built so far is kept.
            authenticationContext.setShouldContinue(false);
        }
        return authenticationContext;
    }
}
