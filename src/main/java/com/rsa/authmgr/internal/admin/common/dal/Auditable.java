package com.rsa.authmgr.internal.admin.common.dal;

import java.util.Date;

/**
 * Interface for Data Access Objects that can be auditable.
 */

public interface Auditable
{
	public final static int MAX_UPDATED_BY_LEN = 255;
	public final static int MAX_NOTES_LEN = 255;
	public final static String LAST_UPDATED_ON = "lastUpdatedOn";
	public final static String LAST_UPDATED_BY = "lastUpdatedBy";
	
	/**
	 * @return name of user who last updated this object.
	 */
	public String getLastUpdatedBy();

	/**
	 * @param lastUpdatedBy The name of user who last updated this object.
	 */	
	public void setLastUpdatedBy(String lastUpdatedBy);
	
	/**
	 * @return date that object was last updated in the backing data store.
	 * 
	 */
	public Date getLastUpdatedOn();
	
	/**
	 * @param lastUpdatedOn The date that the object was last updated.
	 * 
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn);
	
	/**
	 * @return Auditing notes of operations that were applied on this object.
	 * 
	 */
	public String getNotes();
	
	/**
	 * @param notes Auditing notes of operations that were applied on this object.
	 * 
	 */
	public void setNotes(String notes);

}
