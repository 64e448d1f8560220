package com.rsa.authmgr.internal.admin.smsmgt;

/**
 * SMS Management constants.
 * 
 */
public class SMSConstants {
    /**
     * Private so this holder of constants is never instantiated.
     */
    private SMSConstants() {
    }

    /**
     * The length of the OTT in number of characters.
     */
    public static int OTT_LEN = 8;
    
    /**
     * Defines the size of the 'As of' intervals used for the generation of OTTs.
     */
    public static int INTERVAL_SEC = 60;
    
    /**
     * Defines the largest number of total (past and future) intervals considered acceptable when validating an OTT.
     */
    public static int MAX_WINDOW_SIZE_INTERVALS = 70;
    
    /** Indicates that searching of SMS Authenticators is done by User ID. */
    public static final String FILTER_USER_ID = "LOGINUID";
    /** Indicates that searching of SMS Authenticators is done by first name. */
    public static final String FILTER_FIRST_NAME = "FIRST_NAME";
    /** Indicates that searching of SMS Authenticators is done by last name. */
    public static final String FILTER_LAST_NAME = "LAST_NAME";
    /** Indicates that searching of SMS Authenticators is done by SMS destination. */
    public static final String FILTER_SMS_DESTINATION = "SMS_DESTINATION";
    /** Indicates that searching of SMS Authenticators is done by SMTP destination. */
    public static final String FILTER_SMTP_DESTINATION = "SMTP_DESTINATION";
    /**
     * Key under which an SMS authenticator's expiration date is stored or looked up; it is a plain
     * string, so renaming it changes what existing callers match.
     */
    public static final String SMS_AUTHENTICATOR_EXPIRATION_DATE = "smsExpiresOn";

}
