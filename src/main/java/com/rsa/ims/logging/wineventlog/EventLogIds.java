/*
 * Integer constants for Windows event logging: event-type values 1, 2 and 4, three category
 * numbers and one event ID.
 */
package com.rsa.ims.logging.wineventlog;

public class EventLogIds {

    // EVENT TYPE CONSTANTS
    public static final int EVENTLOG_ERROR_TYPE = 0x0001;
    public static final int EVENTLOG_WARNING_TYPE = 0x0002;
    public static final int EVENTLOG_INFORMATION_TYPE = 0x0004;
    
    // EVENT CATEGORY CONSTANTS
    public static final int CAT_ADMIN_LOG   = 1;
    public static final int CAT_AUTHN_LOG   = 2;
    public static final int CAT_SYSTEM_LOG  = 3;
    
    // EVENT ID CONSTANTS
    public static final int ERROR = 0x1001;
}
