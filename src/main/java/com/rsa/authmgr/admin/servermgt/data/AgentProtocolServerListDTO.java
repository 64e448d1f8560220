/*
 * Holds a named server list: identifiers, instance data, audit fields, an automatic-list flag, a
 * timestamp and an array of AgentProtocolServerDTO. The array is stored and returned as given.
 * getAgentProtocolServerDTOsSorted builds a separate array ordered by each server's guid using the
 * nested comparator, and the class annotation names that derived property as hidden for the XML
 * serializer. equals and hashCode use nine fields and leave out instanceName and
 * automaticServerList, so two lists differing only in those compare equal and hash alike.
 */
package com.rsa.authmgr.admin.servermgt.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XMLSerializerHiddenProperties(hiddenProperties = {"agentProtocolServerDTOsSorted"})
public class AgentProtocolServerListDTO implements Serializable
{
	static final long serialVersionUID = -2026017846886891433L;

	private long rowVersion = -1;

	private String guid;

	private String instanceGuid;

	private String instanceName;

	private Date lastUpdatedOn;

	private String lastUpdatedBy;

	private String notes;

	private boolean automaticServerList;

	private AgentProtocolServerDTO[] agentProtocolServerDTOs;

	private Date timeStamp;
	
	// Orders servers by plain String.compareTo on guid, which compares character by character, so
	// "a10" sorts before "a9"; a null guid on either side throws NullPointerException.
	protected static class ApsDtoComparator implements Comparator<AgentProtocolServerDTO>
    {
        public static boolean sortFlag = false;
        
        public int compare(AgentProtocolServerDTO apsDTO1, AgentProtocolServerDTO apsDTO2)
        {
        	return apsDTO1.getGuid().compareTo(apsDTO2.getGuid());
        }
    }

	private String name;

	public AgentProtocolServerDTO[] getAgentProtocolServerDTOs()
	{
		return agentProtocolServerDTOs;
	}

	/*
	 * Returns a new array holding the servers sorted by guid.
	 * Hidden from XML serialization by the class annotation.
	 */
	public AgentProtocolServerDTO [] getAgentProtocolServerDTOsSorted()
	{
		// Copying into a new list lets the sort run without reordering the stored array; the
		// server objects themselves are shared, not copied.
		List<AgentProtocolServerDTO> sortableArray = new ArrayList<AgentProtocolServerDTO>();
        // A null stored array makes this throw NullPointerException; an empty one yields an empty
        // result.
        Collections.addAll( sortableArray, getAgentProtocolServerDTOs());
        // Collections.sort is stable, so servers with the same guid keep their stored order.
        java.util.Collections.sort(sortableArray, new ApsDtoComparator());
        // The target array has exactly the list's length, so toArray fills and returns it rather
        // than allocating another.
        return sortableArray.toArray(new AgentProtocolServerDTO[getAgentProtocolServerDTOs().length]);
	}
	
	

	public void setAgentProtocolServerDTOs( AgentProtocolServerDTO[] agentProtocolServerDTOs )
	{
		this.agentProtocolServerDTOs = agentProtocolServerDTOs;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public Date getTimeStamp()
	{
		return timeStamp;
	}

	// Copies the timestamp so the caller's Date can change afterwards without affecting this list;
	// null stays null.
	public void setTimeStamp( Date timeStamp )
	{
		this.timeStamp = (timeStamp == null) ? null : new Date( timeStamp.getTime() );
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

	public void setLastUpdatedOn( Date lastUpdatedOn )
	{
		// Same defensive copy as the timestamp: a later change to the caller's Date does not reach
		// this field.
		this.lastUpdatedOn = (lastUpdatedOn == null) ? null : new Date( lastUpdatedOn.getTime() );
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes( String notes )
	{
		this.notes = notes;
	}

	public boolean isAutomaticServerList()
	{
		return automaticServerList;
	}

	public void setAutomaticServerList( boolean automaticServerList )
	{
		this.automaticServerList = automaticServerList;
	}

	public String getInstanceGuid()
	{
		return instanceGuid;
	}

	public void setInstanceGuid( String instanceGuid )
	{
		this.instanceGuid = instanceGuid;
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public void setInstanceName( String instanceName )
	{
		this.instanceName = instanceName;
	}

	public boolean equals( Object obj )
	{
		if( !(obj instanceof AgentProtocolServerListDTO) )
			return false;
		AgentProtocolServerListDTO agentProtocolServerListDTO = (AgentProtocolServerListDTO)obj;
		// The server arrays are compared by length and then element by element in order, so the
		// same two servers stored as {A,B} and {B,A} make the lists unequal.
		return (new EqualsBuilder()).append( guid, agentProtocolServerListDTO.guid ).append( instanceGuid, agentProtocolServerListDTO.instanceGuid ).append( lastUpdatedOn, agentProtocolServerListDTO.lastUpdatedOn ).append( lastUpdatedBy, agentProtocolServerListDTO.lastUpdatedBy ).append( notes, agentProtocolServerListDTO.notes ).append( agentProtocolServerDTOs, agentProtocolServerListDTO.agentProtocolServerDTOs ).append( timeStamp, agentProtocolServerListDTO.timeStamp ).append( rowVersion, agentProtocolServerListDTO.rowVersion ).append( name, agentProtocolServerListDTO.name ).isEquals();
	}

	public int hashCode()
	{
		// Uses the same nine fields as equals, so lists equal there get the same hash, provided
		// each server DTO's own hashCode agrees with its equals.
		return (new HashCodeBuilder( -989951761, -179827273 )).append( guid ).append( instanceGuid ).append( lastUpdatedOn ).append( lastUpdatedBy ).append( notes ).append( agentProtocolServerDTOs ).append( timeStamp ).append( rowVersion ).append( name ).toHashCode();
	}

	public String toString()
	{
		// guid is appended without a field name, so it prints as a bare value; automaticServerList
		// does not appear in the output.
		return (new ToStringBuilder( this )).append( guid ).append( "instanceGuid", instanceGuid ).append( "instanceName", instanceName ).append( "lastUpdatedOn", lastUpdatedOn ).append( "lastUpdatedBy", lastUpdatedBy ).append( "notes", notes ).append( "name", name ).append( "timeStamp", timeStamp ).append( "agentProtocolServers", agentProtocolServerDTOs ).append( "rowVersion", rowVersion ).toString();
	}

}
