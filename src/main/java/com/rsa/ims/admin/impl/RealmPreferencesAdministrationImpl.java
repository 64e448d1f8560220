/*
 * Stores, replaces, deletes and reads the console preferences held by a top-level security domain
 * (a realm), using the injected data-access, security-domain and authorization objects. Each
 * public method first rejects a GUID that is not its own root domain and then checks the caller's
 * privilege. Writes need UPDATE access on the CONSOLE_PREFERENCE resource, while reads need only
 * admin status. Inputs are converted from RealmPreferenceDTO to ConsolePreference before storage,
 * and stored values are converted back on read. Each successful write is followed by an admin
 * audit event, and all three setters must be called before any public method is used.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.RealmPreferencesAccess;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;

/**
 * RealmPreferences administration implementation.
 */
public class RealmPreferencesAdministrationImpl implements RealmPreferencesAdministration {

	/**
	 * Shared by every instance; when any of its logging calls returns false, the code turns that
	 * into an AuditLogFailureException.
	 */
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(RealmPreferencesAdministrationImpl.class);
	private SecurityDomainAdministration securityDomainAdmin;
	private Authorization authz;

	/**
	 * Set the authorization manager.
	 * @param newAuthz the authorization object
	 * @see Authorization
	 */
	public void setAuthorization(Authorization newAuthz) {
		authz = newAuthz;
	}
	
