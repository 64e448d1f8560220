/*
 * Fixed int codes, numbered one after another from 0 to 10, that name the count queries used to
 * gather token statistics. The class holds no instance state or behavior, so only its static
 * constants are ever read.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * Constants used to retrieve token statistics
 *
 */
public final class TokenStatisticsConstants implements Serializable
{
    static final long serialVersionUID = 3235859996163139913L;
    //  COUNT Queries
    public static final int QUERY_ASSIGNED_TOKENS = 0;
    public static final int QUERY_AVAILABLE_TOKENS = 1;
    public static final int QUERY_EXPIRED_TOKENS = 2;
    public static final int QUERY_EXPIRING_WITHIN_90_DAYS = 3;
    public static final int QUERY_ENABLED_TOKENS = 4;
    public static final int QUERY_ASSIGNED_DISABLED_TOKENS = 5;
    public static final int QUERY_ENABLED_FOR_EA = 6;
    public static final int QUERY_REPLACEMENT_TOKENS = 7;
    public static final int QUERY_PENDING_REPLACEMENT = 8;
    public static final int QUERY_DAYS_OFFLINE_DATA = 9;
    /**
     * 10 is the highest code in use, and no two constants share a value.
     */
    public static final int QUERY_EVENT_OTP_TOKENS = 10;
}
