/*
 * Handles creating, reading, searching, updating and deleting stored policies for subclasses. The
 * subclasses supply the admin resource name, the audit and system event keys, the domain object
 * type and the cache invalidation for security domain links. Add, update and delete follow the
 * same steps: a realm access check (update can skip it), a write through the policy data access
 * object, an event broadcast, and an audit record whose failure aborts the call. Add and update
 * also validate the runtime policy and stamp it with the current principal and time. Reads turn
 * stored objects back into runtime policies that carry the current authentication config. The
 * realm default flag is moved, never cleared: setting it on one policy first clears it on the old
 * default through a nested update that skips access checks.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.dal.JoinTableAccess;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.impl.policy.PolicyMetadataImpl;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Common base for the administration of realm policies: create, read, update
 * and delete, with access checks, audit logging and event publication.
 */
public abstract class PolicyAdministrationBase
{
	/**
	 * Trace logger shared by all instances; validation failures are written here at INFO level.
	 */
	private static TraceLog traceLog = TraceLog
			.getTraceLogger(PolicyAdministrationBase.class);
	/**
	 * Audit log for admin and system events. Every use in this class turns a false return into
	 * AuditLogFailureException.
	 */
	AuditLog logger = AuditLogFactory.getLog(PolicyAdministrationBase.class);

	/**
	 * services required by the administrator
	 */
	private PolicyConverter policyConverter;
	/**
	 * Resolves an admin's root security domain for view checks and lists the security domains
	 * related to a realm.
	 */
	private SecurityDomainAdministration securityDomainAdministration;
	private Authorization authz;
	private Publisher publisher;
	/**
	 * Policy store used for lookups, realm searches, the realm default and the policy linked to a
	 * security domain.
	 */
	private ManagedPolicyAccess policyDAO;
	private AuthenticationConfigLocator authenticationConfigLocator;
	/**
	 * Runtime policy cache. Updated policies are invalidated and deleted ones removed right after
	 * the store write.
	 */
	protected AuthenticationCache cache;
	protected PrincipalAdministration principalAdministration;
	/**
	 * Join table that links security domains to policies; its rows for a policy are deleted before
	 * the policy itself.
	 */
	private JoinTableAccess securityDomainPolicyDAO;

	/**
	 * @param publisher
	 *            The publisher to set.
	 */

	public void setPublisher(Publisher publisher)
	{
		this.publisher = publisher;
	}

	/**
	 * @param authz
	 *            The authz to set.
	 */

	public void setAuthorization(Authorization authz)
	{
		this.authz = authz;
	}

	/**
	 * @return Returns the authz.
	 */
	public Authorization getAuthorization()
	{
		return authz;
	}

	/**
	 * setSecurityDomainAdministration
	 *
	 * @param securityDomainAdministration
	 */
	public final void setSecurityDomainAdministration(
			SecurityDomainAdministration securityDomainAdministration)
	{
		this.securityDomainAdministration = securityDomainAdministration;
	}

	/**
	 * @param policyDAO
	 *            The policyDAO to set.
	 */
	public final void setManagedPolicyAccess(ManagedPolicyAccess policyDAO)
	{
		this.policyDAO = policyDAO;
	}

	/**
	 * @param policyConverter
	 *            The policyConverter to set.
	 */
	public final void setPolicyConverter(PolicyConverter policyConverter)
	{
		this.policyConverter = policyConverter;
	}


	/**
	 * @param authenticationConfigLocator
	 *            The authenticationConfigLocator to set.
	 */

	public void setAuthenticationConfigLocator(
			AuthenticationConfigLocator authenticationConfigLocator)
	{
		this.authenticationConfigLocator = authenticationConfigLocator;
	}

	/**
	 * @return Returns the authenticationConfigLocator.
	 */
	public AuthenticationConfigLocator getAuthenticationConfigLocator()
	{
		return this.authenticationConfigLocator;
	}

	/**
	 * @param cache
	 *            The cache to set.
	 */
	public final void setAuthenticationCache(AuthenticationCache cache)
	{
		this.cache = cache;
	}

	/**
	 * @return Returns the traceLog.
	 */
	protected TraceLog getTraceLog()
	{
		return PolicyAdministrationBase.traceLog;
	}

