/*
 * Holds one security token service policy, tied to a realm by realmGuid, as a mutable Serializable
 * bean. Its fields are identity and audit data, notes, a realm-default flag, a group flag,
 * separate token lifetimes for bearer and HOK tokens, and renew and delegation counts. Each
 * accessor reads or writes one field with no checks in its body, and each field stays null, false
 * or zero until it is set.
 */
package com.rsa.authn.data;

import com.rsa.ims.common.validation.NumberRangeValidator;

import java.io.Serializable;
import java.util.Date;

public class STSPolicyDTO implements Serializable {
    private static final long serialVersionUID = -322732556694160999L;

    /**
     * These three public keys hold strings equal to their own names, and nothing in this class
     * reads them.
     */
    public static final String NAME = "NAME";

    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";

    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    private String guid;

    private String realmGuid;

    private String name;

    private long rowVersion;

    private Date lastUpdatedOn;

    private String lastUpdatedBy;

    private String notes;

    private boolean realmDefault;

    private long maximumTokenLifetimeForBearer;

    private boolean groupEnable;

    private long maximumHOKTokenLifetime;

    private int renewCount;

    private int delegationCount;

    public String getGuid() {
        return guid;
    }

    public int getRenewCount() {
        return renewCount;
    }

    /**
     * The annotation declares an upper bound of 10000, but the setter body does no range check and
     * stores any int as given, including negative values.
     */
    @NumberRangeValidator(maximumValue = 10000)
    public void setRenewCount(int renewCount) {
        this.renewCount = renewCount;
    }

    public long getMaximumHOKTokenLifetime() {
        return maximumHOKTokenLifetime;
    }

    public void setMaximumHOKTokenLifetime(long maximumHOKTokenLifetime) {
        this.maximumHOKTokenLifetime = maximumHOKTokenLifetime;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this object's timestamp.
     */
    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public long getMaximumTokenLifetimeForBearer() {
        return maximumTokenLifetimeForBearer;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public boolean isRealmDefault() {
        return realmDefault;
    }

    public boolean isGroupEnable() {
        return groupEnable;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * The parameter name drops the ForBearer suffix, but the value goes to the bearer lifetime and
     * is kept separate from maximumHOKTokenLifetime.
     */
    public void setMaximumTokenLifetimeForBearer(long maximumTokenLifetime) {
        this.maximumTokenLifetimeForBearer = maximumTokenLifetime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setGroupEnable(boolean groupEnable) {
        this.groupEnable = groupEnable;
    }

	public int getDelegationCount() {
		return delegationCount;
	}

	/**
	 * Unlike setRenewCount, this setter has no range annotation, so no upper bound is declared for
	 * this count.
	 */
	public void setDelegationCount(int delegationCount) {
		this.delegationCount = delegationCount;
	}
}
