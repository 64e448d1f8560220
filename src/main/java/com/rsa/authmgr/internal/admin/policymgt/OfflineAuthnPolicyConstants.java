package com.rsa.authmgr.internal.admin.policymgt;

/**
 * Filter field names used when searching
 * offline authentication policies.
 * 
 */

public interface OfflineAuthnPolicyConstants {

    public static final String FILTER_NAME = "name";
    public static final String FILTER_LAST_MODIFIED_BY = "lastUpdatedBy";
    public static final String FILTER_LAST_MODIFIED_ON = "lastUpdatedOn";

}
