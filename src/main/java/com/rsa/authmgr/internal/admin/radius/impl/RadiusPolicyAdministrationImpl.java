/*
 * Manages the stored RADIUS policy (realm settings) for each security domain: create, update,
 * delete, list and lookup. Each public administrative operation runs a license check, validation
 * and an authorization check. The check admits only system or super administrators and audits any
 * refusal. Work then goes to the injected RadiusPolicyAccess DAO, with RadiusConverters
 * translating between DTO and HBM. The privileged lookup and the private create and update helpers
 * skip authorization; default-settings creation and the observer callback reuse them. When a
 * profile administrator reports a profile name that matches a realm's default profile, that
 * default is reset to "__NONE__".
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusConverters;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyHBM;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Both setters must be called with the DAO and Authorization beans before any operation runs,
 * since every path dereferences one or both of them.
 */
public class RadiusPolicyAdministrationImpl implements
		RadiusPolicyAdministration {
	// Logging
	protected static AuditLog audit = AuditLogFactory
			.getLog(RadiusPolicyAdministrationImpl.class);
	private static final TraceLog trace = TraceLog
			.getTraceLogger(RadiusPolicyAdministrationImpl.class);

	// Injecting DAL as a bean
	private RadiusPolicyAccess daoSQL;

	// Injecting Authorization DAL as a bean
	private Authorization authz;

	public RadiusPolicyAccess getDaoSQL() {
		return daoSQL;
	}

	public void setDaoSQL(RadiusPolicyAccess daoSQL) {
		this.daoSQL = daoSQL;
	}

	public Authorization getAuthz() {
		return authz;
	}

	public void setAuthz(Authorization authz) {
		this.authz = authz;
	}

	@Override
	public GUID createRadiusPolicy(RadiusRealmSettingsDTO p_dto)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException {
		// The license check comes first, ahead of the privilege check, so it runs before any
		// refusal is audited by authZCheck.
		RadiusLicenseCheck.checkRadiusLicense("Create Radius Policy");
		authZCheck("CREATE", p_dto.fetchSimpleDomainObjectDetails());
		return actualCreate(p_dto);
	}

	/**
	 * Shared creation path with no license or privilege check, used by createRadiusPolicy,
	 * createDefaultRadiusRealmSettings and the first-time branch of trustUpdateRadiusPolicy. It
	 * validates against the CREATE rules, converts, stamps the notes and adds the record. Unlike
	 * delete and update, it writes no audit event.
	 */
	private GUID actualCreate(RadiusRealmSettingsDTO p_dto)
			throws InvalidArgumentException, DuplicateDataException {
		// Only decides whether the success message is traced; the returned GUID carries the real
		// outcome.
		boolean status = true;
		RadiusValidators.validateRadiusPolicyDTO(p_dto,
				RadiusValidators.Actions.CREATE);
		RadiusPolicyHBM policy = RadiusConverters
				.createRadiusPolicyFromDTO(p_dto);
		policy.setNotes("CREATING RADIUS Policy");
		// A null GUID from the DAO is treated as failure: it is logged at ERROR and returned to
		// the caller unchanged, not raised as an exception.
		GUID guid = daoSQL.add(policy);
		if (guid == null) {
			status = false;
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						new StringBuilder(
								" [RADIUS_DAL_ISSUE] Unable to create the given RadiusPolicy \nDTO :")
								.append(p_dto.toString()).toString());
			}
		}
		if (status && trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Successfully created RadiusPolicy ");
		}
		return guid;
	}

	/**
	 * Order matters: license, GUID and security-domain validation, load, authorize, then delete.
	 * It returns true after a delete and false when the policy is still referenced. Any
	 * ConcurrentUpdateException from the delete call propagates, because only ObjectInUseException
	 * is caught.
	 */
	@Override
	public boolean deleteRadiusPolicy(GUID p_guid, GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException {
		RadiusLicenseCheck.checkRadiusLicense("Delete Radius Policy");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_guid });
		SecurityDomainUtil.validateSecurityDomain(p_sd);
		RadiusPolicyHBM policy = null;
		try {
			policy = daoSQL.lookup(p_guid);
		} catch (DataNotFoundException e) {
			// May be in mid of deleting in some other thread so log
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						" [RADIUS_DAL_ISSUE] Some other administrator might have deleted this object already");
			}
			// Rethrown after logging so the caller still sees DataNotFoundException.
			throw e;
		}
		// Authorization uses the stored record's details rather than the caller's arguments, so a
		// refusal is audited against the real policy.
		authZCheck("DELETE", policy.getSimpleDomainObjectDetails());
		if (policy != null) {
			try {
				daoSQL.deleteWithOptimisticLocking(policy);
				trace.log(Level.VERBOSE, "Successfully deleted RadiusPolicy");
				// The audit event is written only after the delete call returns normally.
				audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_DELETE_POLICY,
						policy.getSimpleDomainObjectDetails());
				return true;
			} catch (ObjectInUseException e) {
				if (trace.isEnabled(Level.ERROR)) {
					trace.log(
							Level.ERROR,
							" [RADIUS_DAL_ISSUE] User requested RadiusPolicyobject is been referenced by some other object");
				}
				// A referenced policy stays in place; the caller gets false and no audit event is
				// logged.
				return false;
			}
		}
		return false;
	}

	/**
	 * Lists every policy whose security domain matches p_sd, converted to DTOs. There is no single
	 * record to authorize against, so the READ check uses details with only the object type and
	 * domain.
	 */
	@Override
	public List<RadiusRealmSettingsDTO> getPolicies(GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Policy");
		// Need to validate the SecurityDomain
		SecurityDomainUtil.validateSecurityDomain(p_sd);
		authZCheck("READ", new SimpleDomainObjectDetails(
				RadiusDomainObjectType.RADIUS_POLICY, null, null, p_sd));
		// Collections.emptyList() is immutable, so callers that receive the empty result must not
		// add to it.
		List<RadiusRealmSettingsDTO> dtos = Collections.emptyList();
		// The filter compares against the string form of the domain GUID.
		List<RadiusPolicyHBM> policies = (List) daoSQL.search(
				Filter.equal("securityDomainId", p_sd.toString()), 0);
		if (policies != null && !policies.isEmpty()) {
			dtos = new ArrayList<RadiusRealmSettingsDTO>(policies.size());
			for (RadiusPolicyHBM tmp : policies) {
				dtos.add(RadiusConverters.convertToRadiusPolicyDTO(tmp));
			}

			return dtos;
		}
		return dtos;
	}

	/**
	 * The lookup runs before authorization, so a missing realm raises DataNotFoundException before
	 * the privilege check can refuse.
	 */
	@Override
	public RadiusRealmSettingsDTO lookupRadiusPolicy(GUID p_realm)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Policy");
		RadiusRealmSettingsDTO policy = lookupRadiusPolicyPrivileged(p_realm);
		authZCheck("READ", policy.fetchSimpleDomainObjectDetails());
		return policy;
	}

	/**
	 * Reads by realm GUID with no license or privilege check; a missing record becomes
	 * DataNotFoundException. The observer callback relies on this.
	 */
	@Override
	public RadiusRealmSettingsDTO lookupRadiusPolicyPrivileged(GUID p_realm)
			throws InvalidArgumentException, DataNotFoundException {
		RadiusPolicyHBM policy = daoSQL.lookupExistingByRealm(p_realm);
		if (policy == null) {
			throw new DataNotFoundException("Unable to lookup RadiusPolicy",
					"RADIUS_POLICY_NOT_FOUND");
		}
		return RadiusConverters.convertToRadiusPolicyDTO(policy);
	}

	/**
	 * Builds settings with default profile "__NONE__" for domain p_sd and creates them through
	 * actualCreate. Validation failures propagate as InvalidArgumentException. It always finishes
	 * by re-reading by realm, so it returns whatever record exists then, or null if none does.
	 */
	@Override
	public RadiusPolicyHBM createDefaultRadiusRealmSettings(final GUID p_sd)
			throws InvalidArgumentException {

		RadiusRealmSettingsDTO realmSettings = new RadiusRealmSettingsDTO();
		realmSettings.setDefaultProfile("__NONE__");
		try {
			// If the typed GUID cannot be produced, the error is only logged and creation
			// continues with the DTO's domain left unset.
			realmSettings.setSdGuidStr(p_sd.getTypedGuid());
		} catch (GUID.UnknownGUIDTypeException e1) {
			trace.log(
					Level.ERROR,
					new StringBuilder("Invalid top-level security domain- ")
							.append(p_sd.getTypedGuid()).toString(), e1);
		}

		try {
			actualCreate(realmSettings);
		} catch (DuplicateDataException e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						new StringBuilder(
								" [RADIUS_DAL_ISSUE] Unable to create default RadiusPolicy for realm while lookingup first-time")
								.append(p_sd).toString(), e);
			}
		}
		RadiusPolicyHBM policy = daoSQL.lookupExistingByRealm(p_sd);

		return policy;
	}

	/**
	 * Validates with the CREATE rule set, then authorizes and delegates to the upsert. It returns
	 * true whenever no exception is thrown, since trustUpdateRadiusPolicy's result is ignored.
	 */
	@Override
	public boolean updateRadiusPolicy(RadiusRealmSettingsDTO p_dto)
			throws InsufficientPrivilegeException, ConcurrentUpdateException,
			InvalidArgumentException, DuplicateDataException,
			DataNotFoundException {
		RadiusLicenseCheck.checkRadiusLicense("Update Radius Policy");
		RadiusValidators.validateRadiusPolicyDTO(p_dto,
				RadiusValidators.Actions.CREATE);
		authZCheck("UPDATE", p_dto.fetchSimpleDomainObjectDetails());
		trustUpdateRadiusPolicy(p_dto);
		return true;
	}

	/**
	 * Upsert keyed by the DTO's security domain, with no license or privilege check. If nothing is
	 * stored, it creates and reports success as a non-null GUID. Otherwise it overwrites the
	 * stored row, and the caller's DTO is modified in place.
	 */
	private boolean trustUpdateRadiusPolicy(RadiusRealmSettingsDTO p_dto)
			throws InvalidArgumentException, DuplicateDataException,
			ConcurrentUpdateException, DataNotFoundException {
		RadiusPolicyHBM policy = daoSQL.lookupExistingByRealm(p_dto.getSdGuid());
		if (policy == null) {
			// First-time creating
			return actualCreate(p_dto) != null;
		}
		// Copying the stored id and row version makes the converted entity replace that exact row
		// under its current version, however the DTO arrived.
		p_dto.setGuid(policy.getId());
		p_dto.setRowVersion(policy.getRowVersion());
		RadiusPolicyHBM updatedPolicy = RadiusConverters
				.createRadiusPolicyFromDTO(p_dto);
		updatedPolicy.setNotes("UPDATING RADIUS Policy");
		daoSQL.update(updatedPolicy);
		trace.log(Level.VERBOSE, "Successfully updated the given RadiusPolicy");
		// The audit details come from the record as it was loaded before the update.
		audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_UPDATE_POLICY,
				policy.getSimpleDomainObjectDetails());

		return true;
	}

	/**
	 * Only system or super administrators may administer RADIUS policies.
	 * A refused request is written to the audit log.
	 * <p/>
	 * 
	 * @param action
	 *            the requested operation: CREATE, UPDATE, READ or DELETE
	 * @param p_domainObj
	 *            the domain object recorded in the audit entry
	 * @throws InsufficientPrivilegeException
	 *             if the logged in administrator is neither a system nor a
	 *             super administrator
	 */
	private void authZCheck(String action, DomainObjectDetails p_domainObj)
			throws InsufficientPrivilegeException {
		if (!authz.isSystemOrSuperAdmin()) {
			// A null or unrecognised action also ends in InsufficientPrivilegeException, thrown
			// from the lookup before the audit entry is written.
			AdminActionKey actionKey = lookupAdminActionKey(action);
			audit.logAdminEvent(actionKey, Result.FAIL,
					AMReasonKey.INSUFFICIENT_PRIVILEGE, p_domainObj, null);
			throw new InsufficientPrivilegeException(
					"Unauthorized RADIUS administration access",
					"RADIUS_INSUFFICIENT_PRIVILEGE",
					new Object[] { SecurityContext.getCurrentPrincipal()
							.getName() });
		}
	}

	/**
	 * The action match is exact and case-sensitive: "READ" maps to the view key, while "read"
	 * throws "Unknown operation".
	 */
	protected AdminActionKey lookupAdminActionKey(String action)
			throws InsufficientPrivilegeException {
		if (action == null)
			throw new InsufficientPrivilegeException("Invalid operation");
		if (action.equals("CREATE"))
			return AMAdminActionKey.AM_RADIUS_CREATE_POLICY;
		if (action.equals("UPDATE"))
			return AMAdminActionKey.AM_RADIUS_UPDATE_POLICY;
		if (action.equals("READ"))
			return AMAdminActionKey.AM_RADIUS_VIEW_POLICY;
		if (action.equals("DELETE"))
			return AMAdminActionKey.AM_RADIUS_DELETE_POLICY;
		throw new InsufficientPrivilegeException("Unknown operation");
	}

	/**
	 * The Observer callback acts only when both the source and the argument are RADIUS profile
	 * types; other notifications are ignored.
	 */
	@Override
	public void update(Observable obsrv, Object arg) {
		// If an observable is notifying this observer
		if (obsrv instanceof RadiusProfileAdministrationImpl
				&& arg instanceof RadiusProfileAdministrationImpl.RadiusProfileObserverArgs) {
			// Time to validate the RadiusPolicy according to the notification
			fixDefaultRadiusProfileSettingIfNeeded((RadiusProfileAdministrationImpl.RadiusProfileObserverArgs) arg);
		}
	}

	/**
	 * Example: the realm default is "P1". Notifying "P1" resets it to "__NONE__" and writes it
	 * back, while "P2" changes nothing. Any failure, including a realm with no stored settings, is
	 * rethrown as an unchecked RadiusSystemException out of update().
	 */
	private void fixDefaultRadiusProfileSettingIfNeeded(
			RadiusProfileAdministrationImpl.RadiusProfileObserverArgs args) {
		// Fetch the existing RealmSettings for the given RealmGUID from the DB
		RadiusRealmSettingsDTO existingSettings = null;
		try {
			existingSettings = lookupRadiusPolicyPrivileged(args.getRealmGUID());
		} catch (Exception e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						new StringBuilder(
								"Unable to load RADIUS Realm settings for the realm - ")
								.append(args.getRealmGUID()).toString());
			}
			throw new RadiusSystemException(
					RadiusFailureCauses.SYSTEM_ISSUES,
					new StringBuilder(
							"Unable to lookup RADIUS realm settings ")
							.append(e.getMessage()).toString(),
					"DELETE_RADIUS_PROFILE_FAILED_IN_UPDATING_REALM_SETTINGS",
					e, new Object[] { args.getRealmGUID() });
		}
		// The comparison is an exact, case-sensitive string match.
		if (existingSettings.getDefaultProfile().equals(
				args.getRadiusProfileName())) {
			existingSettings.setDefaultProfile("__NONE__");
			try {
				// The write goes through the upsert, so it skips the license and privilege checks
				// that updateRadiusPolicy applies.
				trustUpdateRadiusPolicy(existingSettings);
			} catch (Exception e) {
				if (trace.isEnabled(Level.ERROR)) {
					trace.log(Level.ERROR,
							new StringBuilder(
									"Unable to update RADIUS Realm settings"
											+ "for the realm -")
									.append(args.getRealmGUID()).toString());
				}
				throw new RadiusSystemException(
						RadiusFailureCauses.SYSTEM_ISSUES,
						new StringBuilder(
								"Unable to update RADIUS realm settings ")
								.append(e.getMessage()).toString(),
						"DELETE_RADIUS_PROFILE_FAILED_IN_UPDATING_REALM_SETTINGS",
						e, new Object[] { args.getRealmGUID() });
			}
		}
	}
}
