/*
 * Holds one server's record. Row version, identifiers, audit fields, notes, the running flag and
 * the alias addresses are stored in this object. Name, primary address and primary-server flag are
 * read from and written to the held HostDTO instead, so those accessors depend on setHostDTO and
 * whatever host it last received. equals and hashCode are built from the same nine fields, so
 * changing any of them, including the host or the alias array contents, changes both.
 */
package com.rsa.authmgr.admin.servermgt.data;

import com.rsa.authmgr.admin.hostmgt.data.HostDTO;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class AgentProtocolServerDTO implements Serializable
{
    static final long serialVersionUID = -3026858440075581089L;
    /**
     * Stays -1 until setRowVersion is called, so a fresh object can be told apart from one whose
     * version was loaded.
     */
    private long rowVersion = -1;
    private String guid;
    private String lastUpdatedBy;
    private Date lastUpdatedOn;
    private String notes;
    private String instanceGuid;
    private boolean serverRunning;
    /**
     * Created up front so name, address and primary-flag calls work on a new object before any
     * setHostDTO call.
     */
    private HostDTO hostDTO = new HostDTO();
    private String[] aliasAddresses;

    public boolean isServerRunning()
    {
        return serverRunning;
    }

    public void setServerRunning( boolean serverRunning )
    {
        this.serverRunning = serverRunning;
    }

    /**
     * No field in this class holds the flag; it lives only on the current HostDTO and is lost if
     * that host is replaced.
     */
    public void setPrimaryServer(boolean primaryServer)
    {
        hostDTO.setPrimaryServer(primaryServer);
    }
    
    public boolean isPrimaryServer()
    {
        return hostDTO.isPrimaryServer();
    }
    
    public HostDTO getHostDTO()
    {
        return hostDTO;
    }
    
    /**
     * Swaps the object that name, primary address and primary flag read from; passing null makes
     * those accessors and toString throw NullPointerException.
     */
    public void setHostDTO( HostDTO hostDTO )
    {
        this.hostDTO = hostDTO;
    }
    
    public String getName()
    {
        return hostDTO.getName();
    }
    
    public void setName( String name )
    {
        hostDTO.setName(name);
    }
    
    public String getPrimaryAddress()
    {
        return hostDTO.getPrimaryIpAddress();
    }
    
    public void setPrimaryAddress( String primaryAddress )
    {
        hostDTO.setPrimaryIpAddress(primaryAddress);
    }
    
    public String[] getAliasAddresses()
    {
        return aliasAddresses;
    }
    
    /**
     * Stored as given without copying, so later edits to the caller's array show up here and in
     * equals and hashCode.
     */
    public void setAliasAddresses( String[] aliasAddresses )
    {
        this.aliasAddresses = aliasAddresses;
    }

    public long getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion( long rowVersion )
    {
        this.rowVersion = rowVersion;
    }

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
        return lastUpdatedOn;
    }

    /**
     * Copies the time into a new Date so later changes to the caller's Date do not alter this
     * record; null is kept as null.
     */
    public void setLastUpdatedOn( Date lastUpdatedOn )
    {
        if( lastUpdatedOn != null )
            this.lastUpdatedOn = new Date( lastUpdatedOn.getTime() );
        else
            this.lastUpdatedOn = null;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes( String notes )
    {
        this.notes = notes;
    }

    public String getInstanceGuid()
    {
        return instanceGuid;
    }

    public void setInstanceGuid( String instanceGuid )
    {
        this.instanceGuid = instanceGuid;
    }

    public boolean equals( Object obj )
    {
        if( !(obj instanceof AgentProtocolServerDTO) )
            return false;
        AgentProtocolServerDTO agentProtocolServerDTO = (AgentProtocolServerDTO)obj;
        // EqualsBuilder compares the alias arrays element by element, so two records whose
        // separate arrays both hold {"a","b"} are equal, while {"b","a"} is not; a null argument
        // fails the instanceof test and gives false.
        return (new EqualsBuilder()).append( serverRunning, agentProtocolServerDTO.serverRunning ).append( rowVersion, agentProtocolServerDTO.rowVersion ).append( hostDTO, agentProtocolServerDTO.hostDTO ).append( notes, agentProtocolServerDTO.notes ).append( guid, agentProtocolServerDTO.guid ).append( lastUpdatedBy, agentProtocolServerDTO.lastUpdatedBy ).append( lastUpdatedOn, agentProtocolServerDTO.lastUpdatedOn ).append( instanceGuid, agentProtocolServerDTO.instanceGuid ).append( aliasAddresses, agentProtocolServerDTO.aliasAddresses ).isEquals();
    }

    public int hashCode()
    {
        // The two odd constants are HashCodeBuilder's starting value and multiplier; the fields
        // match those in equals, so equal records hash alike as long as HostDTO does the same.
        return (new HashCodeBuilder( -231648193, -1578834875 )).append( serverRunning ).append( rowVersion ).append( hostDTO ).append( notes ).append( guid ).append( lastUpdatedBy ).append( lastUpdatedOn ).append( instanceGuid ).append( aliasAddresses ).toHashCode();
    }

    public String toString()
    {
        // Both "hostName" and "name" come from getName and so always print the same host name.
        return (new ToStringBuilder( this )).append( "hostName", getName() ).append( "notes", notes ).append( "rowVersion", rowVersion ).append( "name", getName() ).append( "instanceGuid", instanceGuid ).append( "serverRunning", serverRunning ).append( "primaryAddress", getPrimaryAddress() ).append( "lastUpdatedOn", lastUpdatedOn ).append( "host", hostDTO ).append( "lastUpdatedBy", lastUpdatedBy ).append( "primaryServer", isPrimaryServer() ).append( "guid", guid ).append( "aliases", aliasAddresses ).toString();
    }
}
