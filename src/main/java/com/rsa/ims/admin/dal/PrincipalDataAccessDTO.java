package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.common.AuthenticatorBitSet;

import java.util.Date;

/**
 * An interface which defines the container for Principal data which
 * can be loaded out of the data source.
 * This should be considered to be a simple data object. The getters/setters
 * should be sufficient, and no functional methods should be provided.
 */
public interface PrincipalDataAccessDTO {

	/**
	 * Standard attributes contained in looked up Principal accounts. The order
	 * of these attributes must correspond to the order of the fields in
	 * SYSTEM_ATTRIBUTE_TYPES.
	 * 
	 * Note that this array is append only. Please do not remove any attributes.
	 */
	public static final String[] SYSTEM_ATTRIBUTES = {
			
			// Know constants from the Database.
			"ROW_VERSION",
			"LAST_UPDATED_BY",
			"LAST_UPDATED_ON",
			"IDENTITY_SRC_ID",
			"IDENTITY_SRC_KEY",

			// User Properties.
			"OWNER_ID",
			"START_DATE",
			"EXPIRATION_DATE",
			"REGISTRATION_FLAG",
			
			// Login Properties.
			"LOGINUID",
			"LOGIN_DATE",
			
			// User State.
			"ENABLE_FLAG",
			"IMPERSONATABLE_FLAG",
			"IMPERSONATOR_FLAG",
			"FAIL_PASSWORD_COUNT",
			"FAIL_PASSWORD_DATE",
			"FAIL_EMERGENCY_COUNT",
			"FAIL_EMERGENCY_DATE",
			"CHANGE_PASSWORD_FLAG",
			"CHANGE_PASSWORD_DATE",
			"LOCKOUT_FLAG",
			"EXPIRE_LOCKOUT_DATE",
			"EMERGENCY_LOCKOUT_FLAG",
			"EXPIRE_EMERGENCY_LOCKOUT_DATE",
			
			// Broker Properties.
			"NOTES",
			"AUTHENTICATOR_BIT_FLAGS",
			
			// Administrator Properties.
			"ADMINISTRATOR_FLAG",

			"EXUID",

			"SECURITY_QUES_ANSWERS",
			"SECURITY_QUES_REQUIRED_AUTHN",
			"SECURITY_QUES_REQUIRED_REG",
			"SECURITY_QUES_LANGUAGE",
			"SECURITY_QUES_COUNTRY",
			"SECURITY_QUES_VARIANT",
			"SECURITY_QUES_RESET",

			//RiskBased Failure Countrs
            		"FIRST_RBA_AUTH_DATE",

			//Last Used Secondary Authenticator
			"LAST_USED_SECONDARY_AUTH"

	};


	/**
	 * The types of the attributes corresponding to SYSTEM_ATTRIBUTES.
	 */
	public static final Class<?>[] SYSTEM_ATTRIBUTE_TYPES = {
			
			// Known constants from the Database.
			long.class,
			String.class,
			Date.class,
			String.class,
			String.class,
			
			// User Properties.
			String.class,
			Date.class,
			Date.class,
			boolean.class,
			
			// Login Properties.
			String.class,
			Date.class,
			
			// User State.
			boolean.class,
			boolean.class,
			boolean.class,
			int.class,
			Date.class,
			int.class,
			Date.class,
			boolean.class,
			Date.class,
			boolean.class,
			Date.class,
			boolean.class,
			Date.class,
			
			// Broker Properties.
			String.class,
			AuthenticatorBitSet.class,
			
			// Administrator Properties.
			boolean.class,
			
			// Exuid attribute.
			String.class,
			String.class, 	//answers
			Integer.class, 	//required authn 
			Integer.class, 	//required reg
			String.class, 	//language
			String.class, 	//country
			String.class, 	//variant
			boolean.class, 	//reset
			
			//RiskBased Failure Countrs
            		Date.class,
			//Last Used Secondary Authenticator
            		int.class
	};

	/**
	 * Each getter and setter pair below maps to one entry of SYSTEM_ATTRIBUTES, and its Java type
	 * must match the entry at the same index in SYSTEM_ATTRIBUTE_TYPES. For example,
	 * CHANGE_PASSWORD_DATE is at index 19 and its type there is Date.class.
	 */
	public Date getChangePasswordDate();
	public void setChangePasswordDate(Date changePasswordDate);

	public boolean isChangePasswordFlag();
	public void setChangePasswordFlag(boolean changePasswordFlag);

	public boolean isEnabled();
	public void setEnabled(boolean enabled);

	public Date getExpirationDate();
	public void setExpirationDate(Date expirationDate);

	public Date getExpireLockoutDate();
	public void setExpireLockoutDate(Date expireLockoutDate);

