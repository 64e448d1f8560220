package com.rsa.registry;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable class to transfer <code>Node</code> data.
 * 
 */
public class NodeDTO implements Serializable {
	private static final long serialVersionUID = -2584697005129663160L;

	private String guid;

	private String instanceId;

	private String name;

	private String hostName;

	private String listeningAddress;

	/**
	 * The array reference is stored and returned as given, so later changes made by either side
	 * are visible to the other.
	 */
	private String[] addresses;

	private Date activationTime;

	private Date lastUpdatedOn;

	/**
	 * Starts at 0 when no status is set; the meaning of each value is defined by the producer of
	 * the DTO.
	 */
	private int nodeStatus;

	/**
	 * Default Constructor.
	 */
	public NodeDTO() {
	}

	/**
	 * Constructor given name and listening address.
	 * 
	 * @param name
	 *            Node name
	 * @param listeningAddress
	 *            Node listening address
	 */
	@Deprecated
	public NodeDTO(String name, String listeningAddress) {
		this.name = name;
		this.listeningAddress = listeningAddress;
	}

	/**
	 * Constructor given all required parameters.
	 * 
	 * @param instanceId
	 *            Instance to which node belongs
	 * @param name
	 *            Node name
	 * @param hostName
	 *            Node host name
	 * @param listeningAddress
	 *            Node listening address
	 * @param addresses
	 *            Node addresses
	 */
	public NodeDTO(String instanceId, String name, String hostName,
			String listeningAddress, String[] addresses) {
		// Every argument may be null; no validation is done, and guid, the dates and the status
		// stay at their defaults.
		this.instanceId = instanceId;
		this.name = name;
		this.hostName = hostName;
		this.listeningAddress = listeningAddress;
		this.addresses = addresses;
	}

	/**
	 * Get Node name.
	 * 
	 * @return Node node name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set node name
	 * 
	 * @param name
	 *            Node name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the host name of this node.
	 * 
	 * @return Node host name
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Set the host name of this node.
	 * 
	 * @param hostName
	 *            Node host name
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Get the primary address for this node.
	 * 
	 * @return The listening address of the node.
	 */
	public String getListeningAddress() {
		return listeningAddress;
	}

	/**
	 * Set the address where the node accept connection (it's listening on).
	 * 
	 * @param listeningAddress
	 *            listening address
	 */
	public void setListeningAddress(String listeningAddress) {
		this.listeningAddress = listeningAddress;
	}

	/**
	 * Return the list of addresses for this node.
	 * 
	 * @return Node addresses
	 */
	public String[] getAddresses() {
		return addresses;
	}

	/**
	 * @param addresses
	 *            Node internal address
	 */
	public void setAddresses(String[] addresses) {
		this.addresses = addresses;
	}

	/**
	 * Get the instance GUID which this node is registered to.
	 * 
	 * @return The instance GUID which this node belongs to.
	 */
	public String getInstanceGuid() {
		// The getter and setter are named for the GUID, but the field behind them is instanceId;
		// both names refer to the same value.
		return instanceId;
	}

	/**
	 * Attach node to a <code>Instance</code> GUID.
	 * 
	 * @param instanceId
	 *            GUID of <code>Instance</code> that this node is assigned to.
	 */
	public void setInstanceGuid(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * Get the GUID of this node.
	 * 
	 * @return GUID of this node.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Set the GUID of this node.
	 * 
	 * @param nodeId
	 *            The GUID of this node.
	 */
	public void setGuid(String nodeId) {
		this.guid = nodeId;
	}

	/**
	 * Return the time of activation of this node
	 * 
	 */
	public Date getActivationTime() {
		return activationTime;
	}

	/**
	 * Set the time of activation of this node
	 */
	public void setActivationTime(Date activationTime) {
		this.activationTime = activationTime;
	}

	/**
	 * Return the last time this node was updated.
	 * 
	 * @return The last time this node was updated.
	 */
	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	/**
	 * Set the last time this node was updated.
	 * 
	 * @param lastUpdatedOn
	 *            The last time this node was updated.
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}

	/**
	 * Get the node status.
	 * 
	 * @return DTO node status.
	 */
	public int getNodeStatus() {
		return nodeStatus;
	}

	/**
	 * @param nodeStatus
	 *            Node status
	 */
	public void setNodeStatus(int nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
}
