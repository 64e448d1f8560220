/*
 * Hibernate-mapped entity holding one principal's on-demand tokencode authenticator: its delivery
 * mechanism, SMS and SMTP destinations, lifecycle dates, PIN-policy evaluation markers, and two
 * security blocks stored through custom Hibernate types in SB_1 and SB_2. The PIN and seed are
 * read from those blocks using the principal's typed GUID, so setPrincipalId must run before
 * getPin, getSeed or isPinSet. setPrincipalId also pushes that GUID into both blocks. The class
 * answers the token-record interface mostly with fixed values and reads the tokencode length from
 * configuration once per instance. The delivery mechanism decides which destination getDestination
 * and the audit name use.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.policymgt.PinPolicyTarget;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorPinSecurityBlock;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorSeedSecurityBlock;
import com.rsa.authmgr.internal.authmethod.RuntimeAuditableSecurIDAuthenticator;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tcgen.RSATokenRecordInterface;

import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;

/**
 * Mapped on-demand authenticator entity class. Stores SMS related information
 * for a principal.
 */
@Entity
@org.hibernate.annotations.Entity(selectBeforeUpdate = true, dynamicUpdate = true)
@Table(name = "AM_SMS_AUTHENTICATORS")
@NamedQueries
({
     // The first query matches the unique PRINCIPAL_ID column, so it yields at most one row. The
     // second returns every authenticator whose SMS_EXPIRES_ON column is earlier than the supplied
     // date.
     @NamedQuery(name = "lookup.by.principalId",
                 query = "from SMSAuthenticator as smsAuthenticator where smsAuthenticator.principalId = :principalId"),
     @NamedQuery(name = "search.by.smsExpiresOn",
                 query = "from SMSAuthenticator as smsAuthenticator where SMS_EXPIRES_ON < :smsExpiresOn")
})
public class SMSAuthenticator extends DataObjectWithGeneratedGuidBase implements Versioned,PinPolicyTarget, RSATokenRecordInterface,RuntimeAuditableSecurIDAuthenticator
{
    // These constants equal the property names Hibernate derives from isNewPinMode,
    // getDeliveryMechanism and getPrincipalId.
    public static final String SMS_NEW_PIN_MODE = "newPinMode";
    public static final String SMS_TRANSMISSION_MECHANISM = "deliveryMechanism";
    public static final String SMS_PRINCIPAL_ID = "principalId";

    // Used only by getTokenCodeLength, to note that no configured length was found.
    private static TraceLog trace =  TraceLog.getTraceLogger(SMSAuthenticator.class);

    // Not persisted, because its getter is @Transient. Callers must set it before hashCode,
    // equals, toString or getSimpleDomainObjectDetails can reflect it.
    // getSimpleDomainObjectDetails dereferences it.
    private Principal                                    principal;
    // Persisted as the unique PRINCIPAL_ID, and also the key the security blocks use to return the
    // PIN and seed.
    private GUID                                    principalId;
    private java.util.Date                          lastLoginDate;
    private java.util.Date                          smsEnabledOn;
    private java.util.Date                          smsExpiresOn;
    private boolean                                 newPinMode;
    private java.util.Date                          pinModifiedDate;
    private java.util.Date                          lastPolicyPinCheckDate;
    private GUID                                    lastPolicyPinCheckId;
    private String                                  assignedBy;
    private java.util.Date                          lastUpdatedOn;
    private String                                  lastUpdatedBy;
    // Starts at -1 until Hibernate assigns a value through the @Version mapping on getRowVersion.
    private long                                    rowVersion  = -1;
    private TransmissionMechanism                   deliveryMechanism;
    
    private SMSAuthenticatorSeedSecurityBlock       seedSecurityBlock;
    private SMSAuthenticatorPinSecurityBlock        pinSecurityBlock;
    
