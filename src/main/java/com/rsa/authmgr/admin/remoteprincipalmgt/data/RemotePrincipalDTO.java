package com.rsa.authmgr.admin.remoteprincipalmgt.data;

import java.io.Serializable;
import java.util.Date;

public class RemotePrincipalDTO implements Serializable
{
    private static final long serialVersionUID = 8210916716770982161L;
    private String guid;
    private String lastUpdatedBy;
    private Date lastUpdatedOn;
    private long rowVersion = -1L;

    private String loginName;
    private String notes;
    private Date loginTimeStamp;
    private String remoteAlias;
    private String securityDomainId;
    private String securityDomainName;
    private String trustID;
    private String radiusProfileID;
    private String trustName;
    private String shell;
    private Date timeStamp;

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String anObj)
    {
        this.guid = anObj;
    }

    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = (lastUpdatedOn == null) ? null : new Date(lastUpdatedOn.getTime());
    }

    public long getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    public String getLoginName()
    {
        return loginName;
    }

    /**
     * @param loginName the loginName to set
     */
    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    /**
     * @return the loginTimeStamp
     */
    public Date getLoginTimeStamp()
    {
        return loginTimeStamp;
    }

    /**
     * @param remoteLoginTimeStamp the loginTimeStamp to set
     */
    public void setLoginTimeStamp(Date remoteLoginTimeStamp)
    {
        this.loginTimeStamp = remoteLoginTimeStamp;
    }

    /**
     * @return the notes
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * @return the remoteAlias
     */
    public String getRemoteAlias()
    {
        return remoteAlias;
    }

    /**
     * @param remoteAlias the remoteAlias to set
     */
    public void setRemoteAlias(String remoteAlias)
    {
        this.remoteAlias = remoteAlias;
    }

    /**
     * @return the securityDomainId
     */
    public String getSecurityDomainId()
    {
        return securityDomainId;
    }

    /**
     * @param securityDomainId the security domain guid to set
     */
    public void setSecurityDomainId(String securityDomainId)
    {
        this.securityDomainId = securityDomainId;
    }

    /**
     * @return the securityDomainName
     */
    public String getSecurityDomainName()
    {
        return securityDomainName;
    }

    /**
     * @param securityDomainName the securityDomainName to set
     */
    public void setSecurityDomainName(String securityDomainName)
    {
        this.securityDomainName = securityDomainName;
    }

    /**
     * @return the trustName
     */
    public String getTrustName()
    {
        return trustName;
    }

    /**
     * @param trustName the trustName to set
     */
    public void setTrustName(String trustName)
    {
        this.trustName = trustName;
    }

    /**
     * @return the shell
     */
    public String getShell()
    {
        return shell;
    }

    /**
     * @param shell the shell to set
     */
    public void setShell(String shell)
    {
        this.shell = shell;
    }

    /**
     * @return the timeStamp
     */
    public Date getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(Date timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    /**
     * @return the trustID
     */
    public String getTrustID()
    {
        return trustID;
    }

    /**
     * @param trustID the trust GUID to set
     */
    public void setTrustID(String trustID)
    {
        this.trustID = trustID;
    }

    /**
     * @return the radiusProfileID
     */
    public String getRadiusProfileID()
    {
        return radiusProfileID;
    }

    /**
     * @param radiusProfileID the Radius Profile GUID to set
     */
    public void setRadiusProfileID(String radiusProfileID)
    {
        this.radiusProfileID = radiusProfileID;
    }
}
