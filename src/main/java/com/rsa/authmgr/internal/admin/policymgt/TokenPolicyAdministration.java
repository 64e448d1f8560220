package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

/**
 * This interface provides methods for the adminstration
 * of Token Policy.
 *  
 */

public interface TokenPolicyAdministration {

    public static final String BEAN_NAME = "TokenPolicyAdministration"; 

    /**
     * Create a new token policy
     */
    public abstract GUID add ( TokenPolicy tokenPolicy ) 
                        throws InsufficientPrivilegeException, DuplicateDataException, 
                               InvalidArgumentException, DataNotFoundException, 
                               ConcurrentUpdateException, InvalidRuntimePolicyException;
    
    /**
     * Delete the designated token policy if it is not in use
     */
    public abstract void delete( GUID id ) 
                 throws InsufficientPrivilegeException, DataNotFoundException,
                    ObjectInUseException, InvalidArgumentException;;

    /**
     * Update the designated token policy
     */
    public abstract void update( TokenPolicy tokenPolicy ) 
                 throws InsufficientPrivilegeException, ConcurrentUpdateException,
                    DataNotFoundException, DuplicateDataException, 
                    InvalidArgumentException, InvalidRuntimePolicyException;

    /**
     * Look up the token policy with the given id
     */
    public abstract TokenPolicy lookup( GUID tokenPolicyId )
                 throws InsufficientPrivilegeException, DataNotFoundException,
                    InvalidArgumentException;
    
    
    /**
     * Look up a proxy for the token policy with the given id
     */
    public abstract TokenPolicy lookupProxy( GUID tokenPolicyId ) 
                 throws InsufficientPrivilegeException, DataNotFoundException, 
                 		InvalidArgumentException; 

    public abstract TokenPolicy[] search( GUID domainId, Filter filter, 
                          int maxResults ) 
                 throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                        DataNotFoundException, InvalidArgumentException;
    
    /**
     * Set the PolicySecurityDomainLinkAccess to use
     */
    public abstract void setPolicySecurityDomainLinkAccess ( PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess );

}