    // Both destinations have @Transient getters, so this mapping does not store them. The
    // constructor fills them with empty objects, so getSMSAddr and getSMTPAddr never dereference
    // null on a new instance.
    private SMSDestinationData smsDestination;
    private SMSDestinationData smtpDestination;
    // These are in-memory change flags that are not persisted. setPin raises isPinModified.
    // isDeliveryMechanismModified changes only through its own setter.
    private boolean isPinModified = false;
    private boolean isDeliveryMechanismModified = false;
    
    // -1 means the length has not been resolved yet. getTokenCodeLength replaces it on its first
    // call and then returns the cached value.
    @Transient
    private int                                     ottLen = -1;
    
    // Every object field that later methods dereference without a null check is allocated here.
    // The security blocks still lack a principal id until setPrincipalId is called.
    public SMSAuthenticator()
    {
        smsDestination = new SMSDestinationData();
        smtpDestination = new SMSDestinationData();
        this.seedSecurityBlock = new SMSAuthenticatorSeedSecurityBlock();
        this.pinSecurityBlock = new SMSAuthenticatorPinSecurityBlock();
    }

    
    @Override
    @Transient
    public String getDataObjectType()
    {
        return "SMS_AUTHENTICATOR";
    }
    
    // The PIN block goes to SB_1 and the seed block to SB_2, each converted by its own Hibernate
    // user type in a column of up to 3000 characters. The private setters exist for Hibernate's
    // property access.
    @Basic
    @Column(name = "SB_1", nullable = false, length = 3000)
    @Type(type = "com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorPinSecurityBlockType")
    SMSAuthenticatorPinSecurityBlock getPinSecurityBlock()
    {
        return pinSecurityBlock;
    }
    
    private void setPinSecurityBlock(SMSAuthenticatorPinSecurityBlock pinSecurityBlock)
    {
        this.pinSecurityBlock = pinSecurityBlock;
    }
    
    @Basic
    @Column(name = "SB_2", nullable = false, length = 3000)
    @Type(type = "com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorSeedSecurityBlockType")
    SMSAuthenticatorSeedSecurityBlock getSeedSecurityBlock()
    {
        return seedSecurityBlock;
    }
    
    private void setSeedSecurityBlock(SMSAuthenticatorSeedSecurityBlock seedSecurityBlock)
    {
        this.seedSecurityBlock = seedSecurityBlock;
    }
    
    // Uses the entity's own id, not principalId, so two authenticators for the same principal
    // would still have different natural keys.
    @Override
    @Transient
    public String getNaturalKey()
    {
        return getId().getTypedGuid();
    }
    
    // An invalid destination yields null rather than whatever value it holds. getSMSAddr below
    // follows the same rule.
    @Transient
    public String getSMTPAddr()
    {
        if (!smtpDestination.isValid()) {
            return null;
        }
        return smtpDestination.getValue();
    }
    
    @Transient
    public String getSMSAddr()
    {
        if (!smsDestination.isValid()) {
            return null;
        }
        return smsDestination.getValue();
    }

    // Throws NullPointerException if principalId has not been set, because the block is asked for
    // the seed using principalId.getTypedGuid().
    @DbReader(isSecurityBlock=true)
    @Transient
    public byte[] getSeed()
    {
        return seedSecurityBlock.getSeed(principalId.getTypedGuid());
    }

    public void setSeed(
            byte[] seed)
    {
        seedSecurityBlock.setSeed(seed);
    }

    @Override
    @Transient
    public String getPin()
    {
        return pinSecurityBlock.getPin(principalId.getTypedGuid());
    }

    // The flag is raised on every call, even one that passes null or an unchanged PIN. A non-null
    // PIN is trimmed, so " 1234 " is stored as "1234", while null passes through as null.
    public void setPin(String pin)
    {
        isPinModified = true;
        pinSecurityBlock.setPin(pin == null ? pin : pin.trim());
    }
    
