package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.EvaluationHelper;
import com.rsa.ims.authn.impl.policy.AuthenticationMethodBucketImpl;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

/**
 * Implementation of the EvaluationHelper interface that is responsible for determining the satisfaction of various
 * authentication requests given various contextual points.
 * 
 */
public class EvaluationHelperImpl implements EvaluationHelper
{

    /**
     * Must be set through setAuthenticationCache before evaluation; every use below dereferences
     * it without a null check.
     */
    private AuthenticationCache authenticationCache;

    /**
     * Must be set through setAuthenticationObjectLocator before isMethodSatisfied or
     * isSecurityPolicySatisfiedBySession is called.
     */
    private AuthenticationObjectLocator authenticationObjectLocator;

    /**
     * @see com.rsa.ims.authn.EvaluationHelper#isSecurityPolicySatisfiedByMethod(com.rsa.common.GUID, java.lang.String)
     */
    public final boolean isSecurityPolicySatisfiedByMethod(GUID policyGUID, String methodId)
            throws AuthenticationException
    {
        // An empty method id is rejected the same way as null.
        if (policyGUID == null || methodId == null || "".equals(methodId))
            throw new IllegalArgumentException(
                    "Component ID and policy GUID are required by isSecurityPolicySatisfiedByMethod.");
        // The returned policy is used directly below, with no null check made here.
        RuntimeAuthenticationPolicy policy = this.authenticationCache.locateAuthenticationPolicy(policyGUID);
        // The policy is judged against a bucket that holds this one method only, with no session
        // involved.
        int methodIndex = this.authenticationCache.lookupAuthenticationMethodIndex(methodId);
        AuthenticationMethodBucket bucket = new AuthenticationMethodBucketImpl();
        bucket.addMethodIndex(methodIndex);
        return policy.isPolicySatisfied(bucket);
    }

    /**
     * @see com.rsa.ims.authn.EvaluationHelper#isMethodSatisfied(java.lang.String, java.lang.String)
     */
    public final boolean isMethodSatisfied(String methodId, String sessionId) throws AuthenticationException
    {
        // Unlike the policy check by method, the session id is not validated here; it goes
        // straight to locateSessionIfValid.
        if (methodId == null || "".equals(methodId))
            throw new IllegalArgumentException("Component ID is required by isMethodSatisfied.");
        // The session comes from locateSessionIfValid; a null session later counts as not
        // satisfied, with no exception.
        Session session = this.authenticationObjectLocator.locateSessionIfValid(sessionId);
        // The fresh context carries only the desired method id, which is all
        // isMethodRequestSatisfied reads from it.
        AuthenticationContext context = new AuthenticationContextImpl();
        context.setDesiredAuthenticationMethodId(methodId);
        return isMethodRequestSatisfied(context, session);
    }

    /**
     * @see com.rsa.ims.authn.EvaluationHelper#isSecurityPolicySatisfiedBySession(com.rsa.common.GUID,
     *      java.lang.String)
     */
    public final boolean isSecurityPolicySatisfiedBySession(GUID policyGUID, String sessionId)
            throws AuthenticationException
    {
        // Only the GUID is validated; the session id is left to locateSessionIfValid, and a null
        // session makes the result false.
        if (policyGUID == null) throw new IllegalArgumentException(
                "Policy GUID is required by isSecurityPolicySatisfiedBySession.");
        Session session = this.authenticationObjectLocator.locateSessionIfValid(sessionId);
        // Only the desired policy GUID is set; gradeSatisfied receives this context but reads
        // nothing from it.
        AuthenticationContext context = new AuthenticationContextImpl();
        context.setDesiredPolicyGuid(policyGUID);
        return isPolicyRequestSatisfied(context, session);
    }

    /**
     * @see com.rsa.ims.authn.EvaluationHelper#isMethodRequestSatisfied(com.rsa.ims.authn.AuthenticationContext,
     *      com.rsa.ims.session.Session)
     */
    public final boolean isMethodRequestSatisfied(AuthenticationContext reqContext, Session targetSession)
            throws AuthenticationException
    {
        // Result when no session or no authentication info is present; it is never set to true.
        boolean isMethodRequestSatisfied = false;
        // Cleared when the session or its authentication info is missing, so later steps run only
        // while it stays true.
        boolean checkMethodSatisfaction = true;
        AuthenticationInfo authnInfo = null;
        // no session - no request satisfaction
        if (targetSession == null) checkMethodSatisfaction = false;
        if (checkMethodSatisfaction)
        {
            // get authInfo from session
            authnInfo = getAuthInfo(targetSession);
            if (authnInfo == null) checkMethodSatisfaction = false;
        }
        if (checkMethodSatisfaction)
        {
            // The requested method id is mapped to the name the policy uses before the
            // authenticator index is looked up.
            String policyMethodId = this.authenticationCache.getMappedAuthenticationMethodName(reqContext
                    .getDesiredAuthenticationMethodId());
            // getAuthenticator is dereferenced directly, so the mapped name must resolve to an
            // authenticator.
            int authenticatorIdx = this.authenticationCache.getAuthenticator(policyMethodId).getIndex();
            // A single method is judged only by what the session recorded for it; realm grades
            // play no part here.
            return authnInfo.isMethodSatisfied(authenticatorIdx);
        }
        return isMethodRequestSatisfied;
    }