	/**
	 * Set the security domain administration dependency.
	 * @param securityDomainAdmin the security domain administration
	 */
	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
		this.securityDomainAdmin = securityDomainAdmin;
	}

	private RealmPreferencesAccess realmSQLDA;

	/**
	 * Set the realm preferences data access dependency.
	 * @param dal the realm preferences data access
	 */
	
	public void setRealmPreferencesAccess(RealmPreferencesAccess dal) {
		realmSQLDA = dal;
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(GUID realmId, RealmPreferenceDTO[] preferences) throws UnexpectedDataStoreException, DuplicateDataException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {

		// The root-domain check runs before authorization, so a child domain's GUID fails with
		// InvalidArgumentException and no privilege-failure audit event is written.
		checkTopLevelSecurityDomain(realmId);
		checkAuthz(realmId);
		// Conversion validates every element before the store is called, so one null or invalid
		// preference stops the whole batch and nothing is written; an empty array is passed
		// through as an empty array.
		realmSQLDA.addRealmPreferences(realmId, convertCommandDTO(preferences));

		// Auditing happens only after the store succeeds; if logging then fails, the exception is
		// thrown even though the data is already written.
		auditLog(realmId, AdminActionKey.CREATE_REALM_PREFERENCES);
	}


	/**
	 * {@inheritDoc}
	 */
	public void update(GUID realmId, RealmPreferenceDTO[] preferences) throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {

		checkTopLevelSecurityDomain(realmId);
		checkAuthz(realmId);
		// Uses the same conversion and validation as add; the only difference is the data-access
		// call and the audit key.
		realmSQLDA.updateRealmPreferences(realmId, convertCommandDTO(preferences));

		auditLog(realmId, AdminActionKey.UPDATE_REALM_PREFERENCES);
	}


	/**
	 * {@inheritDoc}
	 */
	public void delete(GUID realmId) throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
		checkTopLevelSecurityDomain(realmId);
		checkAuthz(realmId);
		// Takes no preference array, so no validation step runs before the delete.
		realmSQLDA.deleteRealmPreferences(realmId);

		auditLog(realmId, AdminActionKey.DELETE_REALM_PREFERENCES);
	}


	/**
	 * {@inheritDoc}
	 */
	public RealmPreferenceDTO[] get(GUID realmId) throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
		checkTopLevelSecurityDomain(realmId);
		// Reading checks only admin status, not the UPDATE permission used for writes; a denial is
		// audited under READ_REALM_PREFERENCES with the realm id as its only parameter.
		checkAdmin(SystemActionKey.READ_REALM_PREFERENCES, realmId.getId());
		return convertBizDTO(realmSQLDA.getRealmPreferences(realmId));
	}

	/**
	 * Check that the caller may update console preferences of the security domain.
	 * @param securityDomain security domain id
	 * @throws InsufficientPrivilegeException if access is denied
	 */
	private void checkAuthz(GUID securityDomain) throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData("CONSOLE_PREFERENCE", securityDomain);

		if (!authz.checkAccess("UPDATE", resourceData)) {
			// The denial is recorded before the privilege exception is thrown; if recording fails,
			// AuditLogFailureException is thrown in its place.
			if (!AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_REALM_PREFERENCES, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, new String[] { securityDomain.getId() })) {
				throw new AuditLogFailureException();
			}
			throw new InsufficientPrivilegeException("Administrator unauthorized to perform that action.");
		}
	}

	/**
	 * Check the authorization for admin.
	 * @param actionKey audit log action key
	 * @param params audit log action parms
	 * @throws InsufficientPrivilegeException if no admin user
	 */
	private void checkAdmin(SystemActionKey actionKey, String... params) throws InsufficientPrivilegeException {
		if (!authz.isAdmin()) {
			if (!AUDIT_LOG.logSystemEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, params)) {
				throw new AuditLogFailureException();
			}
			throw new InsufficientPrivilegeException("Unauthorized to perform that action.");
		}
	}


	/**
	 * Builds one ConsolePreference per input element, keeping the input order, and then copies the
	 * list into an array of exactly that size.
	 */
	private ConsolePreference[] convertCommandDTO(RealmPreferenceDTO[] preferences) throws InvalidArgumentException {
		ArrayList<ConsolePreference> userPreferences = new ArrayList<ConsolePreference>();
		// Looks up the validator in the component registry on every call, not once per instance.
		CoreValidator validator = (CoreValidator) ComponentUtils.getBean("CoreValidator");

		for (int i=0; i < preferences.length; i++) {
			if (preferences[i] == null) {
				throw new InvalidArgumentException("Preference not specified.", "INSUFFICIENT_DATA");
			}

			ConsolePreference pref = new ConsolePreference();
			// A null, empty or whitespace-only GUID (for example "  ") leaves the preference's
			// GUID unset instead of parsing it; the domain GUID below follows the same rule.
			if (preferences[i].getGuid() != null && !preferences[i].getGuid().trim().equals("")) {
				pref.setGuid(new IMSGUID(preferences[i].getGuid()));
			}
			if (preferences[i].getSecurityDomainGuid() != null && !preferences[i].getSecurityDomainGuid().trim().equals("")) {
				pref.setOwnerGuid(new IMSGUID(preferences[i].getSecurityDomainGuid()));
			}
			// Validation runs on the original DTO after the GUID fields are copied and before the
			// name and value are copied.
			validator.validate(preferences[i]);
			pref.setName(preferences[i].getName());
			pref.setValue(preferences[i].getValue());

			userPreferences.add(pref);
		}
		return userPreferences.toArray(new ConsolePreference[userPreferences.size()]);
	}

	/**
	 * Expects every stored preference to carry both a GUID and an owner GUID, because both are
	 * dereferenced without a null check.
	 */
	private RealmPreferenceDTO[] convertBizDTO(ConsolePreference[] preferences) {
		ArrayList<RealmPreferenceDTO> userPreferences = new ArrayList<RealmPreferenceDTO>();

		for (int i=0; i < preferences.length; i++) {
			RealmPreferenceDTO pref = new RealmPreferenceDTO();

			pref.setGuid(preferences[i].getGuid().getId());
			pref.setSecurityDomainGuid(preferences[i].getOwnerGuid().getId());
			pref.setName(preferences[i].getName());
			pref.setValue(preferences[i].getValue());

			userPreferences.add(pref);
		}
		return userPreferences.toArray(new RealmPreferenceDTO[userPreferences.size()]);
	}

    private void checkTopLevelSecurityDomain(GUID sdId) throws DataNotFoundException, InvalidArgumentException {
    	// A domain counts as top-level only when its root lookup returns its own id; for a child
    	// domain, the root is a different GUID, so the call is rejected.
    	if (!sdId.equals(securityDomainAdmin.getSecurityDomainRootId(sdId))) {
    		throw new InvalidArgumentException("Supplied GUID is not a top level domain.", "COREMGT_ATTRIBUTE_TOP_LEVEL_DOMAIN_ONLY", new Object[] { sdId });
    	}
    }
    
    /**
	 * Calls the appropriate audit log 
	 * 
	 * @param realmGuid id of the realm for the audit event
	 * @param action key
	 * @throws com.rsa.common.AuditLogFailureException if the event could not be logged
	 * @throws DataNotFoundException if the realm is not found
	 */
	private void auditLog(GUID realmGuid, AdminActionKey action) throws AuditLogFailureException, DataNotFoundException {
		// Resolves the realm only to get the domain details attached to the audit event; the event
		// is logged with an empty parameter array.
		SecurityDomain securityDomain = securityDomainAdmin.trustedLookup(realmGuid);
		if (!AUDIT_LOG.logAdminEvent(action, securityDomain.getDomainObjectDetails(), new String[0])) {
			throw new AuditLogFailureException();
		}
	}
}
