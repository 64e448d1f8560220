package com.rsa.authmgr.admin.selfservicetokenmgt.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;

/**
 * The self-service token information. It contains the basic information
 * about the token type that the user is using.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "tokenTypeId" })
public class SelfServiceTokenInfoDTO implements Serializable {

    private static final long serialVersionUID   = -4287534395168076113L;

    String                    guid;

    private String            tokenTypeGuid;

    /**
     * This attribute is deprecated.
     */
    @Deprecated
    private String            deviceTypeGuid;

    private String            softTokenProfileGuid;

    private boolean           provisionable;

    private boolean           appDefinedSeed;

    private boolean           pinAdded;

    private String            description;

    private String            friendlyName;

    private String            softTokenDeviceTypeName;

    private int               tokenAlgorithm;

    private String            imagePath;

    private String            imageType;

    private boolean           defaultType;

    private String            clientAppURL;

    private String            deviceHelpDocURL;

    private boolean           attrEditable;

    /**
     * @return the guid
     */
    public String getGuid() {
        return this.guid;
    }

    /**
     * @param guid
     *            the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return the tokenTypeGuid
     */
    public String getTokenTypeGuid() {
        return this.tokenTypeGuid;
    }

    /**
     * @param tokenTypeGuid
     *            the tokenTypeGuid to set
     */
    public void setTokenTypeGuid(String tokenTypeGuid) {
        this.tokenTypeGuid = tokenTypeGuid;
    }

    /**
     * @param tokenTypeGuid
     *            the tokenTypeGuid to set
     * @deprecated Use {@link #setTokenTypeGuid(String)} instead
     */
    @Deprecated
    public void setTokenTypeId(String tokenTypeGuid) {
        this.tokenTypeGuid = tokenTypeGuid;
    }

    /**
     * @return the deviceTypeGuid<br>
     *         <b>Note:</b> <br/>
     *         This attribute is deprecated.<br>
     */
    @Deprecated
    public String getDeviceTypeGuid() {
        return this.deviceTypeGuid;
    }

    /**
     * @param deviceTypeGuid
     *            the deviceTypeGuid to set
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public void setDeviceTypeGuid(String deviceTypeGuid) {
        this.deviceTypeGuid = deviceTypeGuid;
    }

    /**
     * @return the softTokenProfileGuid
     */
    public String getSoftTokenProfileGuid() {
        return this.softTokenProfileGuid;
    }

    /**
     * @param softTokenProfileGuid
     *            the softTokenProfileGuid to set
     */
    public void setSoftTokenProfileGuid(String softTokenProfileGuid) {
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the friendlyName
     */
    public String getFriendlyName() {
        return this.friendlyName;
    }

    /**
     * @param friendlyName
     *            the friendlyName to set
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * @return the softTokenDeviceTypeName
     */
    public String getSoftTokenDeviceTypeName() {
        return this.softTokenDeviceTypeName;
    }

    /**
     * @param softTokenDeviceTypeName
     *            the softTokenDeviceTypeName to set
     */
    public void setSoftTokenDeviceTypeName(String softTokenDeviceTypeName) {
        this.softTokenDeviceTypeName = softTokenDeviceTypeName;
    }

    /**
     * @return the tokenAlgorithm
     */
    public int getTokenAlgorithm() {
        return this.tokenAlgorithm;
    }

    /**
     * @param tokenAlgorithm
     *            the tokenAlgorithm to set
     */
    public void setTokenAlgorithm(int tokenAlgorithm) {
        this.tokenAlgorithm = tokenAlgorithm;
    }

    /**
     * @return the provisionable
     */
    public boolean isProvisionable() {
        return this.provisionable;
    }

    /**
     * @param provisionable
     *            the provisionable to set
     */
    public void setProvisionable(boolean provisionable) {
        this.provisionable = provisionable;
    }

    /**
     * @return the appDefinedSeed
     */
    public boolean isAppDefinedSeed() {
        return this.appDefinedSeed;
    }

    /**
     * @param appDefinedSeed
     *            the appDefinedSeed to set
     */
    public void setAppDefinedSeed(boolean appDefinedSeed) {
        this.appDefinedSeed = appDefinedSeed;
    }

    /**
     * @return the pinAdded
     */
    public boolean isPinAdded() {
        return this.pinAdded;
    }

    /**
     * @param pinAdded
     *            the pinAdded to set
     */
    public void setPinAdded(boolean pinAdded) {
        this.pinAdded = pinAdded;
    }

    /**
     * @return the imagePath
     */
    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * @param imagePath
     *            the imagePath to set
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * @return the imageType
     */
    public String getImageType() {
        return this.imageType;
    }

    /**
     * @param imageType
     *            the imageType to set
     */
    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * Whether this token type is marked as default.
     * 
     * @return the defaultType
     */
    public boolean isDefaultType() {
        return this.defaultType;
    }

    /**
     * @param defaultType
     *            the defaultType to set
     */
    public void setDefaultType(boolean defaultType) {
        this.defaultType = defaultType;
    }

    /**
     * @return the clientAppURL
     */
    public String getClientAppURL() {
        return this.clientAppURL;
    }

    /**
     * @param clientAppURL
     *            the clientAppURL to set
     */
    public void setClientAppURL(String clientAppURL) {
        this.clientAppURL = clientAppURL;
    }

    /**
     * @return the deviceHelpDocURL
     */
    public String getDeviceHelpDocURL() {
        return this.deviceHelpDocURL;
    }

    /**
     * @param deviceHelpDocURL
     *            the deviceHelpDocURL to set
     */
    public void setDeviceHelpDocURL(String deviceHelpDocURL) {
        this.deviceHelpDocURL = deviceHelpDocURL;
    }

    /**
     * Whether the attributes of this token are editable.
     * 
     * @return the attrEditable
     */
    public boolean isAttrEditable() {
        return this.attrEditable;
    }

    /**
     * @param attrEditable
     *            the attrEditable to set
     */
    public void setAttrEditable(boolean attrEditable) {
        this.attrEditable = attrEditable;
    }

}
