/*
 * Declares interface constants, which Java makes implicitly public static final: a key for the
 * action result with three integer codes, seven string keys for record fields, and a block size of
 * 50 for fetching activity logs.
 */
package com.rsa.authmgr.activitymonitor.common;

/** Activity Monitor constants
 *
 */
public interface ActivityMonitorConstants {
    public static final String FILTER_RESULT = "ACTION_RESULT";

    /**
     * The success, warning and failure codes are 0, 1 and 2, so any comparison against them must
     * use these exact values.
     */
    public static final int FILTER_RESULT_SUCCESS = 0;

    public static final int FILTER_RESULT_WARN =1;

    public static final int FILTER_RESULT_FAILURE =2;

    public static final String FILTER_FIELD_ADMIN = "FIELD_ADMIN";

    public static final String FILTER_FIELD_USER = "FIELD_USER";

    public static final String FILTER_FIELD_AGENT = "FIELD_AGENT";

    public static final String FILTER_FIELD_GROUP = "FIELD_GROUP";

    public static final String FILTER_FIELD_SECRUITY_DOMAIN = "FIELD_SD";

    public static final String FILTER_FIELD_TOKEN_SN = "FIELD_TOKEN_SN";

    public static final String FILTER_FIELD_SERVER_NODE_IP = "FIELD_SERVER_NODE_IP";

    /**
     * Dashboard value to set the fetch block size for Activity Logs.
     */
    public static final int DASHBOARD_ACTIVITY_MONITOR_FETCH_BLOCK_SIZE = 50;

    void dummyMethod();
}
