package com.rsa.registry;

import java.io.Serializable;

/**
 * Instance registering domain object.
 *
 */
public final class InstanceDTO implements Serializable {
    private static final long serialVersionUID = -4587686005350729256L;
    // id
    private String guid;
    
    // Name of the target system (instance).
    private String name;

    // Number of the CPUs available for the target system.
    private int cpuCount;
    
    // description
    private String description;
    
    // Replication status
    private int replicationStatus;
    
    public InstanceDTO() {
        
    }

    /**
     * Creates a InstanceDTO domain object.
     * @param instanceGuid The guid of an Instance.
     * @param instanceName The Name of an Instance.
     * @param instanceCpuCount The CPU count for an Instance.
     * @param description The description of an Instance.
     */
    public InstanceDTO( String instanceGuid,
                        String instanceName,
                        int instanceCpuCount,
                        String description )
    {
        guid = instanceGuid;
        name = instanceName;
        cpuCount = instanceCpuCount;
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public String getDescription() {
        return description;
    }
    
    public int getReplicationStatus() {
    	return replicationStatus;
    }

    public void setGuid(String instanceGuid) {
        guid = instanceGuid;
    }

    public void setName(String instanceName) {
        name = instanceName;
    }

    public void setCpuCount(int instanceCpuCount) {
        cpuCount = instanceCpuCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReplicationStatus(int replicationStatus) {
        this.replicationStatus = replicationStatus;
    }
    
}
