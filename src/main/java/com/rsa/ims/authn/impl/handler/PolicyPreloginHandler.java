package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.DisabledAuthenticatorException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.util.Collection;

/**
 * This handler works off the desired policy guid to determine which authentication methods to use.
 */
public final class PolicyPreloginHandler extends AuthenticationPreloginHandlerBase implements LoginHandler
{
    /**
     * For a policy request the lookup runs before determineCurrentMethod, so the current method is
     * chosen with this policy in place.
     */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext ctx) throws AuthenticationException
    {
        if (ctx.isPolicyRequest()) {
            // Only policy requests replace the context's policy; other requests keep whatever
            // policy is already set before the base handler runs.
            ctx.setAuthenticationPolicy(getAuthenticationCache().locateAuthenticationPolicy(ctx.getDesiredPolicyGuid()));

            //make sure that the current method has been set in the authentication context.
            determineCurrentMethod(ctx);
        }

        // The base handler runs for every request, after the policy and current method are in
        // place when this is a policy request.
        super.execute(chain, ctx);
    }

    /**
     * The initial methods are picked against what the session already satisfied, not against any
     * new auth info from this request.
     */
    @Override
    public Collection<Authenticator> getInitialAuthMethodIds(AuthenticationContext ctx)
            throws MissingAuthenticatorsException, DisabledAuthenticatorException, AuthenticationException
    {
        // A null bucket from getSatisfiedMethods is passed on as is, meaning the session has no
        // prior satisfied methods.
        return getNextMethodIds(ctx.getAuthenticationPolicy(), getSatisfiedMethods(ctx.getSession()),
                ctx.getPrincipal());
    }

    /**
     * The grade check comes first, so an earlier login that reached the level for the same realm
     * skips the per-method check.
     */
    @Override
    protected boolean doesAuthInfoSatisfyRequest(AuthenticationContext ctx, AuthenticationInfo authInfo)
            throws AuthenticationException
    {
            RuntimeAuthenticationPolicy policy = ctx.getAuthenticationPolicy();
            // A sufficient grade for the policy's realm satisfies the request on its own; the
            // method check is only the fallback.
            if (gradeSatisfied(ctx, authInfo, policy)) {
                return true;
            } else {
                // Falls back to whether the methods already satisfied meet the policy.
                return policy.isPolicySatisfied(authInfo.getSatisfiedMethods());
            }
    }

    /**
     * A missing grade and a low grade both return false; only a recorded grade at or above the
     * level passes.
     */
    private boolean gradeSatisfied(AuthenticationContext ctx, AuthenticationInfo authInfo, RuntimeAuthenticationPolicy policy) throws AuthenticationException
    {
        GUID realmGuid = policy.getRealmGuid();
        // With no grade recorded for the realm the grade check fails, leaving the decision to the
        // policy's methods.
        if (authInfo.hasGradeForRealm(realmGuid)) {
            int minReqGrade = policy.getSecurityLevel();
            int gradeForRealm = authInfo.getGradeForRealm(realmGuid);

            // The grade must reach the policy's security level: for example a grade of 3 against
            // level 3 passes, and 2 against 3 does not.
            return (gradeForRealm >= minReqGrade);
        }
        return false;
    }

    /**
     * Get the AuthenticationMethodBucket that is associated with the satisfied methods on the
     * session metadata object associated w/ this session.
     *
     * @param session The active session for this authentication request
     * @return A bucket that contains the information from which methods and sources for which the current user has
     * already authenticated. This method may return null if there are no satisfied methods.
     */
    protected AuthenticationMethodBucket getSatisfiedMethods(Session session)
    {
        // Stays null unless a session with an AuthenticationInfo principal is found.
        AuthenticationMethodBucket satisfiedMethods = null;

        // An invalid session is treated as one with no satisfied methods rather than failing the
        // request.
        try {
            if (session != null) {
                // Assumes the session principal is an AuthenticationInfo; any other type throws
                // ClassCastException here.
                AuthenticationInfo info = (AuthenticationInfo) session.getPrincipal();
                if (info != null) {
                    satisfiedMethods = info.getSatisfiedMethods();
                }
            }
        }
        catch (InvalidSessionException ise) {
        }

        // Null when there is no session, no principal, or the session is invalid, since
        // InvalidSessionException is swallowed.
        return satisfiedMethods;
    }

}
