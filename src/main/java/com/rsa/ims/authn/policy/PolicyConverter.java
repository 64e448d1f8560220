package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;

/**
 * Interface for policy conversion.
 * This interface allows to map a runtime policy object to its SDO, 
 * and in the same manner to read it from the SDO.
 * This interface also allows the conversion of a domain object into a 
 * realm default object 
 * 
 * 
 */
public interface PolicyConverter 
{
    /**
     * Method to convert SDO into a RuntimePolicy
     * @param policy
     * @return RuntimePolicy
     */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy);

    /**
     * Method to convert RuntimePolicy into a domain object
     * @param policy
     * @return domain object ManagedPolicyDomainObject
     */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy policy);
    
    /**
     * Method to copy a domain object into another given main realm.
     * @param policy
     * @param realmGuid
     * @return realm default domain object ManagedPolicyDomainObject
     */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid);

}
