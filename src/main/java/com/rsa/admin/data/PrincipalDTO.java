package com.rsa.admin.data;

import com.rsa.common.NameValuePair;
import com.rsa.common.dto.CommonDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object for a principal (user), carried by the admin commands. The GUIDs are typed GUID
 * strings; the proxied authenticators are those the principal is registered for.
 */
public class PrincipalDTO implements Serializable, CommonDTO
{
    /**
     * Fixed serial version. Instances written with another value fail to deserialize, so change it
     * only when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -5253218834318542412L;

    /** The typed GUID of the principal */
    private String guid;

    /** The row version of the principal */
    private long rowVersion;

    /** The user id */
    private String userID;

    /** The first name */
    private String firstName;

    /** The middle name */
    private String middleName;

    /** The last name */
    private String lastName;

    /** The e-mail address */
    private String email;

    /** The password, set only when a principal is added or changed */
    private String password;

    /** The description */
    private String description;

    /** The description that the identity source holds for the principal */
    private String idSourceDescription;

    /** The distinguished name of the principal's certificate */
    private String certificateDN;

    /** Whether the principal is an administrator */
    private boolean adminRole;

    /** Whether the account is held in an external identity source */
    private boolean external;

    /** Whether the external identity source disabled the account */
    private boolean accountInactivatedExternally;

    /** Whether password authentication is disabled for the principal */
    private boolean passwordAuthenticationDisabled;

    /** Whether the principal must change the password */
    private boolean passwordExpired;

    /** The date the account becomes valid */
    private Date accountStartDate;

    /** The date the account expires */
    private Date accountExpireDate;

    /** Whether the principal is registered */
    private boolean registrationStatus;

    /** Whether the principal is locked out */
    private boolean lockoutStatus;

    /** Whether the principal is locked out of emergency access */
    private boolean emergencyLockoutStatus;

    /** Whether the principal can be impersonated */
    private boolean canBeImpersonated;

    /** Whether the principal is trusted to impersonate others */
    private boolean trustToImpersonate;

    /** Whether the account is enabled */
    private boolean enabled;

    /** Whether the principal is enabled for risk based authentication */
    private boolean enabledForRBA;

    /** The typed GUID of the security domain of the principal */
    private String securityDomainGuid;

    /** The typed GUID of the identity source of the principal */
    private String identitySourceGuid;

    /** The time of the last change */
    private Date lastModifiedOn;

    /** Who made the last change */
    private String lastModifiedBy;

    /** The time of the last login */
    private Date lastLogin;

    /** The extended attributes of the principal */
    private AttributeDTO[] attributes;

    /** The authenticators the principal is registered for */
    private AuthenticatorDTO[] proxyAuthenticators;

    /** The answers to the security questions, keyed by question */
    private NameValuePair[] securityQuestionsAnswers;

    /** The language of the security questions */
    private String securityQuestionsLocaleLanguage;

    /** The country of the security questions */
    private String securityQuestionsLocaleCountry;

    /** The variant of the security questions */
    private String securityQuestionsLocaleVariant;

    /** The number of questions required to authenticate */
    private Integer securityQuestionsRequiredAuthn;

    /** The number of questions required to register */
    private Integer securityQuestionsRequiredReg;

    /** Whether the principal has answered the security questions */
    private boolean registeredForSecurityQuestions;

    /** Whether the security question answers were reset */
    private boolean securityQuestionsReset;

    /** The time of the last password change */
    private Date passwordChangeDate;

    /** The time the lockout ends */
    private Date lockoutExpireDate;

    /** The time the emergency lockout ends */
    private Date emergencyLockoutExpireDate;

    /** The number of failed password attempts */
    private int failedPasswordCount;

    /** The time of the last failed password attempt */
    private Date failedPasswordDate;

    /** The number of failed emergency password attempts */
    private int failedEmergencyPasswordCount;

    /** The time of the last failed emergency password attempt */
    private Date failedEmergencyPasswordDate;

    /**
     * @return the typed GUID of the principal
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @param aGuid the typed GUID of the principal
     */
    public void setGuid(String aGuid)
    {
        this.guid = aGuid;
    }

    /**
     * @return the row version of the principal
     */
    public long getRowVersion()
    {
        // This is a primitive long, so a DTO whose row version was never set reads 0, not null.
        return this.rowVersion;
    }

    /**
     * @param aRowVersion the row version of the principal
     */
    public void setRowVersion(long aRowVersion)
    {
        this.rowVersion = aRowVersion;
    }

