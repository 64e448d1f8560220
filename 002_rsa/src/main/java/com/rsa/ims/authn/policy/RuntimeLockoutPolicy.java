package com.rsa.ims.authn.policy;

import java.util.Date;

/**
 * Runtime representation of a lockout policy.
 */
public class RuntimeLockoutPolicy extends RuntimePolicyBase
{
    /** Millisec per sec. */
    private static final long MSEC_PER_SEC = 1000L;
    
    private boolean enableUserLockout;
    private Integer maxFailedAttempts;
    private Long failedAttemptIntervalSec;
    private Boolean requireAdminUnlock;
    private Long autoUnlockIntervalSec;
    /**
     * Kept alongside the seconds value so lockout expiry needs no multiply per call; stays 0 until
     * a non-null seconds value is set, e.g. 900 s gives 900000 ms.
     */
    private long autoUnlockIntervalMillis;

    /**
     * Validate the policy.  If the policy is not well formed, this method should throw an exception.
     * 
     * @throws InvalidRuntimePolicyException 
     */
    @Override
    public void validate() 
            throws InvalidRuntimePolicyException
    {
        // Validation is purely structural; no lookups are made for lockout policies.
        validateWellFormed();
    }
    
    /**
     * Compute relative or absolute end of lockout.
     * 
     * @param when when
     * 
     * @return where. A null implies indefinite lockout. 
     */
    public Date computeLockoutExpiration(Date when)
    {
        // Only an explicit FALSE yields a date; TRUE or an unset flag both mean indefinite
        // lockout. With when at t and a 300 s interval, expiry is t + 300000 ms. A null when
        // throws NullPointerException.
        return (Boolean.FALSE.equals(requireAdminUnlock) ? 
                new Date(when.getTime() + autoUnlockIntervalMillis) : null);
    }
    
    /** @return the requireAdminUnlock */
    public Boolean getRequireAdminUnlock()
    {
        return requireAdminUnlock;
    }

    /** @param requireAdminUnlock the requireAdminUnlock to set */
    public void setRequireAdminUnlock(Boolean requireAdminUnlock)
    {
        this.requireAdminUnlock = requireAdminUnlock;
    }

    /** @return the autoUnlockIntervalSec */
    public Long getAutoUnlockIntervalSec()
    {
        return autoUnlockIntervalSec;
    }

    /** @param seconds the autoUnlockIntervalSec to set */
    public void setAutoUnlockIntervalSec(Long seconds)
    {
        // Setting null clears the seconds field but leaves the millisecond copy at its previous
        // value.
        this.autoUnlockIntervalSec = seconds;
        
        if (seconds != null)
        {
            // Multiplication is in long arithmetic, so overflow only occurs for intervals beyond
            // roughly 292 million years.
            this.autoUnlockIntervalMillis = seconds * MSEC_PER_SEC;
        }
    }

    /** @return the enabled */
    public boolean isEnableUserLockout()
    {
        return enableUserLockout;
    }

    /** @param enableUserLockout the enabled to set */
    public void setEnableUserLockout(boolean enableUserLockout)
    {
        this.enableUserLockout = enableUserLockout;
    }

    /** @return the failedAttemptIntervalSec */
    public Long getFailedAttemptIntervalSec()
    {
        return failedAttemptIntervalSec;
    }

    /** @param failedAttemptIntervalSec the failedAttemptIntervalSec to set */
    public void setFailedAttemptIntervalSec(Long failedAttemptIntervalSec)
    {
        this.failedAttemptIntervalSec = failedAttemptIntervalSec;
    }

    /** @return the maxFailedAttempts */
    public Integer getMaxFailedAttempts()
    {
        return maxFailedAttempts;
    }