	// //////////////////////////////////////////////////////////////////////
	// addInternal //
	// //////////////////////////////////////////////////////////////////////
	protected GUID addInternal(RuntimePolicy policy)
			throws InsufficientPrivilegeException, DuplicateDataException,
			InvalidArgumentException
	{
		// Validation runs before the access check, so an invalid policy is rejected with
		// InvalidArgumentException even when the caller lacks CREATE access.
		validatePolicy(policy, getCreateEventKey());

		// A denied check is audited only if the incoming policy already has both a GUID and a
		// name; otherwise only InsufficientPrivilegeException is thrown.
		checkAccessForRealm("CREATE", policy.getRealmGuid(),
				getCreateEventKey(), policy.getGuid(), policy.getName(), true);

		// if the passed policy is realm default, clear off store definition
		if (policy.isRealmDefault())
		{
			try
			{
				// The old default is cleared by a nested updateInternal with access checks
				// skipped. Concurrency and not-found failures from it both reach the caller as the
				// same InvalidArgumentException with key CONCURRENT_UPDATE_ROW_VERSION.
				clearCurrentRealmDefault(policy.getRealmGuid());
			}
			catch (ConcurrentUpdateException cue)
			{
				throw new InvalidArgumentException(
						"Temporarily unable to change realm default.",
						"CONCURRENT_UPDATE_ROW_VERSION");
			}
			catch (DataNotFoundException dne)
			{
				throw new InvalidArgumentException(
						"Temporarily unable to change realm default.",
						"CONCURRENT_UPDATE_ROW_VERSION");
			}
		}

		// The domain object is stamped with the current principal's name and the current time,
		// overwriting whatever the conversion produced.
		ManagedPolicyDomainObject policyObject = convertFromRuntimeToDomainObject(policy);
		policyObject.setLastUpdatedBy(getAdministratorName());
		policyObject.setLastUpdatedOn(new Date(System.currentTimeMillis()));

		GUID guid = null;
		// The GUID returned by the store is the one published, audited and returned to the caller,
		// not policy.getGuid().
		guid = policyDAO.add(policyObject);

		// This runs after the row is stored, so a broadcast failure throws SystemException or
		// AuditLogFailureException with the new policy already saved.
		publishEvent((byte) 10, guid, getCreateSystemEventKey());

		SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(
				getDomainObjectType(), policy.getName(), guid, policy.getRealmGuid());

		// A false return from the audit log fails the call even though the policy has been stored
		// and the event sent.
		if (!logger.logAdminEvent(getCreateEventKey(), Result.SUCCESS,
				null, details, null))
		{
			throw new AuditLogFailureException();
		}

		return guid;
	}

	protected Collection searchRealmInternal(GUID realmGuid,
			boolean skipAccessChecks) throws InsufficientPrivilegeException,
			InvalidArgumentException
	{
		validateRequiredGuidParameter(realmGuid, "AUTHN_REALM_GUID_REQUIRED",
				"Realm GUID required on search");

		if (!skipAccessChecks)
		{
			// Uses the view check instead of the authz resource check that searchInternal uses: an
			// ordinary admin passes only for the realm that is the root of their own security
			// domain. Nulls and false mean a denial is never audited here.
			checkViewPermissionForPolicy("READ", realmGuid,
					getReadEventKey(), null, null, false);
		}

		Collection policies = policyDAO.getPoliciesForRealm(realmGuid);
		// Each stored policy becomes a runtime policy with the current config; an empty realm
		// gives an empty list.
		return convertCollectionFromRuntimeToDomainObject(policies);
	}

	/**
	 * Builds one PolicyMetadataImpl per stored policy of the realm, in the order the store returns
	 * them, with no access check and no runtime conversion. An empty realm yields an empty list.
	 */
	public Collection<PolicyMetadata> searchRealmForMetadataInternal(GUID realmGuid)
			throws InvalidArgumentException
	{
		validateRequiredGuidParameter(realmGuid, "AUTHN_REALM_GUID_REQUIRED",
				"Realm GUID required on search");

		Collection policies = policyDAO.getPoliciesForRealm(realmGuid);
		Collection<PolicyMetadata> metadata = new ArrayList<PolicyMetadata>(policies.size());
		Iterator policyIterator = policies.iterator();

		while (policyIterator.hasNext())
		{
			ManagedPolicyDomainObject policy = (ManagedPolicyDomainObject) policyIterator.next();
			PolicyMetadataImpl metaPolicy = new PolicyMetadataImpl();
			convert(policy, metaPolicy);
			metadata.add(metaPolicy);
		}
		return metadata;
	}

