/*
 * Defines the replication subsystem's audit-log reason keys as shared constants, each built from
 * its key string and given a readable title through its Description annotation.
 */
package com.rsa.riat.replication.internal.auditlog;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.ReasonKey;

public class ReplicationReasonKey extends ReasonKey {

    private static final long serialVersionUID = 1L;

    @Description(title = "Replication disabled by configuration")
    public static final ReasonKey REPLICATION_DISABLED = new ReplicationReasonKey(
            "REPLICATION_DISABLED");

    @Description(title = "Replication transport component missing")
    public static final ReasonKey REPLICATION_TRANSPORT_MISSING = new ReplicationReasonKey(
            "REPLICATION_TRANSPORT_MISSING");

    /**
     * Protected, so only subclasses and this package can create reason keys.
     */
    protected ReplicationReasonKey(String aKey) {
        super(aKey);
    }
}
