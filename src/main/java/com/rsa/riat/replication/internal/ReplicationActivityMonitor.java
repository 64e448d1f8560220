package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;

/**
 * Tracks per-peer replication activity: peers are registered, marked active, and tested as active
 * or idle against time thresholds.
 */
public interface ReplicationActivityMonitor {
    boolean checkReplicationActive(final Id peerId, final long timeOfLastExecute,
            final long activeThreshold);

    boolean checkReplicationIdle(final Id peerId, final long timeOfLastExecute,
            final long activeThreshold, final long noActivityThreshold);

    void signalReplicationActive(final Id peerId);

    void registerReplicaId(final Id replicaId);
}