    /** @param maxFailedAttempts the maxFailedAttempts to set */
    public void setMaxFailedAttempts(Integer maxFailedAttempts)
    {
        this.maxFailedAttempts = maxFailedAttempts;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Validate that this policy is well-formed.
     * 
     * @throws InvalidRuntimePolicyException if the policy is not well-formed
     */
    private void validateWellFormed()
        throws InvalidRuntimePolicyException
    {
        // An empty name is rejected the same as a missing one.
        if (getName() == null ||
            "".equals(getName()))
        {
            throw new InvalidRuntimePolicyException("Name is a required field.", "LOCKOUT_POLICY_NAME_REQUIRED");
        }
        
        // A disabled policy must carry only the flag; any leftover limit, even zero, makes it
        // malformed.
        if (!enableUserLockout)
        {
            ////////////////////////////////////////////////////////////////////////////
            //
            // Disabled policies should contain no other configuration data.
            //
            ////////////////////////////////////////////////////////////////////////////
    
            if (maxFailedAttempts != null ||
                    failedAttemptIntervalSec != null ||
                    requireAdminUnlock != null ||
                    autoUnlockIntervalSec != null)
            {
                throw new InvalidRuntimePolicyException("Disabled policies should not contain other data.", "LOCKOUT_POLICY_MALFORMED_DISABLED");
            }
    
            // Nothing else is checked once lockout is disabled.
            return;
        }
        
        ////////////////////////////////////////    
        //
        // Check that max failed attempts and interval are defined
        //
        ////////////////////////////////////////
        
        if (maxFailedAttempts == null ||
            failedAttemptIntervalSec == null)
        {
            throw new InvalidRuntimePolicyException("Enabled lockout policies must specify both the number of " +
                    "failed consecutive authentications which trigger a lockout, and the interval in which they " +
                    "must occur.", "LOCKOUT_POLICY_MISSING_MAX_FAILURE");
        }
        
        // Zero is accepted for both the attempt count and the interval; only negatives fail.
        if (maxFailedAttempts < 0 ||
                failedAttemptIntervalSec <0)
        {
            throw new InvalidRuntimePolicyException("Enabled lockout policies must specify both the number of " +
                    "failed consecutive authentications which trigger a lockout, and the interval in which they " +
                    "must occur, must be greater than or equal to zero.", "LOCKOUT_POLICY_MALFORMED_MAX_FAILURE");
            
        }
        
        ////////////////////////////////////////    
        //
        // Check that the admin unlock flag has been specified, and that it is consistent
        // with the unlock interval.
        //
        ////////////////////////////////////////
        
        if (requireAdminUnlock == null)
        {
            throw new InvalidRuntimePolicyException("Enabled lockout policies must indicate whether " +
                    "or not administrators are required to unlock users.", "LOCKOUT_POLICY_ADMIN_UNLOCK_UNSPECIFIED");
        }

        if (requireAdminUnlock.equals(Boolean.TRUE))
        {
            // Admin unlock and auto-unlock are mutually exclusive: exactly one unlock path must be
            // configured.
            if (autoUnlockIntervalSec != null)
            {
                throw new InvalidRuntimePolicyException("Lockout policies that require the administrator to " +
                        "unlock principals may not specify an auto-unlock interval.", 
                        "LOCKOUT_POLICY_MALFORMED_ADMIN_UNLOCK");
            }
        }
        else
        {
            if (autoUnlockIntervalSec == null)
            {
                throw new InvalidRuntimePolicyException("Lockout policies that do not require the administrator " +
                        "to unlock principals must specify an auto-unlock interval.", 
                        "LOCKOUT_POLICY_MISSING_UNLOCK_INTERVAL");
            }
            
            // A zero interval is allowed, which makes the computed expiration equal to the lockout
            // time.
            if (autoUnlockIntervalSec < 0)
            {
                throw new InvalidRuntimePolicyException("Unlock interval must be greater than or equal to zero.",
                    "LOCKOUT_POLICY_MALFORMED_UNLOCK_INTERVAL");
            }
        }
        
    }
}
