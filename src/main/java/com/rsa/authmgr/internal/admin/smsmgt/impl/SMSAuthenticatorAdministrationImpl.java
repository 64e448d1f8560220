/*
 * Manages on-demand (SMS/SMTP) authenticators for principals: single and bulk enable, single and
 * bulk disable, update, PIN change, lookup and search. Single operations persist through an
 * injected persister or data access object, count PIN events in AMInstrumentation, and write an
 * admin audit event that names the acting principal from SecurityContext. Lookups check the
 * license, load the principal, load the stored authenticator, resolve its destination attributes
 * and then run an authorization check. Bulk operations call the single operations once per
 * non-null ID and collect failures as RejectedPrincipal entries rather than stopping. All
 * collaborators arrive through setters and must be set before any public method is called, since
 * none is created here.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.policymgt.PinGenerator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimePolicyLocator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.principalmgt.PrincipalAuthenticatorHelper;
import com.rsa.authmgr.internal.admin.smsmgt.AttributeResolver;
import com.rsa.authmgr.internal.admin.smsmgt.ListSMSUserData;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorPersister;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.common.instrumentation.AMInstrumentation;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.license.RbaOdaLicenseChecker;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of SMS token administration.
 * 
 */
public class SMSAuthenticatorAdministrationImpl implements SMSAuthenticatorAdministration {

	/**
	 * Shared by every instance; admin events pass the principal's domain object details and the
	 * name of the current security-context principal, and license failures are logged as system
	 * events.
	 */
	private static AuditLog auditSysLogger = AuditLogFactory.getLog(SMSAuthenticatorAdministrationImpl.class);

	private PrincipalAuthenticatorHelper authenticatorHelper;
	private PrincipalAdministration principalAdministration;
	private SMSAuthenticatorAccess smsAuthenticatorAccess;
	private RuntimePolicyLocator runtimePolicyLocator;
	private AttributeResolver attrResolver;
	/**
	 * Stays null until setAuthzHelper runs; every lookup, disable, PIN change and search calls it,
	 * so it must be injected first.
	 */
	private AuthorizationSmsHelper authzHelper = null;
	private TokenPolicyHistory historyManager;
	private PinGenerator pinGenerator;
	private SMSAuthenticatorFactory smsAuthenticatorFactory;
	private RbaOdaLicenseChecker licenseChecker;
	private IdentitySourceAdministration identitySourceAdministration;
	private PINFileHandler pinFileHelper;
	/**
	 * Both persister fields share one interface: the adder backs enableSMS, and the updater backs
	 * updateSMS and setSMSPin, which differ only in the indicator, secret and final boolean they
	 * pass.
	 */
	private SMSAuthenticatorPersister smsAuthenticatorAdder;
	private SMSAuthenticatorPersister smsAuthenticatorUpdater;

