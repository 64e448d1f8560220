package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A mutable bean that implements the deployment constants interface, so those column keys are
 * visible here without qualification. It is Serializable and has no equals or hashCode of its own.
 */
public final class WebtierDeploymentDTO implements WebtierDeploymentFieldConstants, Serializable { 
	
	
	/** The serial version UID. */
	private static final long serialVersionUID = -7785630780465182570L;
	
	private String guid = null;
	
	/**
	 * Starts at -1 until a row version is set, so -1 marks an instance that has not been given
	 * one.
	 */
	private int rowVersion = -1;
	
	private Date lastUpdatedOn = null;
	
	private String lastUpdatedBy = null;
	
	private String ownerId = null;
	
	private String name = null;
	
	private String hostname = null;
	
	private String description = null;
	
	/**
	 * Defaults to false, so a new deployment does not use a custom certificate unless this is set.
	 */
	private boolean useCustomCert = false;
	
	private String instanceId = null;
	
	private Date lastPackageCreatedOn = null;

	private String packageStatus = null;
	
	private String currentVersion;
	
	private Date lastHearbeatOn;
	
	private Date lastVirtualHostUpdatedOn;
	
	/**
	 * Unlike the other flags, this one defaults to true, so update stays enabled unless it is
	 * turned off explicitly.
	 */
	private boolean updateEnabled = true;
	
	/**
	 * The capitalized field names are kept as they are. The accessors isWebtierOnline and
	 * isRBAEnabled map onto them by hand.
	 */
	private boolean WebtierOnline;
	
	private boolean selfServiceEnabled;
	
	private boolean ctkipEnabled;
	
	private boolean RBAEnabled;
	
	/**
	 * Starts at 1 rather than 0, so a new instance already reports the first customization
	 * version.
	 */
	private long customizationVersion = 1L;

	private String jvmVersion;
	
	private String appServerVersion;

	private String tlsMinVersion;
	
	/**
	 * Gets the guid.
	 *
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	
	/**
	 * Sets the guid.
	 *
	 * @param guid the new guid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Gets the row version.
	 *
	 * @return the row version
	 */
	public int getRowVersion() {
		return rowVersion;
	}

	
	/**
	 * Sets the row version.
	 *
	 * @param rowVersion the new row version
	 */
	public void setRowVersion(int rowVersion) {
		this.rowVersion = rowVersion;
	}
	
	/**
	 * Gets the last updated on.
	 *
	 * @return the last updated on
	 */
	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}
	
	/**
	 * Sets the last updated on.
	 *
	 * @param lastUpdatedOn the new last updated on
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}
	
	/**
	 * Gets the last updated by.
	 *
	 * @return the last updated by
	 */
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	
	/**
	 * Sets the last updated by.
	 *
	 * @param lastUpdatedBy the new last updated by
	 */
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	
	/**
	 * Gets the owner id.
	 *
	 * @return the owner id
	 */
	public String getOwnerId() {
		return ownerId;
	}

	
	/**
	 * Sets the owner id.
	 *
	 * @param ownerId the new owner id
	 */
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * Gets the hostname.
	 *
	 * @return the hostname
	 */
	public String getHostname() {
		return hostname;
	}

	
	/**
	 * Sets the hostname.
	 *
	 * @param hostname the new hostname
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	
	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	
	/**
	 * Gets the use custom cert.
	 *
	 * @return the use custom cert
	 */
	public boolean getUseCustomCert() {
		return useCustomCert;
	}

	
	/**
	 * Sets the use custom cert.
	 *
	 * @param useCustomCert the new use custom cert
	 */
	public void setUseCustomCert(boolean useCustomCert) {
		this.useCustomCert = useCustomCert;
	}

	
	/**
	 * Gets the instance id.
	 *
	 * @return the instance id
	 */
	public String getInstanceId() {
		return instanceId;
	}

	
	/**
	 * Sets the instance id.
	 *
	 * @param instanceId the new instance id
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	
	/**
	 * Gets the last package created on.
	 *
	 * @return the last package created on
	 */
	public Date getLastPackageCreatedOn() {
		return lastPackageCreatedOn;
	}

	
	/**
	 * Sets the last package created on.
	 *
	 * @param lastPackageCreatedOn the new last package created on
	 */
	public void setLastPackageCreatedOn(Date lastPackageCreatedOn) {
		this.lastPackageCreatedOn = lastPackageCreatedOn;
	}
	
	/**
	 * Gets the package status.
	 *
	 * @return the package status
	 */
	public String getPackageStatus() {
		return packageStatus;
	}

	
	/**
	 * Sets the package status.
	 *
	 * @param packageStatus the new package status
	 */
	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}


	/**
	 * @return the currentVersion
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}


	/**
	 * @param currentVersion the currentVersion to set
	 */
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}



	/**
	 * The spelling "Hearbeat" is part of the property name, and code that uses these accessors
	 * must match it.
	 */
	public Date getLastHearbeatOn() {
		return lastHearbeatOn;
	}


	public void setLastHearbeatOn(Date lastHearbeatOn) {
		this.lastHearbeatOn = lastHearbeatOn;
	}


	public Date getLastVirtualHostUpdatedOn() {
		return lastVirtualHostUpdatedOn;
	}


	public void setLastVirtualHostUpdatedOn(Date lastVirtualHostUpdatedOn) {
		this.lastVirtualHostUpdatedOn = lastVirtualHostUpdatedOn;
	}


	public boolean isUpdateEnabled() {
		return updateEnabled;
	}


	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}


	public boolean isWebtierOnline() {
		return WebtierOnline;
	}


	public void setWebtierOnline(boolean WebtierOnline) {
		this.WebtierOnline = WebtierOnline;
	}


	public boolean isSelfServiceEnabled() {
		return selfServiceEnabled;
	}


	public void setSelfServiceEnabled(boolean selfServiceEnabled) {
		this.selfServiceEnabled = selfServiceEnabled;
	}


	public boolean isCtkipEnabled() {
		return ctkipEnabled;
	}


	public void setCtkipEnabled(boolean ctkipEnabled) {
		this.ctkipEnabled = ctkipEnabled;
	}


	public boolean isRBAEnabled() {
		return RBAEnabled;
	}


	public void setRBAEnabled(boolean RBAEnabled) {
		this.RBAEnabled = RBAEnabled;
	}


	public long getCustomizationVersion() {
		return customizationVersion;
	}


	public void setCustomizationVersion(long customizationVersion) {
		this.customizationVersion = customizationVersion;
	}


	public String getJvmVersion() {
		return jvmVersion;
	}


	public void setJvmVersion(String jvmVersion) {
		this.jvmVersion = jvmVersion;
	}


	public String getAppServerVersion() {
		return appServerVersion;
	}


	public void setAppServerVersion(String appServerVersion) {
		this.appServerVersion = appServerVersion;
	}


	/**
	 * The accessor names use "MinTLSVersion", while the field is tlsMinVersion. Bean tools
	 * therefore expose this property as minTLSVersion.
	 */
	public String getMinTLSVersion() {
		return tlsMinVersion;
	}


	public void setMinTLSVersion(String tlsVersion) {
		this.tlsMinVersion = tlsVersion;
	}
	
}
