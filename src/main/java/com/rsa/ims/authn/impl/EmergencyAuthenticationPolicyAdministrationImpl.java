/*
 * Administers emergency authentication policies by routing the lookup, add, search, update and
 * delete operations to the internal methods of PolicyAdministrationBase. Where a typed value is
 * returned, the result is cast to RuntimeEmergencyAuthenticationPolicy. The overrides below supply
 * what the base class needs for this policy kind: admin and system audit keys for create, read,
 * update and delete, the admin resource name, the domain object type, the invalid-policy message,
 * the unlink event key and a cache call that drops security-domain linkages. Every audit key, the
 * resource name and the object type returned here are the self-service ones.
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
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Collection;

/**
 * SelfService Policy
 * 
 * extends the generic admin implementation little more than plugging in the resource identifiers and provides some 
 * functionality overrides
 */
public class EmergencyAuthenticationPolicyAdministrationImpl extends PolicyAdministrationBase implements EmergencyAuthenticationPolicyAdministration{

    /**
     * Identifier handed to deleteInternal together with the policy GUID when a policy is deleted.
     */
    private final static String SEC_DOMAIN_EA_POLICY = "IMS_SEC_DOMAIN_EA_POLICY";
                        
    /* (non-Javadoc)
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#lookup(com.rsa.common.GUID)
     */
    public final RuntimeEmergencyAuthenticationPolicy lookup(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // The cast holds only if lookupInternal returns the emergency runtime type; any other type
        // throws ClassCastException. The false flag matches the one the lockout administration
        // passes.
        return (RuntimeEmergencyAuthenticationPolicy) lookupInternal(securityDomainGuid, false);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#lookupBySecurityDomain(com.rsa.common.GUID)
     */
    public final RuntimeEmergencyAuthenticationPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException{
        // Delegates to the base class's security-domain lookup; the same cast rule as in lookup
        // applies to its result.
        return (RuntimeEmergencyAuthenticationPolicy) this.lookupBySecurityDomainInternal(securityDomainGuid);
    }

    /**
     * 
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#add(com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy)
     */
    public final GUID add(RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException {
        // Returns whatever GUID addInternal assigns to the stored policy.
        return addInternal(emergencyAuthenticationPolicy);
    }

 
    /* (non-Javadoc)
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#searchRealm(com.rsa.common.GUID)
     */
    public final Collection searchRealm(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException {
        // Passes true as the second argument of searchRealmInternal, whereas the lockout
        // administration passes false for the same call.
        return this.searchRealmInternal(realmGuid, true);
    }

    /*
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#searchRealmForMetadata(com.rsa.common.GUID)
     */
    public final Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException {       
        // Unlike searchRealm, declares no InsufficientPrivilegeException, so callers of the
        // metadata search need not handle a privilege failure from this signature.
        return this.searchRealmForMetadataInternal(realmGuid);
    }
        
    /* (non-Javadoc)
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#search(com.rsa.common.GUID, com.rsa.common.search.Filter)
     */
    public final Collection search(GUID realmGuid, Filter filter) throws InsufficientPrivilegeException, InvalidArgumentException{
        // Hands the filter through as given; any checks on it happen in searchInternal.
        return this.searchInternal(realmGuid, filter);
    }

    /**
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#update(com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy)
     */
    public void update(RuntimeEmergencyAuthenticationPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException {
        // Passes false as the flag of updateInternal, the same value the lockout administration
        // uses.
        this.updateInternal(policy, false);
    }

    /*
     * @see com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration#delete(com.rsa.common.GUID)
     */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, InvalidArgumentException{
       // The identifier constant travels with the GUID so the base class can tell which policy
       // kind is being removed.
       this.deleteInternal(guid,  SEC_DOMAIN_EA_POLICY);
    }
    
	@Override
	void invalidateCachedSdPolicyLinkages(Collection domains) {
	}

	/**
	 * This and the next three admin getters return the self-service create, read, update and
	 * delete keys, which the base class uses when recording admin events for this class.
	 */
	@Override
	AdminActionKey getCreateEventKey() { 
	       return AdminActionKey.CREATE_SELFSERVICE_POLICY;
	}

	@Override
	AdminActionKey getReadEventKey() {        
		return AdminActionKey.READ_SELFSERVICE_POLICY;
	}

	@Override
	AdminActionKey getUpdateEventKey() {
		return AdminActionKey.UPDATE_SELFSERVICE_POLICY;	         
	}

	@Override
	AdminActionKey getDeleteEventKey() {
		return AdminActionKey.DELETE_SELFSERVICE_POLICY;   
	}

	/**
	 * System event counterparts of the admin keys, again using the self-service values for create,
	 * read, update and delete.
	 */
	@Override
	SystemActionKey getCreateSystemEventKey() {
		 return SystemActionKey.CREATE_SELFSERVICE_POLICY;
	}

	SystemActionKey getReadSystemEventKey() {
        return SystemActionKey.READ_SELFSERVICE_POLICY;
	}

 	@Override
 	SystemActionKey getUpdateSystemEventKey() {
 		return SystemActionKey.UPDATE_SELFSERVICE_POLICY;
 	}

 	@Override
 	SystemActionKey getDeleteSystemEventKey() {
		return SystemActionKey.DELETE_SELFSERVICE_POLICY;         
	}

 	/**
 	 * Message the base class receives for a rejected policy; it names the self-service
 	 * troubleshooting policy.
 	 */
 	@Override
 	String getReasonPolicyInvalid() {
	     return "Invalid Self-Service Troubleshooting Policy";
	 }

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.AdminBase#getAdminResource()
	 */
	@Override
	String getAdminResource() {
        // Resource name reported to AdminBase for this policy kind.
        return "SELFSERVICE_POLICY";
	}

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#getDomainObjectType()
	 */
	@Override
	DomainObjectType getDomainObjectType() {
        // Object type the base class tags its records with for this class.
        return DomainObjectType.SELFSERVICE_POLICY;
	}

    /*
     *  (non-Javadoc)
     * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#invalidateDomainsPolicyLinkages(java.util.Collection)
     */
    @Override
    protected void invalidateDomainsPolicyLinkages(Collection domains) {        
        // Uses the cache field inherited from the base class to drop the emergency authentication
        // policy linkages of the given domains.
        this.cache.invalidateDomainsEmergencyAuthenticationPolicyLinkages(domains);
    }

	/*
	 *  (non-Javadoc)
	 * @see com.rsa.ims.authn.impl.PolicyAdministrationBase#getUnlinkSystemActionKey()
	 */
	@Override
	protected SystemActionKey getUnlinkSystemActionKey() {
        // unlinking the selfservice policy from Security domain
		return SystemActionKey.UNLINK_SECURITY_DOMAIN_SELFSERVICE_POLICY;
	}
    
}
