package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A principal DO: the identity source data of a user (names, login id, e-mail, certificate DN,
 * password) joined with the data kept for it by IMS (registration, state flags, failure counters,
 * lockouts, security questions, authenticators).
 */
public class Principal implements Cloneable, Serializable {

	private GUID guid;
	private String userID;
	private String firstName;
	private String middleName;
	private String lastName;
	private String email;
	private String certDN;
	private String password;
	private String idSourceDescription;
	private String notes;
	private String exuid;
	private GUID identitySource;
	private String identitySourceKey;
	private GUID securityDomain;
	private long rowVersion;
	private String lastUpdatedBy;
	private Date lastUpdatedOn;
	private Date beginDate;
	private Date inactiveDate;
	private Date startDate;
	private Date expirationDate;
	private Date nativeExpirationDate;
	private Date lastLogin;
	private boolean enabled;
	private boolean registrationFlag;
	private boolean impersonatableFlag;
	private boolean impersonatorFlag;
	private boolean administrator;
	private int failPasswordCount;
	private Date failPasswordDate;
	private int failEmergencyCount;
	private Date failEmergencyDate;
	private boolean changePasswordFlag;
	private Date changePasswordDate;
	private boolean lockoutFlag;
	private Date expireLockoutDate;
	private boolean emergencyLockoutFlag;
	private Date expireEmergencyLockoutDate;
	private AuthenticatorBitSet authenticators;
	private boolean passwordAuthenticationDisabled;
	private String algorithm;
	private int saltSize;
	private boolean externalAccount;
	private boolean accountInactivatedExternally;
	private Map<String, String> securityQuestionsAnswers;
	/**
	 * Boxed, so these two can be null, unlike the int counters, which default to zero.
	 */
	private Integer securityQuestionsRequiredAuthn;
	private Integer securityQuestionsRequiredReg;
	private String securityQuestionsLocaleLanguage;
	private String securityQuestionsLocaleCountry;
	private String securityQuestionsLocaleVariant;
	private String securityQuestionslanguageId;
	private boolean securityQuestionsReset;
	private Date firstRBAuthenticationDate;
	private int lastUsedSecondaryAuth;
	/**
	 * Starts as an empty array rather than null, though setAttributes can still store null.
	 */
	private Attribute[] attributes = new Attribute[0];

	public Principal() {
	}

	/**
	 * Creates a principal known by its login id only.
	 * 
	 * @param argUserID the login id
	 */
	public Principal(final String argUserID) {
		// Only the login id is set; every other field keeps its default, and the attributes stay
		// an empty array.
		this.userID = argUserID;
	}

	public GUID getGuid() {
		return this.guid;
	}

	public void setGuid(final GUID argGuid) {
		this.guid = argGuid;
	}

	public String getUserID() {
		return this.userID;
	}

