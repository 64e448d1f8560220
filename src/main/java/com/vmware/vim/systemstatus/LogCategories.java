package com.vmware.vim.systemstatus;

/**
 * Configuration of the log categories used for the System-status data.
 */
public class LogCategories {

   /** Root log package. */
   private static final String ROOT = LogCategories.class.getPackage().getName();

   /** The common prefix for logs. */
   private static final String PREFIX = ROOT + ".";

   /**
    * The category under which the live log are reported.
    */
   public static final String LIVE_LOG = PREFIX + "report.live";

   /**
    * The category under which the rare log are reported.
    */
   public static final String RARE_LOG = PREFIX + "report.rare";

   /**
    * The category under which the static log are made.
    */
   public static final String STATIC_LOG = PREFIX + "report.static";

   /**
    * The category under which the sso config log are made.
    */
   public static final String CONFIG_LOG = "com.vmware.vim.ssoconfig";
}
