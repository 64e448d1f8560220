/*
 * Describes a soft token device type: its identifiers, family, version, CTKIP, XML, TSF and QR
 * code flags, token code settings and an attribute category. Every field is plain state behind a
 * getter and setter, with no validation. There is no equals or hashCode override, so two instances
 * are equal only when they are the same object. The public string constants give fixed family
 * names, label keys, versions and option values. The token code fields are Strings, so matching
 * them against these constants needs equals rather than ==.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AttributeCategoryDTO;

import java.io.Serializable;

public class SoftTokenDeviceTypeDTO implements Serializable {

	/**
	 * This is a fixed serial form id; changing it stops instances serialized under the old value
	 * from deserializing.
	 */
	private static final long serialVersionUID = -4931890455714176366L;

	/**
	 * Nothing in this class compares familyKey against these family strings, so setFamilyKey takes
	 * any value.
	 */
	public static final String SW_DEVICE_GENERIC_FAMILY = "Generic AES 128";
	public static final String SW_DEVICE_DESKTOP_PC_FAMILY = "Desktop PC";
	public static final String SW_DEVICE_PALM_FAMILY = "Palm";
	public static final String SW_DEVICE_BLACKBERRY_FAMILY = "BlackBerry";
	public static final String SW_DEVICE_MOBILE_FAMILY = "Windows Mobile";
	public static final String SW_DEVICE_WINDOWS_PHONE_FAMILY = "Windows Phone";
	public static final String SW_DEVICE_NOKIA_FAMILY = "Nokia";
	public static final String SW_DEVICE_IPHONE_FAMILY = "iOS";
	public static final String SW_DEVICE_ANDROID_FAMILY = "Android";
	public static final String SW_DEVICE_J2ME_FAMILY = "J2ME";
	public static final String SW_DEVICE_SMS_FAMILIY = "SMS";
	public static final String SW_DEVICE_SYMBIAN_FAMILY = "Mobile Phone SYMBIAN";
	public static final String SW_DEVICE_TOOLBAR_FAMILY = "Browser Toolbar";
	public static final String SW_DEVICE_64BIT_FAMILY = "Desktop PC SID 64-bit";

	public static final String SW_DEVICE_GENERIC_LABEL = "SWT_GENERIC";
	public static final String SW_DEVICE_DESKTOP_LABEL = "SWT_DESKTOP";
	public static final String SW_DEVICE_TOOLBAR_LABEL = "SWT_TOOLBAR";
	public static final String SW_DEVICE_PALM_LABEL = "SWT_PALM";
	public static final String SW_DEVICE_BB_LABEL = "SWT_BB";
	public static final String SW_DEVICE_MBL_J2ME_LABEL = "SWT_MBL_J2ME";
	public static final String SW_DEVICE_MBL_SYMB_LABEL = "SWT_MBL_SYMB";
	public static final String SW_DEVICE_SMS_LABEL = "SWT_SMS";
	public static final String SW_DEVICE_64BIT_LABEL = "SWT_64BIT";

	/**
	 * Versions are kept as text, and some, such as "1.x" and "3.0.x", contain letters, so they
	 * must be compared as strings rather than parsed as numbers.
	 */
	public static final String SW_DEVICE_GENERIC_VERSION = "0";
	public static final String SW_DEVICE_DESKTOP_DEFAULT_VERSION = "4.0";
	public static final String SW_DEVICE_TOOLBAR_DEFAULT_VERSION = "1.3.0";
	public static final String SW_DEVICE_64BIT_VERSION = "3.0.x";
	public static final String SW_DEVICE_VERSION_1X = "1.x";
	public static final String SW_DEVICE_VERSION_2X = "2.x";

	/**
	 * "|" is a regular-expression metacharacter, so String.split needs it quoted, for example with
	 * Pattern.quote(OPTION_SEPERATOR).
	 */
	public static final String OPTION_SEPERATOR = "|";
	/**
	 * Boolean and numeric options are stored as text, such as "true" or "30", to match the
	 * String-typed pinpad, tokenCodeType, tokenCodeLength and tokenCodeInterval fields.
	 */
	public static final String IS_PINPAD_TOKEN = "true";
	public static final String IS_NONPINPAD_TOKEN = "false";
	public static final String EVENT_TOKEN_CODE_TYPE = "event";
	public static final String TIME_TOKEN_CODE_TYPE = "time";
	public static final String SIX_DIGITS_TOKEN_CODE = "6";
	public static final String EIGHT_DITIGS_TOKEN_CODE = "8";
	public static final String THIRTY_SECONDS_TOKEN_INTERVAL = "30";
	public static final String SIXTY_SECONDS_TOKEN_INTERVAL = "60";

	private String guid;
	private String labelKey;
	private String familyKey;
	private String version;
	/**
	 * The four capability flags start false, so a new device type has none of them until a setter
	 * turns one on.
	 */
	private boolean ctkipCapable = false;
	private boolean xmlCapable = false;
	private boolean tsfCapable = false;
	private boolean appDefTknSettings = false;
	private String pinpad;
	private String tokenCodeType;
	private String tokenCodeLength;
	private String tokenCodeInterval;
	/**
	 * The category starts as a new, non-null object, so getAttrCategoryDTO returns null only after
	 * setAttrCategoryDTO is given null.
	 */
	private AttributeCategoryDTO attrCategoryDTO = new AttributeCategoryDTO();
	private String pluginModuleName;
	private String description;
	/**
	 * This field is boxed and null by default; unboxing it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer deviceBindingLen;
	private String tsfPrefix;
	private String customCTKIPUrl;
	private boolean qrCodeCapable = false;

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @param guid
	 *            the guid to set
	 */
	public void setGuid(final String guid) {
		this.guid = guid;
	}

	/**
	 * @return the attrCategoryDTO
	 */
	public AttributeCategoryDTO getAttrCategoryDTO() {
		return attrCategoryDTO;
	}

	/**
	 * @param attrCategoryDTO
	 *            the attrCategoryDTO to set
	 */
	public void setAttrCategoryDTO(final AttributeCategoryDTO attrCategoryDTO) {
		// The setter stores the given reference itself, so later changes made through the caller's
		// object show up here too.
		this.attrCategoryDTO = attrCategoryDTO;
	}

	/**
	 * @param labelKey
	 *            the labelKey to set
	 */
	public void setLabelKey(final String labelKey) {
		this.labelKey = labelKey;
	}

	/**
	 * @return the labelKey
	 */
	public String getLabelKey() {
		return this.labelKey;
	}

	/**
	 * @return the familyKey
	 */
	public String getFamilyKey() {
		return familyKey;
	}

	/**
	 * @param familyKey
	 *            the familyKey to set
	 */
	public void setFamilyKey(final String familyKey) {
		this.familyKey = familyKey;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * @return the ctkipCapable
	 */
	public boolean isCtkipCapable() {
		return ctkipCapable;
	}

	/**
	 * @param ctkipCapable
	 *            the ctkipCapable to set
	 */
	public void setCtkipCapable(final boolean ctkipCapable) {
		this.ctkipCapable = ctkipCapable;
	}

	/**
	 * @return the xmlCapable
	 */
	public boolean isXMLCapable() {
		// With the getter named isXMLCapable, the JavaBeans Introspector names this property
		// XMLCapable, not xmlCapable, because its first two letters are capitals; isTSFCapable
		// works the same way.
		return xmlCapable;
	}

	/**
	 * @param xmlCapable
	 *            the xmlCapable to set
	 */
	public void setXMLCapable(final boolean xmlCapable) {
		this.xmlCapable = xmlCapable;
	}

	/**
	 * @return the tsfCapable
	 */
	public boolean isTSFCapable() {
		return tsfCapable;
	}

	/**
	 * @param tsfCapable
	 *            the tsfCapable to set
	 */
	public void setTSFCapable(final boolean tsfCapable) {
		this.tsfCapable = tsfCapable;
	}

	/**
	 * @return the pluginModuleName
	 */
	public String getPluginModuleName() {
		return pluginModuleName;
	}

	/**
	 * @param pluginModuleName
	 *            the pluginModuleName to set
	 */
	public void setPluginModuleName(final String pluginModuleName) {
		this.pluginModuleName = pluginModuleName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}


	/**
	 * @return the appDefTknSettings
	 */
	public boolean isAppDefTknSettings() {
		return appDefTknSettings;
	}

	/**
	 * @param appDefTknSettings
	 *            the appDefTknSettings to set
	 */
	public void setAppDefTknSettings(final boolean appDefTknSettings) {
		this.appDefTknSettings = appDefTknSettings;
	}

	/**
	 * @return the tokenCodeType
	 */
	public String getTokenCodeType() {
		return tokenCodeType;
	}

	/**
	 * @param tokenCodeType
	 *            the tokenCodeType to set
	 */
	public void setTokenCodeType(final String tokenCodeType) {
		this.tokenCodeType = tokenCodeType;
	}

	/**
	 * @return the pinpad
	 */
	public String getPinpad() {
		return pinpad;
	}

	/**
	 * @param pinpad
	 *            the pinpad to set
	 */
	public void setPinpad(final String pinpad) {
		this.pinpad = pinpad;
	}

	/**
	 * @return the tokenCodeLength
	 */
	public String getTokenCodeLength() {
		return tokenCodeLength;
	}

	/**
	 * @param tokenCodeLength
	 *            the tokenCodeLength to set
	 */
	public void setTokenCodeLength(final String tokenCodeLength) {
		this.tokenCodeLength = tokenCodeLength;
	}

	/**
	 * @return the tokenCodeInterval
	 */
	public String getTokenCodeInterval() {
		return tokenCodeInterval;
	}

	/**
	 * @param tokenCodeInterval
	 *            the tokenCodeInterval to set
	 */
	public void setTokenCodeInterval(final String tokenCodeInterval) {
		this.tokenCodeInterval = tokenCodeInterval;
	}

	/**
	 * @return the tsfPrefix
	 */
	public String getTsfPrefix() {
		return tsfPrefix;
	}

	/**
	 * @param tsfPrefix
	 *            the tsfPrefix to set
	 */
	public void setTsfPrefix(String tsfPrefix) {
		this.tsfPrefix = tsfPrefix;
	}


	public Integer getDeviceBindingLen() {
        return deviceBindingLen;
    }


    /**
     * Passing null returns the field to its unset state.
     */
    public void setDeviceBindingLen(final Integer deviceBindingLen) {
        this.deviceBindingLen = deviceBindingLen;
    }


    public String getCustomCTKIPUrl() {
		return customCTKIPUrl;
	}
	public void setCustomCTKIPUrl(final String customCTKIPUrl) {
		this.customCTKIPUrl = customCTKIPUrl;
	}
	/**
	 * This follows the same bean naming as isXMLCapable, so the property is QRCodeCapable.
	 */
	public boolean isQRCodeCapable() {
		return qrCodeCapable;
	}
	public void setQRCodeCapable(boolean qrCodeCapable) {
		this.qrCodeCapable = qrCodeCapable;
	}
}
