package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A domain object that represents a set of lock out policies.
 */
public class LockoutPolicyDTO implements Serializable
{
    
    static final long serialVersionUID = -3194265035394755058L;
    
    // Field name constants.
    public static final String NAME = "NAME";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
    
    /**
     * The primary key of this policy.
     */
    private String guid;
    
    /** 
     * The row version number.
     */
    private int rowVersion;
    
    /** 
     * The primary key of the realm to which this policy belongs.
     */
    private String realmGuid;
    
    /**
     * The last update date of the policy.
     */
    private Date lastUpdatedOn;
    
    /**
     * The last update user name of the policy.
     */
    private String lastUpdatedBy;
    
    /**
     * The lock out policy name.
     */
    private String name;

    /**
     * The notes used to describe the policy.
     */
    private String notes;
    
    /**
     * Flag to decide whether the policy is the default setting to the realm.
     */
    private boolean realmDefault;
    
    /**
     * Flag to decide if the policy uses account lock out.
     */
    
    private boolean enableUserLockout;

    /**
     * Maximum number of failed login attempts in policy interval.
     */
    
    private Integer maxFailedAttempts;
 
    /**
     * Maximum age of failed login attempts (seconds).
     */
    
    private Long failedAttemptIntervalSec;
 
    /**
     * Whether lockouts require administrator to unlock users.
     */

    private Boolean requireAdminUnlock;
 
    /**
     * Length of time to auto unlock locked users (seconds).
     */
    
    private Long autoUnlockIntervalSec;
    
    /**
     * Instantiates a new lock out settings.
     */
    public LockoutPolicyDTO()
    {
        // Defines no equals or hashCode, so identity comparison applies.
        super();
    }
    
    public boolean isEnableUserLockout()
    {
        return enableUserLockout;
    }
    
    public void setEnableUserLockout(boolean enableUserLockout)
    {
        this.enableUserLockout = enableUserLockout;
    }
    
    public Boolean getRequireAdminUnlock()
    {
        return requireAdminUnlock;
    }

    public void setRequireAdminUnlock(Boolean requireAdminUnlock)
    {
        this.requireAdminUnlock = requireAdminUnlock;
    }

    public Long getAutoUnlockIntervalSec()
    {
        return autoUnlockIntervalSec;
    }

    public void setAutoUnlockIntervalSec(Long autoUnlockIntervalSec)
    {
        this.autoUnlockIntervalSec = autoUnlockIntervalSec;
    }

    public Integer getMaxFailedAttempts()
    {
        return maxFailedAttempts;
    }

    public void setMaxFailedAttempts(Integer maxFailedAttempts)
    {
        this.maxFailedAttempts = maxFailedAttempts;
    }

    public Long getFailedAttemptIntervalSec()
    {
        return failedAttemptIntervalSec;
    }

    public void setFailedAttemptIntervalSec(Long failedAttemptIntervalSec)
    {
        this.failedAttemptIntervalSec = failedAttemptIntervalSec;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public boolean isRealmDefault()
    {
        return realmDefault;
    }

    public void setRealmDefault(boolean realmDefault)
    {
        this.realmDefault = realmDefault;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getRealmGuid()
    {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid)
    {
        this.realmGuid = realmGuid;
    }

    public int getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }
    
    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }
}
