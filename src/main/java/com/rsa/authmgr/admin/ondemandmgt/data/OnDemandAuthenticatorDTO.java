package com.rsa.authmgr.admin.ondemandmgt.data;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates on-demand authenticator properties.
 * This data transfer class encapsulates properties of an on-demand authenticator.
 * An on-demand authenticator consists of SMTP and SMS destination types, both of which
 * represent a single attribute mapped to the corresponding destination type.
 * 
 *
 */
@XMLSerializerHiddenProperties(hiddenProperties = "isPinSet")
public final class OnDemandAuthenticatorDTO implements Serializable
{
	/**
	 * The serialization ID is fixed so that serialized authenticators written by one build can be
	 * read by another build that keeps the same fields.
	 */
	private static final long serialVersionUID = 8681087201341445475L;

	/** GUID of the principal this on-demand authenticator belongs to. */
	private String principalId;

	/** UserId of the principal this on-demand authenticator belongs to. */
	private String principalUserId;

	/** expDate date when the authenticator has been or will be disabled */
	private Date expDate;

	/** deliveryMethod delivery mechanism used */
	private TransmissionMechanism deliveryMethod;

	/** lastLoginDate date of last one-time-token login */
	private Date lastLoginDate;

	/** is the authenticator in new pin mode*/
	private boolean newPinMode;

	/** lastUpdatedOn the last modification date */
	private Date lastUpdatedOn;

	/** user id of the administrator that modified the user */
	private String lastUpdatedBy;

	/** pinModifiedDate date user changed OnDemand PIN*/
	private Date pinModifiedDate;

	/** assignedBy user id of the administrator that assigned the authenticator */
	private String assignedBy;

	/** smsEnabledOn date when OnDemand authenticator has been assigned */
	private Date smsEnabledOn;

	/** pinIndicator the type of pin of this on-demand authenticator */
	private PinIndicator pinIndicator;

	/** pin the pin of this on-demand authenticator */
	private String pin;

	/** row version of this on-demand authenticator. */
	private long onDemandAuthenticatorRowVersion = -1;

	/** row version of principal of this on-demand authenticator. */
	private long principalRowVersion = -1;

	/** SMS delivery method destination UI encapsulation */
	private DestinationInfoDTO smsDestDTO;

	/** SMTP delivery method destination UI encapsulation */
	private DestinationInfoDTO smtpDestDTO;

	/**
	 * This flag is listed in the class-level hidden properties, so the web service XML serializer
	 * leaves it out of the output. It is still carried by Java serialization.
	 */
	private boolean isPinSet;

	public OnDemandAuthenticatorDTO()
	{
		// Both destination holders are created up front, so the address getters and setters can
		// delegate without a null check. Each holder starts with its own SMS default delivery
		// method.
		smsDestDTO = new DestinationInfoDTO();
		// The SMTP holder also starts with delivery method SMS, because that is the default in
		// DestinationInfoDTO. Nothing here switches it to SMTP.
		smtpDestDTO = new DestinationInfoDTO();
	}

	/**
	 * @return expirationDate, date when the authenticator has been or will be disabled
	 */
	public Date getExpirationDate()
	{
		return expDate;
	}

	/**
	 * @param expDate, date when the authenticator has been or will be disabled
	 */
	public void setExpirationDate(Date expDate)
	{
		this.expDate = expDate;
	}

	/**
	 * @return newPinMode, is the authenticator in new pin mode
	 */
	public boolean isNewPinMode()
	{
		return newPinMode;
	}

	/**
	 * @param newPinMode, is the authenticator in new pin mode
	 */
	public void setNewPinMode(boolean newPinMode)
	{
		this.newPinMode = newPinMode;
	}

	/**
	 * @return  principalId, GUID of the principal this on-demand authenticator belongs to
	 */
	public String getPrincipalGuid()
	{
		return principalId;
	}

	/**
	 * @param principalId, GUID of the principal this on-demand authenticator belongs to
	 */
	public void setPrincipalGuid(String principalId)
	{
		this.principalId = principalId;
	}

	/**
	 * @return  principalUserId, userId of the principal this on-demand authenticator belongs to
	 */
	public String getPrincipalUserId()
	{
		return principalUserId;
	}

	/**
	 * @param principalUserId, userId of the principal this on-demand authenticator belongs to
	 */
	public void setPrincipalUserId(String principalUserId)
	{
		this.principalUserId = principalUserId;
	}

	/**
	 * @return smsDestinationAddress, address of the destination of SMS delivery method
	 */
	public String getSMSDestinationAddress()
	{
		// This reads through the SMS destination holder. If setSMSDestinationInfo(null) has been
		// called, this throws NullPointerException.
		return smsDestDTO.getValue();
	}

	/**
	 * @param smsDestAddr, the destination address for the SMS delivery method
	 */
	public void setSMSDestinationAddress(String smsDestAddr)
	{
		smsDestDTO.setValue(smsDestAddr);
	}

	/**
	 * @return deliveryMethod, delivery mechanism used
	 */
	public TransmissionMechanism getDeliveryMethod()
	{
		// This delivery method is separate from the delivery method inside each destination
		// holder, and setting one never updates the others.
		return deliveryMethod;
	}

	/**
	 * @param transmissionMechanism, delivery mechanism used
	 */
	public void setDeliveryMethod(TransmissionMechanism transmissionMechanism)
	{
		this.deliveryMethod = transmissionMechanism;
	}

	/**
	 * @return smtpAddress, the destination address for the SMTP delivery method
	 */
	public String getSMTPAddress()
	{
		// This reads through the SMTP destination holder, so it depends on that holder being
		// non-null.
		return smtpDestDTO.getValue();
	}

