/*
 * Carries an instance's guid, name, CPU count, description, replication status and primary flag in
 * serializable form, filled by Converter. Every constructor except the empty one leads to the
 * five-argument one. None of the constructors sets replicationStatus, so it stays 0 until
 * setReplicationStatus is called.
 */
package com.rsa.registry;

import java.io.Serializable;

/**
 * Instance DTO that can be sent over the wire by remote command and not
 * the original data object that contains some business logic.
 */
public final class InstanceDTO implements Serializable
{
	private static final long serialVersionUID = -4587686005350729256L;
	
	private String guid;
	private String name;
	private int    cpuCount;
	private String description;
    /**
     * Holds the ordinal of the registry's replication status enum, as Converter writes it.
     */
    private int   replicationStatus;	
	private boolean isPrimary;
	
	/** Default constructor. */
	public InstanceDTO() {}
	
	/**
	 * This form leaves name null and passes the other values through unchanged.
	 */
	public InstanceDTO(String instanceID, 
			int cpuCount, 
			String description,
			boolean isPrimary)
	{
		this(instanceID, null, cpuCount, description, isPrimary);
	}
	public InstanceDTO(String instanceID, 
			String name, 
			int cpuCount, 
			String description,
			boolean isPrimary)
	{
		this.guid           = instanceID;
		this.name           = name;
		this.cpuCount       = cpuCount;
		this.description    = description;
		this.isPrimary 		= isPrimary;
	}

	/**
	 * This form sets isPrimary to false.
	 */
	public InstanceDTO(String instanceID, 
							String name, 
							int cpuCount, 
							String description)
	{
		this(instanceID, name, cpuCount, description, false);
	}
	
	public String getGuid()
	{
		return guid;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getCpuCount()
	{
		return cpuCount;
	}
	
	public String getDescription()
	{
		return description;
	}
	
    public int getReplicationStatus()
    {
        return replicationStatus;
    }

	public void setGuid(String instanceID)
	{
		this.guid = instanceID;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setCpuCount(int cpuCount)
	{
		this.cpuCount = cpuCount;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

    public void setReplicationStatus(int replicationStatus)
    {
        this.replicationStatus = replicationStatus;
    }

	public boolean isPrimary()
    {
	    return isPrimary;
    }

	public void setPrimary(boolean isPrimary)
    {
	    this.isPrimary = isPrimary;
    }
}
