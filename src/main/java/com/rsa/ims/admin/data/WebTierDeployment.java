package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AbstractDomainObject;
import com.rsa.ims.admin.metadata.FieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldName;
import com.rsa.ims.admin.metadata.annotation.ResourceType;

import java.util.Date;

/**
 * Getters marked with LogicalFieldName are mapped through that name. getJvmVersion,
 * getAppServerVersion and getTLSVersion carry no such annotation.
 */
@ResourceType("WEBTIER_DEPLOYMENT")
public final class WebTierDeployment extends AbstractDomainObject {
    /** The owner ID of the webtier deployment */
    private GUID ownerId;

    /** The last updated time */
    private Date timestamp;

    /** The webtier instance's name */
    private String name;

    /** The webtier instance's description */
    private String description;

    /** The webtier instance's hostname */
    private String hostname;

    /** If set to true the webtier instance will use the custom certificate supplied via customization package. */
    private boolean useCustomCert;

    /** The webtier instance's GUID */
    private GUID instanceId;

    /** Timestamp in UTC of last package created. */
    private Date lastPackageCreatedOn;

    /**
     * Webtier instance package status
     */
    private WebtierDeploymentPackageStatus packageStatus = WebtierDeploymentPackageStatus.UNKNOWN;

    /**
     * Current Webtier instance version.
     */
    private String currentVersion;

    /** Timestamp in UTC of last webtier heartbeat. */
    private Date lastHearbeatOn;

    /** Timestamp in UTC when last time the virtual host was updated. */
    private Date lastVirtualHostUpdatedOn;

    /** If set to false instance won't reply with change id as part of pull and heartbeat calls */
    private boolean updateEnabled = true;

    /** Set to true if the webtier instance is online */
    private boolean WebtierOnline;

    /** Set to true if webtier instance is configured for self-service */
    private boolean selfServiceEnabled;

    /** Set to true if webtier instance is configured for ctkip */
    private boolean ctkipEnabled;

    /** Set to true if webtier instance is configured for RBA */
    private boolean RBAEnabled;

    /** version of a customization package that was deployed */
    private long customizationVersion = 1;

    /** version of JVM */
    private String jvmVersion;

    /** version of app server */
    private String appServerVersion;

    /** TLS version currently executed */
    private String tlsVersion;

