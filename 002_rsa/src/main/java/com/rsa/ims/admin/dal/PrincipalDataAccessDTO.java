package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.common.AuthenticatorBitSet;

import java.util.Date;

/** An interface for data-storage layer data access objects that represent Principals. */
public interface PrincipalDataAccessDTO
{
    /** System Attribute column names in the Principal Table. */
    public static final String SYSTEM_ATTRIBUTES[] = {
        "ROW_VERSION",
        "LAST_UPDATED_BY",
        "LAST_UPDATED_ON",
        "IDENTITY_SRC_ID",
        "IDENTITY_SRC_KEY",
        "OWNER_ID",
        "START_DATE",
        "EXPIRATION_DATE",
        "REGISTRATION_FLAG",
        "LOGINUID",
        "LOGIN_DATE",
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
        "DESCRIPTION",
        "AUTHENTICATOR_BIT_FLAGS",
        "ADMINISTRATOR_FLAG",
        "EXUID",
        "SECURITY_QUES_ANSWERS",
        "SECURITY_QUES_REQUIRED_AUTHN",
        "SECURITY_QUES_LANGUAGE",
        "SECURITY_QUES_COUNTRY",
        "SECURITY_QUES_VARIANT"
    };

    /** Data Types for the System Attribute columns */
    public static final Class[] SYSTEM_ATTRIBUTE_TYPES = {
        Long.TYPE,
        String.class,
        Date.class,
        String.class,
        String.class,
        String.class,
        Date.class,
        Date.class,
        Boolean.TYPE,
        String.class,
        Date.class,
        Boolean.TYPE,
        Boolean.TYPE, 
        Boolean.TYPE,
        Integer.TYPE,
        Date.class,
        Integer.TYPE,
        Date.class,      
        Boolean.TYPE,
        Date.class,
        Boolean.TYPE,
        Date.class,
        Boolean.TYPE,
        Date.class,
        String.class,
        AuthenticatorBitSet.class,
        Boolean.TYPE,
        String.class,
        String.class,
        Integer.class,
        String.class,
        String.class,
        String.class
    };
    
    /** 
     * Gets the {@link Principal}'s change password date.
     * 
     * @return the {@link Principal}'s change password date. */
    public Date getChangePasswordDate();

    /**
     * Sets the password change date of the {@link Principal}.
     * 
     * @param changePasswordDate the {@link Principal}'s change password date.
     */
    public void setChangePasswordDate(Date changePasswordDate);
    
    
    /**
     * Gets the {@link Principal}'s change password flag.
     * 
     * @return the {@link Principal}'s change password flag. */
    public boolean isChangePasswordFlag();

    /**
     * Sets the password change flag of the {@link Principal}.
     * 
     * @param changePasswordFlag the {@link Principal}'s change password flag.
     */
    public void setChangePasswordFlag(boolean changePasswordFlag);

    /** 
     * Gets the {@link Principal}'s enabled flag.
     * 
     * @return the {@link Principal}'s enabled flag. */
    public boolean isEnabled();
    /**
     * Sets the enabled flag of the {@link Principal}.
     * 
     * @param enabled the {@link Principal}'s enabled flag.
     */
    public void setEnabled(boolean enabled);

    /** 
     * Gets the {@link Principal}'s expiration date.
     * 
     * @return the {@link Principal}'s expiration date. */
    public Date getExpirationDate();
    /**
     * Sets the expiration date of the {@link Principal}.
     * 
     * @param expirationDate the {@link Principal}'s expiration date.
     */
    public void setExpirationDate(Date expirationDate);

    /** 
     * Gets the {@link Principal}'s lockout expiration date.
     * 
     * @return the {@link Principal}'s lockout expiration date. */
    public Date getExpireLockoutDate();
    /**
     * Sets the lockout expiration date of the {@link Principal}.
     * 
     * @param expireLockoutDate the {@link Principal}'s lockout expiration date.
     */
    public void setExpireLockoutDate(Date expireLockoutDate);
    /** 
     * Gets the {@link Principal}'s emergency lockout expiration date.
     * 
     * @return the {@link Principal}'s emergency lockout expiration date. */
    public Date getExpireEmergencyLockoutDate();

    /**
     * Sets the emergency lockout expiration date of the {@link Principal}.
     * 
     * @param expireEmergencyLockoutDate the {@link Principal}'s emergency lockout
     * expiration date.
     */
    public void setExpireEmergencyLockoutDate(Date expireEmergencyLockoutDate);

    /** 
     * Gets the {@link Principal}'s failed password count.
     * 
     * @return the {@link Principal}'s failed password count. */
    public int getFailPasswordCount();
    /**
     * Sets the failed password count of the {@link Principal}.
     * 
     * @param failPasswordCount the {@link Principal}'s failed password count.
     */
    public void setFailPasswordCount(int failPasswordCount);

