package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.authmgr.admin.attributemgt.data.AttributeCategoryDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes one soft token profile: a device type plus the token code and delivery settings chosen
 * for it.
 */
public class SoftTokenProfileDTO implements Serializable {

	private static final long serialVersionUID = -1975656653427167287L;

	/**
	 * The authentication type values are the digits "0", "1" and "2", not names.
	 */
	public static final String USE_PINPAD = "0";
	public static final String USE_FOB = "1";
	public static final String USE_TOKENCODE = "2";
	/**
	 * These values repeat the constants in SoftTokenDeviceTypeDTO; if either set changes, keep the
	 * two in step.
	 */
	public static final String OPTION_SEPERATOR = "|";
	public static final String IS_PINPAD_TOKEN = "true";
	public static final String IS_NONPINPAD_TOKEN = "false";
	public static final String EVENT_TOKEN_CODE_TYPE = "event";
	public static final String TIME_TOKEN_CODE_TYPE = "time";
	public static final String SIX_DIGITS_TOKEN_CODE = "6";
	public static final String EIGHT_DIGITS_TOKEN_CODE = "8";
	public static final String THIRTY_SECONDS_TOKEN_INTERVAL = "30";
	public static final String SIXTY_SECONDS_TOKEN_INTERVAL = "60";

	/**
	 * Possible values for tokenDeliveryMethod.
	 */
	public static final String XML_DELIVERY_METHOD = "XML";
	public static final String CTKIP_DELIVERY_METHOD = "CTKIP";
	public static final String TSF_DELIVERY_METHOD = "TSF";
	public static final String CTKIP_DELIVERY_METHOD_URL = "CTKIP_URL";
	public static final String CTKIP_DELIVERY_METHOD_QRCODE = "CTKIP_QRCODE";

	private String guid;
	private String name;
	private String notes;
	private Date lastUpdatedOn;
	private String lastUpdatedBy;

	/**
	 * Starts with an empty device type, not null, but the setter can still replace it with null.
	 */
	private SoftTokenDeviceTypeDTO softTokenDeviceTypeDTO = new SoftTokenDeviceTypeDTO();
	private String tokenAuthenticationType;
	private String tokenCodeLength;
	private String tokenCodeInterval;
	private String tokenDeliveryMethod;
	private String tokenCodeType;
	private AttributeCategoryDTO attrCategoryDTO = new AttributeCategoryDTO();
	private boolean useQRCode = false; // whether the profile request has the QR code option set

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
	public void setGuid(String guid) {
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
	public void setAttrCategoryDTO(AttributeCategoryDTO attrCategoryDTO) {
		this.attrCategoryDTO = attrCategoryDTO;
	}

	public SoftTokenDeviceTypeDTO getSoftTokenDeviceTypeDTO() {
		return softTokenDeviceTypeDTO;
	}

	public void setSoftTokenDeviceTypeDTO(final SoftTokenDeviceTypeDTO softTokenDeviceTypeDTO) {
		this.softTokenDeviceTypeDTO = softTokenDeviceTypeDTO;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the lastUpdatedBy
	 */
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedBy
	 *            the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @return the lastUpdatedOn
	 */
	public Date getLastUpdatedOn() {
		// Returns the stored Date itself, so a caller can change it even though the setter stored
		// a copy.
		return lastUpdatedOn;
	}

	/**
	 * @param date
	 *            the lastUpdatedOn to set; a copy is stored
	 */
	public void setLastUpdatedOn(Date date) {
		// Stores a copy so that later changes to the caller's Date do not reach this profile; null
		// is kept as null.
		this.lastUpdatedOn = date == null ? null : new Date(date.getTime());
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getTokenAuthenticationType() {
		return tokenAuthenticationType;
	}

	public void setTokenAuthenticationType(final String tokenAuthenticationType) {
		this.tokenAuthenticationType = tokenAuthenticationType;
	}

	public String getTokenDeliveryMethod() {
		return tokenDeliveryMethod;
	}

	public void setTokenDeliveryMethod(final String tokenDeliveryMethod) {
		this.tokenDeliveryMethod = tokenDeliveryMethod;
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

	/*
	 * sets profile request has QR code option set or not
	 */
	public void setTokenDeliveryUseQRCode(boolean useQRCode) {
		this.useQRCode = useQRCode;
	}

	/*
	 * returns profile request has QR code option set or not
	 */
	public boolean isTokenDeliveryUseQRCode() {
		return this.useQRCode;
	}
}
