/*
 * Serializable authentication policy that adds to RuntimePolicy a test of whether a bucket of
 * method indexes satisfies the policy and a way to pick the next bucket from a set of
 * authenticators. It also carries a security level, a policy expression string and a position with
 * its GUID as plain properties.
 */
package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.util.Collection;

public interface RuntimeAuthenticationPolicy extends Serializable, RuntimePolicy
{
    /**
     * Fixed GUID built from a constant name; as an interface field it is static and final and
     * shared by every implementation.
     */
    GUID DOMAIN_POLICY = new IMSGUID("domain-authentication-policy");

    boolean isPolicySatisfied(AuthenticationMethodBucket buckets);

    /**
     * Takes the authenticators available and the bucket already gathered, and declares
     * MissingAuthenticatorsException, which callers must catch or declare.
     */
    AuthenticationMethodBucket getNextAuthenticationMethods(Collection<Authenticator> authenticators,
                                                            AuthenticationMethodBucket buckets)
                                                                                               throws MissingAuthenticatorsException;
    
    
    int getSecurityLevel();
    
    void setSecurityLevel(int securityLevel);
    
    String getPolicyExpression();
    
    void setPolicyExpression(String expression);
    
    void setPolicyGuidForPosition(GUID guid);
    
    int getPosition();
    
    void setPosition(int position);
    
    GUID getPolicyGuidForPosition();
    
}
