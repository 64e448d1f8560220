package com.rsa.ims.registry.data;

import com.rsa.common.GUID;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class is a value object for the node. It represents a server process belonging to an instance,
 * with its host name, listening address and network addresses, and its administration information.
 */
public final class Node {

    /**
     * The node GUID plays no part in equals or hashCode, so a rediscovered node can be matched
     * first and given its stored GUID afterwards.
     */
    private GUID guid;

    /**
     * Stored as a String, unlike guid, which is a GUID; equals and hashCode compare it as text.
     */
    private String instanceId;

    private String name;

    private String hostName;

    private String listeningAddress;

    private String[] addresses;

    private Date activationTime;

    private Date lastUpdatedOn;

    /**
     * Starts as UNKNOWN; getInstanceNodes replaces it with UP or DOWN on each read.
     */
    private Status status = Status.UNKNOWN;

    /**
     * Default constructor.
     */
    public Node() {

    }

    /**
     * Constructor.
     * @param name Node name.
     * @param listeningAddress The listening address.
     */
    @Deprecated
    public Node( String name, String listeningAddress ) {
        // Leaves instanceId, hostName and addresses null, so equals matches this node only against
        // nodes whose instance ID and host name are also null.
        this.name = name;
        this.listeningAddress = listeningAddress;
    }

    /**
     * Constructor.
     *
     * @param instanceId Unique identifier for this Instance.
     * @param name Node name.
     * @param hostName the host name of the instance.
     * @param listeningAddress The listening address.
     * @param addresses the addresses.
     */
    public Node( String instanceId, String name, String hostName, String listeningAddress, String[] addresses ) {
        this.instanceId = instanceId;
        this.name = name;
        this.hostName = hostName;
        this.listeningAddress = listeningAddress;
        // The array is stored by reference, so later changes by the caller show through
        // getAddresses and affect addressesEquals.
        this.addresses = addresses;
    }

    /**
     * Get Node name.
     * @return The node name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set Node name.
     * @param name The node name.
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Get hostname.
     * @return The hostname.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Set hostname.
     * @param hostName The hostname.
     */
    public void setHostName( String hostName ) {
        this.hostName = hostName;
    }

    /**
     * Get listening address.
     * @return The listening address.
     */
    public String getListeningAddress() {
        return listeningAddress;
    }

    /**
     * Set listening address.
     * @param listeningAddress The listening address.
     */
    public void setListeningAddress( String listeningAddress ) {
        this.listeningAddress = listeningAddress;
    }

    /**
     * Get addresses.
     * @return The addresses.
     */
    public String[] getAddresses() {
        // Returns the stored array itself, so changes to it alter this node and what
        // addressesEquals sees.
        return addresses;
    }

    /**
     * Set addresses.
     * @param addresses The addresses.
     */
    public void setAddresses( String[] addresses ) {
        this.addresses = addresses;
    }

    /**
     * Get instance GUID.
     * @return The instance GUID.
     */
    public String getInstanceGuid() {
        // Returns the String instanceId field, not a GUID; equals and hashCode compare it as text.
        return instanceId;
    }

    /**
     * Set instance GUID.
     * @param instanceId The instance GUID.
     */
    public void setInstanceGuid( String instanceId ) {
        this.instanceId = instanceId;
    }


    /**
     * Gets the node globally unique identifier.
     *
     * @return the node globally unique identifier.
     */
    public GUID getGuid() {
        return guid;
    }

    /**
     * Sets the node globally unique identifier.
     *
     * @param nodeId the node globally unique identifier.
     */
    public void setGuid( GUID nodeId ) {
        this.guid = nodeId;
    }

    /**
     * Gets the activation time of the node.
     *
     * @return the activation time of the node.
     */
    public Date getActivationTime() {
        return activationTime;
    }

    /**
     * Sets the activation time of the node.
     *
     * @param activationTime the activation time of the node.
     */
    public void setActivationTime( Date activationTime ) {
        this.activationTime = activationTime;
    }
    
    /**
     * Gets the last updated time of the node.
     *
     * @return the last updated time of the node.
     */
    public Date getLastUpdatedOn() {
        return this.lastUpdatedOn;
    }
    
    /**
     * Sets the last updated time of the node.
     *
     * @param lastUpdatedOn the last updated time of the node.
     */
    public void setLastUpdatedOn( Date lastUpdatedOn ) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Gets the status of the node.
     *
     * @return the status of the node.
     */
    public Status getNodeStatus() {
        return status;
    }

    /**
     * Sets the status of the node.
     *
     * @param status the status of the node.
     */
    public void setNodeStatus( Status status ) {
        this.status = status;
    }

    /**
     * Returns true if the passed in addresses is the same collection as the addresses field already initialized.
     * @param addr the addresses to be compared with the field.
     * @return true if they are the same, false otherwise.
     */
    public boolean addressesEquals( String[] addr ) {
        // Two null arrays count as equal; a null against a non-null array, or a length mismatch,
        // is unequal.
        if ( (addr == null) && (this.addresses == null) ) return true;
        if ( ((addr == null) && (this.addresses != null)) || ((addr != null) && (this.addresses == null)) ||
              ((addr != null) && (this.addresses != null) && (addr.length != this.addresses.length)) )
              return false;
        // Order is ignored: each element of addr only has to appear somewhere in the field, so
        // {"b","a"} matches {"a","b"}.
        for ( int i = 0; (addr!=null) && (this.addresses!=null) && (i < addr.length); i++) {
            if ( !ArrayUtils.contains(this.addresses, addr[i]) ) return false;
        }
        return true;
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }

        if( !( o instanceof Node ) ) {
            return false;
        }

        Node node = (Node) o;

        // Only a dotted host name is cut, and only when the other has no dot: "web1.example.com"
        // against "web1" compares "web1" with "web1". Two dotted names compare in full, so
        // "web1.a" and "web1.b" differ.
        String h1 = hostName;
        String h2 = node.hostName;
        // Index of the first dot, or -1 for a null host, so a null host is never truncated.
        int i1 = h1 != null ? h1.indexOf( '.' ) : -1;
        int i2 = h2 != null ? h2.indexOf( '.' ) : -1;
        // Take the lack of domain into account
        if ( i1 > 0 && i2 < 0 ) {
            h1 = h1.substring( 0, i1 );
        }
        if ( i1 < 0 && i2 > 0 ) {
            h2 = h2.substring( 0, i2 );
        }                
        // Node guid, addresses, times and status do not affect equality; only name, listening
        // address, instance ID and host name do.
        if( StringUtils.equals( this.name, node.name ) &&
            StringUtils.equals( this.listeningAddress, node.listeningAddress ) &&
            StringUtils.equals( this.instanceId, node.instanceId ) &&
            StringUtils.equals( h1, h2 ) ) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null name seeds the hash with 1 instead of 0; only the name is multiplied, and the
        // other hashes are simply added.
        int result = ( this.name != null ? this.name.hashCode() : 1 );
        // Example: name "a" with every other field null gives 29 * 97 = 2813; a null name with the
        // rest null gives 29.
        result = 29 * result; 
        result += ( this.listeningAddress != null ? this.listeningAddress.hashCode() : 0 );
        result += ( this.instanceId != null ? this.instanceId.hashCode() : 0 );
        // The short host name is hashed, since equals may trim a domain, so "web1" and
        // "web1.example.com" compare equal and hash the same.
        result += ( this.hostName != null ? StringUtils.substringBefore( this.hostName, "." ).hashCode() : 0 );
        return result;
    }
}
