/*
 * Constants for authentication administration: the token policy type name, then defaults and
 * allowed lower and upper bounds for each offline authentication policy setting, then property key
 * names for replica database recovery mode. The private constructor prevents instances.
 */
package com.rsa.authmgr.common;

/**
 * Constants class for the Authentication Manager (AM) Administrator Functionality.
 */
@SuppressWarnings("javadoc")
public final class AdminConstants {

    public static final String TOKEN_POLICY_TYPE = "AM_Token_Policy";
    
    /*
     * Constants for Offline Authentication Policy
     */
    public static final String OFFLINE_AUTHN_POLICY_TYPE = "AM_OFFLINE_AUTHN_POLICY";

    /**
     * These four flags, like the three below, default to false. OAP_UPLOADLOGENTRIES_DEFAULT is
     * the only true flag in this group.
     */
    public static final boolean OAP_OFFLINEAUTHALLOWED_DEFAULT = false;
    public static final boolean OAP_PINPADTOKENSALLOWED_DEFAULT = false;
    public static final boolean OAP_PINLESSTOKENSALLOWED_DEFAULT = false;
    public static final boolean OAP_STATICPASSWORDSALLOWED_DEFAULT = false;
    
    /**
     * The default of 12 lies between the lower bound 8 and the upper bound 16 defined next.
     */
    public static final int OAP_MINPINANDPRNLENGTH_DEFAULT = 12;
    public static final int OAP_MINIMUM_PASSCODE_LOWER_BOUND = 8;
    public static final int OAP_MINIMUM_PASSCODE_UPPER_BOUND = 16;
    
    /**
     * The default of 30 lies between the bounds 1 and 180.
     */
    public static final int OAP_EMERGENCYACCESSCODEVALIDDAYS_DEFAULT = 30;
    public static final int OAP_EACODE_LIFETIME_LOWER_BOUND = 1;
    public static final int OAP_EACODE_LIFETIME_UPPER_BOUND = 180;
    
    /**
     * The default of 14 lies between the bounds 1 and 100.
     */
    public static final int OAP_NUMBEROFOFFLINEAUTHDAYS_DEFAULT = 14;
    public static final int OAP_MAX_OFFLINE_DAYS_LOWER_BOUND = 1;
    public static final int OAP_MAX_OFFLINE_DAYS_UPPER_BOUND = 100;
    
    /**
     * The default of 7 is below the offline-days default of 14, and the upper bound 99 is one less
     * than the offline-days upper bound of 100.
     */
    public static final int OAP_WARNINGDAYS_DEFAULT = 7;
    public static final int OAP_OFFLINE_DAYS_WARNING_LOWER_BOUND = 1;
    public static final int OAP_OFFLINE_DAYS_WARNING_UPPER_BOUND = 99;

    /**
     * The default of 20 lies between the bounds 1 and 100.
     */
    public static final int OAP_FAILEDAUTHLIMIT_DEFAULT = 20;
    public static final int OAP_FAILURES_LOWER_BOUND = 1;
    public static final int OAP_FAILURES_UPPER_BOUND = 100;

    public static final boolean OAP_LOGINPASSWORDALLOWED_DEFAULT = false;
    public static final boolean OAP_EMERGENCYACCESSTOKENCODEALLOWED_DEFAULT = false;
    public static final boolean OAP_EMERGENCYACCESSPASSCODEALLOWED_DEFAULT = false;
    public static final boolean OAP_UPLOADLOGENTRIES_DEFAULT = true;
    
    /**
     * Written as a product, this evaluates to 131072 at compile time.
     */
    public static final int OAP_DEFAULTPEPPER_DEFAULT = 128 * 1024;
    
    /**
     * Upper limit on a name's length, with no lower bound defined here.
     */
    public static final int OAP_NAME_LENGTH_MAX = 128;
    
    /*
     * Constants for Replica Database Recovery Mode
     */
    public static final String DB_RECOVERY_MODE_ON = "auth_manager.eventtoken.db_recovery_mode.enabled";
    /**
     * Like the key above, these are dotted property key names, not the settings' values, so they
     * are passed to whatever lookup reads them.
     */
    public static final String DB_RECOVERY_MODE_START = "auth_manager.eventtoken.db_recovery_mode.start_on";
    public static final String DB_RECOVERY_MODE_END = "auth_manager.eventtoken.db_recovery_mode.end_on";
    public static final String DB_RECOVERY_RETRY_COUNT = "auth_manager.eventtoken.db_recovery_mode.retry_count";
    public static final String DB_RECOVERY_MAX_WINDOW_SW = "auth_manager.eventtoken.db_recovery_mode.window_sw";
    public static final String DB_RECOVERY_MAX_WINDOW_HW = "auth_manager.eventtoken.db_recovery_mode.window_hw";    

    private AdminConstants() {
    }
}
