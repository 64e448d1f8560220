package com.vmware.vim.sso.admin;

/**
 * Account lockout policy: after how many failed logons within an interval an account is locked,
 * and after how long it is unlocked again (0: only an administrator unlocks it).
 */
public final class LockoutPolicy {
   private final String _description;
   /**
    * Window in which failures are counted; e.g. 180 with maxFailedAttempts 5 locks an account
    * after five failed logons within three minutes.
    */
   private final long _failedAttemptIntervalSec;
   private final int _maxFailedAttempts;
   private final long _autoUnlockIntervalSec;

   /**
    * The two long intervals sit around the int count. Values are stored without checks, so zero or
    * negative values pass.
    */
   public LockoutPolicy(String description, long failedAttemptIntervalSec, int maxFailedAttempts,
      long autoUnlockIntervalSec) {
      _description = description;
      _failedAttemptIntervalSec = failedAttemptIntervalSec;
      _maxFailedAttempts = maxFailedAttempts;
      _autoUnlockIntervalSec = autoUnlockIntervalSec;
   }

   public String getDescription() {
      return _description;
   }

   public long getFailedAttemptIntervalSec() {
      return _failedAttemptIntervalSec;
   }

   public int getMaxFailedAttempts() {
      return _maxFailedAttempts;
   }

   public long getAutoUnlockIntervalSec() {
      return _autoUnlockIntervalSec;
   }

   @Override
   public String toString() {
      return String.format("LockoutPolicy [description=%s, failedAttemptIntervalSec=%d, maxFailedAttempts=%d, "
         + "autoUnlockIntervalSec=%d]", _description, _failedAttemptIntervalSec, _maxFailedAttempts,
         _autoUnlockIntervalSec);
   }
}
