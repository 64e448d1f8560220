package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Post processor for policy requests.
 *
 */
public final class PolicyPostloginHandler extends AuthenticationPostloginHandlerBase
        implements LoginHandler {

    /** {@inheritDoc} */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {
        // Non-policy requests skip both the auth info update and the response, and only get the
        // continue flag below.
        if (context.isPolicyRequest()) {
            // Auth info is updated before the response is built, because
            // buildResponseForAuthenticatedMethod reads the satisfied methods from the new auth
            // info.
            if (isSessionUpdateRequired(context)) {
                // buildNewAuthInfo records this login, then getUpdatedAuthInfo may raise the realm
                // grade once the policy is met.
                context.setNewAuthInfo(getUpdatedAuthInfo(context, buildNewAuthInfo(context)));
            }

            // Only policy requests are handled; MethodPostloginHandler covers the others.
            buildResponse(context);
        }
        // Set for every request, policy or not, before the rest of the chain runs.
        context.setShouldContinue(true);
        super.execute( chain, context );
    }

    /** {@inheritDoc} */
    @Override
    public void buildResponseForAuthenticatedMethod(AuthenticationContext context)
            throws MissingAuthenticatorsException, AuthenticationException {
        Session session = context.getSession();
        Principal principal = context.getPrincipal();
        // Assumes a policy is on the context; PolicyPreloginHandler sets one for policy requests.
        RuntimeAuthenticationPolicy requestPolicy = context.getAuthenticationPolicy();
        // Null when no new auth info was set, for example when no session update was required; the
        // policy check then receives null.
        AuthenticationMethodBucket satisfiedMethods = getSatisfiedMethods(context);

        // retrieve the client address from the session.
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);

        // Ask the policy whether the satisfied methods are sufficient
        if (requestPolicy.isPolicySatisfied(satisfiedMethods)) {
            // policy has been satisfied.
            getContextModifier().modifyContextForBrokerAuthenticated(context, clientIp);
        } else {
            // get the next set of remaining methods and return as part of the context
            Collection methodIds = getNextMethodIds(requestPolicy,
                    satisfiedMethods, principal);
            // The next method IDs are chosen from the policy given the satisfied methods, and
            // handed on with the client address.
            getContextModifier().modifyContextForBrokerInterimNewMethod(context, methodIds, clientIp);
        }
    }

    /**
     * Processes a post-login authentication info. If the policy is satisfied by the satisfied
     * methods, the policy's security level is set as the grade for the policy's realm.
     *
     * @param context the current runtime context of the request
     * @param authInfo the AuthenticationInfo after the login
     * @return the updated AuthenticationInfo
     * @throws AuthenticationException
     */
    public AuthenticationInfo getUpdatedAuthInfo(AuthenticationContext context,
            AuthenticationInfo authInfo)throws AuthenticationException {

        // Starts as the given auth info, so an unsatisfied policy returns the same object.
        AuthenticationInfo updatedAuthInfo = authInfo;
        // Assumes a policy is set on the context for policy requests.
        RuntimeAuthenticationPolicy authPolicy = context.getAuthenticationPolicy();

        // Ask the policy whether the satisfied methods are sufficient
        if (authPolicy.isPolicySatisfied(authInfo.getSatisfiedMethods())) {
            int securityLevel = authPolicy.getSecurityLevel();
            // The grade is raised for the policy's realm only once the whole policy is satisfied;
            // a partial result is returned unchanged.
            updatedAuthInfo = authInfo.setGradeForRealm(authPolicy.getRealmGuid(),  securityLevel);
        }

        return updatedAuthInfo;
    }

    /**
     * Collects the satisifed methods (bucket) resolved so far during this request.
     *
     * @param context the current runtime context of the request
     * @return bucket with satisfied methods
     */
    protected AuthenticationMethodBucket getSatisfiedMethods(AuthenticationContext context) {
        AuthenticationMethodBucket satisfiedmethods = null;
        // Reads the auth info set earlier in this request, not the one held by the session.
        AuthenticationInfo authInfo = context.getNewAuthInfo();
        // Returns null rather than an empty bucket when no new auth info exists.
        if (authInfo != null) {
            satisfiedmethods = authInfo.getSatisfiedMethods();
        }
        // Callers must accept null here; buildResponseForAuthenticatedMethod passes it straight to
        // the policy.
        return satisfiedmethods;
    }
}
