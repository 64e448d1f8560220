package com.rsa.authmgr.internal.activitymonitor;

import com.rsa.authmgr.activitymonitor.data.ActivityRecordDTO;

import com.rsa.common.search.Filter;
import java.util.Locale;

/**
 * Activity Monitor Administration: the operations that the authentication manager's callers use.
 */
public interface ActivityMonitorAdministration {
    /**
     * Callers must handle three checked failures: bad arguments, no matching data and insufficient
     * privilege.
     */
    ActivityRecordDTO[] getActivityRecords(int arg0, String arg1, int arg2, Filter arg3, String arg4, Locale arg5) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
    /**
     * Looks up by a single int ID, yet still returns an array.
     */
    ActivityRecordDTO[] lookupActivityByID(int arg0, String arg1, Locale arg2) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;}