    // The result is true exactly when the PIN block returns a non-null PIN for this principal.
    // Like getPin, it needs principalId to be set.
    @Transient
    public boolean isPinSet()
    {
        if (pinSecurityBlock.getPin(principalId.getTypedGuid())!= null)
            return true;
        else
            return false;
    }

    // This is the column that the search.by.smsExpiresOn query compares against.
    @DbReader
    @Basic
    @Column(name = "SMS_EXPIRES_ON")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getExpiration()
    {
        return smsExpiresOn;
    }

    public void setExpiration(
            java.util.Date expDate)
    {
        this.smsExpiresOn = expDate;
    }

    @Transient
    public Principal getPrincipal()
    {
        return principal;
    }

    public void setPrincipal(
            Principal principal)
    {
        this.principal = principal;
    }
    
    // Stored by ordinal, so reordering or inserting TransmissionMechanism constants would change
    // how existing rows are read.
    @Basic
    @Column(name = "DELIVERY_MECHANISM", nullable = false)
    @Enumerated(EnumType.ORDINAL)
    public TransmissionMechanism getDeliveryMechanism() 
    {
        return deliveryMechanism;
    }

    // Does not raise isDeliveryMechanismModified. Callers that track the change must call
    // setDeliveryMechanismModified themselves.
    public void setDeliveryMechanism(TransmissionMechanism deliveryMechanism) 
    {
        this.deliveryMechanism = deliveryMechanism;
    }
    
