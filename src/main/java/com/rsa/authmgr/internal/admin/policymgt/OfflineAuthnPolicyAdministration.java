package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

/**
 * This interface provides methods for the adminstration
 * of Offline Authentication Policy.
 *  
 */

public interface OfflineAuthnPolicyAdministration {

    public static final String BEAN_NAME = "OfflineAuthnPolicyAdministration"; 

    /**
     * Create a new offline authentication policy
     */
    public abstract GUID add ( OfflineAuthnPolicy offlineAuthnPolicy ) 
                        throws InsufficientPrivilegeException, DuplicateDataException, 
                               InvalidArgumentException, DataNotFoundException, 
                               ConcurrentUpdateException, InvalidRuntimePolicyException;
    
    /**
     * Delete the designated offline authentication policy
     * if it is not in use
     */
    public abstract void delete( GUID id ) 
                 throws InsufficientPrivilegeException, DataNotFoundException,
                    ObjectInUseException, InvalidArgumentException;;

    /**
     * Update the designated offline authentication policy
     */
    public abstract void update( OfflineAuthnPolicy offlineAuthnPolicy ) 
                 throws InsufficientPrivilegeException, ConcurrentUpdateException,
                    DataNotFoundException, DuplicateDataException, 
                    InvalidArgumentException, InvalidRuntimePolicyException;

    /**
     * Look up the policy with the given id
     */
    public abstract OfflineAuthnPolicy lookup( GUID offlineAuthnPolicyId )
                 throws InsufficientPrivilegeException, DataNotFoundException,
                    InvalidArgumentException;
                    
    /**
     * Look up a proxy for the policy with the given id
     */
    public abstract OfflineAuthnPolicy lookupProxy( GUID offlineAuthnPolicyId ) 
                 throws InsufficientPrivilegeException, DataNotFoundException, 
                 		InvalidArgumentException; 

    public abstract OfflineAuthnPolicy[] search( GUID domainId, Filter filter, 
                          int maxResults ) 
                 throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                        DataNotFoundException, InvalidArgumentException;
    
    /**
     * Set the PolicySecurityDomainLinkAccess to use
     */
    public abstract void setPolicySecurityDomainLinkAccess ( PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess );
    
    
    /**
     * Set the SecurityDomainAdministration to use
     */
    public abstract void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration);
}
