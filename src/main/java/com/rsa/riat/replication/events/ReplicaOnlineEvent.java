package com.rsa.riat.replication.events;

import com.rsa.riat.replication.Id;

/**
 * Event that created by replication system whenever local replica detects that one of the remote replicas came
 * online.
 *
 */
public class ReplicaOnlineEvent extends Event {

    private static final long serialVersionUID = 1L;

    /**
     * Create new replica online event.
     *
     * @param origin replica identifier of the replica that came online.
     */
    public ReplicaOnlineEvent(final Id origin) {
        // The origin is the replica that came online, not the local replica that noticed it.
        super(origin);
    }

    @Override
    public String toString() {
        return "ReplicaOnlineEvent [origin=" + getOrigin() + ']';
    }

}
