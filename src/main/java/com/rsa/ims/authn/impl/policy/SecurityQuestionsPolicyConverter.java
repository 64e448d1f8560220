/*
 * Converts security questions policies between their stored domain-object form and their runtime
 * form. Each method creates a new target object and passes it, with the source, to
 * BeanConverter.convert to copy the properties. toRealmDefault then marks the copy as a realm
 * default that belongs to the given realm.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.SecurityQuestionsPolicy;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

/**
 * Converts security questions policies between domain object and runtime forms.
 */
public final class SecurityQuestionsPolicyConverter implements PolicyConverter {

    public SecurityQuestionsPolicyConverter() {
    }


    /**
     * Converts the DO to runtime.
     * 
     * @see com.rsa.ims.authn.policy.PolicyConverter#toRuntimePolicy(
     * com.rsa.ims.authn.dal.ManagedPolicyDomainObject)
     */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject mpdo) {
        RuntimeSecurityQuestionsPolicyImpl runtime = new RuntimeSecurityQuestionsPolicyImpl();
        BeanConverter.convert(runtime, mpdo);
        return runtime;
    }


    /**
     * @see com.rsa.ims.authn.policy.PolicyConverter#toDomainObject(com.rsa.ims.authn.policy.RuntimePolicy)
     */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtime) {
        SecurityQuestionsPolicy dataObj = new SecurityQuestionsPolicy();
        // The result is always a SecurityQuestionsPolicy, whatever runtime policy type is passed
        // in.
        BeanConverter.convert(dataObj, runtime);
        return dataObj;
    }
    
    
    /**
     * @see com.rsa.ims.authn.policy.PolicyConverter#toRealmDefault(com.rsa.ims.authn.dal.ManagedPolicyDomainObject,
     *      com.rsa.common.GUID)
     */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject mpdo, GUID realmGuid) {
        SecurityQuestionsPolicy newPolicy = new SecurityQuestionsPolicy();
        BeanConverter.convert(newPolicy, mpdo);
        // Setting these flags after the copy makes them win over any values copied from the
        // source, so a source marked as system default still yields systemDefault false,
        // realmDefault true and the given realm GUID.
        newPolicy.setSystemDefault(false);
        newPolicy.setRealmDefault(true);
        newPolicy.setRealmGuid(realmGuid);
        
        return newPolicy;
    }

}
