/*
 * Serializable carrier for host data that is mapped to and from the data-access Host by the two
 * converters. It holds plain bean properties, plus a row version that defaults to -1.
 */
package com.rsa.authmgr.admin.hostmgt.data;

import java.io.Serializable;
import java.util.Date;

public class HostDTO implements Serializable
{
    /**
     * Fixed serialization id, so serialized instances stay compatible while this value is
     * unchanged.
     */
    static final long serialVersionUID = -1354712548186639924L;

    private String  guid;
    private String  name;
    private boolean primaryServer;
    private boolean usedByServer;
    private String  primaryIpAddress;

    /**
     * Exposed only through getServerInstanceGuid and setServerInstanceGuid, so bean-style copying
     * sees the property as serverInstanceGuid, not serverInstanceId.
     */
    private String  serverInstanceId;

    private Date    lastUpdatedOn;
    private String  lastUpdatedBy;
    private String  notes;
    private String  securityDomainGuid;

    /**
     * Starts at -1, so a DTO whose version was never set can be told apart from one loaded with
     * version 0 or higher.
     */
    private long    rowVersion = -1;

    public String getGuid()
    {
        return guid;
    }

    public void setGuid( String guid )
    {
        this.guid = guid;
    }

    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy( String lastUpdatedBy )
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdatedOn()
    {
        // Returns the stored Date itself, so a caller that mutates it changes this DTO's value.
        return lastUpdatedOn;
    }

    /**
     * Stores a copy of the given Date, so later changes to the caller's object do not reach this
     * DTO; null is kept as null.
     */
    public void setLastUpdatedOn( Date lastUpdatedOn )
    {
        if ( lastUpdatedOn != null )
        {
            this.lastUpdatedOn = new Date( lastUpdatedOn.getTime() );
        }
        else
        {
            this.lastUpdatedOn = null;
        }
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        this.notes = notes;
    }

    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid( String securityDomainGuid )
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public long getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion( long rowVersion )
    {
        this.rowVersion = rowVersion;
    }

    public boolean isPrimaryServer()
    {
        return primaryServer;
    }

    public void setPrimaryServer( boolean primaryServer )
    {
        this.primaryServer = primaryServer;
    }

    public boolean isUsedByServer()
    {
        return usedByServer;
    }

    public void setUsedByServer( boolean usedByServer )
    {
        this.usedByServer = usedByServer;
    }

    public String getPrimaryIpAddress()
    {
        return primaryIpAddress;
    }

    public void setPrimaryIpAddress( String primaryIpAddress )
    {
        this.primaryIpAddress = primaryIpAddress;
    }

    public String getServerInstanceGuid()
    {
        return serverInstanceId;
    }

    public void setServerInstanceGuid( String serverInstanceId )
    {
        this.serverInstanceId = serverInstanceId;
    }
}
