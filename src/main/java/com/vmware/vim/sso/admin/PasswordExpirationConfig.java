package com.vmware.vim.sso.admin;

/**
 * Whether users are mailed before their password expires and, if so, from which address, with
 * which subject and how many days ahead.
 */
public final class PasswordExpirationConfig {
   private final boolean _emailNotificationEnabled;
   private final String _emailFrom;
   private final String _emailSubject;
   private final int[] _notificationDays;

   /**
    * Private, so only the two factories create instances. A disabled config therefore always has
    * null sender, subject and days.
    */
   private PasswordExpirationConfig(boolean emailNotificationEnabled, String emailFrom, String emailSubject,
      int[] notificationDays) {
      _emailNotificationEnabled = emailNotificationEnabled;
      _emailFrom = emailFrom;
      _emailSubject = emailSubject;
      _notificationDays = notificationDays;
   }

   /**
    * notificationDays lists the days before expiry to mail on; e.g. {7, 1} mails a week ahead and
    * again one day ahead.
    */
   public static PasswordExpirationConfig createNotificationEnabledConfig(String emailFrom, String emailSubject,
      int[] notificationDays) {
      return new PasswordExpirationConfig(true, emailFrom, emailSubject, notificationDays);
   }

   public static PasswordExpirationConfig createNotificationDisabledConfig() {
      return new PasswordExpirationConfig(false, null, null, null);
   }

   public boolean isEmailNotificationEnabled() {
      return _emailNotificationEnabled;
   }

   public String getEmailFrom() {
      return _emailFrom;
   }

   public String getEmailSubject() {
      return _emailSubject;
   }

   /**
    * Returns the stored array, not a copy, so a caller's change alters this config. Null when
    * notifications are disabled.
    */
   public int[] getNotificationDays() {
      return _notificationDays;
   }
}
