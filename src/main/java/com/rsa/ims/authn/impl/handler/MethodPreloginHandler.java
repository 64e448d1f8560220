package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.DisabledAuthenticatorException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.AuthenticationInfo;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Pre processor for requests that are not policy requests.
 *
 */
public final class MethodPreloginHandler extends AuthenticationPreloginHandlerBase
        implements LoginHandler {

    /** {@inheritDoc} */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {
        // Only single-method requests pick their current method here; the base execute still runs
        // for every request.
        if (!context.isPolicyRequest()) {
            // Done before the base execute so the current method is already on the context when
            // the base handler runs.
            determineCurrentMethod(context);
        }

        // The base execute runs for policy requests too, which this handler leaves unchanged.
        super.execute(chain, context);
    }

    /**
     * Returns a list holding only the authenticator requested in this context.
     */
    @Override
    public Collection<Authenticator> getInitialAuthMethodIds(
            AuthenticationContext context)
            throws MissingAuthenticatorsException,
            DisabledAuthenticatorException, AuthenticationException {

        // Called before the method is located, so any emergency method it sets is in place before
        // the authenticator is resolved.
        determineEmergencyAuthenticationMethod(context);

        // Throws if the principal lacks the method or the method is disabled, which ends setup
        // before any login.
        Authenticator authenticator = locateMethodId(context.getPrincipal(),
                context.getDesiredAuthenticationMethodId(), context.isCredentialValidation());

        // Exactly one entry: a single-method request has just the requested authenticator as its
        // initial set.
        Collection<Authenticator> initialAuthenticators = new LinkedList<Authenticator>();

        initialAuthenticators.add(authenticator);

        // The list is new on each call, so a caller may add to it without touching other requests.
        return initialAuthenticators;
    }

    /**
     * Checks whether the requested authentication method is already satisfied.
     *
     * @param context
     *            the current runtime context of the request
     * @param authInfo
     *            the AuthenticationInfo to check
     * @throws AuthenticationException throws up
     * @return true if the requested method is satisfied by the AuthenticationInfo
     */
    @Override
    protected boolean doesAuthInfoSatisfyRequest(AuthenticationContext context,
            AuthenticationInfo authInfo) throws AuthenticationException {
        // Satisfaction is tracked by authenticator index, so the requested id is mapped to its
        // name and then to its index.
        String methodId =
            getAuthenticationCache().getMappedAuthenticationMethodName(
                context.getDesiredAuthenticationMethodId());

        // The index comes from the cache's authenticator for the mapped name; the request is
        // satisfied only if that index is marked in the auth info.
        return authInfo.isMethodSatisfied(getAuthenticationCache().
                getAuthenticator(methodId).getIndex());
    }

}
