package com.rsa.riat.replication.events;

import com.rsa.riat.replication.Id;

/**
 * Event that created by replication system whenever local replica detects that one of the remote replicas went
 * offline.
 *
 */
public class ReplicaOfflineEvent extends Event {

    private static final long serialVersionUID = 1L;

    /**
     * Create new replica offline event.
     *
     * @param origin replica identifier of the replica that went offline.
     */
    public ReplicaOfflineEvent(final Id origin) {
        // The origin is the replica that went offline, not the local replica that noticed it.
        super(origin);
    }

    @Override
    public String toString() {
        return "ReplicaOfflineEvent [origin=" + getOrigin() + ']';
    }
}
