package com.rsa.riat.replication;

import com.rsa.riat.replication.events.Event;

import java.util.List;

/**
 * The Cluster interface provides methods for managing a collection of Replicas (i.e. peers).
 */
public interface Cluster {

    /**
     * Returns the IDs used to look up individual peers through getPeer.
     */
    List<Id> getPeerIds();

    Replica getPeer(Id peerId);

    /**
     * Passes an event to the cluster; what happens to it depends on the implementation.
     */
    void notifyEvent(Event event);
}
