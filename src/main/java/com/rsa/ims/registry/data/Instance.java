package com.rsa.ims.registry.data;

import com.rsa.common.GUID;

/**
 * This class is a value object for the instance. It represents an installation.
 * It contains instance  ID,host name of the instance,cpucount and description
 */
public final class Instance {

    /**
     * All fields are mutable through setters even though the class is final; the class forbids
     * subclassing, not change.
     */
    private GUID guid;
    private String hostname;
    private int cpuCount;
    private String description;
    private boolean isPrimary;
    /**
     * Starts as UNKNOWN rather than null, so getReplicationStatus returns a value until a status
     * is set.
     */
    private Status replicationStatus = Status.UNKNOWN;

    /**
     * Default constructor.
     */
    public Instance() {

    }

    /**
     * Constructor.
     *
     * @param hostname the host name of the instance.
     * @param cpu the number of CPUs.
     * @param desc the description of the instance.
     * @param isPrimary whether this is the primary instance.
     */
    public Instance( String hostname, int cpu, String desc, boolean isPrimary ) {
        // This constructor leaves guid null; it is set later through setGuid, for example once
        // registration assigns one.
        this.hostname = hostname;
        this.cpuCount = cpu;
        this.description = desc;
        this.isPrimary = isPrimary;
    }

    /**
     * Constructor.
     *
     * @param instanceID the Instance globally unique identifier.
     * @param hostname the host name of the instance.
     * @param cpu the number of CPUs.
     * @param desc the description of the instance.
     * @param isPrimary whether this is the primary instance.
     */
    public Instance( GUID instanceID, String hostname, int cpu, String desc, boolean isPrimary ) {
        this.guid = instanceID;
        this.hostname = hostname;
        this.cpuCount = cpu;
        this.description = desc;
        this.isPrimary = isPrimary;
    }

    /**
     * Gets the Instance globally unique identifier.
     *
     * @return the Instance globally unique identifier.
     */
    public GUID getGuid() {
        return guid;
    }

    /**
     * Sets the Instance globally unique identifier.
     *
     * @param instanceID the Instance globally unique identifier.
     */
    public void setGuid( GUID instanceID ) {
        this.guid = instanceID;
    }

    /**
     * Gets the host name of the instance.
     *
     * @return the host name of the instance.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Sets the host name of the instance.
     *
     * @param hostname the host name of the instance.
     */
    public void setHostname( String hostname ) {
        this.hostname = hostname;
    }

    /**
     * Gets the number of CPUs.
     *
     * @return the number of CPUs.
     */
    public int getCpuCount() {
        return cpuCount;
    }

    /**
     * Sets the number of CPUs.
     *
     * @param count the number of CPUs.
     */
    public void setCpuCount( int count ) {
        this.cpuCount = count;
    }

    /**
     * Gets the description of the instance.
     *
     * @return the description of the instance.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the instance.
     *
     * @param desc the description of the instance.
     */
    public void setDescription( String desc ) {
        this.description = desc;
    }

    /**
     * Gets the replication status of the instance.
     * @return the replication status.
     */
    public Status getReplicationStatus() {
        return replicationStatus;
    }

    /**
     * Sets the replication status of the instance.
     * @param replicationStatus the replication status.
     */
    public void setReplicationStatus( Status replicationStatus ) {
        this.replicationStatus = replicationStatus;
    }

    /**
     * Is this the primary instance in the install?
     * @return true if This is the primary instance of the install, otherwise, false if it is the secondary instance of the install.
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Sets if this is primary instance or not.
     *
     * @param primary true if this is the primary instance.
     */
    public void setPrimary( boolean primary ) {
        this.isPrimary = primary;
    }
}
