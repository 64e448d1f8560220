package com.rsa.authmgr.admin.ctkip.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A data transfer object containing the CT-KIP activation code information.
 */
public class CTKIPActivationCodeDTO implements Serializable
{
    private static final long serialVersionUID = -2775568591096134545L;

    private CTKIPConnectionInfo ctkipConnectionInfo;

    private Date lastUpdatedOn;

    private String lastUpdatedBy;

    protected String activationCode;

    private String id;

    private String securityDomainId;

    private String notes;

    private String principalId;

    private int tokenType;

    private String tokenSubtype;

    private String tokenID;

    private String tokenSerialNum;

    private boolean tokenAssigned;

    private boolean tokenEnabled;

    private boolean groupActivationCode;

    private Date activationCodeExpiresOn;

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the id as a string
     * @amsDesc The activation code ID.
     */
    public String getId()
    {
        return id;
    }


    public void setSecurityDomainId(String securityDomainId)
    {
        this.securityDomainId = securityDomainId;
    }
    /**
     * @return the securityDomainId as a string
     * @amsDesc The security domain ID.
     */
    public String getSecurityDomainId()
    {
        return securityDomainId;
    }


    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        if  (lastUpdatedOn != null)
        {
            // defensive copy, so later changes to the argument do not affect this object
            this.lastUpdatedOn = new Date(lastUpdatedOn.getTime());
        }
        else
        {
            this.lastUpdatedOn = null;
        }
    }
    /**
     * @return lastUpdatedOn as a date
     * @amsDesc The last date this activation code was updated.
     */
    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }


    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }
    /**
     * @return lastUpdatedBy as a string
     * @amsDesc The last admin who updated this activation code.
     */
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }


    public void setNotes(String notes)
    {
        this.notes = notes;
    }
    /**
     * @return notes as a string
     * @amsDesc Notes regarding the activation code.
     */
    public String getNotes()
    {
        return notes;
    }


    /**
     * @return principalId as a string
     * @amsDesc The principal ID of the user assigned to the token.
     */
    public String getPrincipalId()
    {
        return principalId;
    }
    public void setPrincipalId(String principalId)
    {
        this.principalId = principalId;
    }


    public void setTokenType(int tokenType)
    {
        this.tokenType = tokenType;
    }
    /**
     * @return tokenType as an integer
     * @amsDesc The token type.
     */
    public int getTokenType()
    {
        return tokenType;
    }


    /**
     * @return tokenSubType as a string
     * @amsDesc The token sub-type.
     */
    public String getTokenSubtype()
    {
        return tokenSubtype;
    }
    public void setTokenSubtype(String tokenSubtype)
    {
        this.tokenSubtype = tokenSubtype;
    }


    public void setTokenID(String tokenID)
    {
        this.tokenID = tokenID;
    }
    /**
     * @return tokenID as a string
     * @amsDesc The token ID.
     */
    public String getTokenID()
    {
        return tokenID;
    }


    public void setTokenSerialNum(String tokenSerialNum)
    {
        this.tokenSerialNum = tokenSerialNum;
    }
    /**
     * @return tokenSerialNum as a string
     * @amsDesc The serial number for the token.
     */
    public String getTokenSerialNum()
    {
        return tokenSerialNum;
    }


    public void setTokenAssigned(boolean tokenAssigned)
    {
        this.tokenAssigned = tokenAssigned;
    }
    /**
     * @return tokenAssigned of type boolean
     * @amsDesc Whether the token is assigned to a user.
     */
    public boolean getTokenAssigned()
    {
        return tokenAssigned;
    }


    public void setTokenEnabled(boolean tokenEnabled)
    {
        this.tokenEnabled = tokenEnabled;
    }
    /**
     * @return tokenEnabled of type boolean
     * @amsDesc Whether the token is enabled.
     */
    public boolean getTokenEnabled()
    {
        return tokenEnabled;
    }


    /**
     * @return the activationCode as a string
     * @amsDesc The activation code as a String.
     */
    public String getActivationCode()
    {
        return activationCode;
    }
    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }

    public void setGroupActivationCode(boolean groupActivationCode)
    {
        this.groupActivationCode = groupActivationCode;
    }

    /**
     * @return groupActivationCode as a boolean
     * @amsDesc Whether the activation code is group (true) activation code or individual (false) activation code
     */
    public boolean getGroupActivationCode()
    {
        return groupActivationCode;
    }



    /**
     * @return the ctkipConnectionInfo as a CTKIPConnectionInfo object
     * @amsDesc Chosen CT-KIP connection information
     */
    public CTKIPConnectionInfo getCtkipConnectionInfo()
    {
        return ctkipConnectionInfo;
    }

    public void setCtkipConnectionInfo(CTKIPConnectionInfo ctkipConnectionInfo)
    {
        this.ctkipConnectionInfo = ctkipConnectionInfo;
    }


    public void setActivationCodeExpiresOn(Date activationCodeExpiresOn)
    {
        if  (activationCodeExpiresOn != null)
        {
            // defensive copy, so later changes to the argument do not affect this object
            this.activationCodeExpiresOn = new Date(activationCodeExpiresOn.getTime());
        }
        else
        {
            this.activationCodeExpiresOn = null;
        }
    }

    /**
     * @return activationCodeExpiresOn as a date
     * @amsDesc The date the activation code expires.
     */
    public Date getActivationCodeExpiresOn()
    {
        return activationCodeExpiresOn;
    }

}
