/*
 * Carries what is needed to register a RADIUS server: hostname, admin credentials, IP address,
 * security domain GUID, admin port, server type and replication secret. The full constructor fills
 * every field except the port, which stays at 1813 unless setAdministrationPort is called.
 * toString shows the two secrets only as asterisks, or as null when they are unset.
 */
package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RegisterRadiusServerDTO implements Serializable {
	
	private static final long serialVersionUID = 5414100359783099739L;

	private String radiusServerHostname;

	private String radiusServerAdminUserName;

	private String radiusServerAdminPassword;
	
	private String radiusServerIpAddress;
	
	private String securityDomainGuid;
	
	/**
	 * Neither constructor takes a port, so the port is 1813 after either one.
	 */
	private int administrationPort = 1813;
	
	private ReplicaType serverType;
	
	private String replicationSecret;
	
	/**
	 * Leaves every field null except administrationPort, so callers fill the object through the
	 * setters.
	 */
	public RegisterRadiusServerDTO() {
	}
	
	/**
	 * The first six parameters are all Strings, so passing them out of order still compiles. Keep
	 * the order: hostname, admin user, admin password, IP, domain GUID, replication secret.
	 */
	public RegisterRadiusServerDTO(String radiusServerHostname,
							String radiusServerAdminUserName,
							String radiusServerAdminPassword,
							String radiusServerIpAddress,
							String securityDomainGuid,
							String replicationSecret,
							ReplicaType serverType) 
	{
		super();
		this.radiusServerHostname = radiusServerHostname;
		this.radiusServerAdminUserName = radiusServerAdminUserName;
		this.radiusServerAdminPassword = radiusServerAdminPassword;
		this.radiusServerIpAddress = radiusServerIpAddress;
		this.securityDomainGuid = securityDomainGuid;
		this.serverType = serverType;
		this.replicationSecret = replicationSecret;
	}

	public String getRadiusServerAdminPassword() {
		return radiusServerAdminPassword;
	}

	public void setRadiusServerAdminPassword(String radiusServerAdminPassword) {
		this.radiusServerAdminPassword = radiusServerAdminPassword;
	}

	public String getRadiusServerAdminUserName() {
		return radiusServerAdminUserName;
	}

	public void setRadiusServerAdminUserName(String radiusServerAdminUserName) {
		this.radiusServerAdminUserName = radiusServerAdminUserName;
	}

	public String getRadiusServerHostname() {
		return radiusServerHostname;
	}

	public void setRadiusServerHostname(String radiusServerHostname) {
		this.radiusServerHostname = radiusServerHostname;
	}
	
	public String getRadiusServerIpAddress() {
		return radiusServerIpAddress;
	}
	
	public void setRadiusServerIpAddress(String radiusServerIpAddress) {
		this.radiusServerIpAddress = radiusServerIpAddress;
	}

	public ReplicaType getServerType() {
		return serverType;
	}

	public void setServerType(ReplicaType serverType) {
		this.serverType = serverType;
	}

	/**
	 * A non-null secret prints as a mask and a missing one as null, so the output still shows
	 * whether each secret was set. Every other field, the admin username included, appears as it
	 * is.
	 */
	public String toString()
	{
		// secrets are masked so they never end up in logs
		return new ToStringBuilder(this)
			.append("radiusServerHostname", radiusServerHostname)
			  .append("radiusServerIpAddress",radiusServerIpAddress)
			  .append("securityDomainGuid", securityDomainGuid)
			  .append("administrationPort",administrationPort)
			  .append("radiusServerAdminUserName", radiusServerAdminUserName)
			  .append("radiusServerAdminPassword", radiusServerAdminPassword == null ? null : "********")
			  .append("replicationSecret", replicationSecret == null ? null : "********")
			  .append("serverType", serverType)
			  .toString();
	}

	public int getAdministrationPort() {
		return administrationPort;
	}

	public void setAdministrationPort(int administrationPort) {
		this.administrationPort = administrationPort;
	}

	public String getReplicationSecret() {
		return replicationSecret;
	}

	public void setReplicationSecret(String replicationSecret) {
		this.replicationSecret = replicationSecret;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

}