	/**
	 * Attributes requested for each principal in search; buildSearchAttributeMask appends the SMS
	 * and SMTP destination attribute names after these seven.
	 */
	private static final String[] BASE_SEARCH_ATTRS = { "FIRST_NAME", "LAST_NAME", "LOGINUID", "OWNER_ID", "AUTHENTICATOR_BIT_FLAGS", "IDENTITY_SRC_ID", "IDENTITY_SRC_KEY" };
	private static final String FILTER_SMS_AUTH_BIT_PREFIX = "?????";
	/**
	 * The enabled and disabled filters differ only in the character after the shared prefix in
	 * AUTHENTICATOR_BIT_FLAGS: "1" for enabled, "0" for disabled.
	 */
	private static final Filter FILTER_SMS_ENABLED = Filter.like("AUTHENTICATOR_BIT_FLAGS", FILTER_SMS_AUTH_BIT_PREFIX + "1*");
	private static final Filter FILTER_SMS_DISABLED = Filter.like("AUTHENTICATOR_BIT_FLAGS", FILTER_SMS_AUTH_BIT_PREFIX + "0*");

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#enableSMS(SMSAuthenticator, PinIndicator, String)
	 */
	public void enableSMS(SMSAuthenticator smsAuthenticator, PinIndicator pinIndicator, String secret) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException, DuplicateDataException {

		//Add the sms authenticator to the database.
		smsAuthenticatorAdder.execute(smsAuthenticator, pinIndicator, secret, true);

		// Runs only after the adder returns, so counters and the audit entry below are recorded
		// only for a completed add; indicators other than the three listed add no counter here.
		switch (pinIndicator) {
			case SET_TEMP_PIN:
				AMInstrumentation.OTT_PIN_SET_TEMPORARY.put();
				break;
			case NO_PIN_UPDATE:
				AMInstrumentation.OTT_PIN_SET_DEFERRED.put();
				break;
			case SET_PERM_PIN:
				AMInstrumentation.OTT_PIN_SET_PERMANENT.put();
				break;
		}

		//Audit log.
		auditSysLogger.logAdminEvent(AMAdminActionKey.AM_ENABLE_PRINCIPAL_FOR_SMS, smsAuthenticator.getPrincipal().getDomainObjectDetails(), SecurityContext.getCurrentPrincipal().getName());
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#disableSMS(GUID)
	 */
	public void disableSMS(GUID principalID) throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException {

		// Checked here so a null ID fails with SMS_PRINCIPAL_ID_NULL; lookupSMSAuthenticator would
		// reject it under PRINCIPAL_GUID_NULL instead.
		if (null == principalID) {
			throw new InvalidArgumentException("Principal ID is null.", "SMS_PRINCIPAL_ID_NULL");
		}

		// The lookup already checks the license and runs the same authenticator authorization
		// check through initializeSMSAuthenticator; both must pass before the state-changing steps
		// below.
		SMSAuthenticator authn = this.lookupSMSAuthenticator(principalID);

		authzHelper.checkSmsAuthenticator(authn);

		//Disable the token
		authenticatorHelper.disableSMSAuthenticator(principalID);

		// Order matters: the principal's authenticator is disabled first, then the SMS record is
		// deleted, then PIN history is removed by the authenticator ID read from the in-memory
		// object. If the delete fails, the principal has already been disabled.
		try {
			//Then delete the SMS authenticator.
			smsAuthenticatorAccess.delete(authn);
		} catch (ObjectInUseException e1) {
			// A referential-integrity failure is reported as UnexpectedDataStoreException, so
			// callers of disableSMS never see ObjectInUseException.
			throw new UnexpectedDataStoreException("Unexpected referential integrity violation while deleting SMS Authenticator.", e1);
		}

		//Remove the PIN history records.
		historyManager.deleteTokenPinRecords(authn.getId());

		//Audit log.
		auditSysLogger.logAdminEvent(AMAdminActionKey.AM_DISABLE_PRINCIPAL_FOR_SMS, authn.getPrincipal().getDomainObjectDetails(), SecurityContext.getCurrentPrincipal().getName());
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#updateSMS(SMSAuthenticator, PinIndicator, String)
	 */
	public void updateSMS(SMSAuthenticator smsAuthenticator, PinIndicator pinIndicator, String pin) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException, DuplicateDataException {

		// Unlike enableSMS, NO_PIN_UPDATE adds no counter below; only temporary and permanent PIN
		// changes are counted.
		smsAuthenticatorUpdater.execute(smsAuthenticator, pinIndicator, pin, true);

		switch (pinIndicator) {
			case SET_TEMP_PIN:
				AMInstrumentation.OTT_PIN_SET_TEMPORARY.put();
				break;
			case SET_PERM_PIN:
				AMInstrumentation.OTT_PIN_SET_PERMANENT.put();
				break;
		}

		//Audit log.
		auditSysLogger.logAdminEvent(AMAdminActionKey.AM_UPDATE_SMS_FOR_PRINCIPAL, smsAuthenticator.getPrincipal().getDomainObjectDetails(), SecurityContext.getCurrentPrincipal().getName());
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#setSMSPin(GUID, String)
	 */
	public void setSMSPin(GUID principalId, String securePin) throws ConcurrentUpdateException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// Nulls are not OK
		if (null == principalId) {
			throw new InvalidArgumentException("Principal ID is null.", "PRINCIPAL_GUID_NULL");
		}

		// Blank strings are not OK either
		if (null == securePin || "".equals(securePin)) {
			// Only null and the empty string are rejected here; a whitespace-only PIN reaches the
			// updater.
			throw new InvalidArgumentException("Invalid PIN.", "SMS_PIN_NULL");
		}

		// The lookup checks the license and general authenticator access; checkSmsPin then adds
		// the PIN-specific authorization before anything is written.
		SMSAuthenticator authenticator = lookupSMSAuthenticator(principalId);

		// check authz and throw exception if unauthorized
		authzHelper.checkSmsPin(authenticator);

		// The PIN is always stored as permanent. DuplicateDataException is rethrown as
		// UnexpectedDataStoreException because this method does not declare it.
		try {
			// Here we only need to change the PIN, not the expiration date.
			smsAuthenticatorUpdater.execute(authenticator, PinIndicator.SET_PERM_PIN, securePin, false);
		} catch (DuplicateDataException e) {
			throw new UnexpectedDataStoreException("Unexpected uniqueness constraint violation while updating token.", e);
		}
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#search(GUID, GUID, String, Filter, boolean, boolean, int)
	 */
	public ListSMSUserData[] search(GUID isGuid, GUID sdGuid, String sdSearchScope, Filter filter, boolean includeEnabled, boolean includeDisabled, int limit)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {

		// Missing flags, IDs, a negative limit or an empty scope raise SystemException; only an
		// unknown non-empty scope raises InvalidArgumentException.
		validateSearchParameters(isGuid, sdGuid, sdSearchScope, includeEnabled, includeDisabled, limit);

		// Collect the search results
		Collection<Principal> allResults = new ArrayList<Principal>();
		// "sub" searches the security domain and its sub-domains; "one-level", the only other
		// accepted value, searches the given domain alone.
		boolean includeSubDomains = "sub".equals(sdSearchScope);

		// The map may lack the SMS or SMTP entry; both the attribute mask and the per-principal
		// values below skip a missing mechanism.
		Map<TransmissionMechanism, AttributeDefinition> destAttrs = attrResolver.lookupAttributesForIdentitySource(isGuid);
		String[] attrMask = buildSearchAttributeMask(destAttrs);

		// The caller's filter is rewritten against the destination attributes before querying; a
		// null filter would fail on accept with NullPointerException.
		Filter convertedFilter = convertPrincipalSearchFilter(destAttrs, filter);

		if (includeEnabled) {
			// With no results collected yet, getEffectiveLimit returns the full limit (or 0 for an
			// unlimited search), so this first query always runs.
			Principal[] enabled = principalAdministration.searchRegistered(sdGuid, includeSubDomains, isGuid, convertedFilter, FILTER_SMS_ENABLED, getEffectiveLimit(limit, allResults), attrMask);
			allResults.addAll(Arrays.asList(enabled));
		}

		if (includeDisabled) {
			// The three queries share one limit budget. With limit 10 and 7 enabled matches, the
			// disabled query gets 3; if it returns 3, the remainder is 0, getEffectiveLimit
			// returns -1, and the unregistered query is skipped.
			int effectiveLimit = getEffectiveLimit(limit, allResults);
			if (effectiveLimit >= 0) {
				Principal[] disabled = principalAdministration.searchRegistered(sdGuid, includeSubDomains, isGuid, convertedFilter, FILTER_SMS_DISABLED, effectiveLimit, attrMask);
				allResults.addAll(Arrays.asList(disabled));

				effectiveLimit = getEffectiveLimit(limit, allResults);
				if (effectiveLimit >= 0) {
					// Unregistered principals are returned only when includeDisabled is set, and
					// only while budget remains.
					Principal[] unReg = principalAdministration.searchUnregistered(sdGuid, includeSubDomains, isGuid, convertedFilter, effectiveLimit, attrMask);
					allResults.addAll(Arrays.asList(unReg));
				}
			}
		}

		// The authorization filter runs after the limit has been applied, so the returned array
		// can be shorter than the limit even when more matches exist.
		List<ListSMSUserData> filteredResults = new ArrayList<ListSMSUserData>(allResults.size());
		for (Principal prin : allResults) {

			// Each value is null when the identity source has no attribute for that mechanism or
			// the principal has no value for it.
			String smsAttrValue = getAttributeValueIfAny(prin, destAttrs.get(TransmissionMechanism.SMS));
			String smtpAttrValue = getAttributeValueIfAny(prin, destAttrs.get(TransmissionMechanism.SMTP));

			if (authzHelper.canIncludeInSearchResults(prin)) {
				filteredResults.add(new ListSMSUserData(prin, smsAttrValue, smtpAttrValue));
			}
		}

		return filteredResults.toArray(new ListSMSUserData[filteredResults.size()]);
	}

	/**
	 * Returns 0 unchanged for an unlimited search, the number of results still allowed when
	 * positive, and -1 once the collected results reach or exceed the limit. For example, limit 5
	 * with 2 collected gives 3, and with 5 collected gives -1.
	 */
	private int getEffectiveLimit(int limit, Collection<Principal> allResults) {
		if (limit == 0) {
			return limit;
		}

		int remainder = limit - allResults.size();
		if (remainder <= 0) {
			return -1;
		}
		return remainder;
	}

	/**
	 * Checks arguments in a fixed order, so the first missing value determines the exception; a
	 * limit of 0 passes and later means no cap.
	 */
	private void validateSearchParameters(GUID isGuid, GUID sdGuid, String sdSearchScope, boolean includeEnabled, boolean includeDisabled, int limit) throws InvalidArgumentException {

		// At least one of these must be true
		if (!includeEnabled && !includeDisabled) {
			throw new SystemException("You must search for either enabled or disabled On-Demand users " + "(or both).");
		}

		if (isGuid == null) {
			throw new SystemException("You must specify an identity source for On-Demand search.");
		}

		if (sdGuid == null) {
			throw new SystemException("You must specify a security domain for search.");
		}

		if (limit < 0) {
			throw new SystemException("You must specify a search limit for search.");
		}

		if (StringUtils.isEmpty(sdSearchScope)) {
			throw new SystemException("You must specify a valid search scope for search.");
		}

		// Exact, case-sensitive comparison; any other value, including different capitalisation,
		// is rejected under SEARCH_INVALID_SCOPE.
		if (!"one-level".equals(sdSearchScope) && !"sub".equals(sdSearchScope)) {
			throw new InvalidArgumentException("You must specify a valid search scope.  Got: " + sdSearchScope, "SEARCH_INVALID_SCOPE");
		}
	}

	/**
	 * A visitor walks the filter tree and rebuilds it with destination attribute names from
	 * attrMap; a parsing failure is unwrapped so the caller receives the visitor's localizable
	 * exception.
	 */
	protected Filter convertPrincipalSearchFilter(Map<TransmissionMechanism, AttributeDefinition> attrMap, Filter f) throws InvalidArgumentException {

		try {
			AttributeConvertingSearchFilterVisitor visitor = new AttributeConvertingSearchFilterVisitor(attrMap);
			return (Filter) f.accept(visitor);
		} catch (AttributeConvertingSearchFilterVisitor.FilterParsingException e) {
			throw e.getLocalizableException();
		}
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#enableSMS(GUID[], TransmissionMechanism, PinIndicator, Date)
	 */
	public BulkEnableSMSResult enableSMS(GUID[] principalIDs, TransmissionMechanism transmissionMechanism, PinIndicator pinIndicator, Date otcExpirationDate) throws InvalidArgumentException {

		//First, remove principal id's that are null.
		GUID[] validPrincipalIDs = removeInvalidPrincipalIDs(principalIDs);

		// A null, empty or all-null ID array is rejected before any PIN file is prepared.
		if (null == validPrincipalIDs || 0 == validPrincipalIDs.length) {
			throw new InvalidArgumentException("No valid principal IDs provided", "SMS_NO_VALID_PRINCIPAL_IDS");
		}

		//If indicator for generating pin, prepare the pin file.
		PINFileHandler.PINFileRef pinFileRef = null;
		// Only GENERATE_PIN and NO_PIN_UPDATE are accepted for bulk enable. GENERATE_PIN prepares
		// one PIN file for the whole batch, which is persisted only after the loop.
		if (pinIndicator == PinIndicator.GENERATE_PIN) {
			pinFileRef = pinFileHelper.prepare();
		}
		else if (pinIndicator != PinIndicator.NO_PIN_UPDATE) {
			throw new InvalidArgumentException("Invalid PIN indicator provided: " + pinIndicator, "SMS_PIN_INDICATOR_INVALID");
		}

		Collection<RejectedPrincipal> rejectedPrincipals = new ArrayList<RejectedPrincipal>();

		// Each principal is handled on its own: the five listed checked exceptions become
		// RejectedPrincipal entries and the loop continues. Any other exception propagates, ends
		// the batch and skips persisting the PIN file.
		for (GUID principalID : validPrincipalIDs) {
			SMSAuthenticator smsAuthenticator = null;
			try {
				// If this build fails, smsAuthenticator stays null, so the rejection is recorded
				// without a user ID or identity source name.
				smsAuthenticator = buildSMSAuthenticator(principalID, transmissionMechanism, otcExpirationDate);

				if (pinIndicator == PinIndicator.GENERATE_PIN) {
					RuntimeProtectedSecretPolicy pinPolicy = getPinPolicy(smsAuthenticator.getPrincipal());
					// The PIN follows the policy of the principal's security domain and is stored
					// as a temporary PIN. It is written to the PIN file only after enableSMS
					// succeeds, so the file lists only enabled principals; the system-generated
					// counter is added on top of the temporary-PIN counter that enableSMS records.
					String pin = pinGenerator.generateSecret(pinPolicy);

					// Enable On-Demand and store the PIN
					enableSMS(smsAuthenticator, PinIndicator.SET_TEMP_PIN, pin);

					// Save to the PIN file
					pinFileHelper.writeEntry(pinFileRef, smsAuthenticator, pin);

					AMInstrumentation.OTT_PIN_SET_SYSTEM.put();
				}
				else if (pinIndicator == PinIndicator.NO_PIN_UPDATE) {
					// No secret is passed; the single enableSMS counts this as a deferred PIN.
					enableSMS(smsAuthenticator, pinIndicator, null);
				}
			} catch (InsufficientPrivilegeException e) {
				// Each catch does the same thing; the exceptions are listed separately because
				// they are distinct checked types.
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, smsAuthenticator, e));
			} catch (InvalidArgumentException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, smsAuthenticator, e));
			} catch (DataNotFoundException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, smsAuthenticator, e));
			} catch (ConcurrentUpdateException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, smsAuthenticator, e));
			} catch (DuplicateDataException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, smsAuthenticator, e));
			}
		}

		// Remains null when no PIN file was generated, so BulkEnableSMSResult carries no file ID
		// for NO_PIN_UPDATE.
		GUID fileID = null;

		if (pinIndicator == PinIndicator.GENERATE_PIN) {
			fileID = pinFileHelper.persist(pinFileRef);
		}

		return new BulkEnableSMSResult(rejectedPrincipals.toArray(new RejectedPrincipal[rejectedPrincipals.size()]), fileID);
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#disableSMS(GUID[])
	 */
	public BulkSMSResult disableSMS(GUID[] principalIDs) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {

		//First, remove principal id's that are null.
		GUID[] validPrincipalIDs = removeInvalidPrincipalIDs(principalIDs);

		if (null == validPrincipalIDs || 0 == validPrincipalIDs.length) {
			throw new InvalidArgumentException("No valid principal IDs provided", "SMS_NO_VALID_PRINCIPAL_IDS");
		}

		Collection<RejectedPrincipal> rejectedPrincipals = new ArrayList<RejectedPrincipal>();

		// The single disableSMS performs the lookup, authorization, deletion and audit for each
		// ID; a failure of one ID does not roll back earlier ones.
		for (GUID principalID : validPrincipalIDs) {
			try {
				disableSMS(principalID);
			} catch (InsufficientPrivilegeException e) {
				// No authenticator is available here, so this overload looks the principal up
				// again to fill in the user ID and identity source name.
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, e));
			} catch (InvalidArgumentException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, e));
			} catch (DataNotFoundException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, e));
			} catch (ConcurrentUpdateException e) {
				rejectedPrincipals.add(buildRejectedPrincipal(principalID, e));
			}
		}

		return new BulkSMSResult(rejectedPrincipals.toArray(new RejectedPrincipal[rejectedPrincipals.size()]));
	}

	/**
	 * Never returns null: a null or empty input gives an empty array. Non-null IDs keep their
	 * order and duplicates are kept, so a repeated ID is processed twice.
	 */
	private static GUID[] removeInvalidPrincipalIDs(GUID[] principalIDs) {

		List<GUID> validPrincipalIDs = new ArrayList<GUID>();
		if (null != principalIDs && 0 != principalIDs.length) {
			for (GUID principalID : principalIDs) {
				if (null != principalID) {
					validPrincipalIDs.add(principalID);
				}
			}
		}

		return validPrincipalIDs.toArray(new GUID[validPrincipalIDs.size()]);
	}

	/**
	 * Uses the principal already attached to the authenticator; if the identity source lookup
	 * fails, only the source name stays null and the rejection is still built.
	 */
	private RejectedPrincipal buildRejectedPrincipal(GUID principalID, SMSAuthenticator smsAuthenticator, LocalizableException exception) {

		String userID = null;
		String identitySourceName = null;
		if (null != smsAuthenticator) {
			Principal principal = smsAuthenticator.getPrincipal();
			userID = principal.getUserID();
			GUID identitySourceID = principal.getIdentitySource();
			try {
				IdentitySource identitySource = identitySourceAdministration.lookup(identitySourceID);
				identitySourceName = identitySource.getName();
			} catch (InsufficientPrivilegeException e) {
				// Do nothing
			} catch (DataNotFoundException e) {
				// Do nothing
			}
		}

		return new RejectedPrincipal(principalID, userID, identitySourceName, exception);
	}

	/**
	 * Any of the three listed lookup failures leaves the user ID, the source name or both null;
	 * the rejection still carries the ID and the original exception.
	 */
	private RejectedPrincipal buildRejectedPrincipal(GUID principalID, LocalizableException exception) {

		String userID = null;
		String identitySourceName = null;
		try {
			Principal principal = principalAdministration.lookup(principalID);
			userID = principal.getUserID();
			GUID identitySourceID = principal.getIdentitySource();
			IdentitySource identitySource = identitySourceAdministration.lookup(identitySourceID);
			identitySourceName = identitySource.getName();
		} catch (InsufficientPrivilegeException ipe) {
			// Do nothing
		} catch (DataNotFoundException dnfe) {
			// Do nothing
		} catch (InvalidArgumentException iae) {
			// Do nothing
		}

		return new RejectedPrincipal(principalID, userID, identitySourceName, exception);
	}

	/**
	 * Builds the authenticator in memory only; persistence happens later, when enableSMS calls the
	 * adder.
	 */
	private SMSAuthenticator buildSMSAuthenticator(GUID principalID, TransmissionMechanism transmissionMechanism, Date otcExpirationDate) throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException {

		Principal principal = principalAdministration.lookup(principalID);

		SMSAuthenticator smsAuthenticator = smsAuthenticatorFactory.buildNewSMSAuthenticator(principal, otcExpirationDate);
		smsAuthenticator.setDeliveryMechanism(transmissionMechanism);

		return smsAuthenticator;
	}

	/**
	 * Appends the SMS name, then the SMTP name, after the base attributes; with both mechanisms
	 * mapped the mask has nine entries, with neither it has seven.
	 */
	protected String[] buildSearchAttributeMask(Map<TransmissionMechanism, AttributeDefinition> destAttrs) {

		//Create the attr mask according to the number of dest attributes.
		ArrayList<String> attrMaskList = new ArrayList<String>(BASE_SEARCH_ATTRS.length + destAttrs.values().size());

		//Add the base attribute ones.
		attrMaskList.addAll(Arrays.asList(BASE_SEARCH_ATTRS));

		//Add the attribute names of destination attributes.
		if (destAttrs.get(TransmissionMechanism.SMS) != null) {
			attrMaskList.add(destAttrs.get(TransmissionMechanism.SMS).getName());
		}

		if (destAttrs.get(TransmissionMechanism.SMTP) != null) {
			attrMaskList.add(destAttrs.get(TransmissionMechanism.SMTP).getName());
		}

		return attrMaskList.toArray(new String[attrMaskList.size()]);
	}

	/**
	 * Returns null when the definition is null or the principal has no matching attribute; the
	 * value is cast to String, so a non-string value would throw ClassCastException.
	 */
	private String getAttributeValueIfAny(Principal principal, AttributeDefinition attrDef) {

		if (attrDef != null) {
			Attribute attr = SMSAttributeUtility.selectAttributeByName(attrDef.getName(), principal);
			if (attr != null) {
				return (String) attr.getValue();
			}
		}
		return null;
	}

	/**
	 * The PIN policy comes from the token policy of the principal's security domain, so principals
	 * in different domains in one bulk enable can get PINs under different rules.
	 */
	protected RuntimeProtectedSecretPolicy getPinPolicy(Principal prin) throws SystemException {
		//Use PIN Policy corresponding to domain of principal
		RuntimeTokenPolicy tokenPolicy = runtimePolicyLocator.locateTokenPolicyBySecurityDomain(prin.getSecurityDomain());
		return tokenPolicy.getRuntimePinPolicy();
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#lookupSMSAuthenticator(GUID)
	 */
	public SMSAuthenticator lookupSMSAuthenticator(GUID principalId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// Argument check, license check, principal lookup, then authenticator load and
		// initialisation, in that order. A license failure is audited as a system event before
		// being rethrown wrapped in SystemException.
		if (principalId == null) {
			throw new InvalidArgumentException("Principal ID is null.", "PRINCIPAL_GUID_NULL");
		}

		try {
			licenseChecker.checkRbaOdaEnabled();
		} catch (LicenseException e) {
			auditSysLogger.logSystemEvent(AMSystemActionKey.LOCATE_SMS_AUTHENTICATOR, Result.FAIL, ReasonKey.LICENSE_FEATURE_MISSING, new String[] { null });
			throw new SystemException(e);
		}

		Principal principal = principalAdministration.lookup(principalId);

		return locateSMSAuthenticatorForPrincipal(principal);
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#locateSMSAuthenticatorForPrincipal(Principal)
	 */
	public SMSAuthenticator locateSMSAuthenticatorForPrincipal(Principal principal) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// Reached directly, this path skips the license check that lookupSMSAuthenticator performs
		// and relies on the caller for it.
		SMSAuthenticator authenticator = smsAuthenticatorAccess.lookupByPrincipalId(principal.getGuid());

		initializeSMSAuthenticator(principal, authenticator);

		return authenticator;
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#initializeSMSAuthenticator(Principal, SMSAuthenticator)
	 */
	public void initializeSMSAuthenticator(Principal principal, SMSAuthenticator authenticator) throws InsufficientPrivilegeException, InvalidArgumentException {
		// The principal is attached and the destinations resolved into the authenticator's own SMS
		// and SMTP objects before the authorization check, so a denied check leaves the
		// authenticator already modified.
		authenticator.setPrincipal(principal);

		attrResolver.resolveAttributes(principal, authenticator.getSMSDestination(), authenticator.getSMTPDestination());

		authzHelper.checkSmsAuthenticator(authenticator);
	}

	/**
	 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration#lookupDestinationData(GUID)
	 */
	public Map<TransmissionMechanism, SMSDestinationData> lookupDestinationData(GUID principalId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// Uses the same license check and audit as lookupSMSAuthenticator. The ID is passed
		// straight to the principal lookup without a local null check.
		try {
			licenseChecker.checkRbaOdaEnabled();
		} catch (LicenseException e) {
			auditSysLogger.logSystemEvent(AMSystemActionKey.LOCATE_SMS_AUTHENTICATOR, Result.FAIL, ReasonKey.LICENSE_FEATURE_MISSING, new String[] { null });
			throw new SystemException(e);
		}

		// Two fresh destination objects are filled by the resolver and returned under the SMS and
		// SMTP keys; no stored SMS authenticator is read here.
		SMSDestinationData smsData = new SMSDestinationData();
		SMSDestinationData smtpData = new SMSDestinationData();
		Principal aPrincipal = principalAdministration.lookup(principalId);
		this.attrResolver.resolveAttributes(aPrincipal, smsData, smtpData);

		Map<TransmissionMechanism, SMSDestinationData> map = new HashMap<TransmissionMechanism, SMSDestinationData>(2);
		map.put(TransmissionMechanism.SMS, smsData);
		map.put(TransmissionMechanism.SMTP, smtpData);
		return map;
	}

	/**
	 * Injects a PrincipalAuthenticatorHelper
	 * @param authenticatorHelper The helper that works with PrincipalAuthenticators.
	 */
	public void setAuthenticatorHelper(PrincipalAuthenticatorHelper authenticatorHelper) {
		this.authenticatorHelper = authenticatorHelper;
	}

	/**
	 * Injects a PrincipalAdministration
	 * @param principalAdministration The admin API for Principal objects.
	 */
	public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
		this.principalAdministration = principalAdministration;
	}

	/**
	 * Injects the SMSAuthenticatorAccess dependency
	 * @param smsAuthenticatorAccess
	 */
	public void setSmsAuthenticatorAccess(SMSAuthenticatorAccess smsAuthenticatorAccess) {
		this.smsAuthenticatorAccess = smsAuthenticatorAccess;
	}

	/**
	 * Injects a RuntimePolicyLocator
	 * @param locator The locator to set.
	 */
	public void setRuntimePolicyLocator(RuntimePolicyLocator locator) {
		this.runtimePolicyLocator = locator;
	}

	/**
	 * Injects an AuthorizationSmsHelper
	 * @param authzHelper The helper to set.
	 */
	public void setAuthzHelper(AuthorizationSmsHelper authzHelper) {
		this.authzHelper = authzHelper;
	}

	/**
	 * Injects an AttributeResolver
	 * @param resolver The resolver to inject
	 */
	public void setAttributeResolver(AttributeResolver resolver) {
		this.attrResolver = resolver;
	}

	/**
	 * Injects a TokenPolicyHistory.
	 * @param historyManager The history manager to set.
	 */
	public void setHistoryManager(TokenPolicyHistory historyManager) {
		this.historyManager = historyManager;
	}

	/**
	 * Injects a PinGenerator.
	 * @param pinGenerator The pin generator to set.
	 */
	public void setPinGenerator(PinGenerator pinGenerator) {
		this.pinGenerator = pinGenerator;
	}

	/**
	 * Injects an SmsAuthenticatorFactory.
	 * @param smsAuthenticatorFactory The SmsAuthenticator factory to set.
	 */
	public void setSmsAuthenticatorFactory(SMSAuthenticatorFactory smsAuthenticatorFactory) {
		this.smsAuthenticatorFactory = smsAuthenticatorFactory;
	}

	/**
	 * Sets the IdentitySourceAdministration to use in this manager.
	 * @param identitySourceAdministration The IdentitySourceAdministration
	 */
	public void setIdentitySourceAdministration(IdentitySourceAdministration identitySourceAdministration) {
		this.identitySourceAdministration = identitySourceAdministration;
	}

	/**
	 * Injects a RbaOdaLicenseChecker
	 * @param checker The checker to set
	 */
	public void setLicenseChecker(RbaOdaLicenseChecker checker) {
		licenseChecker = checker;
	}

	/**
	 * Sets the PINFileHandler to use in this manager
	 * @param pch The PINFileHandler
	 */
	public void setPinFileHelper(PINFileHandler pch) {
		this.pinFileHelper = pch;
	}

	/**
	 * Injects the SMSAuthenticatorPersister for enabling SMS and adding new SMS authenticators.
	 * @param persister
	 */
	public void setAuthenticatorAdder(SMSAuthenticatorPersister persister) {
		// Used only by the single enableSMS, which the bulk enable also calls for each principal.
		this.smsAuthenticatorAdder = persister;
	}

	/**
	 * Injects the SMSAuthenticatorPersister for updating SMS tokens.
	 * @param persister
	 */
	public void setAuthenticatorUpdater(SMSAuthenticatorPersister persister) {
		// Used by updateSMS and setSMSPin; setSMSPin passes false as the final argument so that
		// only the PIN changes.
		this.smsAuthenticatorUpdater = persister;
	}
}
