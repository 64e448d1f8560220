/*
 * Serializable value holder for one group's own fields: its GUID, row version, security domain,
 * identity source, last-modified details, type, name and notes. It holds no member lists, which
 * replication sends separately as GroupLinkDTO items. Every field is read and written directly
 * through plain getters and setters, with no checks.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple DTO for group objects, not including members.
 *
 *
 */
public final class GroupDataAccessDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private GUID guid = null;
	/**
	 * The row version starts at 1, so a newly built DTO already carries a first version before any
	 * setter runs.
	 */
	private long rowVersion = 1;
	private GUID securityDomain = null;
	/**
	 * The identity source is held both as a GUID and as a string key; the two setters are
	 * independent, and nothing keeps the two in step.
	 */
	private GUID identitySourceGuid;
	private String identitySourceKey;
	private Date lastModifiedOn = null;
	private String lastModifiedBy = null;
	/**
	 * The type defaults to 0 until it is set.
	 */
	private int type = 0;
	private String name = null;
	private String notes = null;

	public GUID getGuid() {
		return this.guid;
	}

	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	public long getRowVersion() {
		return this.rowVersion;
	}

	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}

	public GUID getSecurityDomain() {
		return this.securityDomain;
	}

	public void setSecurityDomain(GUID securityDomain) {
		this.securityDomain = securityDomain;
	}

	public GUID getIdentitySourceGuid() {
		return this.identitySourceGuid;
	}

	public void setIdentitySourceGuid(GUID identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	public String getIdentitySourceKey() {
		return this.identitySourceKey;
	}

	public void setIdentitySourceKey(String identitySourceKey) {
		this.identitySourceKey = identitySourceKey;
	}

	public Date getLastModifiedOn() {
		return this.lastModifiedOn;
	}

	/**
	 * Stores the caller's Date reference itself, so later changes to that Date object show through
	 * this DTO.
	 */
	public void setLastModifiedOn(Date lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	public String getLastModifiedBy() {
		return this.lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
