package com.rsa.authmgr.internal.admin.radius;

/**
 * This class is for View API Service Constants.
 * <p>
 * It encapsulates String constants that are used in various places, across classes. Using constants from this common
 * class will help them to be updated in just one place if needed - thereby reducing maintenance.
 */

public class ClientConstants {

    /**
     * Key used for the client name field. Callers that read or write client fields by name should
     * use these constants so the keys stay the same everywhere.
     */
    public static final String NAME = "name";

    public static final String IP_ADDRESS = "ipAddress";

    public static final String MAKE_AND_MODEL = "makeAndModel";

    public static final String DESCRIPTION = "description";

    public static final String LAST_UPDATED_BY = "lastUpdatedBy";

    public static final String LAST_UPDATED_ON = "lastUpdatedOn";
}
