/*
 * Carries one attribute value for a remote principal between layers as a serializable bean. It
 * records which principal and attribute definition the value belongs to, the value itself, and who
 * last changed it and when. All fields go through plain getters and setters, and only the
 * last-update date setter copies its argument.
 */
package com.rsa.authmgr.admin.attributemgt.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Wraps all values for a remote principal. This object is able to transfer many values
 * of heterogeneous types.
 *
 */
public class RemotePrincipalAttributeValueDTO implements Serializable {

	/**
	 * Serial version Id
	 */
	private static final long serialVersionUID = 5828382227571761325L;

	private String guid; 

    private String remotePrincipalId = null;
    private String attrDefId; 
    /**
     * Kept as a String whatever type the attribute definition declares, and no conversion happens
     * in this class.
     */
    private String value;
    /**
     * Defaults to -1 rather than the zero a long field would otherwise get, and stays -1 until
     * setRowVersion is called.
     */
    private long rowVersion = -1;
    private Date lastUpdatedOn;
    private String lastUpdatedBy;
    private String notes;
    private String securityDomainGuid;

    public String getValue() {
        return value;
    }

    public void setValue(String n) {
        this.value = n;
    }

    public String getAttrDefId() {
        return attrDefId;
    }

    public void setAttrDefId(String n) {
        this.attrDefId = n;
    }
    
    public String getRemotePrincipalId() {
        return remotePrincipalId;
    }

    public void setRemotePrincipalId(String n) {
        this.remotePrincipalId = n;
    }
    
    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @param guid the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	public void setLastUpdatedOn(Date lastUpdatedOn) {
		// Stores a copy, so later changes to the caller's Date do not reach this DTO, and a null
		// date stays null. The getter returns the stored object itself, so a caller can still
		// change it through that reference.
		this.lastUpdatedOn = (lastUpdatedOn == null) ? null : new Date(lastUpdatedOn.getTime());
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

}
