/*
 * Describes one RADIUS server for list views: its GUID, notes, security domain, row version,
 * replica type and status, and an error flag. The server's name and primary IP live in a wrapped
 * HostDTO. getName, setName, getIP and setIP pass straight through to that host, so they need a
 * non-null host. toString joins getDTOType and buildDescriptor, which are protected so a subclass
 * can change the label and extend the text.
 */
package com.rsa.authmgr.admin.radius.data;

import com.rsa.authmgr.admin.hostmgt.data.HostDTO;

import java.io.Serializable;

public class RadiusServerListDTO implements Serializable {

	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = -1026594131369078675L;
	private String guid;
	private String notes;
	private String securityDomainName;
	private String securityDomainId;
	private long rowVersion;

	private HostDTO host;
	/**
	 * Stays PRIMARY unless a constructor or setter supplies another type.
	 */
	private ReplicaType replicaType = ReplicaType.PRIMARY;
	private String replicaStatus;
	private boolean errorDetected;

	/**
	 * Creates an empty HostDTO so that the name and IP accessors and toString work immediately.
	 */
	public RadiusServerListDTO() 
	{
		super();
		host = new HostDTO();
	}

	/**
	 * Keeps the given host as it is, so passing null makes getName, getIP and toString throw
	 * NullPointerException.
	 */
	public RadiusServerListDTO(HostDTO host) 
	{
		this.host = host;
	}

	/**
	 * Constructor
	 * @param host the host
	 * @param replicaType replica type name, PRIMARY, REPLICA or STANDALONE
	 */
	public RadiusServerListDTO(HostDTO host, String replicaType) {
		this(host);
		// valueOf needs the exact constant name, such as REPLICA. Any other text, including lower
		// case, throws IllegalArgumentException, and null throws NullPointerException.
		this.replicaType = ReplicaType.valueOf(replicaType);
	}



	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public ReplicaType getReplicaType() {
		return replicaType;
	}

	public void setReplicaType(ReplicaType replicaType) {
		this.replicaType = replicaType;
	}


	/**
	 * This pair reads and writes the same replicaType field as getReplicaType and setReplicaType.
	 */
	public ReplicaType getReplicaTypeEnum() {
		return replicaType;
	}

	public void setReplicaTypeEnum(ReplicaType replicaType) {
		this.replicaType = replicaType;
	}
	
	/**
	 * @return the securityDomainId
	 */
	public String getSecurityDomainId() {
		return securityDomainId;
	}

	/**
	 * @param securityDomainId the securityDomainId to set
	 */
	public void setSecurityDomainId(String securityDomainId) {
		this.securityDomainId = securityDomainId;
	}

	/**
	 * @return the securityDomainName
	 */
	public String getSecurityDomainName() {
		return securityDomainName;
	}

	/**
	 * @param securityDomainName the securityDomainName to set
	 */
	public void setSecurityDomainName(String securityDomainName) {
		this.securityDomainName = securityDomainName;
	}

	public HostDTO getHost() {
		return host;
	}

	public void setHost(HostDTO host) {
		this.host = host;
	}

	public String getName() {
		return host.getName();
	}

	public void setName(String name) {
		host.setName(name);
	}

	public String getIP() {
		return host.getPrimaryIpAddress();
	}

	public void setIP(String ip) {
		host.setPrimaryIpAddress(ip);
	}

	public String getReplicaStatus() {
		return replicaStatus;
	}

	public void setReplicaStatus(String replicaStatus) {
		this.replicaStatus = replicaStatus;
	}

	public long getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}

	/**
	 * @return the errorDetected
	 */
	public boolean isErrorDetected() {
		return errorDetected;
	}

	/**
	 * @param errorDetected the errorDetected to set
	 */
	public void setErrorDetected(boolean errorDetected) {
		this.errorDetected = errorDetected;
	}

	public String toString () {
		StringBuilder retBuff = new StringBuilder()
		.append( getDTOType())
		.append( ": ")
		.append(buildDescriptor())
		;
		return retBuff.toString();
	}

	protected String getDTOType() 
	{
		return "RadiusServerListDTO";
	}

	protected String buildDescriptor() 
	{
		return new StringBuilder()
		.append( "Host(")
		.append(host.getName())
		.append("/")
		.append( host.getPrimaryIpAddress())
		.append(" id=")
		.append(host. getGuid())
		.append(")")
		.append(" id=")
		.append(guid)
		.append(" Type=")
		.append(replicaType )
		.toString();
	}
}
