package com.rsa.ims.authn.impl.policy;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.PolicyLocator;
import com.rsa.ims.authn.policy.RuntimePolicy;

/**
 * @see com.rsa.ims.authn.policy.PolicyLocator
 *
 */
public class PolicyLocatorImpl implements PolicyLocator {

    /**
     * Both lookups dereference all three collaborators without a check. All three must be set
     * through the setters before either refresh method is called.
     */
    private PolicyConverter converter;
    private ManagedPolicyAccess access;
    private AuthenticationObjectLocator objectLocator;

    public PolicyLocatorImpl() {
        // allow bean injection.
    }
    
    /**
     * @see com.rsa.ims.authn.policy.PolicyLocator#refreshPolicyBySecurityDomain(com.rsa.common.GUID)
     */
    public RuntimePolicy refreshPolicyBySecurityDomain(GUID securityDomainGuid) 
    throws AuthenticationException, InvalidRuntimePolicyException {
        
        ManagedPolicyDomainObject mpdo = null;
        
        //
        // look up the domain object
        //
        try {
            // When the domain has no policy of its own, the realm default is used. A lookup miss
            // becomes an AuthenticationException.
            mpdo = access.getPolicyForSecurityDomainOrRealmDefault(securityDomainGuid);
        }
        catch (DataNotFoundException dnfe) {
            // The DataNotFoundException is not chained, so its detail is lost to callers.
            throw new AuthenticationException("cannot locate policy");
        }
        
        // Both refresh paths end in the same conversion, so a policy found by domain and one found
        // by GUID are built and validated the same way.
        return buildRuntimePolicy(mpdo);
    }

    /**
     * @see com.rsa.ims.authn.policy.PolicyLocator#refreshRuntimePolicy(com.rsa.common.GUID)
     */
    public RuntimePolicy refreshRuntimePolicy(GUID guid) 
    throws AuthenticationException, InvalidRuntimePolicyException {
        
        ManagedPolicyDomainObject mpdo = null;
        
        //
        // look up the domain object
        //
        try {
            // This looks up one policy by its own GUID. There is no fallback to a realm default
            // here.
            mpdo = access.lookup(guid);
        }
        catch (DataNotFoundException dnfe) {
            // A missing GUID is reported the same way as a missing domain policy.
            throw new AuthenticationException("cannot locate policy");
        }
        
        return buildRuntimePolicy(mpdo);
    }
    
    
    /*
     * Convert a domain object to runtime policy and validate it.
     * 
     * @param mpdo the domain object
     * @return the validated runtime policy
     * @throws InvalidRuntimePolicyException
     */
    private RuntimePolicy buildRuntimePolicy(ManagedPolicyDomainObject mpdo) 
    throws InvalidRuntimePolicyException {
        
        // this call creates a new instance.
        RuntimePolicy rtPolicy = converter.toRuntimePolicy(mpdo);

        //
        // obtain the authentication configuration 
        // and assign to the runtime policy object.
        //
        rtPolicy.setAuthenticationConfig(objectLocator.getConfig());
        
        //
        // check constraints on the policy.
        //
        rtPolicy.validate();
        
        // No field keeps the result, so every refresh builds and validates a fresh policy.
        return rtPolicy;
    }

    
    /**
     * Set the AuthenticationObjectLocator property. Supports bean injection.
     *  
     * @param locator to set
     */
    public final void setAuthenticationObjectLocator(
            AuthenticationObjectLocator locator) {
        // No null check is made here; a null only shows up on the next refresh.
        this.objectLocator = locator;
    }

    /**
     * Set the policy converter property.
     * Supports bean injection.
     *  
     * @param conv to set
     */
    public final void setPolicyConverter(PolicyConverter conv) {
        this.converter = conv;
    }

    
    /**
     * Set the policyAccess property. Supports bean injection.
     * 
     * @param policyAccess the policyAccess to set
     */
    public void setPolicyAccess(ManagedPolicyAccess policyAccess) {
        // This is read by both refresh methods for the lookup step, before any conversion.
        this.access = policyAccess;
    }

}
