package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;

/**
 * Retrieves the authentication policy or the emergency authentication policy when required
 */
public final class PolicyResolutionHandler extends AuthenticationHandlerBase implements LoginHandler {

    /**
     * {@inheritDoc} Saves a searched authentication policy to the context.
     */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context) throws AuthenticationException {
        // A null GUID and the two domain GUIDs leave the context untouched;
        // DomainPolicyResolutionHandler resolves the domain cases.
        GUID desiredPolicy = context.getDesiredPolicyGuid(); 
        // The two domain policy guids are not looked up by guid here; only a specific policy guid
        // triggers a cache lookup.
        if (desiredPolicy != null && !RuntimeAuthenticationPolicy.DOMAIN_POLICY.equals(desiredPolicy) && !RuntimeEmergencyAuthenticationPolicy.DOMAIN_POLICY.equals(desiredPolicy)) {

            // The normal policy is tried first; a lookup failure falls back to the emergency
            // policy under the same guid.
            try {
                // Check for a specific authentication policy by guid in the cache.
                RuntimeAuthenticationPolicy policy =  getAuthenticationCache().locateAuthenticationPolicy(desiredPolicy);                
                context.setAuthenticationPolicy(policy);
            }
            catch (AuthenticationException ex) {
                // Check for a specific emergency authentication policy by guid in the cache.
                RuntimeEmergencyAuthenticationPolicy policy =  getAuthenticationCache().locateEmergencyAuthenticationPolicy(desiredPolicy);                
                // If this lookup also throws, the exception leaves the handler and the chain does
                // not continue.
                context.setEmergencyAuthenticationPolicy(policy);
            }
        }

        // Runs whichever policy was set, or none, so the next handler must cope with either field
        // being empty.
        chain.executeNext(context);
    }
}
