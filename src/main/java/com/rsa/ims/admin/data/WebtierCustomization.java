package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.util.Date;

/**
 * Customization of the web tier pages: header, three footers and a logo image with its file name.
 */
public class WebtierCustomization {

	/**
	 * No constructor is declared, so every reference field starts null and rowVersion starts at 0
	 * until a setter runs.
	 */
	private GUID id;
	private String name;
	private long rowVersion;
	private Date lastUpdatedOn;
	private String lastUpdatedBy;
	private String header;
	private String footer1;
	private String footer2;
	private String footer3;
	private String logoFileName;
	/**
	 * setLogo and getLogo hand over the same array, so a change made through one reference shows
	 * through the other.
	 */
	private byte[] logo;

	public GUID getId() {
		return this.id;
	}

	public void setId(final GUID argId) {
		this.id = argId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String argName) {
		this.name = argName;
	}

	public long getRowVersion() {
		return this.rowVersion;
	}

	public void setRowVersion(final long argRowVersion) {
		this.rowVersion = argRowVersion;
	}

	/**
	 * The Date is held by reference in the same way, so changing the returned object changes this
	 * object's value.
	 */
	public Date getLastUpdatedOn() {
		return this.lastUpdatedOn;
	}

	public void setLastUpdatedOn(final Date argLastUpdatedOn) {
		this.lastUpdatedOn = argLastUpdatedOn;
	}

	public String getLastUpdatedBy() {
		return this.lastUpdatedBy;
	}

	public void setLastUpdatedBy(final String argLastUpdatedBy) {
		this.lastUpdatedBy = argLastUpdatedBy;
	}

	public String getHeader() {
		return this.header;
	}

	public void setHeader(final String argHeader) {
		this.header = argHeader;
	}

	public String getFooter1() {
		return this.footer1;
	}

	public void setFooter1(final String argFooter1) {
		this.footer1 = argFooter1;
	}

	public String getFooter2() {
		return this.footer2;
	}

	public void setFooter2(final String argFooter2) {
		this.footer2 = argFooter2;
	}

	public String getFooter3() {
		return this.footer3;
	}

	public void setFooter3(final String argFooter3) {
		this.footer3 = argFooter3;
	}

	public String getLogoFileName() {
		return this.logoFileName;
	}

	public void setLogoFileName(final String argLogoFileName) {
		this.logoFileName = argLogoFileName;
	}

	public byte[] getLogo() {
		return this.logo;
	}

	public void setLogo(final byte[] argLogo) {
		this.logo = argLogo;
	}

}