    /** 
     * Gets the date of the {@link Principal}'s last failed password.
     * 
     * @return the date of the {@link Principal}'s last failed password. */
    public Date getFailPasswordDate();
    /**
     * Sets the date of the {@link Principal}'s last failed password.
     * 
     * @param failPasswordDate the date of the {@link Principal}'s last failed password.
     */
    public void setFailPasswordDate(Date failPasswordDate);

    /** 
     * Gets the {@link Principal}'s failed emergency access count.
     * 
     * @return the {@link Principal}'s failed emergency access count. */
    public int getFailEmergencyCount();

    /**
     * Sets the failed emergency access count of the {@link Principal}.
     * 
     * @param failEmergencyCount the {@link Principal}'s failed emergency access count.
     */
    public void setFailEmergencyCount(int failEmergencyCount);    

    /** 
     * Gets the date of the {@link Principal}'s last failed emergency access.
     * 
     * @return the date of the {@link Principal}'s last failed emergency access. */
    public Date getFailEmergencyDate();
    /**
     * Sets the date of the {@link Principal}'s last failed emergency access.
     * 
     * @param failEmergencyDate the date of the {@link Principal}'s last failed emergency access.
     */
    public void setFailEmergencyDate(Date failEmergencyDate);

    /** 
     * Gets the {@link Principal}'s security questions answer string.
     * 
     */
    public String getSecurityQuestionsAnswerString();

    /**
     * Sets the security questions answers in their stored string form.
     */
    public void setSecurityQuestionsAnswerString(String securityQuestionsAnswerString);

    /**
     * Gets the locale country.
     *  
     * @return locale country 
     */
    public String getSecurityQuestionsLocaleCountry();

    /**
     * Sets the locale country.
     *  
     * @param securityQuestionsLocaleCountry the locale country.
     */
    public void setSecurityQuestionsLocaleCountry(String securityQuestionsLocaleCountry);

    /**
     * Gets the locale variant.
     *  
     * @return locale variant 
     */
    public String getSecurityQuestionsLocaleVariant();

    /**
     * Sets the locale variant.
     *  
     * @param securityQuestionsLocaleVariant the locale variant.
     */
    public void setSecurityQuestionsLocaleVariant(String securityQuestionsLocaleVariant);

    /**
     * Gets the locale language.
     *  
     * @return locale language 
     */
    public String getSecurityQuestionsLocaleLanguage();

    /**
     * Sets the locale language.
     *  
     * @param securityQuestionsLocaleLanguage the locale language.
     */
    public void setSecurityQuestionsLocaleLanguage(String securityQuestionsLocaleLanguage);
    
    /**
     * Gets the security questions number of required answers.
     *  
     * @return security questions number of required answers
     */
    public Integer getSecurityQuestionsRequiredAuthn();

    /**
     * Sets the security questions number of required answers.
     *  
     * @param securityQuestionsRequiredAuthn the security questions number of required answers.
     */
    public void setSecurityQuestionsRequiredAuthn(Integer securityQuestionsRequiredAuthn);

    /** 
     * Gets the {@link Principal}'s GUID.
     * 
     * @return GUID the {@link Principal}'s GUID. */
    public GUID getGuid();
    /**
     * Sets the GUID of the {@link Principal}.
     * 
     * @param guid the {@link Principal}'s GUID.
     */
    public void setGuid(GUID guid);

    /** 
     * Gets the {@link Principal}'s identity source ID.
     * 
     * @return the {@link Principal}'s identity source ID. */
    public String getIdentitySourceId();
    /**
     * Sets the identity source ID of the {@link Principal}.
     * 
     * @param identitySourceGuid the {@link Principal}'s identity source ID.
     */
    public void setIdentitySourceId(String identitySourceGuid);

    /** 
     * Gets the {@link Principal}'s identity source key.
     * 
     * @return the {@link Principal}'s identity source key. */
    public String getIdentitySourceKey();

    /**
     * Sets the identity source key of the {@link Principal}.
     * 
     * @param identitySourceKey the {@link Principal}'s identity source key.
     */
    public void setIdentitySourceKey(String identitySourceKey);

    /** 
     * Gets the {@link Principal}'s impersonatable flag.
     * 
     * @return the {@link Principal}'s impersonatable flag. */
    public boolean isImpersonatableFlag();
    /**
     * Sets the impersonatable flag of the {@link Principal}.
     * 
     * @param impersonatableFlag the {@link Principal}'s impersonatable flag.
     */
    public void setImpersonatableFlag(boolean impersonatableFlag);

    /** 
     * Gets the {@link Principal}'s impersonator flag.
     * 
     * @return the {@link Principal}'s impersonator flag. */
    public boolean isImpersonatorFlag();
    /**
     * Sets the impersonator flag of the {@link Principal}.
     * 
     * @param impersonatorFlag the {@link Principal}'s impersonator flag.
     */
    public void setImpersonatorFlag(boolean impersonatorFlag);

