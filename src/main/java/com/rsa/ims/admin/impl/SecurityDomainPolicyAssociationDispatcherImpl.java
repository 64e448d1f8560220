package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationManager;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * SecurityDomainPolicyAssociationDispatcher implementation.
 */
public class SecurityDomainPolicyAssociationDispatcherImpl implements BeanFactoryAware, SecurityDomainPolicyAssociationDispatcher {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SecurityDomainPolicyAssociationDispatcherImpl.class);
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(SecurityDomainPolicyAssociationDispatcherImpl.class);
	private Collection<SecurityDomainPolicyAssociationManager> managerList;
	private Authorization authz;
	private SecurityDomainAdministration securityDomainAdministration;
	private ListableBeanFactory beanFactory;

	/**
	 * Must run after setBeanFactory. Prototype beans are included and eager init is skipped; this
	 * bean is removed so dispatching never calls back into itself.
	 */
	public void init() {
		Map managers = beanFactory.getBeansOfType(SecurityDomainPolicyAssociationManager.class, true, false);
		// Managers added through registerManager before init runs are dropped here, because this
		// assignment replaces the whole collection.
		managerList = managers.values();
		// Removing from values() also removes the entry from the map it backs, so only the local
		// copy changes.
		managerList.remove(this);
	}
	
	/**
	 * A manager that registers itself is called like those found as beans, once.
	 */
	public synchronized void registerManager(SecurityDomainPolicyAssociationManager associationManager) {
		// A new ArrayList is built because managerList may still be the map's values() view, which
		// cannot take add(). Swapping in a whole new collection also leaves any loop over the old
		// one undisturbed.
		Collection<SecurityDomainPolicyAssociationManager> managers = new ArrayList<SecurityDomainPolicyAssociationManager>();
		if (managerList != null) {
			managers.addAll(managerList);
		}
		// contains() compares by equals(), so registering the same manager twice adds it once. The
		// check against this is by reference, matching the removal done in init.
		if (associationManager != this && !managers.contains(associationManager)) {
			managers.add(associationManager);
		}
		managerList = managers;
	}

	/**
    * Invokes all applicable policy creation services for the specified realm.
    * 
    * @param realmGuid a realm guid.
    * @throws DataNotFoundException when the realm does not exist
    * @throws DuplicateDataException when a policy of the same name already exists 
    * @throws InsufficientPrivilegeException user does not have the required authorization
    */
	public void createDefaultsForRealm(GUID realmGuid) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {

		// Input is validated before authorization, so a missing GUID is rejected without an audit
		// entry. This check uses the INSUFFICIENT_DATA code, unlike the domain checks.
		if (realmGuid == null || realmGuid.getId() == null) {
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Realm GUID required for realm defaults creation");
			}
			throw new InvalidArgumentException("Realm GUID required for realm defaults creation", "INSUFFICIENT_DATA");
		}
		// The resource is the CREATE_SECURITY_DOMAIN key name, not "DOMAIN", while a denial is
		// audited as UPDATE_REALM.
		if (!checkAccess("CREATE", AdminActionKey.CREATE_SECURITY_DOMAIN.getName(), realmGuid)) {
			// logAuthzFailure always throws, so no manager runs after a denied check.
			logAuthzFailure("CREATE", realmGuid, AdminActionKey.UPDATE_REALM);
		}
		
		// traverse the list of SecurityDomainPolicyAssociationManagers and send realm GUID on to one at a time
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			// Managers run in map order with no rollback; if one throws, the ones before it have
			// already created their defaults.
			manager.createDefaultsForRealm(realmGuid);
		}
	}

	
	/** 
	 * Retrieves the policies from all managers that apply to the specified security domain
	 * 
 	 * @param sdGuid the guid of a security domain
  	 * @return SecurityDomainPoliciesDTO
 	 * @throws DataNotFoundException if the SD does not exist
	 * @throws InsufficientPrivilegeException user does not have the required authorization
	 */
	public SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(GUID sdGuid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		
		if (sdGuid == null || sdGuid.getId() == null) {
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Security domain GUID required for policies lookup");
			}
			throw new InvalidArgumentException("Security domain GUID required for policies lookup", "AUTHN_SD_GUID_REQUIRED");
		}
		// Reading the combined policies needs READ on the domain itself. A denial throws, so no
		// manager is queried.
		if (!checkAccess("READ", "DOMAIN", sdGuid)) {
			logAuthzFailure("READ", sdGuid, AdminActionKey.READ_SECURITY_DOMAIN);
		}
		
		List<PolicyTypeGuidPair> policiesList = new ArrayList<PolicyTypeGuidPair>();
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			SecurityDomainPoliciesDTO policies = manager.getPoliciesForSecurityDomain(sdGuid);
			// a manager may have no policies for the specified security domain
			if (null != policies) {
				// Duplicate pairs from different managers are kept. A returned DTO whose policies
				// array is null makes Arrays.asList throw NullPointerException.
				policiesList.addAll(Arrays.asList(policies.getPolicies()));
			}
		}
		
		// The array is sized exactly, so toArray fills it rather than allocating. With no managers
		// or no policies, the DTO holds an empty array, not null.
		PolicyTypeGuidPair[] pairs = new PolicyTypeGuidPair[policiesList.size()];

		SecurityDomainPoliciesDTO returnDTO = new SecurityDomainPoliciesDTO();
		// The result carries the requested sdGuid, whatever GUIDs the individual managers' DTOs
		// held.
		returnDTO.setSdGuid(sdGuid);
		returnDTO.setPolicies(policiesList.toArray(pairs));

		return returnDTO;
	}

	
	/**
	 * Passes the policies in the SecurityDomainPoliciesDTO on to every policy association manager
	 * 
	 * @param parentSdGuid the parent security domain's guid
	 * @param policiesDto the policies that will be applied to the child domains
	 * @throws DataNotFoundException if the SD does not exist
	 * @throws DuplicateDataException if something already has data with the specified values
	 * @throws InsufficientPrivilegeException user does not have the required authorization
	 */
	public void setPoliciesForSecurityDomain(GUID parentSdGuid, SecurityDomainPoliciesDTO policiesDto) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {
		
		// Only the target domain in the DTO is null-checked. parentSdGuid is passed on unchecked,
		// and a null policiesDto throws NullPointerException.
		if (policiesDto.getSdGuid() == null || policiesDto.getSdGuid().getId() == null) {
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Security domain GUID required for link/unlink");
			}
			throw new InvalidArgumentException("security domain GUID to link/unlink", "AUTHN_SD_GUID_REQUIRED");
		}
		// Either UPDATE or CREATE on the parent domain is enough; the denial is audited only when
		// both checks fail.
		if (!checkAccess("UPDATE", "DOMAIN", parentSdGuid)) {
			if (!checkAccess("CREATE", "DOMAIN", parentSdGuid)) {
				logAuthzFailure("LINK_UNLINK", parentSdGuid, AdminActionKey.UPDATE_SECURITY_DOMAIN);
			}
		}
		
		// traverse the list of SecurityDomainPolicyAssociationManagers and send them each the security domain
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			// Each manager gets the parent GUID and the DTO unchanged; the child domain to act on
			// is the DTO's own sdGuid.
			manager.setPoliciesForSecurityDomain(parentSdGuid, policiesDto);
		}
	}

	
	/**
	 * Deletes any policy links that exist for the specified realm 
	 * 
	 * @param realmGuid the GUID of the realm in question
	 * @throws com.rsa.common.ConcurrentUpdateException if a manager reports a concurrent update
	 * @throws InsufficientPrivilegeException user does not have the required authorization
	 */
	public void deletePoliciesForRealm(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException {

		if (realmGuid == null || realmGuid.getId() == null) {
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Realm GUID required during realm deletion.");
			}
			throw new InvalidArgumentException("Realm GUID required during realm deletion.", "AUTHN_REALM_GUID_REQUIRED");
		}
		// Deleting a realm's links is checked as DELETE on the domain resource, using the realm
		// GUID as the domain.
		if (!checkAccess("DELETE", "DOMAIN", realmGuid)) {
			logAuthzFailure("DELETE", realmGuid, AdminActionKey.DELETE_SECURITY_DOMAIN);
		}
		
		// traverse the list of SecurityDomainPolicyAssociationManagers and send realm GUID on to one at a time
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			// As with creation, the managers run in order with no rollback; the links already
			// deleted stay deleted if a later manager throws.
			manager.deletePoliciesForRealm(realmGuid);
		}
	}

	
	/**
	 * Delete any policy links that exist for a particular security domain.
	 * 
	 * @param securityDomainGuid the guid of the security domain. 
	 * No validation is done on this guid at this level.
	 * @throws InsufficientPrivilegeException user does not have the required authorization
	 */
	public void deletePoliciesForSecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException, InvalidArgumentException {
		
		if (securityDomainGuid == null || securityDomainGuid.getId() == null) {
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Security domain GUID required for link/unlink");
			}
			// This reuses the link/unlink message and code from setPoliciesForSecurityDomain, so
			// callers cannot tell the two apart by code.
			throw new InvalidArgumentException("security domain GUID to link/unlink", "AUTHN_SD_GUID_REQUIRED");
		}
		if (!checkAccess("DELETE", "DOMAIN", securityDomainGuid)) {
			logAuthzFailure("DELETE", securityDomainGuid, AdminActionKey.DELETE_SECURITY_DOMAIN);
		}
		
		// traverse the list of SecurityDomainPolicyAssociationManagers and send security domain GUID on to one at a time
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			manager.deletePoliciesForSecurityDomain(securityDomainGuid);
		}
	}


	/**
	 * Delegates the getPolicyMetadataForRealm call to each of the policy association managers. This allows each manager to publish
	 * metadata about their policy requirements for a particular realm.
	 *
	 * @param realmGuid the ID of the realm against which the request should be processed.
	 * @return the combined policy metadata of all managers.
     * @throws InvalidArgumentException if a manager rejects the argument
	 */
	public Map<String, Collection<PolicyMetadata>> getPolicyMetadataForRealm(GUID realmGuid) throws InvalidArgumentException {
		// If two managers return the same key, the later manager's collection replaces the earlier
		// one; nothing is merged.
		Map<String, Collection<PolicyMetadata>> allMetadata = new HashMap<String, Collection<PolicyMetadata>>();
		// This is the only dispatch with no GUID validation and no authorization check.
		for (SecurityDomainPolicyAssociationManager manager : managerList) {
			// A manager that returns null here makes putAll throw NullPointerException, and the
			// metadata collected so far is lost.
			allMetadata.putAll(manager.getPolicyMetadataForRealm(realmGuid));
		}
		return allMetadata;
	}
	
	/**
	 * Check the security authorization.
	 * @param action CRUD action to check
	 * @param adminResource resource type
	 * @param securityDomainGuid security domain id
	 * @return whether access is allowed
	 */
	private boolean checkAccess(String action, String adminResource, GUID securityDomainGuid) {
		ResourceData resource = new ResourceData();
		resource.setAdminResource(adminResource);
		resource.setSecurityDomain(securityDomainGuid);
		// authz must be set before any dispatch method runs; every check goes through this call.
		return authz.checkAccess(action, resource);
	}

	/**
	 * Creates log entries when authorization fails.
	 * 
	 * @param action the denied action
	 * @param sdGuid the security domain id
	 * @param actionKey audit log action key
	 * @throws InsufficientPrivilegeException always
	 */
	private void logAuthzFailure(String action, GUID sdGuid, AdminActionKey actionKey) throws InsufficientPrivilegeException {
		// A name lookup failure is recorded and then ignored, so the denial audit still runs with
		// a null name.
		String secDomainName = null;
		
		// Only setPoliciesForSecurityDomain can reach here with an unchecked GUID (its
		// parentSdGuid), so a null sdGuid skips the name lookup and is audited with a null key and
		// name.
		if (sdGuid != null) {
			// audit log failure attempt to read SD
			try {
				// Only DataNotFoundException is caught; any other exception from the lookup
				// escapes in place of the privilege exception.
				secDomainName = securityDomainAdministration.getSecurityDomainName(sdGuid);
			} catch (DataNotFoundException e) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_SECURITY_DOMAIN, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { sdGuid.getId() });
			}
		}

		SecurityDomain logDomain = new SecurityDomain();
		logDomain.setKey(sdGuid);
		logDomain.setName(secDomainName);
		// If the denial audit cannot be written, AuditLogFailureException is thrown instead of the
		// privilege exception.
		if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, logDomain.getDomainObjectDetails(), null, new String[]{})) {
			throw new AuditLogFailureException();
		}
		
		// For example, a failed link check produces "Failure during policy administration:
		// LINK_UNLINK".
		throw new InsufficientPrivilegeException(new StringBuilder("Failure during policy administration: ").append(action).toString());
	}

	public final void setSecurityDomainAdministration(SecurityDomainAdministration sdAdmin) {
		securityDomainAdministration = sdAdmin;
	}

	public void setAuthorization(Authorization newAuthz) {
		authz = newAuthz;
	}

	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// init casts to ListableBeanFactory here; any other factory type fails with
		// ClassCastException.
		this.beanFactory = (ListableBeanFactory) beanFactory;
	}
}
