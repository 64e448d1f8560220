/*
 * Dispatches security-domain and realm policy operations to every registered
 * SecurityDomainPolicyAssociationManager in registration order. Each guarded method first rejects
 * a null GUID or one with a null id, then asks the Authorization service through checkAccess. On
 * denial it calls logAuthzFailure, which writes an audit record and always throws, so the manager
 * loop runs only when access is granted. getPoliciesForSecurityDomain and
 * getPolicyMetadataForRealm merge the managers' results into one answer. The Authorization and
 * SecurityDomainAdministration collaborators must be injected through their setters before use.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides methods to associate and remove policies to/from a security domain
 * by dispatching to the registered policy managers.
 */
public class SecurityDomainPolicyAssociationDispatcherImpl implements
		SecurityDomainPolicyAssociationDispatcher {

	/**
	 * Audit log that receives both the failed-admin-action record and any system event raised
	 * while looking up the domain name for that record.
	 */
	private AuditLog auditLog = AuditLogFactory
			.getLog(SecurityDomainPolicyAssociationDispatcherImpl.class);

	/**
	 * Holds references to the policy managers.
	 */
	private List<SecurityDomainPolicyAssociationManager> managerList = new ArrayList<SecurityDomainPolicyAssociationManager>();

	/**
	 * Injected through setAuthorization; checkAccess dereferences it on every guarded call, so it
	 * must be set before any of those methods run.
	 */
	private Authorization authz;

	/**
	 * Used only by logAuthzFailure, to put a readable domain name on the audit record.
	 */
	private SecurityDomainAdministration securityDomainAdministration;

	private static TraceLog traceLog = TraceLog
			.getTraceLogger(SecurityDomainPolicyAssociationDispatcherImpl.class);

	public SecurityDomainPolicyAssociationDispatcherImpl() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public void createDefaultsForRealm(final GUID theRealmGuid)
			throws DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException {

		// Validation runs before authorization, so a missing GUID yields InvalidArgumentException
		// without any audit entry.
		if (theRealmGuid == null || theRealmGuid.getId() == null) {
			if (traceLog.isEnabled(Level.INFO)) {
				traceLog.log(Level.INFO,
						"Realm GUID required for realm defaults creation");
			}
			throw new InvalidArgumentException(
					"Realm GUID required for realm defaults creation",
					"INSUFFICIENT_DATA");
		}

		// The check uses the create-security-domain action name against the realm GUID; the audit
		// record on denial carries UPDATE_REALM.
		if (!checkAccess("CREATE", AdminActionKey.CREATE_SECURITY_DOMAIN
				.getName(), theRealmGuid)) {
			logAuthzFailure("CREATE", theRealmGuid,
					AdminActionKey.UPDATE_REALM);
		}

		// Managers are called in registration order; if one throws, the exception propagates and
		// later managers are not called, so earlier managers' work is not undone here.
		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			managerList.get(ix).createDefaultsForRealm(theRealmGuid);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(
			final GUID theSecurityDomainGuid) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {

		if (theSecurityDomainGuid == null
				|| theSecurityDomainGuid.getId() == null) {
			if (traceLog.isEnabled(Level.INFO)) {
				traceLog.log(Level.INFO,
						"Security domain GUID required for policies lookup");
			}
			throw new InvalidArgumentException(
					"Security domain GUID required for policies lookup",
					"AUTHN_SD_GUID_REQUIRED");
		}

		// logAuthzFailure never returns normally, so a denied READ ends the call here.
		if (!checkAccess("READ", "DOMAIN", theSecurityDomainGuid)) {
			logAuthzFailure("READ", theSecurityDomainGuid,
					AdminActionKey.READ_SECURITY_DOMAIN);
		}

		// Holds the pairs from all managers, in manager order.
		final List<PolicyTypeGuidPair> results = new ArrayList<PolicyTypeGuidPair>();

		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			SecurityDomainPoliciesDTO policies = managerList.get(ix)
					.getPoliciesForSecurityDomain(theSecurityDomainGuid);
			// A manager may return null to mean it has nothing for this domain; it is skipped
			// instead of contributing pairs.
			if (null != policies) {
				results.addAll(Arrays.asList(policies.getPolicies()));
			}
		}

		// toArray fills this exactly sized array and returns it. For example, managers returning 2
		// and 3 pairs give a 5-element array, and no managers give an empty array.
		final PolicyTypeGuidPair[] resultsArray = new PolicyTypeGuidPair[results
				.size()];
		final SecurityDomainPoliciesDTO dto = new SecurityDomainPoliciesDTO();
		dto.setSdGuid(theSecurityDomainGuid);
		dto.setPolicies(results.toArray(resultsArray));

		return dto;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPoliciesForSecurityDomain(final GUID theIdentitySourceKey,
			final SecurityDomainPoliciesDTO theSecurityDomainPolicies)
			throws DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException {

		// Only the domain GUID inside the DTO is checked here; theIdentitySourceKey is not
		// validated before it is used for authorization.
		if (theSecurityDomainPolicies.getSdGuid() == null
				|| theSecurityDomainPolicies.getSdGuid().getId() == null) {
			if (traceLog.isEnabled(Level.INFO)) {
				traceLog.log(Level.INFO,
						"Security domain GUID required for link/unlink");
			}
			throw new InvalidArgumentException(
					"security domain GUID to link/unlink",
					"AUTHN_SD_GUID_REQUIRED");
		}

		// Access is denied only when the caller has neither UPDATE nor CREATE on the given key.
		if (!checkAccess("UPDATE", "DOMAIN", theIdentitySourceKey)
				&& !checkAccess("CREATE", "DOMAIN", theIdentitySourceKey)) {
			logAuthzFailure("LINK_UNLINK", theIdentitySourceKey,
					AdminActionKey.UPDATE_SECURITY_DOMAIN);
		}

		// Every manager receives the same DTO and key; each applies whatever part concerns its
		// policy type.
		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			managerList.get(ix).setPoliciesForSecurityDomain(
					theIdentitySourceKey, theSecurityDomainPolicies);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deletePoliciesForRealm(final GUID theRealmGuid)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException {

		if (theRealmGuid == null || theRealmGuid.getId() == null) {
			if (traceLog.isEnabled(Level.INFO)) {
				traceLog.log(Level.INFO,
						"Realm GUID required during realm deletion.");
			}
			throw new InvalidArgumentException(
					"Realm GUID required during realm deletion.",
					"AUTHN_REALM_GUID_REQUIRED");
		}

		if (!checkAccess("DELETE", "DOMAIN", theRealmGuid)) {
			logAuthzFailure("DELETE", theRealmGuid,
					AdminActionKey.DELETE_SECURITY_DOMAIN);
		}

		// Same ordering rule as the other loops: a ConcurrentUpdateException from one manager
		// stops the remaining deletions.
		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			managerList.get(ix).deletePoliciesForRealm(theRealmGuid);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deletePoliciesForSecurityDomain(
			final GUID theSecurityDomainGuid)
			throws InsufficientPrivilegeException, InvalidArgumentException {

		if (theSecurityDomainGuid == null
				|| theSecurityDomainGuid.getId() == null) {
			if (traceLog.isEnabled(Level.INFO)) {
				traceLog.log(Level.INFO,
						"Security domain GUID required for link/unlink");
			}
			throw new InvalidArgumentException(
					"security domain GUID to link/unlink",
					"AUTHN_SD_GUID_REQUIRED");
		}

		if (!checkAccess("DELETE", "DOMAIN", theSecurityDomainGuid)) {
			logAuthzFailure("DELETE", theSecurityDomainGuid,
					AdminActionKey.DELETE_SECURITY_DOMAIN);
		}

		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			managerList.get(ix).deletePoliciesForSecurityDomain(
					theSecurityDomainGuid);
		}
	}

	/**
	 * No GUID validation or access check is done here. Maps are merged with putAll, so on a
	 * duplicate key the manager registered later wins.
	 */
	public Map getPolicyMetadataForRealm(final GUID theRalmKey)
			throws InvalidArgumentException {

		final Map policyMetadata = new HashMap();

		int sz = managerList.size();
		for (int ix = 0; ix < sz; ix++) {
			policyMetadata.putAll(managerList.get(ix)
					.getPolicyMetadataForRealm(theRalmKey));

		}

		return policyMetadata;
	}

	/**
	 * Builds a ResourceData naming the admin resource and domain GUID, then returns the
	 * Authorization service's verdict for the access type.
	 */
	private boolean checkAccess(String accessType, String adminResource,
			GUID securityDomainGuid) {
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource(adminResource);
		resourceData.setSecurityDomain(securityDomainGuid);

		return authz.checkAccess(accessType, resourceData);
	}

	/**
	 * Always ends in an exception: AuditLogFailureException if the audit write reports failure,
	 * otherwise InsufficientPrivilegeException naming the access type.
	 */
	private void logAuthzFailure(String accessType, GUID securityDomainGuid,
			AdminActionKey actionKey) throws InsufficientPrivilegeException {
		String parentDomainName = null;

		// With a null GUID the name lookup is skipped, and the audit record carries a null key and
		// a null name.
		if (securityDomainGuid != null) {
			try {
				parentDomainName = securityDomainAdministration
						.getSecurityDomainName(securityDomainGuid);
			} catch (DataNotFoundException e) {
				// A missing domain does not abort the failure path; it is logged as a system
				// event, and the name stays null.
				auditLog.logSystemEvent(
						SystemActionKey.READ_SECURITY_DOMAIN, Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION, e,
						securityDomainGuid.getId());
			}
		}

		// The SecurityDomain object is built only to produce the details for the audit record.
		SecurityDomain sd = new SecurityDomain();

		sd.setKey(securityDomainGuid);
		sd.setName(parentDomainName);
		// The privilege exception is thrown only when the audit record is written; a failed write
		// is reported as AuditLogFailureException instead.
		if (!auditLog.logAdminEvent(actionKey, Result.FAIL,
				ReasonKey.INSUFFICIENT_PRIVILEGE, sd.getDomainObjectDetails(),
				null)) {
			throw new AuditLogFailureException();
		}

		throw new InsufficientPrivilegeException(
				"Failure during policy administration: " + accessType);
	}

	/**
	 * @param ma
	 *            the policy manager to dispatch to.
	 */
	public void registerManager(final SecurityDomainPolicyAssociationManager ma) {
		// Appends with no duplicate check, so registering a manager twice makes it receive every
		// call twice. Registration order is dispatch order.
		managerList.add(ma);
	}

	/**
	 * @param securityDomainAdministration
	 *            The securityDomainAdministration to set.
	 */
	public final void setSecurityDomainAdministration(
			SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

	/**
	 * @param authz
	 *            The authz to set.
	 */
	public void setAuthorization(Authorization authz) {
		this.authz = authz;
	}
}