    /**
     * @return the user id
     */
    public String getUserID()
    {
        return this.userID;
    }

    /**
     * @param aUserID the user id
     */
    public void setUserID(String aUserID)
    {
        this.userID = aUserID;
    }

    /**
     * @return the first name
     */
    public String getFirstName()
    {
        return this.firstName;
    }

    /**
     * @param aFirstName the first name
     */
    public void setFirstName(String aFirstName)
    {
        this.firstName = aFirstName;
    }

    /**
     * @return the middle name
     */
    public String getMiddleName()
    {
        return this.middleName;
    }

    /**
     * @param aMiddleName the middle name
     */
    public void setMiddleName(String aMiddleName)
    {
        this.middleName = aMiddleName;
    }

    /**
     * @return the last name
     */
    public String getLastName()
    {
        return this.lastName;
    }

    /**
     * @param aLastName the last name
     */
    public void setLastName(String aLastName)
    {
        this.lastName = aLastName;
    }

    /**
     * @return the e-mail address
     */
    public String getEmail()
    {
        return this.email;
    }

    /**
     * @param aEmail the e-mail address
     */
    public void setEmail(String aEmail)
    {
        this.email = aEmail;
    }

    /**
     * @return the password, set only when a principal is added or changed
     */
    public String getPassword()
    {
        // The field is not transient, so the password travels with every serialized copy of this
        // DTO. When no password was set it stays null.
        return this.password;
    }