    /**
     * Evaluates whether the authentication held by the session satisfies the policy identified by the policy GUID
     * of the context, either by the security level grade for the policy's realm or by the satisfied methods.
     */
    public final boolean isPolicyRequestSatisfied(AuthenticationContext requestContext, Session targetSession)
            throws AuthenticationException
    {
        // Result when no session or no authentication info is present; it is never set to true.
        boolean isPolicyRequestSatisfied = false;
        boolean checkPolicySatisfaction = true;
        AuthenticationInfo authnInfo = null;
        // no session - no request satisfaction
        if (targetSession == null) checkPolicySatisfaction = false;
        if (checkPolicySatisfaction)
        {
            // get authInfo from session
            authnInfo = getAuthInfo(targetSession);
            if (authnInfo == null) checkPolicySatisfaction = false;
        }
        if (checkPolicySatisfaction)
        {
            // The GUID is read from the context as given; nothing here checks that it was set.
            RuntimeAuthenticationPolicy policy = this.authenticationCache.locateAuthenticationPolicy(requestContext
                    .getDesiredPolicyGuid());
            // Either test is enough: a high enough realm grade, or the methods already satisfied
            // in the session. The grade test runs first and short-circuits the other.
            return gradeSatisfied(requestContext, authnInfo, policy)
                    || isPolicySatisfiedByAuthInfo(authnInfo, policy);
        }
        return isPolicyRequestSatisfied;

    }

    /**
     * Checks the policy against every method the session has satisfied so far.
     */
    private boolean isPolicySatisfiedByAuthInfo(AuthenticationInfo authnInfo, RuntimeAuthenticationPolicy policy)
    {
        // The whole set of satisfied methods is passed, whereas isSecurityPolicySatisfiedByMethod
        // passes a bucket holding one method.
        return policy.isPolicySatisfied(authnInfo.getSatisfiedMethods());
    }

    /**
     * @param targetSession session whose principal is read
     * @return the authentication info of the session, or null if the session is invalid
     */
    private AuthenticationInfo getAuthInfo(Session targetSession)
    {
        AuthenticationInfo authnInfo = null;
        try
        {
            // The session principal is expected to be an AuthenticationInfo; any other type throws
            // ClassCastException, which is not caught here.
            authnInfo = (AuthenticationInfo) targetSession.getPrincipal();
        }
        catch (InvalidSessionException e)
        {
            // An invalid session is treated like a missing one, so callers report the request as
            // not satisfied instead of failing.
            authnInfo = null;
        }
        return authnInfo;
    }

    /**
     * Evaluates the satisfaction of the policy to be authenticated to within a specific policy and session by
     * evaluating the level grade for a realm. If the policy to be authenticated specifies a higher security level than
     * has been authenticated for the realm then we must apply more authentication.
     * 
     * @param context
     * @param authnInfo
     * @param policy
     * @return true if the grade held for the policy's realm reaches the policy's security level
     * @throws AuthenticationException
     */
    private boolean gradeSatisfied(AuthenticationContext context, AuthenticationInfo authnInfo,
            RuntimeAuthenticationPolicy policy) throws AuthenticationException
    {
        // get realm target existing grade at session
        GUID realmGuid = policy.getRealmGuid();
        // A realm with no recorded grade never passes this test, whatever the policy's level is.
        if (authnInfo.hasGradeForRealm(realmGuid))
        {
            // The level is read only once the realm is known to have a grade.
            int level = policy.getSecurityLevel();
            // Example: a realm grade of 3 passes policy levels 1 to 3 and fails level 4.
            return (authnInfo.getGradeForRealm(realmGuid) >= level);
        }
        return false;
    }

    /**
     * Sets the Authentication Object Locator interface used to obtain security objects.
     * 
     * @param authenticationObjectLocator AuthenticationObjectLocator instance used to obtain security objects.
     */
    public void setAuthenticationObjectLocator(AuthenticationObjectLocator authenticationObjectLocator)
    {
        // Replaces any earlier locator; a null here fails at the next session lookup.
        this.authenticationObjectLocator = authenticationObjectLocator;
    }

    /**
     * Sets the Authentication Cache interface used to cache authentication data.
     * 
     * @param authenticationCache AuthenticationCache instance used to cache security data.
     */
    public void setAuthenticationCache(AuthenticationCache authenticationCache)
    {
        // Replaces any earlier cache; a null here fails at the next policy or method lookup.
        this.authenticationCache = authenticationCache;
    }

}