	public Date getExpireEmergencyLockoutDate();
	public void setExpireEmergencyLockoutDate(Date expireEmergencyLockoutDate);

	/**
	 * Held as a primitive int, so a count that was never set reads as 0, not null.
	 */
	public int getFailPasswordCount();
	public void setFailPasswordCount(int failPasswordCount);

	public Date getFailPasswordDate();
	public void setFailPasswordDate(Date failPasswordDate);

	public int getFailEmergencyCount();
	public void setFailEmergencyCount(int failEmergencyCount);

	public Date getFailEmergencyDate();
	public void setFailEmergencyDate(Date failEmergencyDate);

	public String getSecurityQuestionsAnswerString();
	public void setSecurityQuestionsAnswerString(String securityQuestionsAnswerString);

	public String getSecurityQuestionsLocaleCountry();
	public void setSecurityQuestionsLocaleCountry(String s);

	public String getSecurityQuestionsLocaleVariant();
	public void setSecurityQuestionsLocaleVariant(String s);


	public String getSecurityQuestionsLocaleLanguage();
	public void setSecurityQuestionsLocaleLanguage(String s);

	/**
	 * Boxed Integer, which matches Integer.class in SYSTEM_ATTRIBUTE_TYPES. This lets "not set" be
	 * stored as null, which the primitive int counters cannot do.
	 */
	public Integer getSecurityQuestionsRequiredAuthn();
	public void setSecurityQuestionsRequiredAuthn(Integer s);

	public Integer getSecurityQuestionsRequiredReg();
	public void setSecurityQuestionsRequiredReg(Integer s);


	/**
	 * GUID has no entry in SYSTEM_ATTRIBUTES. It identifies the row and is not one of the listed
	 * system attributes.
	 */
	public GUID getGuid();
	public void setGuid(GUID guid);
	
	public String getIdentitySourceId();
	public void setIdentitySourceId(String identitySourceId);
	
	public String getIdentitySourceKey();
	public void setIdentitySourceKey(String identitySourceKey);
	
	public boolean isImpersonatableFlag();
	public void setImpersonatableFlag(boolean impersonatableFlag);

	public boolean isImpersonatorFlag();
	public void setImpersonatorFlag(boolean impersonatorFlag);

	public String getLastUpdatedBy();
	public void setLastUpdatedBy(String lastUpdatedBy);

	public Date getLastUpdatedOn();
	public void setLastUpdatedOn(Date lastUpdatedOn);

	public boolean isLockoutFlag();
	public void setLockoutFlag(boolean lockoutFlag);

	public boolean isEmergencyLockoutFlag();
	public void setEmergencyLockoutFlag(boolean emergencyLockoutFlag);

	/**
	 * Maps to LOGIN_DATE, even though the accessor name differs.
	 */
	public Date getLastLogin();
	public void setLastLogin(Date lastLogin);

	/**
	 * Maps to LOGINUID.
	 */
	public String getUserID();
	public void setUserID(String userID);

	public String getOwnerId();
	public void setOwnerId(String ownerId);

	public boolean isRegistrationFlag();
	public void setRegistrationFlag(boolean registrationFlag);

	/**
	 * Maps to ROW_VERSION, which is a long.class entry. The attribute add, replace and remove
	 * methods in PrincipalAccessReplication do not change this value.
	 */
	public long getRowVersion();
	public void setRowVersion(long rowVersion);

	public Date getStartDate();
	public void setStartDate(Date startDate);

	public String getNotes();
	public void setNotes(String notes);

	public AuthenticatorBitSet getAuthenticators();
	public void setAuthenticators(AuthenticatorBitSet authenticators);

	public boolean isAdministrator();
	public void setAdministrator(boolean administrator);

	public String getExuid();
	public void setExuid(String exuid);

	/**
	 * Extended attributes are stored outside the fixed SYSTEM_ATTRIBUTES list.
	 */
	public Attribute[] getExtendedAttributes();
	public void setExtendedAttributes(Attribute[] extendedAttributes);

	/**
	 * Uses "get" instead of "is" on a boolean, so bean-style lookup by the property name may not
	 * find this accessor the way it finds the other flags.
	 */
	public boolean getSecurityQuestionsReset();
	public void setSecurityQuestionsReset(boolean s);

	public Date getFirstRBAuthenticationDate();
	public void setFirstRBAuthenticationDate(Date firstRBAuthenticationDate);
	
	/**
	 * Primitive int to match int.class, the last entry in SYSTEM_ATTRIBUTE_TYPES.
	 */
	public int getLastUsedSecondaryAuth();
	public void setLastUsedSecondaryAuth(int lastUsedSecondaryAuth);
}
