package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

/**
 * Data transfer object for the identity source preference order: the typed GUIDs of the identity
 * sources, first preferred first.
 */
public class IdentitySourcePreferenceDTO implements Serializable
{
    /**
     * Changing this value stops previously serialized instances from deserializing into this
     * class.
     */
    private static final long serialVersionUID = -1914623376428046279L;

    /** The row version of the preference order */
    private long rowVersion;

    /** The identity source GUIDs in order of preference */
    private LinkedList<String> isPrefList;

    /** The time of the last change */
    private Date lastModifiedOn;

    /** Who made the last change */
    private String lastModifiedBy;

    /**
     * @return the row version of the preference order
     */
    public long getRowVersion()
    {
        return this.rowVersion;
    }

    /**
     * @param aRowVersion the row version of the preference order
     */
    public void setRowVersion(long aRowVersion)
    {
        this.rowVersion = aRowVersion;
    }

    /**
     * @return the identity source GUIDs in order of preference
     */
    public LinkedList<String> getIsPrefList()
    {
        // Returns the stored list itself, not a copy, so reordering it through this reference
        // changes the preference order held here.
        return this.isPrefList;
    }

    /**
     * @param aIsPrefList the identity source GUIDs in order of preference
     */
    public void setIsPrefList(LinkedList<String> aIsPrefList)
    {
        // The list is kept by reference, and a null or empty list is stored as given, with no
        // check for duplicate GUIDs.
        this.isPrefList = aIsPrefList;
    }

    /**
     * @return the time of the last change
     */
    public Date getLastModifiedOn()
    {
        return this.lastModifiedOn;
    }

    /**
     * @param aLastModifiedOn the time of the last change
     */
    public void setLastModifiedOn(Date aLastModifiedOn)
    {
        this.lastModifiedOn = aLastModifiedOn;
    }

    /**
     * @return who made the last change
     */
    public String getLastModifiedBy()
    {
        return this.lastModifiedBy;
    }

    /**
     * @param aLastModifiedBy who made the last change
     */
    public void setLastModifiedBy(String aLastModifiedBy)
    {
        this.lastModifiedBy = aLastModifiedBy;
    }
}
