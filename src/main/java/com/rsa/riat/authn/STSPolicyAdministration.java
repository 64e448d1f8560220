/*
 * Declares the contract for managing STS runtime policies: add returns the GUID that delete and
 * lookup later take, update takes the whole policy object, and search and searchRealm return
 * collections scoped by a realm GUID.
 */
package com.rsa.riat.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

import java.util.Collection;

public interface STSPolicyAdministration{

    /**
     * Bean name for fetching an implementation, in the same way ComponentUtils.getBean is called
     * with a name elsewhere in this code.
     */
    public static final String BEAN_NAME = "STSPolicyAdministration";
    
    public GUID add(RuntimeSTSPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

    public void delete(GUID policyGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    public void update(RuntimeSTSPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;

    public RuntimeSTSPolicy lookup(GUID policyGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * search narrows a realm's policies with a Filter, while searchRealm takes only the realm
     * GUID; both can throw DataNotFoundException as well as return a collection.
     */
    public Collection<RuntimeSTSPolicy> search(GUID realmGuid, Filter filter) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
    
    public Collection<RuntimeSTSPolicy> searchRealm(GUID realmGuid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
}
