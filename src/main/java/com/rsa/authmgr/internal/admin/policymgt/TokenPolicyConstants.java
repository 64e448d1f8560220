package com.rsa.authmgr.internal.admin.policymgt;

/**
 * Constants used for token policy administration.
 * 
 */

public interface TokenPolicyConstants {

	/**
	 * These three values are alternative codes for the composition rule.
	 */
	public static final int REQUIRE_ALPHANUM        = 0;
	public static final int REQUIRE_ALPHABETIC_ONLY = 1;
	public static final int REQUIRE_NUMERIC_ONLY    = 2;
	
    public static final String FILTER_NAME = "name";
    public static final String FILTER_LAST_MODIFIED_BY = "lastUpdatedBy";
    public static final String FILTER_LAST_MODIFIED_ON = "lastUpdatedOn";

    /**
     * Default event window sizes: 3 for the small window and 7 for the medium window.
     */
    public static final int EVENT_SM_WINDOW_DEFAULT = 3;
    public static final int EVENT_MED_WINDOW_DEFAULT = 7;
}