	public void setUserID(final String argUserID) {
		this.userID = argUserID;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(final String argFirstName) {
		this.firstName = argFirstName;
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(final String argMiddleName) {
		this.middleName = argMiddleName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(final String argLastName) {
		this.lastName = argLastName;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String argEmail) {
		this.email = argEmail;
	}

	public String getCertDN() {
		return this.certDN;
	}

	public void setCertDN(final String argCertDN) {
		this.certDN = argCertDN;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String argPassword) {
		this.password = argPassword;
	}

	public String getIdSourceDescription() {
		return this.idSourceDescription;
	}

	public void setIdSourceDescription(final String argIdSourceDescription) {
		this.idSourceDescription = argIdSourceDescription;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(final String argNotes) {
		this.notes = argNotes;
	}

	public String getExuid() {
		return this.exuid;
	}

	public void setExuid(final String argExuid) {
		this.exuid = argExuid;
	}

	public GUID getIdentitySource() {
		return this.identitySource;
	}

	public void setIdentitySource(final GUID argIdentitySource) {
		this.identitySource = argIdentitySource;
	}

	public String getIdentitySourceKey() {
		return this.identitySourceKey;
	}

	public void setIdentitySourceKey(final String argIdentitySourceKey) {
		this.identitySourceKey = argIdentitySourceKey;
	}

	public GUID getSecurityDomain() {
		return this.securityDomain;
	}

	public void setSecurityDomain(final GUID argSecurityDomain) {
		this.securityDomain = argSecurityDomain;
	}

	public long getRowVersion() {
		return this.rowVersion;
	}

	public void setRowVersion(final long argRowVersion) {
		this.rowVersion = argRowVersion;
	}

	public String getLastUpdatedBy() {
		return this.lastUpdatedBy;
	}

	public void setLastUpdatedBy(final String argLastUpdatedBy) {
		this.lastUpdatedBy = argLastUpdatedBy;
	}

	public Date getLastUpdatedOn() {
		return this.lastUpdatedOn;
	}

	public void setLastUpdatedOn(final Date argLastUpdatedOn) {
		this.lastUpdatedOn = argLastUpdatedOn;
	}

	public Date getBeginDate() {
		return this.beginDate;
	}

	public void setBeginDate(final Date argBeginDate) {
		this.beginDate = argBeginDate;
	}

	public Date getInactiveDate() {
		return this.inactiveDate;
	}

	public void setInactiveDate(final Date argInactiveDate) {
		this.inactiveDate = argInactiveDate;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(final Date argStartDate) {
		this.startDate = argStartDate;
	}

	public Date getExpirationDate() {
		return this.expirationDate;
	}

	public void setExpirationDate(final Date argExpirationDate) {
		this.expirationDate = argExpirationDate;
	}

	public Date getNativeExpirationDate() {
		return this.nativeExpirationDate;
	}

	public void setNativeExpirationDate(final Date argNativeExpirationDate) {
		this.nativeExpirationDate = argNativeExpirationDate;
	}

	public Date getLastLogin() {
		return this.lastLogin;
	}

	public void setLastLogin(final Date argLastLogin) {
		this.lastLogin = argLastLogin;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean argEnabled) {
		this.enabled = argEnabled;
	}

	public boolean isRegistrationFlag() {
		return this.registrationFlag;
	}

	public void setRegistrationFlag(final boolean argRegistrationFlag) {
		this.registrationFlag = argRegistrationFlag;
	}

	public boolean isImpersonatableFlag() {
		return this.impersonatableFlag;
	}

	public void setImpersonatableFlag(final boolean argImpersonatableFlag) {
		this.impersonatableFlag = argImpersonatableFlag;
	}

	public boolean isImpersonatorFlag() {
		return this.impersonatorFlag;
	}

	public void setImpersonatorFlag(final boolean argImpersonatorFlag) {
		this.impersonatorFlag = argImpersonatorFlag;
	}

	public boolean isAdministrator() {
		return this.administrator;
	}

	public void setAdministrator(final boolean argAdministrator) {
		this.administrator = argAdministrator;
	}

	public int getFailPasswordCount() {
		return this.failPasswordCount;
	}

	public void setFailPasswordCount(final int argFailPasswordCount) {
		this.failPasswordCount = argFailPasswordCount;
	}

	public Date getFailPasswordDate() {
		return this.failPasswordDate;
	}

	public void setFailPasswordDate(final Date argFailPasswordDate) {
		this.failPasswordDate = argFailPasswordDate;
	}

	public int getFailEmergencyCount() {
		return this.failEmergencyCount;
	}

	public void setFailEmergencyCount(final int argFailEmergencyCount) {
		this.failEmergencyCount = argFailEmergencyCount;
	}

	public Date getFailEmergencyDate() {
		return this.failEmergencyDate;
	}

	public void setFailEmergencyDate(final Date argFailEmergencyDate) {
		this.failEmergencyDate = argFailEmergencyDate;
	}

	public boolean isChangePasswordFlag() {
		return this.changePasswordFlag;
	}

	public void setChangePasswordFlag(final boolean argChangePasswordFlag) {
		this.changePasswordFlag = argChangePasswordFlag;
	}

	public Date getChangePasswordDate() {
		return this.changePasswordDate;
	}

	public void setChangePasswordDate(final Date argChangePasswordDate) {
		this.changePasswordDate = argChangePasswordDate;
	}

	public boolean isLockoutFlag() {
		return this.lockoutFlag;
	}

	public void setLockoutFlag(final boolean argLockoutFlag) {
		this.lockoutFlag = argLockoutFlag;
	}

	public Date getExpireLockoutDate() {
		return this.expireLockoutDate;
	}

	public void setExpireLockoutDate(final Date argExpireLockoutDate) {
		this.expireLockoutDate = argExpireLockoutDate;
	}

	public boolean isEmergencyLockoutFlag() {
		return this.emergencyLockoutFlag;
	}

	public void setEmergencyLockoutFlag(final boolean argEmergencyLockoutFlag) {
		this.emergencyLockoutFlag = argEmergencyLockoutFlag;
	}

	public Date getExpireEmergencyLockoutDate() {
		return this.expireEmergencyLockoutDate;
	}

	public void setExpireEmergencyLockoutDate(final Date argExpireEmergencyLockoutDate) {
		this.expireEmergencyLockoutDate = argExpireEmergencyLockoutDate;
	}

	public AuthenticatorBitSet getAuthenticators() {
		return this.authenticators;
	}

	public void setAuthenticators(final AuthenticatorBitSet argAuthenticators) {
		this.authenticators = argAuthenticators;
	}

	public boolean isPasswordAuthenticationDisabled() {
		return this.passwordAuthenticationDisabled;
	}

	public void setPasswordAuthenticationDisabled(final boolean argPasswordAuthenticationDisabled) {
		this.passwordAuthenticationDisabled = argPasswordAuthenticationDisabled;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public void setAlgorithm(final String argAlgorithm) {
		this.algorithm = argAlgorithm;
	}

	public int getSaltSize() {
		return this.saltSize;
	}

	public void setSaltSize(final int argSaltSize) {
		this.saltSize = argSaltSize;
	}

	public boolean isExternalAccount() {
		return this.externalAccount;
	}

	public void setExternalAccount(final boolean argExternalAccount) {
		this.externalAccount = argExternalAccount;
	}

	public boolean isAccountInactivatedExternally() {
		return this.accountInactivatedExternally;
	}

	public void setAccountInactivatedExternally(final boolean argAccountInactivatedExternally) {
		this.accountInactivatedExternally = argAccountInactivatedExternally;
	}

	public Map<String, String> getSecurityQuestionsAnswers() {
		return this.securityQuestionsAnswers;
	}

	public void setSecurityQuestionsAnswers(final Map<String, String> argSecurityQuestionsAnswers) {
		this.securityQuestionsAnswers = argSecurityQuestionsAnswers;
	}

	public Integer getSecurityQuestionsRequiredAuthn() {
		return this.securityQuestionsRequiredAuthn;
	}

	public void setSecurityQuestionsRequiredAuthn(final Integer argSecurityQuestionsRequiredAuthn) {
		this.securityQuestionsRequiredAuthn = argSecurityQuestionsRequiredAuthn;
	}

	public Integer getSecurityQuestionsRequiredReg() {
		return this.securityQuestionsRequiredReg;
	}

	public void setSecurityQuestionsRequiredReg(final Integer argSecurityQuestionsRequiredReg) {
		this.securityQuestionsRequiredReg = argSecurityQuestionsRequiredReg;
	}

	public String getSecurityQuestionsLocaleLanguage() {
		return this.securityQuestionsLocaleLanguage;
	}

	public void setSecurityQuestionsLocaleLanguage(final String argSecurityQuestionsLocaleLanguage) {
		this.securityQuestionsLocaleLanguage = argSecurityQuestionsLocaleLanguage;
	}

	public String getSecurityQuestionsLocaleCountry() {
		return this.securityQuestionsLocaleCountry;
	}

	public void setSecurityQuestionsLocaleCountry(final String argSecurityQuestionsLocaleCountry) {
		this.securityQuestionsLocaleCountry = argSecurityQuestionsLocaleCountry;
	}

	public String getSecurityQuestionsLocaleVariant() {
		return this.securityQuestionsLocaleVariant;
	}

	public void setSecurityQuestionsLocaleVariant(final String argSecurityQuestionsLocaleVariant) {
		this.securityQuestionsLocaleVariant = argSecurityQuestionsLocaleVariant;
	}

	public String getSecurityQuestionslanguageId() {
		return this.securityQuestionslanguageId;
	}

	public void setSecurityQuestionslanguageId(final String argSecurityQuestionslanguageId) {
		this.securityQuestionslanguageId = argSecurityQuestionslanguageId;
	}

	public boolean getSecurityQuestionsReset() {
		return this.securityQuestionsReset;
	}

	public void setSecurityQuestionsReset(final boolean argSecurityQuestionsReset) {
		this.securityQuestionsReset = argSecurityQuestionsReset;
	}

	public Date getFirstRBAuthenticationDate() {
		return this.firstRBAuthenticationDate;
	}

	public void setFirstRBAuthenticationDate(final Date argFirstRBAuthenticationDate) {
		this.firstRBAuthenticationDate = argFirstRBAuthenticationDate;
	}

	public int getLastUsedSecondaryAuth() {
		return this.lastUsedSecondaryAuth;
	}

	public void setLastUsedSecondaryAuth(final int argLastUsedSecondaryAuth) {
		this.lastUsedSecondaryAuth = argLastUsedSecondaryAuth;
	}

	public Attribute[] getAttributes() {
		return this.attributes;
	}

	/**
	 * The array is stored as given, so the caller and this principal share it.
	 */
	public void setAttributes(final Attribute[] argAttributes) {
		this.attributes = argAttributes;
	}
	/**
	 * The description of the principal is kept in its notes.
	 * 
	 * @return the notes of this principal
	 */
	public String getDescription() {
		return this.notes;
	}

	/**
	 * Writes notes, the same field setNotes writes; idSourceDescription is a separate field and is
	 * not touched.
	 */
	public void setDescription(final String argDescription) {
		this.notes = argDescription;
	}

	/**
	 * The principal is enabled for risk-based authentication when the RBA bit of its
	 * authenticators is set.
	 * 
	 * @return whether the RBA bit is set
	 */
	public boolean isEnabledForRBA() {
		// A null bit set reads as not enabled, and none is created here.
		return this.authenticators != null && this.authenticators.isSetRBABit();
	}

	public void setEnabledForRBA(final boolean argEnabledForRBA) {
		// The bit set is created on demand, even when the bit is being cleared, so after any call
		// getAuthenticators no longer returns null.
		if (this.authenticators == null) {
			this.authenticators = new AuthenticatorBitSet();
		}
		if (argEnabledForRBA) {
			this.authenticators.set(AuthenticatorBitSet.RBA_BIT);
		} else {
			this.authenticators.clear(AuthenticatorBitSet.RBA_BIT);
		}
	}

	/**
	 * A principal is still locked out when its lockout flag is set and the lockout has no expiry
	 * date or expires in the future.
	 * 
	 * @return whether the lockout is in force now
	 */
	public boolean stillLockedOut() {
		// With the flag set, an expiry one minute ahead gives true and one a minute ago gives
		// false, while the flag itself stays set. A cleared flag gives false whatever the date.
		// The clock is read on each call, and the emergency lockout fields play no part.
		return this.lockoutFlag && (this.expireLockoutDate == null || new Date().before(this.expireLockoutDate));
	}

	/**
	 * @return whether the principal holds answers to security questions
	 */
	public boolean isRegisteredForSecurityQuestions() {
		// An empty map counts the same as a null one.
		return this.securityQuestionsAnswers != null && !this.securityQuestionsAnswers.isEmpty();
	}

	/**
	 * Creates a shallow clone of this Principal
	 * 
	 * @return a shallow clone of this object
	 */
	@Override
	public Object clone() {
		// Object.clone copies references, so the Dates, the answer map, the attribute array and
		// the bit set stay shared with the original. The class implements Cloneable, so
		// Object.clone does not throw here, and the null return exists only in the catch branch.
		try {
			return super.clone();
		} catch (final CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Creates a deep copy of this Principal: the attributes are copied one by one, and the
	 * authenticators and security question answers are copied too.
	 * 
	 * @return a deep clone of this object
	 */
	public Object deepCopy() {
		final Principal clone = (Principal) clone();
		// Each attribute is rebuilt from its name and the values object returned by getValues,
		// which is handed on as is. A null element in the array throws NullPointerException at
		// attr.getName().
		if (clone != null && this.attributes != null) {
			final List<Attribute> listAttrs = new ArrayList<>(this.attributes.length);
			for (final Attribute attr : this.attributes) {
				listAttrs.add(new Attribute(attr.getName(), attr.getValues()));
			}
			clone.setAttributes(listAttrs.toArray(new Attribute[listAttrs.size()]));
		}
		// The Date fields are not copied and stay shared, so a Date changed in place shows in both
		// objects; the GUID references are shared too.
		if (clone != null) {
			if (this.authenticators != null) {
				clone.setAuthenticators((AuthenticatorBitSet) this.authenticators.clone());
			}
			if (this.securityQuestionsAnswers != null) {
				// The copy is always a LinkedHashMap in the source map's iteration order, whatever
				// map type the original held.
				clone.setSecurityQuestionsAnswers(new LinkedHashMap<>(this.securityQuestionsAnswers));
			}
		}
		return clone;
	}

	/**
	 * Retrieves the attributes that have core field representations (all core fields but the
	 * password), named as in {@link PrincipalAccessDTO#DEFAULT_CORE}.
	 * 
	 * @return the attributes that have core field representations
	 */
	public Attribute[] retrieveCoreAttributes() {
		// Seven entries in this order: certificate DN, e-mail, first, middle and last name, login
		// id, and then idSourceDescription, not notes. Unset fields are passed as null, and the
		// password is never included.
		return new Attribute[] { new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.CERTDN], this.certDN),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.EMAIL], this.email),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.FIRST_NAME], this.firstName),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.MIDDLE_NAME], this.middleName),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.LAST_NAME], this.lastName),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.LOGINUID], this.userID),
				new Attribute(PrincipalAccessDTO.DEFAULT_CORE[PrincipalAccessDTO.PRINCIPAL_IS_DESCRIPTION], this.idSourceDescription) };
	}

	/**
	 * Details of this principal for the audit log; they read the live fields.
	 * 
	 * @return the audit details of this principal
	 */
	public DomainObjectDetails getDomainObjectDetails() {
		// The DNGUID test comes first, so such a guid reports "UNREGISTERED" even when it carries
		// an id. A null guid or a null id gives "UNKNOWN", and a plain GUID with its id set gives
		// that id.
		final String id = this.guid instanceof DNGUID ? "UNREGISTERED" : (this.guid != null && this.guid.getId() != null) ? this.guid.getId() : "UNKNOWN";
		// The identity source and security domain ids are passed as null when those GUIDs are
		// unset.
		return new PrincipalDomainObjectDetails(id, this.userID, DomainObjectType.PRINCIPAL,
				this.identitySource != null ? this.identitySource.getId() : null,
				this.securityDomain != null ? this.securityDomain.getId() : null);
	}

	/**
	 * Besides the password and the answers, every field not listed here is left out as well, among
	 * them the e-mail, the certificate DN and the lockout state.
	 */
	@Override
	public String toString() {
		// the password and the security question answers are left out
		return "Principal{" +
				"guid=" + this.guid +
				", userID='" + this.userID + '\'' +
				", firstName='" + this.firstName + '\'' +
				", lastName='" + this.lastName + '\'' +
				", identitySource=" + this.identitySource +
				", securityDomain=" + this.securityDomain +
				", rowVersion=" + this.rowVersion +
				", enabled=" + this.enabled +
				'}';
	}

}
