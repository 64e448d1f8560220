package com.rsa.ims.authn.impl.policy;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.RuntimePolicy;

/**
 * The handler that is to be used when you only want to cause a policy change
 * at the realm level (aka. policies aren't directly tied to groups).
 */
public interface PolicyRealmOnlyAssociationHandler<R extends RuntimePolicy, D extends ManagedPolicyDomainObject> {
    /**
     * Copies the system default policy into the given realm as its default.
     */
    void addRealmDefault(GUID realmGuid) throws DuplicateDataException, DataNotFoundException;
    /**
     * Removes every policy in the realm; an in-use policy raises ObjectInUseException.
     */
    void deletePoliciesInRealm(GUID realmGuid) throws ObjectInUseException;
}
