/*
 * Declares policy operations keyed by either a realm id or a security domain id. They create
 * defaults and delete policies for a realm, read and replace a domain's policies as a
 * SecurityDomainPoliciesDTO, delete a domain's policies, and return a realm's policy metadata.
 * Only deletePoliciesForRealm declares ConcurrentUpdateException.
 */
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;

import java.util.Map;

public interface SecurityDomainPolicyAssociationManager
{

    void createDefaultsForRealm(GUID realmId)
        throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException;

    SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(GUID domainId)
        throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Replaces a domain's policies with the given DTO, the same type getPoliciesForSecurityDomain
     * returns.
     */
    void setPoliciesForSecurityDomain(GUID domainID, SecurityDomainPoliciesDTO policies)
        throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException;

    void deletePoliciesForRealm(GUID realmID)
        throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException;
    
    void deletePoliciesForSecurityDomain(GUID domainId) 
        throws InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Returns a raw Map and declares only InvalidArgumentException.
     */
    Map getPolicyMetadataForRealm(GUID realmId)
            throws InvalidArgumentException;
}
