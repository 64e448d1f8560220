package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract base class for domain objects.
 *
 */
public abstract class DomainObject implements Serializable {


	/**
	 * The unique identifier of the record in the store.
	 */
	private GUID guid;

	/**
	 * Keeps track of the identifier of the last user who updated the object
	 */
	private String lastUpdatedBy;

	/**
	 * Keeps track of the time at which the object was last updated.
	 */
	private Date lastUpdatedOn;

	/**
	 * The version of the stored row.
	 */
	private int rowVersion;

	/**
	 * Get the DomainObject's Guid.
	 * @return the guid.
	 */
	public final GUID getGuid() {
		// Null until the object has been stored or a guid has been set. Audit ids fall back to
		// "SYSTEM" when it is null.
		return this.guid;
	}

	/**
	 * Set the DomainObject's Guid.
	 * @param guid the guid to set.
	 */
	public final void setGuid(GUID guid) {
		// Any value, including null, replaces the current guid; nothing here checks it against the
		// store.
		this.guid = guid;
	}

	/**
	 * Get the last user to have updated this DomainObject.
	 * @return the identifier of the last user.
	 */
	public final String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * Set the last Updated By attribute to a provided String value.
	 * @param lastUpdatedBy the String value to set.
	 */
	public final void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * Get the date when this object was last updated.
	 * @return the timestamp.
	 */
	public final Date getLastUpdatedOn() {
		// Returns the stored Date itself, not a copy, so a caller that changes it changes this
		// object.
		return lastUpdatedOn;
	}

	/**
	 * Set the time when this record was last updated.
	 * @param lastUpdatedOn the time to set.
	 */
	public final void setLastUpdatedOn(Date lastUpdatedOn) {
		// Keeps the caller's Date reference, so later changes to that Date show up here.
		this.lastUpdatedOn = lastUpdatedOn;
	}
	/**
	 * Get the version of this DomainObject.
	 * @return the version number.
	 */
	public final int getRowVersion() {
		// Starts at 0 for a new object. The copy constructors carry it over unchanged, so they
		// share the source's version.
		return rowVersion;
	}

	/**
	 * Set the version of this DomainObject.
	 * @param rowVersion the version number to set.
	 */
	public final void setRowVersion(int rowVersion) {
		// No range check is made; the value is kept exactly as given.
		this.rowVersion = rowVersion;
	}

}
