/*
 * Defines RADIUS reason keys as shared RadiusReasonKey instances, each created from a string equal
 * to its field name and annotated with a @Description title. The constructor hands that string to
 * AMReasonKey, and this class adds no behavior of its own.
 */
package com.rsa.authmgr.radius.common;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.Description;

/**
 * RADIUS specific auditable events reason keys.
 *
 */
public class RadiusReasonKey extends AMReasonKey
{
    /**
     * Fixed so that serialized reason keys stay compatible; changing it makes instances serialized
     * under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -585955087972683642L;
    @Description(title = "Encountered UnexpectedDatastoreException")
    public static final RadiusReasonKey SERVER_UNEXPECTED_DATASTORE = new RadiusReasonKey(
            "SERVER_UNEXPECTED_DATASTORE");
    @Description(title = "Encountered ObjectInUseException")
    public static final RadiusReasonKey SERVER_OBJECT_IN_USE = new RadiusReasonKey(
            "SERVER_OBJECT_IN_USE");
    /**
     * Same literal as RadiusMessageKey.RADIUS_LICENSE_NOT_FOUND, but this is a reason key object,
     * not a String message key.
     */
    @Description(title="RADIUS feature is not licensed")
    public static final RadiusReasonKey RADIUS_LICENSE_NOT_FOUND = new RadiusReasonKey("RADIUS_LICENSE_NOT_FOUND");
    //Redundant RADIUS related reason keys
    @Description(title="RADIUS replication timer operation failed")
    public static final RadiusReasonKey TIMER_OPERATION_FAILED = new RadiusReasonKey("TIMER_OPERATION_FAILED");
    
    @Description(title="Invalid RADIUS replication configuration")
    public static final RadiusReasonKey INVALID_RADIUS_CONFIGURATION = new RadiusReasonKey("INVALID_RADIUS_CONFIGURATION");
    
    @Description(title="Primary RADIUS server reported a problem with replication")
    public static final RadiusReasonKey BROKEN_RADIUS_REPLICATION = new RadiusReasonKey("BROKEN_RADIUS_REPLICATION");

    @Description(title="Primary RADIUS server reported replica is out-of-date")
    public static final RadiusReasonKey RADIUS_REPLICA_OUT_OF_DATE = new RadiusReasonKey("RADIUS_REPLICA_OUT_OF_DATE");
    
    @Description(title="Encountered an unexpected issue with RADIUS replication")
    public static final RadiusReasonKey UNEXPECTED_RADIUS_REPLICATION_ISSUE = new RadiusReasonKey("UNEXPECTED_RADIUS_REPLICATION_ISSUE");
    
    @Description(title = "Encountered Unexpected issue in validating RADIUS profile attr")
    public static final RadiusReasonKey UNKNOWN_RADIUS_PROFILE_ATTR_TYPE_REASON = new RadiusReasonKey("UNKNOWN_RADIUS_PROFILE_ATTR_TYPE_REASON");

    /**
     * Protected, so new keys can only be created here, in subclasses or in the same package, not
     * by arbitrary callers.
     */
    protected RadiusReasonKey(String reasonKey)
    {
        super( reasonKey );
    }
}
