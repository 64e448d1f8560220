package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;

import java.util.Date;

/**
 * Base interface for all IMS Objects
 */
public interface DomainObject {
	/**
	 * Common field variable for what is used as the ID for the object
	 */
	public static final String ID = "ID";
	/**
	 * Field keys shared by all domain objects; Group declares its own copies with the same values.
	 */
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String ROW_VERSION = "ROW_VERSION";

	/**
	 * Metadata describing this object, kept separate from the data fields below.
	 */
	public DomainObjectMetadata getMetadata();

	public void setMetadata(DomainObjectMetadata metadata);

	/**
	 * @return the naming contract key for this domain object
	 */
	public String getType();

	/**
	 * @return the id
	 */
	public GUID getId();

	/**
	 * @param id the id to set
	 */
	public void setId(GUID id);

	/**
	 * @return the lastUpdatedBy
	 */
	public String getLastUpdatedBy();

	/**
	 * @param lastUpdatedBy the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(String lastUpdatedBy);

	/**
	 * @return the lastUpdatedOn
	 */
	public Date getLastUpdatedOn();

	/**
	 * @param lastUpdatedOn the lastUpdatedOn to set
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn);

	/**
	 * @return the rowVersion
	 */
	public int getRowVersion();

	/**
	 * @param rowVersion the rowVersion to set
	 */
	public void setRowVersion(int rowVersion);
}