    /**
     * @return the ownerId
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("OWNER_ID")
    public GUID getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId
     *        the ownerId to set
     */
    public void setOwnerId(final GUID ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return the timestamp
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("TIME_STAMP")
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *        the timestamp to set
     */
    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the name
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("NAME")
    public String getName() {
        return name;
    }

    /**
     * @param name
     *        the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("DESCRIPTION")
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *        the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the hostname
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("HOSTNAME")
    public String getHostname() {
        return hostname;
    }

    /**
     * @param hostname
     *        the hostname to set
     */
    public void setHostname(final String hostname) {
        this.hostname = hostname;
    }

    /**
     * @return the isUseCustomCert flag
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("USE_CUSTOM_CERT")
    public boolean isUseCustomCert() {
        return useCustomCert;
    }

    /**
     * @param useCustomCert
     *        the useCustomCert flag to set
     */
    public void setUseCustomCert(final boolean useCustomCert) {
        this.useCustomCert = useCustomCert;
    }

    /**
     * @return the instanceId
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("INSTANCE_ID")
    public GUID getInstanceId() {
        return instanceId;
    }

    /**
     * @param instanceId
     *        the instanceId to set
     */
    public void setInstanceId(final GUID instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * @return the lastPackageCreatedOn timestamp
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LAST_PACKAGE_CREATED_ON")
    public Date getLastPackageCreatedOn() {
        return lastPackageCreatedOn;
    }

    /**
     * @param lastPackageCreatedOn
     *        the lastPackageCreatedOn timestamp to set
     */
    public void setLastPackageCreatedOn(final Date lastPackageCreatedOn) {
        this.lastPackageCreatedOn = lastPackageCreatedOn;
    }

    /**
     * @return the packageStatus
     */
    @LogicalFieldCategory(FieldCategory.RUN_TIME)
    @LogicalFieldName("PACKAGE_STATUS")
    public WebtierDeploymentPackageStatus getPackageStatus() {
        return packageStatus;
    }

    /**
     * @param packageStatus
     *        the packageStatus to set
     */
    public void setPackageStatus(final WebtierDeploymentPackageStatus packageStatus) {
        this.packageStatus = packageStatus;
    }

    /**
     * @return the currentVersion
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("CURRENT_VERSION")
    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * @param currentVersion
     *        the currentVersion to set
     */
    public void setCurrentVersion(final String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * @return the lastHeartbeatOn the lastHeartbeatOn to get
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LAST_HEARTBEAT_ON")
    public Date getLastHearbeatOn() {
        // The getter and setter keep the spelling "Hearbeat", and bean property lookups use that
        // spelling.
        return lastHearbeatOn;
    }

    /**
     * @param lastHearbeatOn
     *        the lastHearbeatOn to set
     */
    public void setLastHearbeatOn(final Date lastHearbeatOn) {
        this.lastHearbeatOn = lastHearbeatOn;
    }

    /**
     * @return the lastVirtualHostUpdatedOn date
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("LAST_VIRTUAL_HOST_UPDATED_ON")
    public Date getLastVirtualHostUpdatedOn() {
        return lastVirtualHostUpdatedOn;
    }

    /**
     * @param lastVirtualHostUpdatedOn
     *        the lastVirtualHostUpdatedOn date to set
     */
    public void setLastVirtualHostUpdatedOn(final Date lastVirtualHostUpdatedOn) {
        this.lastVirtualHostUpdatedOn = lastVirtualHostUpdatedOn;
    }

    /**
     * @return the updateEnabled the updateEnabled to get
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("UPDATE_ENABLED")
    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    /**
     * @param updateEnabled
     *        the updateEnabled to set
     */
    public void setUpdateEnabled(final boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    /**
     * @return the WebtierOnline the WebtierOnline to get
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("WEBTIER_ONLINE")
    public boolean isWebtierOnline() {
        return WebtierOnline;
    }

    /**
     * @param WebtierOnline
     *        the WebtierOnline to set
     */
    public void setWebtierOnline(final boolean WebtierOnline) {
        this.WebtierOnline = WebtierOnline;
    }

    /**
     * @return jvm version of the deployment
     */
    public String getJvmVersion() {
        return jvmVersion;
    }

    /**
     * @param jvmVersion is a version of the jvm that was run by the instance
     */
    public void setJvmVersion(final String jvmVersion) {
        this.jvmVersion = jvmVersion;
    }

    /**
     * @return appserver version of the deployment
     */
    public String getAppServerVersion() {
        return appServerVersion;
    }

    /**
     * @param appServerVersion is a version of appserver that was run by the instance
     */
    public void setAppServerVersion(final String appServerVersion) {
        this.appServerVersion = appServerVersion;
    }

    /**
     * @return the selfServiceEnabled
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("SELF_SERVICE_ENABLED")
    public boolean isSelfServiceEnabled() {
        return selfServiceEnabled;
    }

    /**
     * @param selfServiceEnabled
     *        the selfServiceEnabled to set
     */
    public void setSelfServiceEnabled(final boolean selfServiceEnabled) {
        this.selfServiceEnabled = selfServiceEnabled;
    }

    /**
     * @return the ctkipEnabled
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("CTKIP_ENABLED")
    public boolean isCtkipEnabled() {
        return ctkipEnabled;
    }

    /**
     * @param ctkipEnabled
     *        the ctkipEnabled to set
     */
    public void setCtkipEnabled(final boolean ctkipEnabled) {
        this.ctkipEnabled = ctkipEnabled;
    }

    /**
     * @return the RBAEnabled
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("RBA_ENABLED")
    public boolean isRBAEnabled() {
        return RBAEnabled;
    }

    /**
     * @param rBAEnabled
     *        the rBAEnabled to set
     */
    public void setRBAEnabled(final boolean rBAEnabled) {
        // The parameter is rBAEnabled and the field is RBAEnabled, so the names differ and no this
        // qualifier is needed.
        RBAEnabled = rBAEnabled;
    }

    /**
     * @return the customizationVersion
     */
    @LogicalFieldCategory(FieldCategory.IMS)
    @LogicalFieldName("CUSTOMIZATION_VERSION")
    public long getCustomizationVersion() {
        return customizationVersion;
    }

    /**
     * @param customizationVersion
     *        the customizationVersion to set
     */
    public void setCustomizationVersion(final long customizationVersion) {
        this.customizationVersion = customizationVersion;
    }

    /**
     * @return the TLS version of the instance.
     */
    public String getTLSVersion() {
        return this.tlsVersion;
    }

    /**
     * @param tlsVersion is the TLS version of the instance.
     */
    public void setTLSVersion(final String tlsVersion) {
        this.tlsVersion = tlsVersion;
    }
}