    @DbReader
    @Basic
    @Column(name = "LAST_LOGIN_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getLastLogin()
    {
        return lastLoginDate;
    }

    public void setLastLogin(
            java.util.Date lastLogin)
    {
        this.lastLoginDate = lastLogin;
    }
    
    @Transient
    public SMSDestinationData getSMSDestination()
    {
        return smsDestination;
    }
    
    public void setSMSDestination(SMSDestinationData smsDestination)
    {
        this.smsDestination = smsDestination;
    }
    
    @Transient
    public SMSDestinationData getSMTPDestination()
    {
        return smtpDestination;
    }
    
    public void setSMTPDestination(SMSDestinationData smtpDestination)
    {
        this.smtpDestination = smtpDestination;
    }

    /**
     * @return the assignedBy
     */
    @DbReader
    @Basic
    @Column(name = "ENABLED_BY", length = 255, nullable = false)
    public String getAssignedBy()
    {
        return assignedBy;
    }

    /**
     * @param assignedBy
     *            the assignedBy to set
     */
    public void setAssignedBy(
            String assignedBy)
    {
        this.assignedBy = assignedBy;
    }

    // The date and GUID of the last PIN-policy evaluation satisfy PinPolicyTarget and are stored
    // in POLICY_EVAL_DATE and POLICY_EVAL_GUID.
    @Override
    @Basic
    @Column(name = "POLICY_EVAL_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getLastPolicyPinCheckDate()
    {
        return this.lastPolicyPinCheckDate;
    }

    public void setLastPolicyPinCheckDate(
            java.util.Date lastPolicyPinCheckDate)
    {
        this.lastPolicyPinCheckDate = lastPolicyPinCheckDate;
    }

    @Override
    @Basic
    @Column(name = "POLICY_EVAL_GUID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getLastPolicyPinCheckId()
    {
        return this.lastPolicyPinCheckId;
    }

    public void setLastPolicyPinCheckId(
            GUID lastPoicyPinCheckId)
    {
        this.lastPolicyPinCheckId = lastPoicyPinCheckId;
    }

    /**
     * @return the pinModifiedDate
     */
    @Override
    @DbReader
    @Basic
    @Column(name = "PIN_MODIFIED_DATE")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getPinModifiedDate()
    {
        return pinModifiedDate;
    }

    /**
     * @param pinModifiedDate
     *            the pinModifiedDate to set
     */
    public void setPinModifiedDate(
            java.util.Date pinModifiedDate)
    {
        this.pinModifiedDate = pinModifiedDate;
    }

    /**
     * @return the principalId
     */
    @DbReader
    @Basic
    @Column(name = "PRINCIPAL_ID", length = 32, nullable = false, unique = true)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getPrincipalId()
    {
        return principalId;
    }

    /**
     * @param principalId
     *            the principalId to set
     */
    public void setPrincipalId(
            GUID principalId)
    {
        this.principalId = principalId;
        this.seedSecurityBlock.setPrincipalId(principalId.getTypedGuid());
        this.pinSecurityBlock.setPrincipalId(principalId.getTypedGuid());
    }

    // The @Version annotation makes Hibernate compare and increment this value on update, so a
    // stale copy fails to save instead of overwriting newer data.
    @Override
    @DbReader
    @Version
    @javax.persistence.Column(length = 7)
    public long getRowVersion()
    {
        return rowVersion;
    }

    @Override
    public void setRowVersion(
            long rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    /**
     * @return the newPinMode
     */
    @DbReader
    @Basic
    @Column(name = "NEW_PIN_MODE", length = 1, nullable = false)
    public boolean isNewPinMode()
    {
        return newPinMode;
    }

    /**
     * @param newPinMode
     *            the newPinMode to set
     */
    public void setNewPinMode(
            boolean newPinMode)
    {
        this.newPinMode = newPinMode;
    }

    /**
     * @return the lastUpdatedOn
     */
    @DbReader
    @Basic
    @Column(name = "LAST_UPDATED_ON")
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    /**
     * @param lastUpdatedOn
     *            the lastUpdatedOn to set
     */
    public void setLastUpdatedOn(
            java.util.Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * @return the lastUpdatedBy
     */
    @DbReader
    @Basic
    @Column(name = "LAST_UPDATED_BY", length = 255)
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    /**
     * @param lastUpdatedBy
     *            the lastUpdatedBy to set
     */
    public void setLastUpdatedBy(
            String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * getSmsEnabledDate
     *
     * @return java.util.Date
     */
    @DbReader
    @Basic
    @Column(name = "SMS_ENABLED_ON", nullable = false)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.TimeStampMapType")
    public java.util.Date getSmsEnabledDate()
    {
        return smsEnabledOn;
    }

    /**
     * setSmsEnabledDate
     *
     * @param smsEnabledDate the date SMS was enabled
     */
    public void setSmsEnabledDate(
            java.util.Date smsEnabledDate)
    {
        this.smsEnabledOn = smsEnabledDate;
    }

    // SMS selects smsDestination and SMTP selects smtpDestination. Any other value, including an
    // unset mechanism, throws SystemException rather than returning null.
    @Transient
    public SMSDestinationData getDestination()
    {
    	if (getDeliveryMechanism() == TransmissionMechanism.SMS) {
    		return getSMSDestination();
    	}
    	if (getDeliveryMechanism() == TransmissionMechanism.SMTP) {
    		return getSMTPDestination();
    	}
    	throw new SystemException("Unsupported TransmissionMechanism: " + getDeliveryMechanism());
    }
    
    // If the delivery mechanism is unset or unsupported, getDestination throws before the null
    // check, so "<unknown>" is returned only for a null or invalid destination. For example, SMTP
    // with a valid destination returns the SMTP address.
    @Transient
    public String getRuntimeAuditableName()
    {
        if( getDestination()!= null && getDestination().isValid())
        {
            return getDestination().getValue();           
        }
        return "<unknown>";
    }

    // This authenticator never reports an added PIN, and getAddPIN simply mirrors this.
    @Transient
    @Override
    public boolean isPinAdded() 
    {
    	return false;
	}
    
    @Transient
    public boolean getAddPIN()
    {
        return isPinAdded();
    }
    
    // These fixed values satisfy the token-record interface and do not depend on any stored state.
    @Transient
    public int getAlgorithm()
    {
        return 1;
    }
    
    @Transient
    public boolean getAppDerivedSeeds()
    {
        return false;
    }
    
    // Always throws, so callers of the token-record interface must not ask an SMS authenticator
    // for an application ID.
    @Transient
    public String getAppID()
    {
        throw new UnsupportedOperationException("Application ID not used for SMS tokens.");
    }
    
    // Delegates to getTokenCodeLength, so the digit count and tokencode length always agree. The
    // first call may also trigger the configuration lookup.
    @Transient
    public int getDigits()
    {
        return getTokenCodeLength();
    }
    
    // Nothing is stored. false is accepted silently, and true is rejected, so
    // getDoPinlessValidation and isPinless can stay constant false.
    @Transient
    public void setDoPinlessValidation(
            boolean isPinless)
    {
        // SMS Tokens don't support this. This should never happen.
        if (isPinless) {
            throw new IllegalArgumentException(
                    "SMS Tokens do not support PINless validation.");
        }
    }
    
    @Transient
    public boolean getDoPinlessValidation()
    {
        return false;
    }
    
    @Override
    @Transient
    public boolean isPinless()
    {
        return false;
    }

    @Transient
    public int getInterval()
    {
        return SMSConstants.INTERVAL_SEC;
    }
    
    // The length is resolved once per instance and cached in ottLen. Configuration changes made
    // after the first call are therefore not seen by that instance.
    @Transient
    public int getTokenCodeLength()
    {
        
        if (ottLen != -1 ) {
            return ottLen;
        }
        
        // The default is cached before the lookup, so any failure below still leaves a usable
        // value that is returned on later calls without retrying.
        ottLen = SMSConstants.OTT_LEN;
        
        // The bean lookup sits outside the try block, so its failure propagates to the caller.
        // Because ottLen already holds the default, later calls return that default.
        final ConfigurationService configService = (ConfigurationService) ComponentUtils
                .getBean("ReadOnlyConfigurationService");
        
        try
        {
            Map<String, Object> map = configService.getConfiguration(
                    IMSGUID.DEPLOYMENT_ID.getId(), "auth_manager.oda.token_code_length");
            
            // A missing key makes parseInt(null) throw NumberFormatException, and a non-String
            // value throws ClassCastException. Both are caught below, leaving the default in
            // place.
            int tocencodeLength = Integer.parseInt((String) map.get("auth_manager.oda.token_code_length"));
            
            // Only 6 or 8 replaces the default. For example, "8" gives 8, while "7" or "10" keeps
            // SMSConstants.OTT_LEN.
            if (tocencodeLength == 6 || tocencodeLength == 8) {
                ottLen = tocencodeLength;
            }

        }
        catch (Exception e)
        {
            if (trace.isEnabled(Level.VERBOSE))
            {
                trace.log(Level.VERBOSE, "getTokenCodeLength - " +
                         "no stored configuration value found for auth_manager.oda.token_code_length");            
            }
        }

        return ottLen;
    }
    
    @Transient
    public boolean isModeChallenge()
    {
        return false;
    }
    
    // The serial number is the entity id's plain id, while getNaturalKey returns the typed form of
    // the same id.
    @Transient
    public String getSerialNumber()
    {
        return getId().getId();
    }

    @Transient
    public boolean isTimeDerivedSeeds()
    {
        return true;
    }

	/**
	 * @return the isPinModified
	 */
	@Transient()
	public boolean isPinModified() {
		return isPinModified;
	}

	/**
	 * @param isPinModified the isPinModified to set
	 */
	public void setPinModified(boolean isPinModified) {
		this.isPinModified = isPinModified;
	}

	/**
	 * @return the isDeliveryMechanismModified
	 */
	@Transient
	public boolean isDeliveryMechanismModified() {
		return isDeliveryMechanismModified;
	}

	/**
	 * @param isDeliveryMechanismModified the isDeliveryMechanismModified to set
	 */
	public void setDeliveryMechanismModified(boolean isDeliveryMechanismModified) {
		this.isDeliveryMechanismModified = isDeliveryMechanismModified;
	}
    
    // Hashes only principal and the two destinations, all of which equals also compares, so equal
    // objects get equal hashes. principal is set after construction, so changing it alters the
    // hash of an instance already held in a hash-based collection.
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(223, 47).append(principal).append(smsDestination).append(smtpDestination).toHashCode();
    }
    
    // Prints only the principal and the destinations. The PIN, seed and dates do not appear.
    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("principal", principal).append("smsDestination", 
                smsDestination).append("smtpDestination", smtpDestination).toString();
    }
	
    // Throws NullPointerException when principal has not been set, because the user ID and
    // security domain come from it. The entity id identifies the audited object.
    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        DomainObjectDetails logDetails = new SimpleDomainObjectDetails(AMDomainObjectType.AM_SMS_AUTHENTICATOR,
                principal.getUserID(), getId(), principal.getSecurityDomain());

        return logDetails;
    }
    
    // Requires the exact same class and base-class equality, then compares every persisted field,
    // the principal and both destinations. The transient flags and ottLen are ignored, while
    // rowVersion is compared, so two copies of the same row loaded at different versions are
    // unequal.
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        SMSAuthenticator that = (SMSAuthenticator)o;
        
        if (!super.equals(that))
            return false;

        return
                super.equals(that) &&
                        !(id == null ? that.id != null : !id.equals(that.id)) &&
                        !(principal == null ? that.principal != null : !principal.equals(that.principal)) &&
                        !(principalId == null ? that.principalId != null : !principalId.equals(that.principalId)) &&
                        !(lastLoginDate == null ? that.lastLoginDate != null : !lastLoginDate.equals(that.lastLoginDate)) &&
                        !(lastUpdatedOn == null ? that.lastUpdatedOn != null : !lastUpdatedOn.equals(that.lastUpdatedOn)) &&
                        !(lastUpdatedBy == null ? that.lastUpdatedBy != null : !lastUpdatedBy.equals(that.lastUpdatedBy)) &&
                        !(smsEnabledOn == null ? that.smsEnabledOn != null : !smsEnabledOn.equals(that.smsEnabledOn)) &&
                        !(smsExpiresOn == null ? that.smsExpiresOn != null : !smsExpiresOn.equals(that.smsExpiresOn)) &&
                        !(lastPolicyPinCheckDate == null ? that.lastPolicyPinCheckDate != null : !lastPolicyPinCheckDate.equals(that.lastPolicyPinCheckDate)) &&
                        !(lastPolicyPinCheckId == null ? that.lastPolicyPinCheckId != null : !lastPolicyPinCheckId.equals(that.lastPolicyPinCheckId)) &&
                        newPinMode == that.newPinMode &&
                        !(pinModifiedDate == null ? that.pinModifiedDate != null : !pinModifiedDate.equals(that.pinModifiedDate)) &&
                        !(assignedBy == null ? that.assignedBy != null : !assignedBy.equals(that.assignedBy)) &&
                        !(deliveryMechanism == null ? that.deliveryMechanism != null : !deliveryMechanism.equals(that.deliveryMechanism)) &&
                        rowVersion == that.rowVersion &&
                        !(pinSecurityBlock == null ? that.pinSecurityBlock != null : !pinSecurityBlock.equals(that.pinSecurityBlock)) &&
                        !(seedSecurityBlock == null ? that.seedSecurityBlock != null : !seedSecurityBlock.equals(that.seedSecurityBlock)) &&
                        !(smsDestination == null ? that.smsDestination != null : !smsDestination.equals(that.smsDestination)) &&
                        !(smtpDestination == null ? that.smtpDestination != null : !smtpDestination.equals(that.smtpDestination));

    }

}