    /**
     * @param aPassword the password, set only when a principal is added or changed
     */
    public void setPassword(String aPassword)
    {
        this.password = aPassword;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * @param aDescription the description
     */
    public void setDescription(String aDescription)
    {
        this.description = aDescription;
    }

    /**
     * @return the description that the identity source holds for the principal
     */
    public String getIdSourceDescription()
    {
        return this.idSourceDescription;
    }

    /**
     * @param aIdSourceDescription the description that the identity source holds for the principal
     */
    public void setIdSourceDescription(String aIdSourceDescription)
    {
        this.idSourceDescription = aIdSourceDescription;
    }

    /**
     * @return the distinguished name of the principal's certificate
     */
    public String getCertificateDN()
    {
        return this.certificateDN;
    }

    /**
     * @param aCertificateDN the distinguished name of the principal's certificate
     */
    public void setCertificateDN(String aCertificateDN)
    {
        this.certificateDN = aCertificateDN;
    }

    /**
     * @return whether the principal is an administrator
     */
    public boolean isAdminRole()
    {
        // This and the other boolean flags here are primitives. A flag that was never set reads
        // false, so "not sent" cannot be told apart from false.
        return this.adminRole;
    }

    /**
     * @param aAdminRole whether the principal is an administrator
     */
    public void setAdminRole(boolean aAdminRole)
    {
        this.adminRole = aAdminRole;
    }

    /**
     * @return whether the account is held in an external identity source
     */
    public boolean isExternal()
    {
        return this.external;
    }

    /**
     * @param aExternal whether the account is held in an external identity source
     */
    public void setExternal(boolean aExternal)
    {
        this.external = aExternal;
    }

    /**
     * @return whether the external identity source disabled the account
     */
    public boolean isAccountInactivatedExternally()
    {
        return this.accountInactivatedExternally;
    }

    /**
     * @param aAccountInactivatedExternally whether the external identity source disabled the account
     */
    public void setAccountInactivatedExternally(boolean aAccountInactivatedExternally)
    {
        this.accountInactivatedExternally = aAccountInactivatedExternally;
    }

    /**
     * @return whether password authentication is disabled for the principal
     */
    public boolean isPasswordAuthenticationDisabled()
    {
        return this.passwordAuthenticationDisabled;
    }

    /**
     * @param aPasswordAuthenticationDisabled whether password authentication is disabled for the principal
     */
    public void setPasswordAuthenticationDisabled(boolean aPasswordAuthenticationDisabled)
    {
        this.passwordAuthenticationDisabled = aPasswordAuthenticationDisabled;
    }

    /**
     * @return whether the principal must change the password
     */
    public boolean isPasswordExpired()
    {
        return this.passwordExpired;
    }

    /**
     * @param aPasswordExpired whether the principal must change the password
     */
    public void setPasswordExpired(boolean aPasswordExpired)
    {
        this.passwordExpired = aPasswordExpired;
    }

    /**
     * @return the date the account becomes valid
     */
    public Date getAccountStartDate()
    {
        // Returns the stored Date itself, not a copy. Changing it through the returned reference
        // changes this DTO.
        return this.accountStartDate;
    }

    /**
     * @param aAccountStartDate the date the account becomes valid
     */
    public void setAccountStartDate(Date aAccountStartDate)
    {
        // Stores the caller's Date itself. A later change to that Date through the caller's
        // reference changes this DTO too.
        this.accountStartDate = aAccountStartDate;
    }

    /**
     * @return the date the account expires
     */
    public Date getAccountExpireDate()
    {
        return this.accountExpireDate;
    }

    /**
     * @param aAccountExpireDate the date the account expires
     */
    public void setAccountExpireDate(Date aAccountExpireDate)
    {
        this.accountExpireDate = aAccountExpireDate;
    }

    /**
     * @return whether the principal is registered
     */
    public boolean isRegistrationStatus()
    {
        return this.registrationStatus;
    }

    /**
     * @param aRegistrationStatus whether the principal is registered
     */
    public void setRegistrationStatus(boolean aRegistrationStatus)
    {
        this.registrationStatus = aRegistrationStatus;
    }

    /**
     * @return whether the principal is locked out
     */
    public boolean isLockoutStatus()
    {
        return this.lockoutStatus;
    }

    /**
     * @param aLockoutStatus whether the principal is locked out
     */
    public void setLockoutStatus(boolean aLockoutStatus)
    {
        this.lockoutStatus = aLockoutStatus;
    }

    /**
     * @return whether the principal is locked out of emergency access
     */
    public boolean isEmergencyLockoutStatus()
    {
        return this.emergencyLockoutStatus;
    }

    /**
     * @param aEmergencyLockoutStatus whether the principal is locked out of emergency access
     */
    public void setEmergencyLockoutStatus(boolean aEmergencyLockoutStatus)
    {
        this.emergencyLockoutStatus = aEmergencyLockoutStatus;
    }

    /**
     * @return whether the principal can be impersonated
     */
    public boolean isCanBeImpersonated()
    {
        return this.canBeImpersonated;
    }

    /**
     * @param aCanBeImpersonated whether the principal can be impersonated
     */
    public void setCanBeImpersonated(boolean aCanBeImpersonated)
    {
        this.canBeImpersonated = aCanBeImpersonated;
    }

    /**
     * @return whether the principal is trusted to impersonate others
     */
    public boolean isTrustToImpersonate()
    {
        return this.trustToImpersonate;
    }

    /**
     * @param aTrustToImpersonate whether the principal is trusted to impersonate others
     */
    public void setTrustToImpersonate(boolean aTrustToImpersonate)
    {
        this.trustToImpersonate = aTrustToImpersonate;
    }

    /**
     * @return whether the account is enabled
     */
    public boolean isEnabled()
    {
        // A DTO built without calling this setter reads as not enabled, because the primitive
        // defaults to false.
        return this.enabled;
    }

    /**
     * @param aEnabled whether the account is enabled
     */
    public void setEnabled(boolean aEnabled)
    {
        this.enabled = aEnabled;
    }

    /**
     * @return whether the principal is enabled for risk based authentication
     */
    public boolean isEnabledForRBA()
    {
        return this.enabledForRBA;
    }

    /**
     * @param aEnabledForRBA whether the principal is enabled for risk based authentication
     */
    public void setEnabledForRBA(boolean aEnabledForRBA)
    {
        this.enabledForRBA = aEnabledForRBA;
    }

    /**
     * @return the typed GUID of the security domain of the principal
     */
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * @param aSecurityDomainGuid the typed GUID of the security domain of the principal
     */
    public void setSecurityDomainGuid(String aSecurityDomainGuid)
    {
        this.securityDomainGuid = aSecurityDomainGuid;
    }

    /**
     * @return the typed GUID of the identity source of the principal
     */
    public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    /**
     * @param aIdentitySourceGuid the typed GUID of the identity source of the principal
     */
    public void setIdentitySourceGuid(String aIdentitySourceGuid)
    {
        this.identitySourceGuid = aIdentitySourceGuid;
    }

    /**
     * @return the time of the last change
     */
    public Date getLastModifiedOn()
    {
        return this.lastModifiedOn;
    }

    /**
     * @param aLastModifiedOn the time of the last change
     */
    public void setLastModifiedOn(Date aLastModifiedOn)
    {
        this.lastModifiedOn = aLastModifiedOn;
    }

    /**
     * @return who made the last change
     */
    public String getLastModifiedBy()
    {
        return this.lastModifiedBy;
    }

    /**
     * @param aLastModifiedBy who made the last change
     */
    public void setLastModifiedBy(String aLastModifiedBy)
    {
        this.lastModifiedBy = aLastModifiedBy;
    }

    /**
     * @return the time of the last login
     */
    public Date getLastLogin()
    {
        return this.lastLogin;
    }

    /**
     * @param aLastLogin the time of the last login
     */
    public void setLastLogin(Date aLastLogin)
    {
        this.lastLogin = aLastLogin;
    }

    /**
     * @return the extended attributes of the principal
     */
    public AttributeDTO[] getAttributes()
    {
        // Returns the stored array itself. Replacing or nulling its elements changes this DTO. May
        // be null if never set.
        return this.attributes;
    }

    /**
     * @param aAttributes the extended attributes of the principal
     */
    public void setAttributes(AttributeDTO[] aAttributes)
    {
        // Keeps the caller's array, not a copy, so later changes to its elements show here too.
        this.attributes = aAttributes;
    }

    /**
     * @return the authenticators the principal is registered for
     */
    public AuthenticatorDTO[] getProxyAuthenticators()
    {
        // The same array is shared with whoever set it. Null and an empty array are both possible
        // and mean different things to a reader.
        return this.proxyAuthenticators;
    }

    /**
     * @param aProxyAuthenticators the authenticators the principal is registered for
     */
    public void setProxyAuthenticators(AuthenticatorDTO[] aProxyAuthenticators)
    {
        this.proxyAuthenticators = aProxyAuthenticators;
    }

    /**
     * @return the answers to the security questions, keyed by question
     */
    public NameValuePair[] getSecurityQuestionsAnswers()
    {
        // Returns the stored array of answers itself. Element changes by a caller change this DTO.
        return this.securityQuestionsAnswers;
    }

    /**
     * @param aSecurityQuestionsAnswers the answers to the security questions, keyed by question
     */
    public void setSecurityQuestionsAnswers(NameValuePair[] aSecurityQuestionsAnswers)
    {
        // Keeps the caller's array by reference. The answers are part of the serialized form
        // because the field is not transient.
        this.securityQuestionsAnswers = aSecurityQuestionsAnswers;
    }

    /**
     * @return the language of the security questions
     */
    public String getSecurityQuestionsLocaleLanguage()
    {
        return this.securityQuestionsLocaleLanguage;
    }

    /**
     * @param aSecurityQuestionsLocaleLanguage the language of the security questions
     */
    public void setSecurityQuestionsLocaleLanguage(String aSecurityQuestionsLocaleLanguage)
    {
        this.securityQuestionsLocaleLanguage = aSecurityQuestionsLocaleLanguage;
    }

    /**
     * @return the country of the security questions
     */
    public String getSecurityQuestionsLocaleCountry()
    {
        return this.securityQuestionsLocaleCountry;
    }

    /**
     * @param aSecurityQuestionsLocaleCountry the country of the security questions
     */
    public void setSecurityQuestionsLocaleCountry(String aSecurityQuestionsLocaleCountry)
    {
        this.securityQuestionsLocaleCountry = aSecurityQuestionsLocaleCountry;
    }

    /**
     * @return the variant of the security questions
     */
    public String getSecurityQuestionsLocaleVariant()
    {
        return this.securityQuestionsLocaleVariant;
    }

    /**
     * @param aSecurityQuestionsLocaleVariant the variant of the security questions
     */
    public void setSecurityQuestionsLocaleVariant(String aSecurityQuestionsLocaleVariant)
    {
        this.securityQuestionsLocaleVariant = aSecurityQuestionsLocaleVariant;
    }

    /**
     * @return the number of questions required to authenticate
     */
    public Integer getSecurityQuestionsRequiredAuthn()
    {
        // Boxed, so it may be null when unset, unlike the int counters below. Unboxing a null into
        // an int throws NullPointerException.
        return this.securityQuestionsRequiredAuthn;
    }

    /**
     * @param aSecurityQuestionsRequiredAuthn the number of questions required to authenticate
     */
    public void setSecurityQuestionsRequiredAuthn(Integer aSecurityQuestionsRequiredAuthn)
    {
        this.securityQuestionsRequiredAuthn = aSecurityQuestionsRequiredAuthn;
    }

    /**
     * @return the number of questions required to register
     */
    public Integer getSecurityQuestionsRequiredReg()
    {
        // May be null when unset. Check before unboxing to an int.
        return this.securityQuestionsRequiredReg;
    }

    /**
     * @param aSecurityQuestionsRequiredReg the number of questions required to register
     */
    public void setSecurityQuestionsRequiredReg(Integer aSecurityQuestionsRequiredReg)
    {
        this.securityQuestionsRequiredReg = aSecurityQuestionsRequiredReg;
    }

    /**
     * @return whether the principal has answered the security questions
     */
    public boolean isRegisteredForSecurityQuestions()
    {
        return this.registeredForSecurityQuestions;
    }

    /**
     * @param aRegisteredForSecurityQuestions whether the principal has answered the security questions
     */
    public void setRegisteredForSecurityQuestions(boolean aRegisteredForSecurityQuestions)
    {
        this.registeredForSecurityQuestions = aRegisteredForSecurityQuestions;
    }

    /**
     * @return whether the security question answers were reset
     */
    public boolean getSecurityQuestionsReset()
    {
        // The only boolean accessor here named get rather than is. Code that binds to the property
        // by accessor name must use this name.
        return this.securityQuestionsReset;
    }

    /**
     * @param aSecurityQuestionsReset whether the security question answers were reset
     */
    public void setSecurityQuestionsReset(boolean aSecurityQuestionsReset)
    {
        this.securityQuestionsReset = aSecurityQuestionsReset;
    }

    /**
     * @return the time of the last password change
     */
    public Date getPasswordChangeDate()
    {
        return this.passwordChangeDate;
    }

    /**
     * @param aPasswordChangeDate the time of the last password change
     */
    public void setPasswordChangeDate(Date aPasswordChangeDate)
    {
        this.passwordChangeDate = aPasswordChangeDate;
    }

    /**
     * @return the time the lockout ends
     */
    public Date getLockoutExpireDate()
    {
        return this.lockoutExpireDate;
    }

    /**
     * @param aLockoutExpireDate the time the lockout ends
     */
    public void setLockoutExpireDate(Date aLockoutExpireDate)
    {
        this.lockoutExpireDate = aLockoutExpireDate;
    }

    /**
     * @return the time the emergency lockout ends
     */
    public Date getEmergencyLockoutExpireDate()
    {
        return this.emergencyLockoutExpireDate;
    }

    /**
     * @param aEmergencyLockoutExpireDate the time the emergency lockout ends
     */
    public void setEmergencyLockoutExpireDate(Date aEmergencyLockoutExpireDate)
    {
        this.emergencyLockoutExpireDate = aEmergencyLockoutExpireDate;
    }

    /**
     * @return the number of failed password attempts
     */
    public int getFailedPasswordCount()
    {
        // This is a primitive int, so a DTO that never had the count set reads 0.
        return this.failedPasswordCount;
    }

    /**
     * @param aFailedPasswordCount the number of failed password attempts
     */
    public void setFailedPasswordCount(int aFailedPasswordCount)
    {
        this.failedPasswordCount = aFailedPasswordCount;
    }

    /**
     * @return the time of the last failed password attempt
     */
    public Date getFailedPasswordDate()
    {
        return this.failedPasswordDate;
    }

    /**
     * @param aFailedPasswordDate the time of the last failed password attempt
     */
    public void setFailedPasswordDate(Date aFailedPasswordDate)
    {
        this.failedPasswordDate = aFailedPasswordDate;
    }

    /**
     * @return the number of failed emergency password attempts
     */
    public int getFailedEmergencyPasswordCount()
    {
        // Reads 0 when never set, the same as an actual count of zero.
        return this.failedEmergencyPasswordCount;
    }

    /**
     * @param aFailedEmergencyPasswordCount the number of failed emergency password attempts
     */
    public void setFailedEmergencyPasswordCount(int aFailedEmergencyPasswordCount)
    {
        this.failedEmergencyPasswordCount = aFailedEmergencyPasswordCount;
    }

    /**
     * @return the time of the last failed emergency password attempt
     */
    public Date getFailedEmergencyPasswordDate()
    {
        return this.failedEmergencyPasswordDate;
    }

    /**
     * @param aFailedEmergencyPasswordDate the time of the last failed emergency password attempt
     */
    public void setFailedEmergencyPasswordDate(Date aFailedEmergencyPasswordDate)
    {
        this.failedEmergencyPasswordDate = aFailedEmergencyPasswordDate;
    }
}