	/**
	 * @param emailAddress, the destination address for the SMTP delivery method
	 */
	public void setSMTPAddress(String emailAddress)
	{
		smtpDestDTO.setValue(emailAddress);
	}


	/**
	 * @return lastLoginDate, date of last one-time-token login
	 */
	public Date getLastLoginDate()
	{
		return lastLoginDate;
	}

	/**
	 * @param lastLogin, date of last one-time-token login
	 */
	public void setLastLoginDate(Date lastLogin)
	{
		this.lastLoginDate = lastLogin;
	}

	/**
	 * @return smsDestDTO, delivery method SMS destination object
	 */
	public DestinationInfoDTO getSMSDestinationInfo()
	{
		return smsDestDTO;
	}

	/**
	 * @param smsDestDTO, delivery method SMS destination object
	 */
	public void setSMSDestinationInfo(DestinationInfoDTO smsDestDTO)
	{
		// The holder passed in replaces the existing one, and any address set earlier through
		// setSMSDestinationAddress is lost along with the old holder.
		this.smsDestDTO = smsDestDTO;
	}

	/**
	 * @return smtpDestDTO, delivery method SMTP destination object
	 */
	public DestinationInfoDTO getSMTPDestinationInfo()
	{
		return smtpDestDTO;
	}

	/**
	 * @param smtpDestDTO, delivery method SMTP destination object
	 */
	public void setSMTPDestinationInfo(DestinationInfoDTO smtpDestDTO)
	{
		this.smtpDestDTO = smtpDestDTO;
	}

	/**
	 * @return assignedBy, user id of the administrator that assigned the authenticator
	 */
	public String getAssignedBy()
	{
		return assignedBy;
	}

	/**
	 * @param assignedBy, user id of the administrator that assigned the authenticator
	 */
	public void setAssignedBy(String assignedBy)
	{
		this.assignedBy = assignedBy;
	}

	/**
	 * @return lastUpdatedBy the last modification user
	 */
	public String getLastUpdatedBy()
	{
		return lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedBy the last modification user
	 */
	public void setLastUpdatedBy(String lastUpdatedBy)
	{
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @return lastUpdatedOn the last modification date
	 */
	public Date getLastUpdatedOn()
	{
		return lastUpdatedOn;
	}

	/**
	 * @param lastUpdatedOn the last modification date
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn)
	{
		this.lastUpdatedOn = lastUpdatedOn;
	}

	/**
	 * @return pinModifiedDate, date user changed OnDemand PIN
	 */
	public Date getPinModifiedDate()
	{
		return pinModifiedDate;
	}

	/**
	 * @param pinModifiedDate, date user changed OnDemand PIN
	 */
	public void setPinModifiedDate(Date pinModifiedDate)
	{
		this.pinModifiedDate = pinModifiedDate;
	}

	/**
	 * @return onDemandEnabledOn, date when the authenticator has been assigned
	 */
	public Date getOnDemandEnabledOn()
	{
		// The getter name says on-demand, but the backing field is the one named smsEnabledOn.
		// Both refer to the same date.
		return smsEnabledOn;
	}

	/**
	 * @param smsEnabledOn, date when the authenticator has been assigned
	 */
	public void setOnDemandEnabledOn(Date smsEnabledOn)
	{
		this.smsEnabledOn = smsEnabledOn;
	}

	/**
	 * @return pinType, the type of pin of this on-demand authenticator
	 */
	public PinIndicator getPinType()
	{
		return pinIndicator;
	}

	/**
	 * @param pinIndicator, the type of pin of this on-demand authenticator
	 */
	public void setPinType(PinIndicator pinIndicator)
	{
		this.pinIndicator = pinIndicator;
	}


	/**
	 * @return pin the pin of this on-demand authenticator
	 */
	public String getPin()
	{
		return pin;
	}

	/**
	 * @return isPinSet Whether the pin of this on-demand authenticator is set.
	 */
	public boolean isPinSet()
	{
		return isPinSet;
	}

	/**
	 * @param isPinSet Whether the pin of this on-demand authenticator is set.
	 * @deprecated Use setPinSet(boolean isPinSet) instead.
	 */
	@Deprecated
	public void setIsPinSet(boolean isPinSet)
	{
		// This setter and setPinSet write the same field. The deprecated one is kept so that
		// existing callers still compile.
		this.isPinSet = isPinSet;
	}

	public void setPinSet(boolean isPinSet)
	{
		this.isPinSet = isPinSet;
	}

	/**
	 * @param pin, the pin of this on-demand authenticator
	 */
	public void setPin(String pin)
	{
		this.pin = pin;
	}

	/**
	 * @return the rowVersion of this on-demand authenticator.
	 */
	public long getOnDemandAuthenticatorRowVersion()
	{
		// -1 means no row version has been set. The two row versions, this one and the
		// principal's, are tracked separately.
		return onDemandAuthenticatorRowVersion;
	}

	/**
	 * @param onDemandAuthenticatorRowVersion The rowVersion to set.
	 */
	public void setOnDemandAuthenticatorRowVersion(long onDemandAuthenticatorRowVersion)
	{
		this.onDemandAuthenticatorRowVersion = onDemandAuthenticatorRowVersion;
	}

	/**
	 * @return the rowVersion of the principal of this on-demand authenticator.
	 */
	public long getPrincipalRowVersion()
	{
		return principalRowVersion;
	}

	/**
	 * @param principalRowVersion The rowVersion (from the principal entity) to set.
	 */
	public void setPrincipalRowVersion(long principalRowVersion)
	{
		// This value starts at -1 until a row version from the principal entity is copied in.
		this.principalRowVersion = principalRowVersion;
	}

}
