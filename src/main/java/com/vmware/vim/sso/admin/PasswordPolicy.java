package com.vmware.vim.sso.admin;

/**
 * Password policy of the local (system) domain: how many previous passwords may not be reused,
 * the password format and, if passwords expire, their lifetime in days (null: they do not expire).
 */
public final class PasswordPolicy {
   private final String _description;
   /**
    * e.g. 5 means none of the last five passwords may be chosen again.
    */
   private final int _prohibitedPreviousPasswordsCount;
   private final PasswordFormat _passwordFormat;
   /**
    * An Integer so that null can mean no expiry. Unboxing it to int throws NullPointerException
    * when passwords do not expire.
    */
   private final Integer _passwordLifetimeDays;

   public PasswordPolicy(String description, int prohibitedPreviousPasswordsCount, PasswordFormat passwordFormat,
      Integer passwordLifetimeDays) {
      _description = description;
      _prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
      _passwordFormat = passwordFormat;
      _passwordLifetimeDays = passwordLifetimeDays;
   }

   public String getDescription() {
      return _description;
   }

   public int getProhibitedPreviousPasswordsCount() {
      return _prohibitedPreviousPasswordsCount;
   }

   public PasswordFormat getPasswordFormat() {
      return _passwordFormat;
   }

   public Integer getPasswordLifetimeDays() {
      return _passwordLifetimeDays;
   }
}
