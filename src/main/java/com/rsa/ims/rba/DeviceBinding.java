package com.rsa.ims.rba;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

/**
 * A device bound to a principal for risk based authentication.
 */
public class DeviceBinding implements Serializable
{
    /**
     * Fixed version, so changing the fields needs deliberate handling to keep earlier serialized
     * bindings readable.
     */
    private static final long serialVersionUID = 1L;

    /** The GUID of the binding */
    private GUID guid;

    /** The GUID of the principal the device is bound to */
    private GUID principalId;

    /** The time of the last login from the device */
    private Date lastLoginDate;

    /**
     * @return the GUID of the binding
     */
    public GUID getGuid()
    {
        return this.guid;
    }

    /**
     * @param aGuid the GUID of the binding
     */
    public void setGuid(GUID aGuid)
    {
        this.guid = aGuid;
    }

    /**
     * @return the GUID of the principal the device is bound to
     */
    public GUID getPrincipalId()
    {
        return this.principalId;
    }

    /**
     * @param aPrincipalId the GUID of the principal the device is bound to
     */
    public void setPrincipalId(GUID aPrincipalId)
    {
        this.principalId = aPrincipalId;
    }

    /**
     * @return the time of the last login from the device
     */
    public Date getLastLoginDate()
    {
        return this.lastLoginDate;
    }

    /**
     * @param aLastLoginDate the time of the last login from the device
     */
    public void setLastLoginDate(Date aLastLoginDate)
    {
        // Stores the caller's Date object itself, and getLastLoginDate returns that same object,
        // so later changes to it show up here.
        this.lastLoginDate = aLastLoginDate;
    }
}
