/*
 * Holds a summary of one installed license, set once in the constructor and read through getters.
 * There are no setters, so every field keeps its constructor value.
 */
package com.rsa.ims.license;

import com.rsa.common.GUID;

import java.util.Date;

public final class LightweightLicense {

	private String	product;

	private String	productver;

	private String	instance;

	private String	type;

	private Date	installdate;

	private GUID	licenseGUID;

	private String	licenseId;

	private String	category;

	private Date	creationdate;

	/**
	 * Parameter order differs from field order: GUID and license id first, then category and
	 * creation date, then product, version, instance, type and install date.
	 */
	public LightweightLicense(GUID uid, String licenseId, String licenseCategory, Date creationDate,
	                          String productName, String productVersion, String instance,
	                          String type, Date installed) {
		this.licenseGUID = uid;
		this.licenseId = licenseId;
		this.category = licenseCategory;
		this.creationdate = creationDate;
		this.product = productName;
		this.productver = productVersion;
		this.instance = instance;
		this.type = type;
		this.installdate = installed;
	}

	public GUID getGuid() {
		return this.licenseGUID;
	}

	public String getLicenseCategory() {
		return this.category;
	}

	public Date getCreationDate() {
		return this.creationdate;
	}

	public String getProduct() {
		return this.product;
	}

	public String getProductVersion() {
		return this.productver;
	}

	public String getInstance() {
		return this.instance;
	}

	public String getType() {
		return this.type;
	}

	public Date getInstallDate() {
		return this.installdate;
	}

	/**
	 * The license id string is stored apart from the GUID that getGuid returns.
	 */
	public String getLicenseId() {
		return this.licenseId;
	}

}
