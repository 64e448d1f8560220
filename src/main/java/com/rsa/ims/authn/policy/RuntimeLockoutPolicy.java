package com.rsa.ims.authn.policy;

import java.util.Date;

/**
 * Lockout settings: whether lockout is enabled, the failed-attempt count and time window, admin or
 * timed unlock, and computing when a lockout started at a given time ends.
 */
public interface RuntimeLockoutPolicy extends RuntimePolicy
{
    Date computeLockoutExpiration(Date lockoutStartTime);

    /**
     * These getters return Boolean, Long and Integer, which can be null unlike
     * isEnableUserLockout; unboxing a null value throws NullPointerException.
     */
    Boolean getRequireAdminUnlock();

    void setRequireAdminUnlock(Boolean requireAdminUnlock);

    Long getAutoUnlockIntervalSec();

    void setAutoUnlockIntervalSec(Long autoUnlockIntervalSec);

    boolean isEnableUserLockout();

    void setEnableUserLockout(boolean enableUserLockout);

    Long getFailedAttemptIntervalSec();

    void setFailedAttemptIntervalSec(Long failedAttemptIntervalSec);

    Integer getMaxFailedAttempts();

    void setMaxFailedAttempts(Integer maxFailedAttempts);

}
