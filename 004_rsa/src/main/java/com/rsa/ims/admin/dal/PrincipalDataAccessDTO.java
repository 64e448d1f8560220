/*
 * Describes the stored account state of one principal: lifecycle dates, enable, lockout and
 * impersonation flags, failed password and emergency attempt counters, security-question settings,
 * the authenticator set and extended attributes. Two parallel constant arrays list the system
 * attribute names and, at the same index, the Java type of each value. The rest are get and set
 * pairs over single values, with no order required among calls. getDomainObjectDetails is the
 * exception, as it has no setter. Nothing in the interface links an array entry to an accessor.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;

import java.util.Date;

public interface PrincipalDataAccessDTO {

       /**
        * Holds 37 names, and their order is the contract, because SYSTEM_ATTRIBUTE_TYPES is read
        * by the same index. Inserting, removing or reordering a name here without the same edit
        * there shifts every later type. Names don't always match accessor names: there is a
        * LOGIN_DATE entry and a getLastLogin accessor, but no getLoginDate. GUID, extended
        * attributes and domain object details have no entry at all.
        */
       public static final String[] SYSTEM_ATTRIBUTES = new String[]
               {"ROW_VERSION",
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
                "SECURITY_QUES_REQUIRED_REG",
                "SECURITY_QUES_LANGUAGE",
                "SECURITY_QUES_COUNTRY",
                "SECURITY_QUES_VARIANT",
                "SECURITY_QUES_RESET",
                "FIRST_RBA_AUTH_DATE",
                "LAST_USED_SECONDARY_AUTH",
               };

       /**
        * Gives the Java type for the name at the same index in SYSTEM_ATTRIBUTES, which also has
        * 37 entries. For example, index 0 pairs ROW_VERSION with long, the type getRowVersion
        * returns, and index 25 pairs AUTHENTICATOR_BIT_FLAGS with AuthenticatorBitSet. Primitive
        * literals such as boolean.class mark values that cannot be null, while the two
        * Integer.class entries allow null.
        */
       public static final Class<?>[] SYSTEM_ATTRIBUTE_TYPES = new Class<?>[]
               { long.class,
                 String.class,
                 Date.class,
                 String.class,
                 String.class,
                 String.class,
                 Date.class,
                 Date.class,
                 boolean.class,
                 String.class,
                 Date.class,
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
                 String.class,
                 AuthenticatorBitSet.class,
                 boolean.class,
                 String.class,
                 String.class,
                 Integer.class,
                 Integer.class,
                 String.class,
                 String.class,
                 String.class,
                 boolean.class,
                 Date.class,
                 int.class,
               };

    public abstract Date getChangePasswordDate();

    public abstract void setChangePasswordDate(Date changePasswordDate);

    public abstract boolean isChangePasswordFlag();

    public abstract void setChangePasswordFlag(boolean changePasswordFlag);

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean accountEnabled);

    public abstract Date getExpirationDate();

    public abstract void setExpirationDate(Date expirationDate);

    public abstract Date getExpireLockoutDate();

    public abstract void setExpireLockoutDate(Date expireLockoutDate);

    public abstract Date getExpireEmergencyLockoutDate();

    public abstract void setExpireEmergencyLockoutDate(Date expireEmergencyLockoutDate);

    /**
     * Failure counts are plain ints with no incrementing, resetting or bounds checks in the
     * interface, so callers own those rules.
     */
    public abstract int getFailPasswordCount();

    public abstract void setFailPasswordCount(int failPasswordCount);

    public abstract Date getFailPasswordDate();

    public abstract void setFailPasswordDate(Date failPasswordDate);

    public abstract int getFailEmergencyCount();

    public abstract void setFailEmergencyCount(int failEmergencyCount);

    public abstract Date getFailEmergencyDate();

    public abstract void setFailEmergencyDate(Date failEmergencyDate);

    public abstract String getSecurityQuestionsAnswerString();

    public abstract void setSecurityQuestionsAnswerString(String securityQuestionsAnswerString);

    public abstract String getSecurityQuestionsLocaleCountry();

    public abstract void setSecurityQuestionsLocaleCountry(String securityQuestionsLocaleCountry);

    public abstract String getSecurityQuestionsLocaleVariant();

    public abstract void setSecurityQuestionsLocaleVariant(String securityQuestionsLocaleVariant);

    public abstract String getSecurityQuestionsLocaleLanguage();

    public abstract void setSecurityQuestionsLocaleLanguage(String securityQuestionsLocaleLanguage);

    /**
     * Boxed Integer, matching the Integer.class entries in SYSTEM_ATTRIBUTE_TYPES, so it can
     * return or take null. Unboxing a null result into an int throws NullPointerException.
     */
    public abstract Integer getSecurityQuestionsRequiredAuthn();

    public abstract void setSecurityQuestionsRequiredAuthn(Integer securityQuestionsRequiredAuthn);

    public abstract Integer getSecurityQuestionsRequiredReg();

    public abstract void setSecurityQuestionsRequiredReg(Integer securityQuestionsRequiredReg);

    public abstract GUID getGuid();

    public abstract void setGuid(GUID guid);

    public abstract String getIdentitySourceId();

    public abstract void setIdentitySourceId(String identitySourceId);

    public abstract String getIdentitySourceKey();

    public abstract void setIdentitySourceKey(String identitySourcekey);

    public abstract boolean isImpersonatableFlag();

    public abstract void setImpersonatableFlag(boolean impersonatableFlag);

    public abstract boolean isImpersonatorFlag();

    public abstract void setImpersonatorFlag(boolean impersonatorFlag);

    public abstract String getLastUpdatedBy();

    public abstract void setLastUpdatedBy(String lastUpdatedBy);

    public abstract Date getLastUpdatedOn();

    public abstract void setLastUpdatedOn(Date lastUpdatedOn);

    public abstract boolean isLockoutFlag ();

    public abstract void setLockoutFlag (boolean lockoutFlag);

    public abstract boolean isEmergencyLockoutFlag();

    public abstract void setEmergencyLockoutFlag(boolean emergencyLockoutFlag);

    public abstract Date getLastLogin ();

    public abstract void setLastLogin (Date lastLogin);

    public abstract String getUserID ();

    public abstract void setUserID (String userID);

    public abstract String getOwnerId ();

    public abstract void setOwnerId (String ownerId);

    public abstract boolean isRegistrationFlag ();

    public abstract void setRegistrationFlag (boolean registrationFlag);

    /**
     * A long here, matching the long.class entry at index 0.
     */
    public abstract long getRowVersion ();

    public abstract void setRowVersion (long version);

    public abstract Date getStartDate ();

    public abstract void setStartDate (Date startDate);

    public abstract String getDescription ();

    public abstract void setDescription(String description);

    public abstract AuthenticatorBitSet getAuthenticators ();

    public abstract void setAuthenticators (AuthenticatorBitSet authenticators);

    public abstract boolean isAdministrator ();
    public abstract void setAdministrator (boolean administrator);

    public abstract String getExuid ();
    public abstract void setExuid(String exuid);

    /**
     * Extended attributes have no name in SYSTEM_ATTRIBUTES, so code that walks that array never
     * reaches them and must handle this array on its own. The interface does not rule out a null
     * or empty array.
     */
    public abstract Attribute [] getExtendedAttributes ();
    public abstract void setExtendedAttributes (Attribute [] extendedAttributes);

    public abstract Date getFirstRBAuthenticationDate ();
    public abstract void setFirstRBAuthenticationDate (Date authDate);

    /**
     * An int, so it cannot carry null; the LAST_USED_SECONDARY_AUTH type entry is int.class.
     */
    public abstract int getLastUsedSecondaryAuth ();
    public abstract void setLastUsedSecondaryAuth (int lastUsedSecondaryAuth);

    /**
     * Matches the boolean.class entry for SECURITY_QUES_RESET. Its getter uses get rather than is,
     * so code that finds boolean getters by name must accept both forms.
     */
    public abstract boolean getSecurityQuestionsReset();
    public abstract void setSecurityQuestionsReset(boolean reset);

    /**
     * Read-only: there is no setter and no SYSTEM_ATTRIBUTES entry, so an implementation must
     * build or hold these details itself.
     */
    public abstract DomainObjectDetails getDomainObjectDetails();
}
