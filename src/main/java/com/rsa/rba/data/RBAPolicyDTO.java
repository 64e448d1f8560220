/*
 * Holds a policy's settings as a serializable bean whose setters store values unchecked.
 * Validation annotations on most getters, and on setRealmGuid, record the allowed lengths, ranges
 * and null rules that a validator reading them would apply. The getters and setters of the
 * assurance level and the secondary method names use names that differ from their fields.
 */
package com.rsa.rba.data;

import com.rsa.common.rba.RBAAssuranceLevel;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

public class RBAPolicyDTO implements Serializable
{
	/**
	 * Each of these constants holds its own name as its value.
	 */
	public static final String NAME = "NAME";
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	
	/**
	 * This value is fixed, so instances serialized earlier still deserialize; changing it makes
	 * them fail to deserialize.
	 */
	private static final long serialVersionUID = -1795222465409906896L;

	private String guid;
    private int rowVersion;
	private String realmGuid;
	private String name;
    private Date lastUpdatedOn;
    private String lastUpdatedBy;
	private String notes;
	private boolean realmDefault;
    private boolean userAutoEnablementSupported; 
	/**
	 * The setter and getter pass this array by reference, so a caller who changes the array
	 * afterwards changes what this object holds.
	 */
	private String secondaryAuthMethodNames[];
	private boolean deviceRegistrationOptional;
	private int maxDevicesPerUser;
	private int maxUnusedDeviceLifetimeDays;
	private int silentRegistrationDurationDays;
	private RBAAssuranceLevel assuranceLevel;

    
	/**
	 * Here a null guid is allowed, unlike the realm GUID, whose validator has no allowNull and
	 * sits on setRealmGuid instead.
	 */
	@GUIDValidator(allowNull=true)
	public String getGuid()
	{
		return guid;
	}
	
	public void setGuid(String newGuid)
	{
		guid = newGuid;
	}
	
	/**
	 * A name must have 1 to 128 characters, while notes allow 0 to 255, so an empty name fails but
	 * empty notes pass.
	 */
	@StringValidator(minimumLength=1, maximumLength=128)
	public String getName()
	{
		return name;
	}
	
	public void setName(String newName) 
	{
		name = newName;
	}

	@StringValidator(minimumLength=0, maximumLength=255)
	public String getNotes()
	{
		return notes;
	}
	
	public void setNotes(String newNotes)
	{
		notes = newNotes;
	}
	
	public boolean isRealmDefault()
	{
		return realmDefault;
	}

	public void setRealmDefault(boolean newRealmDefault)
	{
		realmDefault = newRealmDefault;
	}
	
	public String getRealmGuid() 
	{
		return realmGuid;
	}

	/**
	 * This is the only validator in the class placed on a setter rather than a getter.
	 */
	@GUIDValidator
	public void setRealmGuid(String newRealmGuid)
	{
		realmGuid = newRealmGuid;
	}

    public int getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion(int newRowVersion)
    {
        rowVersion = newRowVersion;
    }

    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * The required assurance level must be non-null; it is stored in the field assuranceLevel.
     */
    @NullValidator
    public RBAAssuranceLevel getRequiredAssuranceLevel()
    {
        return assuranceLevel;
    }
    
    public void setRequiredAssuranceLevel(RBAAssuranceLevel requiredAssuranceLevel)
    {
        this.assuranceLevel = requiredAssuranceLevel;
    }
    
    public boolean isDeviceRegistrationOptional()
    {
        return deviceRegistrationOptional;
    }

    public void setDeviceRegistrationOptional(boolean isDeviceRegistrationOptional)
    {
        this.deviceRegistrationOptional = isDeviceRegistrationOptional;
    }
    
    public boolean isUserAutoEnablementSupported()
    {
        return userAutoEnablementSupported;
    }
    
    public void setUserAutoEnablementSupported(boolean isUserAutoEnableSupported)
    {
        this.userAutoEnablementSupported = isUserAutoEnableSupported;
    }

    /**
     * The allowed range is 1 to 30 inclusive. A new instance holds 0, which lies outside this
     * range until the setter is called.
     */
    @NumberRangeValidator(minimumValue=1, maximumValue=30)
    public int getMaxDevicesPerUser()
    {
        return maxDevicesPerUser;
    }

    public void setMaxDevicesPerUser(int maxDevicesPerUser)
    {
        this.maxDevicesPerUser = maxDevicesPerUser;
    }

    /**
     * The allowed range is 1 to 120 days. As with the device limit, the default of 0 lies outside
     * this range.
     */
    @NumberRangeValidator(minimumValue=1, maximumValue=120)
    public int getMaxUnusedDeviceLifetimeDays()
    {
        return maxUnusedDeviceLifetimeDays;
    }

    public void setMaxUnusedDeviceLifetimeDays(int maxUnusedDevicesLifeDays)
    {
        this.maxUnusedDeviceLifetimeDays = maxUnusedDevicesLifeDays;
    }

    /**
     * Only null is rejected here, so an empty array passes this check.
     */
    @NullValidator
    public String[] getSecondaryAuthenticationMethodNames()
    {
        return secondaryAuthMethodNames;
    }
    
    public void setSecondaryAuthenticationMethodNames(String[] methodNames)
    {
        secondaryAuthMethodNames = methodNames;
    }

    /**
     * The allowed range is 0 to 90 days. It starts at 0, so unlike the two ranges above, the
     * default already lies inside it.
     */
    @NumberRangeValidator(minimumValue=0, maximumValue=90)
    public int getSilentRegistrationDurationDays()
    {
        return silentRegistrationDurationDays;
    }
    
    public void setSilentRegistrationDurationDays(int duration)
    {
        silentRegistrationDurationDays = duration;
    }
}
