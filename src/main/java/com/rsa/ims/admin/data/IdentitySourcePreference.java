package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

/**
 * Holds the identity source preference order.
 */
public class IdentitySourcePreference implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Row version used to detect concurrent changes to the preference order.
     */
    private long rowVersion;
    /**
     * Order matters: the list position is the preference rank. The list starts empty, not null,
     * unless a setter passes null.
     */
    private LinkedList<GUID> isPrefList = new LinkedList<GUID>();
    private Date lastModifiedOn;
    private String lastModifiedBy;
    
    /**
     * Returns the last modified by field for this pref object
     * @return A String containing the last modified by field
     */
    public String getLastModifiedBy() {
		return lastModifiedBy;
	}

    /**
     * Sets the last modified by field
     * @param lastModBy A String containing the new value for the last modified by field
     */
	public void setLastModifiedBy(String lastModBy) {
		this.lastModifiedBy = lastModBy;
	}

    /**
     * Gets the row version for this pref object.
     * @return A long that contains the row version  
     */
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * Sets the row version for this pref object
     * @param newRowVer A long that contains the new row version for this pref object.
     */
    public void setRowVersion(long newRowVer) {
        this.rowVersion = newRowVer;
    }

    /**
     * Return the LinkedList of identitysource guids that make up the preference object
     * @return A LinkedList<GUID> containing identitysource guids
     */
    public LinkedList<GUID> getIsPrefList() {
        // Returns the live list; changes to it change this object's order directly.
        return isPrefList;
    }

    /**
     * Sets the identity source preference list field
     * @param newPrefList A LinkedList<GUID> that contains the identity source preference order.
     */
    public void setIsPrefList(LinkedList<GUID> newPrefList) {
        // Stores the given list without copying it, so later changes by the caller are seen here.
        this.isPrefList = newPrefList;
    }

    /**
     * Gets the last modified on date for the preference object.
     * @return A date object containing the last modified on date.
     */
    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }

    /**
     * Sets the last modified on date for the prefrence object in question.
     * @param newModOn A Date object that represents the new value for last modified on
     */
    public void setLastModifiedOn(Date newModOn) {
        this.lastModifiedOn = newModOn;
    }
}
