package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.rba.RBALicenseChecker;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.ims.rba.UserBehaviorListener;
import com.rsa.ims.security.utils.PasswordHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener,
		IMSStartStopListener {
	private static final Set<String> READ_ONLY_SET = new HashSet<>();

	/**
	 * Maps an attribute name to a Principal setter, invoked reflectively with the modification's
	 * values.
	 */
	private static final Map<String, Method> DATA_ATTRS_MAP = new HashMap<>();

	private static final AuditLog AUDIT_LOG;

	private SecurityDomainAdministration securityDomainAdmin;

	private AttributeDefinitionAdministration attributeDefAdmin;

	private Publisher publisher;
	private PrincipalAccess principalLDAPDAO;
	private SystemISPrincipalAccess principalSQLDAO;
	private UserBehaviorListener userBehaviorListener;
	private RBALicenseChecker rbaLicenseChecker;
	private IdentitySourceAdministration idsrcAdmin;
	private AuthenticatorAdministration authnAdmin;
	private PasswordHandler passwordHandler;

	/**
	 * Each mod falls into exactly one category, first match wins. Any name not listed counts as a
	 * non-helpdesk change.
	 */
	static class UpdateModsAuthzTracker {
		boolean nonHelpdeskMods = false;
		boolean lockoutMods = false;
		boolean passwordChanged = false;
		boolean enableChanged = false;
		boolean rbaStatusChanged = false;

		void recordModification(Modification mod) {

			String attrName = mod.getName();
			if (attrName.equals("ENABLE_FLAG"))
				enableChanged = true;
			else if (attrName.equals("LOCKOUT_FLAG") || attrName.equals("EMERGENCY_LOCKOUT_FLAG"))
				lockoutMods = true;
			else if (attrName.equals("ENABLED_FOR_RBA"))
				rbaStatusChanged = true;
			else if (attrName.equals("CHANGE_PASSWORD_FLAG") || attrName.equals("PASSWORD"))
				passwordChanged = true;
			else
				nonHelpdeskMods = true;

		}
	}

	@Override
	public void update(GUID identitySource, long rowVersion, GUID principalID, Modification[] mods, boolean skipAttrCheck)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
			ConcurrentUpdateException, DuplicateDataException {
		String identitySourceRequiredAttributes[];

		// An empty modset is rejected before any lookup or registration happens.
		if (mods.length < 1)
			throw new InvalidArgumentException("Principal update requires a non-empty modset",
					"PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET");
		Principal principal = trustedLookup(identitySource, principalID);
		flushEntry(principal.getGuid().getId());
		IdentitySource is = this.idsrcAdmin.trustedLookup(identitySource);

		if (is.isRuntimeOnly()) {
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : " + identitySource.getId(),
					"IDENTITY_SOURCE_IS_RTONLY");
		}
		// skipAttrCheck bypasses both validation passes, including the required attribute check.
		if (!skipAttrCheck) {
			identitySourceRequiredAttributes = this.principalSQLDAO.getRequiredAttributes(principal
					.getIdentitySource());
			validateAttributes(mods, identitySourceRequiredAttributes);

			validateAttributesForUpdate(mods, principal, identitySourceRequiredAttributes);
		}

		// A DN or SQL principal that was never updated has no IMS mapping yet:
		// register it first, then continue with the registered principal.
		if (principal.getLastUpdatedOn() == null && (principalID instanceof DNGUID || principalID instanceof SQLGUID)) {

			try {
				GUID imsGuid = getIMSGUID(identitySource, principalID);
				if (imsGuid != null) {
					throw new InvalidArgumentException(
							"Error during update principal: register failed principal DN / identity source combination already exists.",
							"PRINCIPAL_UPDATE_REGISTER_FAILED", new Object[] { principal.getGuid() });
				}
				GUID secDomainGuid = null;
				// Only SQL principals register with the identity source's security domain. DN
				// principals pass null.
				if (principalID instanceof SQLGUID) {
					secDomainGuid = is.getSecurityDomainGuid();
				}
				GUID newGuid = this.trustedRegister(secDomainGuid, identitySource, principalID);
				// principalID is reassigned, so the data write, audit, events and final flush use
				// the newly registered GUID rather than the DN or SQL one.
				principal = this.trustedLookup(identitySource, newGuid);
				principalID = principal.getGuid();
			} catch (InvalidArgumentException e) {

				// A duplicate user ID error keeps its own key. Every other
				// InvalidArgumentException, including the one thrown just above, is rewrapped as
				// PRINCIPAL_UPDATE_REGISTER_FAILED.
				if ("PRINCIPAL_USERID_EXISTS_IN_REALM".equals(e.getMessageKey())) {
					throw e;
				} else {
					throw new InvalidArgumentException(
							"Error during update principal: register principal failed with InvalidArgumentException. "
									+ e.getLocalizedMessage(), "PRINCIPAL_UPDATE_REGISTER_FAILED",
							new Object[] { principal.getGuid() });
				}
			}
		}

		boolean enabledForRBASet = false;
		StringBuilder notes = new StringBuilder();
		List<Modification> principalCoreMods = new ArrayList<Modification>();
		List<Modification> principalExtendedMods = new ArrayList<Modification>();
		List<Modification> principalIntrinsicMods = new ArrayList<Modification>();
		boolean passwordChanged = false;
		boolean passwordChangedToNull = false;
		List<GUID> principalExtendedGUIDs = new ArrayList<GUID>();
		List<UserBehaviorEvent> events = new ArrayList<UserBehaviorEvent>();
		UpdateModsAuthzTracker authzTracker = new UpdateModsAuthzTracker();
		GUID sourceDomain = principal.getSecurityDomain();
		GUID targetDomain = null;
		// One timestamp is shared by every date field, the data write and the notes, so they all
		// match.
		Date now = new Date();
		// Keyed by attribute name, so a later put for the same name replaces the earlier value but
		// keeps the position of the first put. For example, an unlock mod stores
		// EXPIRE_LOCKOUT_DATE = now, and a password change later in the same call turns that entry
		// into a remove.
		Map<String, Modification> principalSystemAttribsMods = new LinkedHashMap<String, Modification>();

		// handle security questions separately to avoid duplication of
		// code from user specified mods
		List<Modification> securityQuestionsMod = updateSecurityQuestions(principal, mods);
		// add the resultant modification
		for (Modification mod : securityQuestionsMod) {
			principalSystemAttribsMods.put(mod.getName(), mod);
		}

		for (Modification mod : mods) {
			String attrName = mod.getName();
			authzTracker.recordModification(mod);

			if (READ_ONLY_SET.contains(attrName)) {
				throw new InvalidArgumentException("Can't change read only attributes:" + attrName,
						"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
			}
			// ENABLE_FLAG goes to the core profile only when the identity source handles
			// enablement natively.
			if (attrName.equals("ENABLE_FLAG") && is.isNativeEnable()) { // core attribute
				// This renames the caller's Modification in place, so the caller's mods array sees
				// "enabledFlag" afterwards. Without native enable, ENABLE_FLAG falls through to
				// the system attribute branch instead.
				mod.setName("enabledFlag");
				principalCoreMods.add(mod);
			} else {
				if (DATA_ATTRS_MAP.containsKey(attrName)) { // system attribute
					Object arguments[] = mod.getValues();

					if (attrName.equals("LOCKOUT_FLAG")) {
						// Only arguments[0] is checked. Null arguments or FALSE are both treated
						// as an unlock request.
						if (arguments != null && Boolean.TRUE.equals(arguments[0])) {
							throw new InvalidArgumentException("Only the system can lockout principals.",
									"PRINCIPAL_CANT_LOCK_BY_UPDATE");
						}
						events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
						principal.setLockoutFlag(false);
						principal.setFailPasswordCount(0);
						principal.setExpireLockoutDate(now);
						principalSystemAttribsMods.put("LOCKOUT_FLAG",
								Modification.replace("LOCKOUT_FLAG", Boolean.FALSE));
						principalSystemAttribsMods.put("FAIL_PASSWORD_COUNT",
								Modification.replace("FAIL_PASSWORD_COUNT", new Integer(0)));
						principalSystemAttribsMods.put("EXPIRE_LOCKOUT_DATE",
								Modification.replace("EXPIRE_LOCKOUT_DATE", now));
					} else if (attrName.equals("EMERGENCY_LOCKOUT_FLAG")) {
						if (arguments != null && Boolean.TRUE.equals(arguments[0])) {
							throw new InvalidArgumentException("Only the system can set emergency lockout.",
									"PRINCIPAL_CANT_LOCK_BY_UPDATE");
						}
						events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
						principal.setEmergencyLockoutFlag(false);
						principal.setFailEmergencyCount(0);
						principal.setExpireEmergencyLockoutDate(now);
						principalSystemAttribsMods.put("EMERGENCY_LOCKOUT_FLAG",
								Modification.replace("EMERGENCY_LOCKOUT_FLAG", Boolean.FALSE));
						principalSystemAttribsMods.put("FAIL_EMERGENCY_COUNT",
								Modification.replace("FAIL_EMERGENCY_COUNT", new Integer(0)));
						principalSystemAttribsMods.put("EXPIRE_EMERGENCY_LOCKOUT_DATE",
								Modification.replace("EXPIRE_EMERGENCY_LOCKOUT_DATE", now));
					} else if (arguments != null && attrName.equals("START_DATE")) {
						Date start = (Date) arguments[0];
						// A start date still in the future is reported as USER_ACCOUNT_EXPIRED. A
						// null start clears the date and raises no event.
						if (start != null && now.before(start)) {
							events.add(UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
						}
						principal.setStartDate(start);
						principalSystemAttribsMods.put("START_DATE", Modification.replace("START_DATE", start));
					} else if (arguments != null && attrName.equals("EXPIRATION_DATE")) {
						Date exp = (Date) arguments[0];
						if (exp != null && now.after(exp)) {
							events.add(UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
						}
						principal.setExpirationDate(exp);
						principalSystemAttribsMods.put("EXPIRATION_DATE", Modification.replace("EXPIRATION_DATE", exp));
					} else if (arguments != null && attrName.equals("ENABLE_FLAG")) {
						boolean enabled = ((Boolean) arguments[0]).booleanValue();
						// The notes record the previous value. Disabling an enabled principal
						// writes "ENABLE_FLAG=true," to the audit entry.
						notes.append("ENABLE_FLAG").append("=").append(principal.isEnabled()).append(",");
						principal.setEnabled(enabled);
						principalSystemAttribsMods.put("ENABLE_FLAG", Modification.replace("ENABLE_FLAG", enabled));
						if (enabled) {
							events.add(UserBehaviorEvent.USER_ENABLED);
						} else {
							events.add(UserBehaviorEvent.USER_DISABLED);
						}
					} else if (arguments != null && attrName.equals("OWNER_ID")) {
						targetDomain = new IMSGUID((String) arguments[0]);
						if (sourceDomain.equals(targetDomain)) {
							throw new InvalidArgumentException("Target domain is same as the source domain",
									"PRINCIPAL_TRANSFER_SAME_OWNER", new Object[] { "new domain owner cannot be original owner:"
											+ attrName });
						}

						GUID topLevel = this.securityDomainAdmin.getSecurityDomainRootId(targetDomain);
						// The target domain must differ from the current one, and its root must be
						// this identity source's security domain.
						if (!is.getSecurityDomainGuid().equals(topLevel)) {
							throw new InvalidArgumentException("PRINCIPAL_BAD_PARENT", targetDomain.getId());

						}
						principal.setSecurityDomain(targetDomain);
						principalSystemAttribsMods.put("OWNER_ID",
								Modification.replace("OWNER_ID", targetDomain.getId()));
					} else if (arguments != null && attrName.equals("AUTHENTICATOR_BIT_FLAGS")) {
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						AuthenticatorBitSet delta = (AuthenticatorBitSet) arguments[0];

						// Operation 1 ORs the delta in, 3 removes its bits, and any other value
						// replaces the whole set.
						switch (mod.getOperation()) {
						case 1:
							bitset = bitset.or(delta);
							break;
						case 3:
							bitset = bitset.andNot(delta);
							break;
						default:
							bitset = delta;
							break;
						}

						// The default authenticator is forced on unless the source is internal and
						// this principal has password authentication disabled.
						if((is.isInternal() && !principal.isPasswordAuthenticationDisabled()) || !is.isInternal()){
							bitset.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex()); // ensure default is always on
						}
						principal.setAuthenticators(bitset);
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (arguments != null && attrName.equals("PROXIED_AUTHENTICATORS")) {
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						AuthenticatorBitSet delta = (AuthenticatorBitSet) arguments[0];

						// remove all native methods from the delta
						AuthenticatorBitSet nativeMask = getNativeAuthenticatorMask();
						// This only matters if an ENABLED_FOR_RBA mod came earlier in the array.
						// Bit 6 then stays in the delta, and a replace drops the existing bit 6,
						// so the delta alone decides it.
						if (enabledForRBASet) {
							// the RBA bit was already set by an ENABLED_FOR_RBA modification
							nativeMask.clear(6);
						}
						// Native bits are stripped, so this mod changes only proxied bits. A
						// replace keeps the principal's existing native bits.
						delta = delta.andNot(nativeMask);

						switch (mod.getOperation()) {
						case 1:
							bitset = bitset.or(delta);
							break;
						case 3:
							bitset = bitset.andNot(delta);
							break;
						default:
							// replace: remove all proxied authenticators, then OR
							// proxied with native
							bitset = delta.or(bitset.and(nativeMask));
							break;
						}
						// The default authenticator is forced on here unconditionally, unlike the
						// AUTHENTICATOR_BIT_FLAGS branch.
						bitset.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex()); // ensure default is always on
						principal.setAuthenticators(bitset);
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (arguments != null && attrName.equals("ENABLED_FOR_RBA")) {
						boolean doEnable = Boolean.TRUE.equals(arguments[0]);
						if (doEnable) {
							// The license is checked only when enabling. Disabling RBA always
							// proceeds.
							rbaLicenseChecker.adminLicenseCheck(AdminActionKey.UPDATE_PRINCIPAL, principal);
						}
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						if (doEnable) {
							bitset.set(6);
						} else {
							bitset.clear(6);
						}
						principal.setAuthenticators(bitset);
						enabledForRBASet = true;
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (attrName.equals("SECURITY_QUES_ANSWERS") || attrName.equals("SECURITY_QUES_COUNTRY")
							|| attrName.equals("SECURITY_QUES_LANGUAGE") || attrName.equals("SECURITY_QUES_VARIANT")
							|| attrName.equals("SECURITY_QUES_REQUIRED_REG") || attrName.equals("SECURITY_QUES_REQUIRED_AUTHN")) {
						// security question values were handled by updateSecurityQuestions
						if (attrName.equals("SECURITY_QUES_ANSWERS"))
							events.add(UserBehaviorEvent.CHANGE_LIFE_QUESTIONS);
					} else {
						// CHANGE_PASSWORD_FLAG on its own also triggers the full counter and
						// lockout reset below, not just PASSWORD.
						if ("CHANGE_PASSWORD_FLAG".equals(attrName)) {
							passwordChanged = true;
						}
						Method method = DATA_ATTRS_MAP.get(attrName);
						try {
							if (arguments != null)
								method.invoke(principal, arguments);
							else
								method.invoke(principal, new Object[1]);
							// The original mod is stored as given, with its own operation, not
							// reduced to a replace.
							principalSystemAttribsMods.put(attrName, mod);
						} catch (InvocationTargetException e) {
							AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
									ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { identitySource.getId(),
									principalID.getId() });

							throw new InvalidArgumentException(
									"Unexpected InvocationTargetException exception during method.invoke()", method
											.toString(), e, new Object[0]);
						} catch (Exception e) {
							AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
									ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { identitySource.getId(),
									principalID.getId() });
							throw new InvalidArgumentException("Unexpected update exception during method.invoke()", method
									.toString(), e, new Object[0]);
						}
					}
				} else {
					if ("EMAIL".equals(attrName)) {
						events.add(UserBehaviorEvent.CHANGE_EMAIL);
					} else if ("PASSWORD".equals(attrName)) {
						passwordChanged = true;
						// This value is captured before any encoding, so the password history
						// receives the password as submitted.
						String newPassword = (String) mod.getValue();
						if (mod.getValue() == null) {
							// a null password is allowed only for the "solution" user or for an
							// internal identity source with principal passwords disabled
							if (!"solution".equals(principal.getExuid())) {
								// A null password is accepted for the "solution" user, or for an
								// internal source with principal passwords disabled. Anything else
								// is rejected.
								if (!is.isInternal() || !is.isPrincipalPasswordDisabled()) {
									throw new InvalidArgumentException(
											"Password cannot be null for user in identity source: " + identitySource,
											"PRINCIPAL_BAD_LDAP_PASSWORD");
								}
							}

							// the default authenticator bit is cleared below
							passwordChangedToNull = true;
						} else {
							if (is.isSQL()) {
								// Only SQL sources have the password encoded here, using the
								// source's algorithm and salt size.
								mod.setValue(this.passwordHandler.encode((String) mod.getValue(), is.getAlgorithm(), is
										.getSaltSize()));
							}
						}

						// update the password history
						if (mod.getValue() != null) {
							updatePasswordHistory(is, principal, newPassword, principal.getPassword());
						}

					}

					Map<String, String> intrinsicAttrMap = getIntrinsicMap();
					if (intrinsicAttrMap.containsKey(attrName)) {
						String physicalMapping = intrinsicAttrMap.get(attrName);
						mod.setName(physicalMapping);
						principalIntrinsicMods.add(mod);
					} else {
						AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(identitySource,
								"PRINCIPAL", attrName);
						if (attrDef.isReadOnly() || attrDef.isExternalAttribute()) {
							throw new InvalidArgumentException("Can't change read-only or external attribute:" + attrName,
									"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
						}
						String physicalMapping = (String) is.getPrincipalMappings().get(attrDef.getName());
						mod.setName(physicalMapping);

						if (attrDef.isCoreAttribute()) {
							principalCoreMods.add(mod);
						} else {
							principalExtendedGUIDs.add(attrDef.getGuid());
							principalExtendedMods.add(mod);
						}
					}
				}
				// LOGINUID also checks for duplicate user IDs and rejects read-only or external
				// definitions before adding a core mod.
				if ("LOGINUID".equals(attrName)) {
					checkforMultipleUsersWithSameUserid(principal.getUserID(), principal.getIdentitySource(), principal
							.getSecurityDomain());
					AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(identitySource, "PRINCIPAL", attrName);
					if (attrDef.isReadOnly() || attrDef.isExternalAttribute()) {
						throw new InvalidArgumentException("Can't change read-only or external attribute: " + attrName,
								"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
					}
					String physicalMapping = (String) is.getPrincipalMappings().get(attrDef.getName());
					mod.setName(physicalMapping);
					principalCoreMods.add(mod);
				}
			}

		}

		// Authorization runs after every mod is classified but before any update write below. A
		// refusal here leaves the stored principal data unchanged.
		authzCheckUpdate(principal, sourceDomain, targetDomain, principalExtendedGUIDs, authzTracker);

		// reset counters and flags
		if (passwordChanged) {
			events.add(UserBehaviorEvent.CHANGE_PASSWORD);
			// This reads the principal after the loop. If a LOCKOUT_FLAG mod already cleared the
			// flag, no second unlock event is added here.
			if (principal.isLockoutFlag()) { // was locked, now unlocked
				events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
			}
			principal.setChangePasswordDate(now);
			principal.setLockoutFlag(false);
			principal.setFailPasswordCount(0);
			principal.setFailPasswordDate(null);
			principal.setExpireLockoutDate(null);
			principalSystemAttribsMods.put("CHANGE_PASSWORD_DATE", Modification.replace("CHANGE_PASSWORD_DATE", now));
			principalSystemAttribsMods.put("LOCKOUT_FLAG", Modification.replace("LOCKOUT_FLAG", Boolean.FALSE));
			principalSystemAttribsMods.put("FAIL_PASSWORD_COUNT", Modification
					.replace("FAIL_PASSWORD_COUNT", new Integer(0)));
			// These are removals rather than replaces. They override an EXPIRE_LOCKOUT_DATE = now
			// written by an earlier unlock mod.
			principalSystemAttribsMods.put("FAIL_PASSWORD_DATE", Modification.remove("FAIL_PASSWORD_DATE", null));
			principalSystemAttribsMods.put("EXPIRE_LOCKOUT_DATE", Modification.remove("EXPIRE_LOCKOUT_DATE", null));

			// clear the default authenticator bit when the password was set to
			// null, otherwise make sure it is set
			AuthenticatorBitSet bitSet = principal.getAuthenticators();
			if (passwordChangedToNull) {
				bitSet.clear(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
			} else {
				bitSet.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
			}
			principal.setAuthenticators(bitSet);
			principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS", Modification.replace("AUTHENTICATOR_BIT_FLAGS",
					bitSet));
		}

		principal.setLastUpdatedOn(now);
		principal.setLastUpdatedBy(getAdminName());
		// The caller's rowVersion, not the one read at lookup, is what the writes below carry.
		principal.setRowVersion(rowVersion);

		Modification msIntrinsic[] = null;
		// An empty list is passed as null, not as a zero-length array.
		if (!principalIntrinsicMods.isEmpty()) {
			msIntrinsic = principalIntrinsicMods.toArray(new Modification[principalIntrinsicMods.size()]);
		}

		Modification systemAttribs[] = null;
		if (!principalSystemAttribsMods.isEmpty()) {
			systemAttribs = new Modification[principalSystemAttribsMods.size()];
			int i = 0;
			for (Modification mod : principalSystemAttribsMods.values()) {
				systemAttribs[i++] = mod;
			}
		}
		// This is called even when both arrays are null, so the update time and admin name are
		// always written.
		this.principalSQLDAO.updatePrincipalData(principalID, systemAttribs, msIntrinsic, now, getAdminName(),
				rowVersion, true);

		if (!principalCoreMods.isEmpty() || !principalExtendedMods.isEmpty()) {
			// SQL sources take core and extended mods as separate arrays. LDAP receives one
			// combined array with a null extended argument.
			if (is.isSQL()) {// all updates must be done to the SQL identity
								// source
				Modification msCore[] = null;
				Modification msExtended[] = null;
				if (!principalCoreMods.isEmpty())
					msCore = principalCoreMods.toArray(new Modification[principalCoreMods.size()]);
				if (!principalExtendedMods.isEmpty())
					msExtended = principalExtendedMods.toArray(new Modification[principalExtendedMods.size()]);
				this.principalSQLDAO.updatePrincipal(is, new IMSGUID(principal.getIdentitySourceKey()), msCore,
						msExtended, now, true);

			} else {
				// core and extended modifications go to the LDAP profile together
				principalCoreMods.addAll(principalExtendedMods);
				Modification[] ms = new Modification[principalCoreMods.size()];
				if (principalCoreMods.size() > 0) {
					principalCoreMods.toArray(ms);
				}
				this.principalLDAPDAO.updatePrincipal(is, new IMSGUID(principal.getIdentitySourceKey()), ms, null, now,
						false);

			}

		}

		// The data is already written at this point. A publish failure is only audited and does
		// not fail the update.
		try { // publish the update event
			DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 12, "Principal",
					principal.getGuid().getId(), System.currentTimeMillis());

			this.publisher.broadcast(updateEvent);

		} catch (PublicationException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[] { identitySource.getId(),
					principalID.getId() });
		}
		// Flushed again after the writes, using principalID, which may be the newly registered
		// GUID.
		flushEntry(principalID.getId());
		if (notes.length() != 0) {
			auditLog(principal, AdminActionKey.UPDATE_PRINCIPAL, notes.toString());
		} else {
			auditLog(principal, AdminActionKey.UPDATE_PRINCIPAL);
		}

		// Events go out last, in mod order, and may repeat. For example, clearing both lockout
		// flags adds USER_ACCOUNT_UNLOCKED twice.
		for (UserBehaviorEvent e : events) {
			userBehaviorListener.notify(principalID, e);
		}

	}


}