    /** 
     * Gets the {@link Principal}'s last login date.
     * 
     * @return the {@link Principal}'s last login date. */
    public Date getLastLogin();

    /**
     * Sets the last login date of the {@link Principal}.
     * 
     * @param lastLogin the {@link Principal}'s last login date.
     */
    public void setLastLogin(Date lastLogin);

    /** 
     * Gets the {@link Principal}'s is last updated by.
     * 
     * @return the {@link Principal}'s last update by. */
    public String getLastUpdatedBy();
    /**
     * Sets the last updated by of the {@link Principal}.
     * 
     * @param lastUpdatedBy  the {@link Principal}'s last updated by
     */
    public void setLastUpdatedBy(String lastUpdatedBy);

    /** 
     * Gets the {@link Principal}'s last updated on date.
     * 
     * @return the {@link Principal}'s last updated on date. */
    public Date getLastUpdatedOn();
    /**
     * Sets the last updated on date of the {@link Principal}.
     * 
     * @param lastUpdatedOn the {@link Principal}'s last updated on date.
     */
    public void setLastUpdatedOn(Date lastUpdatedOn);

    /** 
     * Gets the {@link Principal}'s lockout flag.
     * 
     * @return the {@link Principal}'s lockout flag. */
    public boolean isLockoutFlag();
    /**
     * Sets the lockout flag of the {@link Principal}.
     * 
     * @param lockoutFlag the {@link Principal}'s lockout flag.
     */
    public void setLockoutFlag(boolean lockoutFlag);

    /** 
     * Gets the {@link Principal}'s emergency lockout flag.
     * 
     * @return the {@link Principal}'s emergency lockout flag. */
    public boolean isEmergencyLockoutFlag();
    /**
     * Sets the emergency lockout flag of the {@link Principal}.
     * 
     * @param emergencyLockoutFlag the {@link Principal}'s emergency lockout flag.
     */
    public void setEmergencyLockoutFlag(boolean emergencyLockoutFlag);

    /** 
     * Gets the {@link Principal}'s user Id.
     * 
     * @return the {@link Principal}'s user Id. */
    public String getUserID();
    /**
     * Sets the user Id of the {@link Principal}.
     * 
     * @param userID the {@link Principal}'s user Id.
     */
    public void setUserID(String userID);

    /** 
     * Gets the {@link Principal}'s OwnerId.
     * 
     * @return String the {@link Principal}'s OwnerId. */
    public String getOwnerId();
    /**
     * Sets the OwnerId of the {@link Principal}.
     * 
     * @param ownerId the {@link Principal}'s OwnerId.
     */
    public void setOwnerId(String ownerId);

    /** 
     * Gets the {@link Principal}'s registration flag.
     * 
     * @return the {@link Principal}'s registration flag. */
    public boolean isRegistrationFlag();
    /**
     * Sets the registration flag of the {@link Principal}.
     * 
     * @param registrationFlag the {@link Principal}'s registration flag.
     */
    public void setRegistrationFlag(boolean registrationFlag);

    /** 
     * Gets the {@link Principal}'s row version.
     * 
     * @return the {@link Principal}'s row version. */
    public long getRowVersion();
    /**
     * Sets the row version of the {@link Principal}.
     * 
     * @param rowVersion the {@link Principal}'s row version.
     */
    public void setRowVersion(long rowVersion);

    /** 
     * Gets the {@link Principal}'s start date.
     * 
     * @return the {@link Principal}'s start date. */
    public Date getStartDate();
    /**
     * Sets the start date of the {@link Principal}.
     * 
     * @param startDate the {@link Principal}'s start date.
     */
    public void setStartDate(Date startDate);

    /**
     * Gets the description of the {@link Principal}.
     * @return the description.
     */
    public String getDescription();
    /**
     * Sets the description of the {@link Principal}.
     * @param description the {@link Principal}'s description.
     */
    public void setDescription(String description);

    /**
     * Returns the user's authenticators.
     * 
     * @return the user's authenticators.
     */
    public AuthenticatorBitSet getAuthenticators();
    /**
     * Sets this user's authenticator bit set.
     * @param bitSet authenticator bit set.
     */
    public void setAuthenticators(AuthenticatorBitSet bitSet);

    /**
     * Return the administrator bit flag.
     * 
     * @return the administrator bit flag
     */
    public boolean isAdministrator();
    /**
     * Sets the Administrator role.
     * 
     * @param administrator user is an administrator.
     */
    public void setAdministrator(boolean administrator);

    /**
     * Gets or sets the principal's exuid, stored in the EXUID column.
     */
    public String getExuid();
    public void setExuid(String exuid);

    /**
     * The extended attributes are held apart from the core attributes and the Principal attribute
     * array.
     */
    public Attribute[] getExtendedAttributes();
    public void setExtendedAttributes(Attribute[] aExtendedAttributes);
}
