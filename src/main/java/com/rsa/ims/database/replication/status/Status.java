package com.rsa.ims.database.replication.status;

/**
 * When you ask the replication status interpreter for a status what you'll get is one of the
 * listed status values. Types of status are based on the metadata for the stream captures and applies,
 * plus some basic checks like whether those streams processes are enabled and how old the last
 * received heartbeat is.
 * <ol>
 * <li>{@link Status#COMPLETE COMPLETE} represents a healthy replication link.</li>
 * <li>{@link Status#COLLECTING COLLECTING} represents possible risk. Collection needs to take place to decide
 * whether all is well or re-attach is needed. See {@link ReplicationStatusInterpreter} for further
 * details.</li>
 * <li>{@link Status#BLOCKED BLOCKED} tells you that collection stats seem not changing over time,
 * the link might be blocked.</li>
 * <li>{@link Status#IN_PROGRESS IN_PROGRESS} tells you that the replication seems to be in broken
 * state however, new changes are being applied, and this indicates that replication might be in progress
 * of healing itself.</li>
 * <li>{@link Status#BROKEN BROKEN} tells you that the caller should seriously think about whether a
 * re-attach should be performed.</li>
 * <li>{@link Status#UNREACHABLE UNREACHABLE} tells you the replication network link is down and there is
 * nothing that can be done right now.</li>
 * </ol>
 */
public enum Status
{
    /**
     * Returned by {@link ReplicationStatusInterpreter#getStatus()} when the replication link appears healthy.
     */
    COMPLETE,
    /**
     * Returned by the {@link com.rsa.ims.database.replication.status.ReplicationStatusInterpreter#updateStatus(Stats) updateStatus}
     * method to indicate that new data is not being applied.
     */
    BLOCKED,
    /**
     * Either replication is not enabled, or the replication link has broken and a re-attach will be needed.
     */
    BROKEN,
    /**
     * Returned by the {@link com.rsa.ims.database.replication.status.ReplicationStatusInterpreter#updateStatus(Stats) updateStatus}
     * method to indicate that new changes are being captured and applied while the link has the
     * seeming of being a broken link.
     */
    IN_PROGRESS,
    /**
     * The network link is bad.
     */
    UNREACHABLE,
    /**
     * Returned by {@link ReplicationStatusInterpreter#getStatus} when replication is enabled but the
     * target heartbeat age is too large to deem the replication link healthy.
     */
    COLLECTING
}
