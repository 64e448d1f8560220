/*
 * Administers lockout policies by forwarding the lookup, add, search, update and delete operations
 * to the internal methods of PolicyAdministrationBase. Where a typed value is needed, returned
 * objects are cast to RuntimeLockoutPolicy. Overrides supply the lockout-specific pieces: admin
 * and system audit keys for create, read, update and delete, the resource name, the domain object
 * type, the invalid-policy message and the unlink event key. Two further hooks invalidate cached
 * security-domain linkages, and both call the same cache method,
 * invalidateDomainsLockoutPolicyLinkages.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.dal.LockoutPolicyAccess;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Collection;

/**
 * Access to admin services for Lockout Policy
 * extends the generic admin implementation little more than plugging in the resource identifiers and provides some 
 * functionality overrides
 */
public class LockoutPolicyAdministrationImpl extends PolicyAdministrationBase implements LockoutPolicyAdministration{

    /**
     * Identifier passed with the policy GUID to deleteInternal when a lockout policy is removed.
     */
    private final static String SEC_DOMAIN_LOCKOUT_POLICY = "IMS_SEC_DOMAIN_LCK_POLICY";

    /**
     * Accepts a lockout policy data access object; it is not used by this implementation.
     * 
     * @param dal
     */
    public void setLockoutPolicyAccess(LockoutPolicyAccess dal){
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#lookup(com.rsa.common.GUID)
     */
    public final RuntimeLockoutPolicy lookup(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException{
        // The cast holds only if lookupInternal returns a RuntimeLockoutPolicy; any other type
        // throws ClassCastException.
        return (RuntimeLockoutPolicy) lookupInternal(securityDomainGuid, false);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#lookupBySecurityDomain(com.rsa.common.GUID)
     */
    public final RuntimeLockoutPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException{
        // Delegates to the base class's security-domain lookup; the same cast rule as in lookup
        // applies.
        return (RuntimeLockoutPolicy) this.lookupBySecurityDomainInternal(securityDomainGuid);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#add(com.rsa.ims.authn.policy.RuntimeLockoutPolicy)
     */
    public final GUID add(RuntimeLockoutPolicy lockoutPolicy) throws InsufficientPrivilegeException, InvalidArgumentException,DuplicateDataException{
        // Returns the GUID that addInternal produces for the newly stored policy.
        return addInternal(lockoutPolicy);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#searchRealm(com.rsa.common.GUID)
     */
    public final Collection searchRealm(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException{
        // Passes false as the second argument of searchRealmInternal, where the emergency
        // administration passes true.
        return this.searchRealmInternal(realmGuid, false);
    }

    /*
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#searchRealmForMetadata(com.rsa.common.GUID)
     */
    public final Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException {            
        // Declares no InsufficientPrivilegeException, unlike searchRealm.
        return this.searchRealmForMetadataInternal(realmGuid);
    }
    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#search(com.rsa.common.GUID, com.rsa.common.search.Filter)
     */
    public final Collection search(GUID realmGuid,Filter f) throws InsufficientPrivilegeException, InvalidArgumentException{
        // The filter is passed on untouched; any validation of it happens in searchInternal.
        return this.searchInternal(realmGuid,f);
    }

    /**
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#update(com.rsa.ims.authn.policy.RuntimeLockoutPolicy)
     */
    public void update(RuntimeLockoutPolicy credentialPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException {
        // Passes false as the flag of updateInternal, as the emergency administration does.
        this.updateInternal(credentialPolicy, false);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.LockoutPolicyAdministration#delete(com.rsa.common.GUID)
     */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, InvalidArgumentException{
       // The identifier tells the base class which policy kind is being deleted alongside the
       // GUID.
       this.deleteInternal(guid,  SEC_DOMAIN_LOCKOUT_POLICY);
    }


	@Override
	void invalidateCachedSdPolicyLinkages(Collection lockoutPolicies) {
        // Whatever the parameter name says, the collection goes to the same cache call that
        // invalidateDomainsPolicyLinkages uses for domains.
        this.cache.invalidateDomainsLockoutPolicyLinkages(lockoutPolicies);
	}

	@Override
	AdminActionKey getCreateEventKey() {
        // This and the next three getters give the lockout admin audit keys for create, read,
        // update and delete, which the base class uses when recording admin events.
        return AdminActionKey.CREATE_LOCKOUT_POLICY;
	}

	@Override
	AdminActionKey getReadEventKey() {
        return AdminActionKey.READ_LOCKOUT_POLICY;
	}

	@Override
	AdminActionKey getUpdateEventKey() {
        return AdminActionKey.UPDATE_LOCKOUT_POLICY;
	}

	@Override
	AdminActionKey getDeleteEventKey() {
        return  AdminActionKey.DELETE_LOCKOUT_POLICY;
	}

	@Override
	SystemActionKey getCreateSystemEventKey() {
        // System event counterparts of the admin keys, covering create, read, update and delete of
        // lockout policies.
        return SystemActionKey.CREATE_LOCKOUT_POLICY;
	}

	SystemActionKey getReadSystemEventKey() { 
	       return SystemActionKey.READ_LOCKOUT_POLICY;
	}

 	@Override
 	SystemActionKey getUpdateSystemEventKey() {
 		return SystemActionKey.UPDATE_LOCKOUT_POLICY;
 	}

 	@Override
 	SystemActionKey getDeleteSystemEventKey() {
 	    return  SystemActionKey.DELETE_LOCKOUT_POLICY;
 	}

 	@Override
 	String getReasonPolicyInvalid() {
        // Message the base class receives when a lockout policy is rejected.
        return "Invalid Lockout Policy";
	}

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.AdminBase#getAdminResource()
	 */
	@Override
	String getAdminResource() {
       // Resource name reported to AdminBase for lockout policies.
       return "LOCKOUT_POLICY";
	}

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#getDomainObjectType()
	 */
	@Override
	DomainObjectType getDomainObjectType() {
       // Object type the base class tags its records with for lockout policies.
       return DomainObjectType.LOCKOUT_POLICY;
	}

    /*
     *  (non-Javadoc)
     * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#invalidateDomainsPolicyLinkages(java.util.Collection)
     */
    @Override
    protected void invalidateDomainsPolicyLinkages(Collection domains) {        
        // Uses the inherited cache field to drop lockout policy linkages for the given domains,
        // the same call made by invalidateCachedSdPolicyLinkages.
        this.cache.invalidateDomainsLockoutPolicyLinkages(domains);
    }

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#getUnlinkSystemActionKey()
	 */
	@Override
	protected SystemActionKey getUnlinkSystemActionKey() {
        // unlinking the lockout policy from Security domain
		return SystemActionKey.UNLINK_SECURITY_DOMAIN_LCK_POLICY;
	}

}