	/**
	 * Copies the properties of the stored policy into the metadata object.
	 *
	 * @param policy
	 * @param metaPolicy
	 */
	protected void convert(ManagedPolicyDomainObject policy,
			PolicyMetadata metaPolicy)
	{
		BeanConverter.convert(metaPolicy, policy);
	}

	protected Collection<RuntimePolicy> searchInternal(GUID realmGuid,
			Filter filter) throws InsufficientPrivilegeException,
			InvalidArgumentException
	{
		validateRequiredGuidParameter(realmGuid, "AUTHN_REALM_GUID_REQUIRED",
				"Realm GUID required on search.");

		validateRequiredObjectParameter(filter, "SEARCH_FILTER_REQUIRED",
				"Filter required on search.");

		// Realm-level READ check through the authz service; with no policy GUID or name, a denial
		// is never audited.
		checkAccessForRealm("READ", realmGuid, getReadEventKey(),
				null, null, false);

		Collection policies = policyDAO.search(realmGuid, filter);

		return convertCollectionFromRuntimeToDomainObject(policies);
	}

	protected final void updateInternal(RuntimePolicy policy,
			boolean skipAccessChecks) throws InsufficientPrivilegeException,
			InvalidArgumentException, ConcurrentUpdateException,
			DataNotFoundException, DuplicateDataException
	{
		// Validation comes first. The GUID check follows, so a policy that is both invalid and
		// lacks a GUID reports the validation error.
		validatePolicy(policy, getUpdateEventKey());
		validateRequiredGuidParameter(policy.getGuid(), "AUTHN_POLICY_GUID_REQUIRED",
				"Policy GUID required on update");

		if (!skipAccessChecks)
		{
			// The access check and all realm-default rules below run only when skipAccessChecks is
			// false. The nested call from clearCurrentRealmDefault bypasses them.
			checkAccessForRealm("UPDATE", policy.getRealmGuid(),
					getUpdateEventKey(), policy.getGuid(), policy.getName(),
					true);

			// check that we're not changing the realm of the policy
			ManagedPolicyDomainObject existingPolicy = policyDAO.lookup(policy
					.getGuid());

			// The comparison runs when either side has a realm GUID. For example, a stored realm
			// R1 and an incoming R2 throws GENERIC_POLICY_CANNOT_CHANGE_REALM, while both being
			// null passes.
			if (existingPolicy.getRealmGuid() != null
					|| policy.getRealmGuid() != null)
			{
				if (!existingPolicy.getRealmGuid().equals(
						policy.getRealmGuid()))
				{
					throw new InvalidArgumentException(
							"You cannot change the realm in which a policy is located.",
							"GENERIC_POLICY_CANNOT_CHANGE_REALM");
				}
			}

			// check whether attempt to clear realm default
			if (existingPolicy.isRealmDefault() && !policy.isRealmDefault())
			{
				// A stored default of true with an incoming false is refused. The default can only
				// move by setting it on another policy, which clears this one through the nested
				// update.
				throw new InvalidArgumentException(
						"You cannot explicitly clear the realm default flag.",
						"AUTHN_CANNOT_CLEAR_REALM_DEFAULT");
			}

			// Only a false-to-true change clears the realm's current default, and that happens
			// before this policy's row is written.
			if (policy.isRealmDefault() && !existingPolicy.isRealmDefault())
			{
				this.clearCurrentRealmDefault(policy.getRealmGuid());
			}
		}

		ManagedPolicyDomainObject managedPolicy = convertFromRuntimeToDomainObject(policy);
		managedPolicy.setLastUpdatedBy(getAdministratorName());
		managedPolicy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
		// The store update comes before the cache invalidation, so the cache is dropped only after
		// the new row is written.
		policyDAO.update(managedPolicy);
		cache.invalidateRuntimePolicy(managedPolicy.getGuid());

		// A broadcast failure here throws after the store and cache changes have already happened.
		publishEvent((byte) 12, managedPolicy.getGuid(), getUpdateSystemEventKey());

		SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(
				getDomainObjectType(), policy.getName(), policy.getGuid(),
				policy.getRealmGuid());

		if (!logger.logAdminEvent(getUpdateEventKey(),
				Result.SUCCESS, null, details, null))
		{
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Deletes a policy with the passed guid.
	 */
	public final void deleteInternal(GUID policyGuid, String description)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ObjectInUseException
	{
		validateRequiredGuidParameter(policyGuid, "AUTHN_POLICY_GUID_REQUIRED",
				"Policy GUID required on delete");

		// The stored object supplies the realm and name used for the access check and the audit
		// details; the caller passes only the GUID.
		ManagedPolicyDomainObject managedPolicy = policyDAO.lookup(policyGuid);

		checkAccessForRealm("DELETE", managedPolicy.getRealmGuid(),
				getDeleteEventKey(), policyGuid, managedPolicy.getName(), true);

		// check that we're not deleting a realm default
		if (managedPolicy.isRealmDefault())
		{
			// The realm default can never be deleted; another policy must be made default first,
			// which clears this one's flag.
			throw new InvalidArgumentException(
					"You cannot delete the realm default policy.",
					"AUTHN_CANNOT_DELETE_REALM_DEFAULT");
		}

		// check whether linked, and unlink if necessary
		unlinkPolicyFromSecurityDomain(managedPolicy.getRealmGuid(), policyGuid, description);

		policyDAO.delete(policyGuid);
		cache.removeRuntimePolicy(policyGuid);


		// Publishes the delete event after the unlink event sent from removeLink for the same
		// GUID.
		publishEvent((byte) 11, policyGuid,  getDeleteSystemEventKey());

		SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(
				getDomainObjectType(), managedPolicy.getName(),
				policyGuid, managedPolicy.getRealmGuid());

		if (!logger.logAdminEvent(getDeleteEventKey(), Result.SUCCESS,
				null, details, null))
		{
			throw new AuditLogFailureException();
		}
	}

	// helper method to unlink a security domain, if necessary - invoked when
	// deleting a policy
	private void unlinkPolicyFromSecurityDomain(GUID realmGuid, GUID policyGuid,
			String description) throws UnexpectedDataStoreException,
			InsufficientPrivilegeException
	{
		// only the domains of the realm that are linked to this policy
		Collection securityDomainPolicies = new ArrayList();
		// Checks each security domain related to the realm and keeps only those whose linked
		// policy has this policy's GUID; domains with no linked policy are skipped.
		for (GUID sdGuid : securityDomainAdministration.trustedGetRelations(realmGuid))
		{
			ManagedPolicyDomainObject linkedPolicy = policyDAO.getPolicyForSecurityDomain(sdGuid);
			if (linkedPolicy != null && policyGuid.equals(linkedPolicy.getGuid()))
			{
				securityDomainPolicies.add(sdGuid);
			}
		}
		// Called even when no domain matched, so removeLink may receive an empty collection.
		removeLink(policyGuid, securityDomainPolicies, description);
	}

	private void removeLink(GUID policyGuid, Collection securityDomainPolicies,
			String description)
	{
		// Deletes the join rows, then has the subclass drop cached linkages for the same domains,
		// then broadcasts.
		securityDomainPolicyDAO.deleteRows(securityDomainPolicies, description);
		invalidateDomainsPolicyLinkages(securityDomainPolicies);
		// The fixed unlink key is used only if the broadcast fails, for the system audit record.
		publishEvent((byte) 11, policyGuid, SystemActionKey.UNLINK_SECURITY_DOMAIN_POLICIES);
	}

	abstract protected void invalidateDomainsPolicyLinkages(
			Collection securityDomainPolicies);

	abstract protected SystemActionKey getUnlinkSystemActionKey();

	protected RuntimePolicy lookupInternal(GUID policyGuid,
			boolean skipAccessChecks) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException
	{
		validateRequiredGuidParameter(policyGuid, "AUTHN_POLICY_GUID_REQUIRED",
				"Policy GUID required on lookup");

		// The realm for the view check comes from the stored object, so the lookup happens before
		// any access decision.
		ManagedPolicyDomainObject policyObject = policyDAO.lookup(policyGuid);
		if (!skipAccessChecks)
		{
			checkViewPermissionForPolicy("READ", policyObject
					.getRealmGuid(), getReadEventKey(), policyGuid, policyObject
					.getName(), true);
		}
		return convertFromDomainObjectToRuntime(policyObject);
	}

	/**
	 * System or super admins always pass. Other admins pass only when the root of their own
	 * security domain equals realmGuid. Any exception while resolving that, such as a null
	 * principal from getPrincipalFromContext, denies access. Non-admins are always denied.
	 */
	private void checkViewPermissionForPolicy(String action, GUID realmGuid,
			AdminActionKey action2, GUID policyGuid, String policyName,
			boolean logEvents) throws InsufficientPrivilegeException
	{
		boolean allowed = false;

		if (authz.isSystemOrSuperAdmin())
		{
			allowed = true;
		}
		else if (authz.isAdmin())
		{
			allowed = true;

			try
			{
				// find out the principals security domain
				Principal principal = this.getPrincipalFromContext();

				// get the security domain root guid for the security domain
				GUID rootSecDomainGuid = securityDomainAdministration
						.getSecurityDomainRootId(principal.getSecurityDomain());

				// For example, an admin whose domain has root R1 asking about realm R2 is denied;
				// asking about R1 is allowed.
				if (!rootSecDomainGuid.equals(realmGuid))
				{
					allowed = false;
				}
			}
			catch (Exception e)
			{
				allowed = false;
			}
		}

		if (!allowed)
		{
			// A denial is audited only when logEvents is true and both the policy GUID and name
			// are known; a realm-wide search passes nulls, so only the exception is thrown.
			if (logEvents && policyGuid != null && policyName != null)
			{
				SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(
						getDomainObjectType(), policyName, policyGuid, realmGuid);
				if (!logger.logAdminEvent(action2, Result.FAIL,
						ReasonKey.INSUFFICIENT_PRIVILEGE, details, null))
				{
					throw new AuditLogFailureException();
				}
			}

			throw new InsufficientPrivilegeException(
					"Failure during policy administration: " + action);
		}
	}

	/**
	 * Returns null when the current principal has no GUID. Callers that dereference the result
	 * then fail with an exception they catch.
	 */
	protected Principal getPrincipalFromContext() throws Exception
	{
		RSAPrincipal currentPrincipal = (RSAPrincipal) SecurityContext
				.getCurrentPrincipal();

		GUID guid = currentPrincipal.getGuid();
		Principal user = null;

		if (guid != null)
		{
			final GUID finalGuid = guid;
			// The principal lookup runs under the system subject, so it does not depend on the
			// current caller's own rights.
			user = SecurityContext.doAs(SecurityContext
					.getSystemSubject(), new PrivilegedExceptionAction<Principal>() {
				public Principal run() throws Exception
				{
					return principalAdministration.lookup(finalGuid);
				}
			});
		}

		return user;
	}

	/**
	 * @param principalAdministration
	 *            The principalAdministration to set.
	 */

	public void setPrincipalAdministration(
			PrincipalAdministration principalAdministration)
	{
		this.principalAdministration = principalAdministration;
	}

	/**
	 * Looks up the policy that is linked to the security domain with the
	 * specified domainGuid. Returns null if no policy is located.
	 *
	 * @param securityDomainGuid
	 * @return RuntimePolicy or null
	 * @throws InvalidArgumentException
	 */
	protected RuntimePolicy lookupBySecurityDomainInternal(
			GUID securityDomainGuid) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException
	{
		validateRequiredGuidParameter(securityDomainGuid, "AUTHN_SD_GUID_REQUIRED",
				"Security domain GUID required on lookup");

		// A null result from the store makes the method return null without any access check.
		ManagedPolicyDomainObject policyObject = policyDAO
				.getPolicyForSecurityDomainOrRealmDefault(securityDomainGuid);

		RuntimePolicy result = null;

		if (policyObject != null)
		{
			try
			{
				// a user may view the policy of their own security domain
				// without a realm access check
				if (!(getPrincipalFromContext().getSecurityDomain()
						.equals(securityDomainGuid)))
				{
					this.checkAccessForRealm("READ", policyObject
							.getRealmGuid(), getReadEventKey(), policyObject
							.getGuid(), policyObject.getName(), true);

				}

				result = convertFromDomainObjectToRuntime(policyObject);
			}
			catch (Exception e)
			{
				throw new InsufficientPrivilegeException(e.getMessage(),
						"INSUFFICIENT_PRIVILEGE");
			}
		}

		return result;
	}

	/**
	 * Hooks the subclass fills in: the admin resource name for access checks, the audit and system
	 * event keys per operation, the invalid-policy reason and the audited object type.
	 */
	abstract String getAdminResource();


	abstract AdminActionKey getCreateEventKey();

	abstract SystemActionKey getCreateSystemEventKey();

	abstract AdminActionKey getDeleteEventKey();

	abstract SystemActionKey getDeleteSystemEventKey();

	abstract AdminActionKey getUpdateEventKey();

	abstract SystemActionKey getUpdateSystemEventKey();

	abstract AdminActionKey getReadEventKey();

	abstract String getReasonPolicyInvalid();

	abstract DomainObjectType getDomainObjectType();

	/**
	 * Every conversion attaches the config current at call time, so runtime policies never carry
	 * one left over from the store.
	 */
	private RuntimePolicy convertFromDomainObjectToRuntime(
			ManagedPolicyDomainObject policyObject)
	{
		RuntimePolicy runtimePolicy = policyConverter
				.toRuntimePolicy(policyObject);
		runtimePolicy.setAuthenticationConfig(getConfig());
		return runtimePolicy;
	}

	private ManagedPolicyDomainObject convertFromRuntimeToDomainObject(
			RuntimePolicy policy)
	{
		return policyConverter.toDomainObject(policy);
	}

	/**
	 * Name of the principal in the current security context, recorded as last-updated-by on add
	 * and update.
	 */
	String getAdministratorName()
	{
		RSAPrincipal subject = (RSAPrincipal) SecurityContext
				.getCurrentPrincipal();
		return subject.getName();
	}

	/**
	 * Builds a resource of this subclass's admin resource name scoped to the realm and asks the
	 * authz service whether the action (CREATE, READ, UPDATE or DELETE) is allowed.
	 */
	private void checkAccessForRealm(String action, GUID realm,
			AdminActionKey action2, GUID policyGuid, String policyName,
			boolean logEvents) throws InsufficientPrivilegeException
	{
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource(getAdminResource());
		resourceData.setSecurityDomain(realm);

		if (!authz.checkAccess(action, resourceData))
		{
			if (logEvents && policyGuid != null && policyName != null)
			{
				SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(
						getDomainObjectType(), policyName, policyGuid, realm);
				if (!logger.logAdminEvent(action2, Result.FAIL,
						ReasonKey.INSUFFICIENT_PRIVILEGE, details, null))
				{
					throw new AuditLogFailureException();
				}
			}

			throw new InsufficientPrivilegeException(
					"Failure during policy administration: " + action);
		}
	}

	private void validatePolicy(RuntimePolicy policy,
			AdminActionKey adminActionKey) throws InvalidArgumentException
	{
		// The current authentication config is attached to the caller's policy object before
		// validate() runs, and it stays attached afterwards.
		policy.setAuthenticationConfig(getConfig());
		try
		{
			policy.validate();
		}
		catch (InvalidRuntimePolicyException e)
		{
			if (traceLog.isEnabled(Level.INFO))
			{
				traceLog.log(Level.INFO, adminActionKey.toString(),
						Result.FAIL.toString(),
						getReasonPolicyInvalid().toString(), policy.getName());
			}

			// Validation errors keep their own message key and parameters. A null key falls back
			// to AUTHN_POLICY_INVALID_GENERIC.
			String messageKey = e.getMessageKey();

			if (messageKey == null)
			{
				messageKey = "AUTHN_POLICY_INVALID_GENERIC";
			}

			throw new InvalidArgumentException(e.getMessage(), messageKey, e
					.getParameters());
		}
		catch (IllegalStateException e)
		{
			// IllegalStateException from validate() is also reported as an invalid argument with
			// the generic key and no parameters.
			if (traceLog.isEnabled(Level.INFO))
			{
				traceLog.log(Level.INFO, adminActionKey.toString(),
						Result.FAIL.toString(),
						getReasonPolicyInvalid().toString(), policy.getName());
			}

			throw new InvalidArgumentException(e.getMessage(),
					"AUTHN_POLICY_INVALID_GENERIC");
		}
	}

	protected void validateRequiredGuidParameter(GUID guid, String messageKey,
			String message) throws InvalidArgumentException
	{
		// A GUID object whose id is null counts as missing, the same as a null reference.
		if ((guid == null) || (guid.getId() == null))
		{
			if (traceLog.isEnabled(Level.INFO))
			{
				traceLog.log(Level.INFO, message);
			}

			throw new InvalidArgumentException(message, messageKey, null);
		}
	}

	private void validateRequiredObjectParameter(Object obj, String messageKey,
			String message) throws InvalidArgumentException
	{
		if (obj == null)
		{
			if (traceLog.isEnabled(Level.INFO))
			{
				traceLog.log(Level.INFO, message);
			}

			throw new InvalidArgumentException(message, messageKey, null);
		}
	}

	private void clearCurrentRealmDefault(GUID realmGuid)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException
	{
		// Precondition: the store returns a default policy for this realm, because it is used here
		// without a null check.
		ManagedPolicyDomainObject defaultPolicy = policyDAO
				.getDefaultPolicyForRealm(realmGuid);
		defaultPolicy.setRealmDefault(false);
		RuntimePolicy updatePolicy = this
				.convertFromDomainObjectToRuntime(defaultPolicy);

		// With skipAccessChecks set to true, the nested update neither re-runs the realm checks
		// nor recurses into this method. It still validates, stores, invalidates the cache,
		// publishes and audits the old default.
		updateInternal(updatePolicy, true);
		// Every security domain related to the realm then has its cached policy linkage
		// invalidated by the subclass.
		Collection domains = securityDomainAdministration
				.getRelations(realmGuid);
		invalidateCachedSdPolicyLinkages(domains);
	}

	abstract void invalidateCachedSdPolicyLinkages(Collection domains);

	/**
	 * Converts stored domain objects into runtime policies, keeping input order; empty input gives
	 * an empty list.
	 */
	private Collection<RuntimePolicy> convertCollectionFromRuntimeToDomainObject(
			Collection<ManagedPolicyDomainObject> policies)
	{
		Collection<RuntimePolicy> result = new ArrayList<RuntimePolicy>(
				policies.size());
		for (ManagedPolicyDomainObject policyDomainObj : policies)
		{
			result.add(convertFromDomainObjectToRuntime(policyDomainObj));
		}
		return result;
	}

	private void publishEvent(byte type, GUID guid, SystemActionKey sysEventKey)
	{
		try
		{
			// The event carries the concrete subclass name, the GUID as a string and the current
			// time in milliseconds.
			DomainObjectEvent event = new DomainObjectEvent(type,
					this.getClass().getName(), guid.toString(), System
							.currentTimeMillis());
			publisher.broadcast(event);
		}
		catch (PublicationException e)
		{
			// On a broadcast failure a system audit record is written. If that fails,
			// AuditLogFailureException is thrown; otherwise SystemException wraps the publication
			// error, so the call always fails either way.
			boolean logged = logger
					.logSystemEvent(
							sysEventKey,
							Result.FAIL,
							ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT,
							guid.toString());
			if (!logged)
			{
				throw new AuditLogFailureException();
			}
			throw new SystemException(e.getMessage(), e);
		}
	}

	protected AuthenticationConfig getConfig()
	{
		// The locator is asked on every call, so validation and conversions use whatever config it
		// holds at that moment.
		return authenticationConfigLocator.getConfig();
	}

	/**
	 * @param securityDomainPolicyDAO
	 *            The securityDomainPolicyDAO to set.
	 */

	public final void setSecurityDomainPolicyAccess(
			JoinTableAccess securityDomainPolicyDAO)
	{
		this.securityDomainPolicyDAO = securityDomainPolicyDAO;
	}
}
