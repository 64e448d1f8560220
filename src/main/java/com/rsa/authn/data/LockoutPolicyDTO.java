/*
 * Serializable bean holding one lockout policy. It carries identity and row-version fields, audit
 * stamps, a realm link, and the settings for when failed attempts lock a user and how the user is
 * unlocked. Every accessor only reads or writes its field, with no validation, copying or equality
 * override, so instances compare by identity. The policy limits use boxed types and may be null,
 * while the lockout switch and realm-default flag are primitives that start false.
 */
package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

public class LockoutPolicyDTO implements Serializable {
    static final long serialVersionUID = -3194265035394755058L;
    public static final String NAME = "NAME";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    private String guid;

    /**
     * This plain int is copied in and out unchanged; nothing in this bean increments or compares
     * it.
     */
    private int rowVersion;

    private String realmGuid;

    /**
     * The Date reference is stored and returned as is, so mutating a Date obtained from the getter
     * changes this policy.
     */
    private Date lastUpdatedOn;
    private String lastUpdatedBy;

    private String name;

    private String notes;

    /**
     * A primitive, so a new instance is not the realm default until this is set.
     */
    private boolean realmDefault;

    /**
     * A primitive switch that starts false. The boxed settings below keep whatever values were
     * set, whatever this switch holds.
     */
    private boolean enableUserLockout;

    /**
     * Boxed, so null stays distinct from zero; it starts null on a new instance.
     */
    private Integer maxFailedAttempts;

    /**
     * Whole seconds as a Long. Like the other boxed limits, it starts null.
     */
    private Long failedAttemptIntervalSec;

    /**
     * Has three states: null, true or false. getRequireAdminUnlock returns the Boolean itself, so
     * a caller that unboxes it gets a NullPointerException while it is null.
     */
    private Boolean requireAdminUnlock;

    /**
     * Seconds as a Long, starting null. Nothing here ties it to requireAdminUnlock.
     */
    private Long autoUnlockIntervalSec;

    /**
     * Getter.
     *
     * @return the enableUserLockout
     */
    public boolean isEnableUserLockout() {
        return this.enableUserLockout;
    }

    /**
     * Setter.
     *
     * @param  newEnableUserLockout  boolean
     */
    public void setEnableUserLockout(boolean newEnableUserLockout) {
        this.enableUserLockout = newEnableUserLockout;
    }

    /**
     * Getter.
     *
     * @return the Boolean
     */
    public Boolean getRequireAdminUnlock() {
        return this.requireAdminUnlock;
    }

    /**
     * Setter.
     *
     * @param  newAdminUnlock  whether an administrator must unlock the user
     */
    public void setRequireAdminUnlock(Boolean newAdminUnlock) {
        this.requireAdminUnlock = newAdminUnlock;
    }

    /**
     * Getter.
     *
     * @return  autoUnlockIntervalSec.
     */
    public Long getAutoUnlockIntervalSec() {
        return this.autoUnlockIntervalSec;
    }

    /**
     * Setter.
     *
     * @param  newAutoUnlockInterval  the auto unlock interval in seconds
     */
    public void setAutoUnlockIntervalSec(final Long newAutoUnlockInterval) {
        this.autoUnlockIntervalSec = newAutoUnlockInterval;
    }

    /**
     * Getter.
     *
     * @return  maxFailedAttempts.
     */
    public Integer getMaxFailedAttempts() {
        return this.maxFailedAttempts;
    }

    /**
     * Setter.
     *
     * @param  newMaxFailedAttempts  the maximum number of failed attempts
     */
    public void setMaxFailedAttempts(final Integer newMaxFailedAttempts) {
        this.maxFailedAttempts = newMaxFailedAttempts;
    }

    /**
     * Getter.
     *
     * @return  failedAttemptIntervalSec.
     */
    public Long getFailedAttemptIntervalSec() {
        return this.failedAttemptIntervalSec;
    }

    /**
     * Setter.
     *
     * @param  newFailedAttemptInterval  the failed attempt interval in seconds
     */
    public void setFailedAttemptIntervalSec(Long newFailedAttemptInterval) {
        this.failedAttemptIntervalSec = newFailedAttemptInterval;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String newNotes) {
        this.notes = newNotes;
    }

    public boolean isRealmDefault() {
        return this.realmDefault;
    }

    public void setRealmDefault(boolean newRealmDefault) {
        this.realmDefault = newRealmDefault;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String newGuid) {
        this.guid = newGuid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    public int getRowVersion() {
        return this.rowVersion;
    }

    public void setRowVersion(int newRowVersion) {
        this.rowVersion = newRowVersion;
    }

    /**
     * Getter.
     *
     * @return  the last update date
     */
    public Date getLastUpdatedOn() {
        return this.lastUpdatedOn;
    }

    /**
     * Setter.
     *
     * @param  lastUpdatedOn  date
     */
    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Getter.
     *
     * @return  the last user
     */
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * Setter.
     *
     * @param  lastUpdatedBy  last user who updated
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }
}
