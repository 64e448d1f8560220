package com.rsa.authmgr.admin.webtier.data;

import java.io.Serializable;

/**
 * Data Transfer Object for getting configuration data for the Web Tier.
 */
@SuppressWarnings("javadoc")
public class WebTierConfigurationDTO implements Serializable {

    /**
     * Changing this value makes instances serialized by an older build of this class unreadable,
     * since Java checks it on deserialization.
     */
    private static final long serialVersionUID = 7682042838989936846L;

    private String version;
    /**
     * Starts at 0 when never set, and it travels with the object when serialized.
     */
    private int dataIndex;

    private boolean downloadCompleted;
    /**
     * Holds the array reference as given, so a change made by the caller after setting it shows
     * here as well.
     */
    private byte[] downloadData;
    private boolean updateNeeded;
    private boolean ctkipNeeded;
    private boolean selfServiceNeeded;
    private boolean rbaNeeded;
    private boolean updateCustomizationNeeded;
    /**
     * Shares its array with the caller in the same way as downloadData.
     */
    private byte[] customizationData;
    /**
     * Defaults to 0 when never set, and it is carried with the object on serialization.
     */
    private long customizationVersion;
    private boolean updateVirtualHostNeeded;
    private String exportFieldWhiteList;
    /**
     * This array is stored as passed in and goes out in the serialized form along with every other
     * field.
     */
    private byte[] secretExportData;
    
    //Minimum TLS Version
    private String minimumTLSVersion; 
    /**
     * Defaults to false, so minimumTLSVersion carries no update signal unless this flag is set as
     * well.
     */
    private boolean updateMinTLSVersion;
    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }
    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * @return the dataIndex
     */
    public int getDataIndex() {
        return dataIndex;
    }
    /**
     * @param dataIndex the dataIndex to set
     */
    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
    /**
     * @return the downloadCompleted
     */
    public boolean isDownloadCompleted() {
        return downloadCompleted;
    }
    /**
     * @param downloadCompleted the downloadCompleted to set
     */
    public void setDownloadCompleted(boolean downloadCompleted) {
        this.downloadCompleted = downloadCompleted;
    }
    /**
     * @return the downloadData
     */
    public byte[] getDownloadData() {
        // Returns the stored array itself, so changes a caller makes to it alter this object.
        return downloadData;
    }
    /**
     * @param downloadData the downloadData to set
     */
    public void setDownloadData(byte[] downloadData) {
        this.downloadData = downloadData;
    }
    /**
     * @return the updateNeeded
     */
    public boolean isUpdateNeeded() {
        return updateNeeded;
    }
    /**
     * @param updateNeeded the updateNeeded to set
     */
    public void setUpdateNeeded(boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }
    /**
     * @return the ctkipNeeded
     */
    public boolean isCtkipNeeded() {
        return ctkipNeeded;
    }
    /**
     * @param ctkipNeeded the ctkipNeeded to set
     */
    public void setCtkipNeeded(boolean ctkipNeeded) {
        this.ctkipNeeded = ctkipNeeded;
    }
    /**
     * @return the selfServiceNeeded
     */
    public boolean isSelfServiceNeeded() {
        return selfServiceNeeded;
    }
    /**
     * @param selfServiceNeeded the selfServiceNeeded to set
     */
    public void setSelfServiceNeeded(boolean selfServiceNeeded) {
        this.selfServiceNeeded = selfServiceNeeded;
    }
    
    /**
     * @return the rbaNeeded
     */
    public boolean isRbaNeeded() {
        return rbaNeeded;
    }
    /**
     * @param rbaNeeded the rbaNeeded to set
     */
    public void setRbaNeeded(boolean rbaNeeded) {
        this.rbaNeeded = rbaNeeded;
    }
    
    /**
     * @return the updateCustomizationNeeded
     */
    public boolean isUpdateCustomizationNeeded() {
        return updateCustomizationNeeded;
    }
    /**
     * @param updateCustomizationNeeded the updateCustomizationNeeded to set
     */
    public void setUpdateCustomizationNeeded(boolean updateCustomizationNeeded) {
        this.updateCustomizationNeeded = updateCustomizationNeeded;
    }
    /**
     * @return the customizationData
     */
    public byte[] getCustomizationData() {
        return customizationData;
    }
    /**
     * @param customizationData the customizationData to set
     */
    public void setCustomizationData(byte[] customizationData) {
        this.customizationData = customizationData;
    }
    /**
     * @return the customizationVersion
     */
    public long getCustomizationVersion() {
        return customizationVersion;
    }
    /**
     * @param customizationVersion the customizationVersion to set
     */
    public void setCustomizationVersion(long customizationVersion) {
        this.customizationVersion = customizationVersion;
    }
    /**
     * @return the updateVirtualHostNeeded
     */
    public boolean isUpdateVirtualHostNeeded() {
        return updateVirtualHostNeeded;
    }
    /**
     * @param updateVirtualHostNeeded the updateVirtualHostNeeded to set
     */
    public void setUpdateVirtualHostNeeded(boolean updateVirtualHostNeeded) {
        this.updateVirtualHostNeeded = updateVirtualHostNeeded;
    }
    /**
     * @return the secretExportData
     */
    public byte[] getSecretExportData() {
        // Returns the stored array itself rather than a separate array.
        return secretExportData;
    }
    /**
     * @param secretExportData the secretExportData to set
     */
    public void setSecretExportData(byte[] secretExportData) {
        this.secretExportData = secretExportData;
    }
    
    /**
     * @return the exportFieldWhiteList
     */
    public String getExportFieldWhiteList() {
        return exportFieldWhiteList;
    }
    /**
     * @param exportFieldWhiteList the exportFieldWhiteList to set
     */
    public void setExportFieldWhiteList(String exportFieldWhiteList) {
        this.exportFieldWhiteList = exportFieldWhiteList;
    }
    
    //Minimum TLS Version
    /**
	 * @return the minimumTLSVersion
	 */
	public String getMinimumTLSVersion() {
		return minimumTLSVersion;
	}
	/**
     * @param minimumTLSVersion the minimumTLSVersion to set
     */
	public void setMinimumTLSVersion(String minimumTLSVersion) {
		this.minimumTLSVersion = minimumTLSVersion;
	}
	/**
	 * @return the updateMinTLSVersion
	 */
	public boolean isUpdateMinTLSVersion() {
		return updateMinTLSVersion;
	}
	/**
     * @param updateMinTLSVersion the updateMinTLSVersion to set
     */
	public void setUpdateMinTLSVersion(boolean updateMinTLSVersion) {
		this.updateMinTLSVersion = updateMinTLSVersion;
	}
}
