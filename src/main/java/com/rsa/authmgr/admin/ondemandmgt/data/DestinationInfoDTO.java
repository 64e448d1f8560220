package com.rsa.authmgr.admin.ondemandmgt.data;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;

import java.io.Serializable;

/**
 * Encapsulates delivery channel specific information for a user
 * Privileged SMS or SMTP address is an example of data encapsulated
 * by this class.
 * 
 *
 */
public class DestinationInfoDTO implements Serializable
{
	/**
	 * The serialization ID is fixed so that instances written by one build can still be read by
	 * another. Changing it makes previously serialized destinations fail to deserialize.
	 */
	private static final long serialVersionUID = -3372865243691699424L;
	
	/** GUID of the principal this destination belongs to. */
	private String principalGuid;
	/** deliveryMethod the delivery method (SMS or SMTP) this destination is for */
	private TransmissionMechanism txMech = TransmissionMechanism.SMS;
	/** name of the attribute mapped to this destination */
	private String attributeName;
	/** filled with the value for the destination */
	private String value;
	/** indicates that this destination is enabled */
	private boolean isValidOption;
	/** indicates that this destination is editable */
	private boolean isEditable;
	
	/**
	 * @return the principal's GUID
	 */
	public String getPrincipalGuid()
	{
		return principalGuid;
	}
	

	/**
	 * @param principalGuid the principal's GUID
	 */
	public void setPrincipalGuid(String principalGuid)
	{
		this.principalGuid = principalGuid;
	}
	
	/**
	 * @return deliveryMethod, the delivery method (SMS or SMTP) this destination is for
	 */
	public TransmissionMechanism getDeliveryMethod()
	{
		// The delivery method starts as SMS, so a new destination reports SMS until the setter is
		// called. It is not derived from the attribute name or the value.
		return txMech;
	}

	public void setDeliveryMethod(TransmissionMechanism txMech)
	{
		// No null check is made here, so after passing null the getter returns null instead of the
		// SMS default.
		this.txMech = txMech;
	}
	
	/**
	 * @return attributeName, name of the attribute mapped to this destination
	 */
	public String getAttributeName()
	{
		return attributeName;
	}

	/**
	 * @param attrName name of the attribute mapped to this destination
	 */
	public void setAttributeName(String attrName)
	{
		this.attributeName = attrName;
	}

	/**
	 * @return isEditable, indicates that this destination is editable
	 */
	public boolean isEditable()
	{
		return isEditable;
	}

	/**
	 * @param isEditable indicates that this destination is editable
	 */
	public void setEditable(boolean isEditable)
	{
		this.isEditable = isEditable;
	}

	/**
	 * @return isValidOption indicates that this destination is enabled
	 */
	public boolean isValidOption()
	{
		// Enabled and editable are independent flags, both false on a new instance. Callers must
		// set each one; neither implies the other.
		return isValidOption;
	}

	/**
	 * @param isValidOption indicates that this destination is enabled
	 */
	public void setValidOption(boolean isValidOption)
	{
		this.isValidOption = isValidOption;
	}


	/**
	 * @return value, the value for the destination
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @param value value for the destination
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
}
