package com.rsa.riat.replication;

import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.listeners.DataListener;

/**
 * The Replica interface can be used to query the state of a node, and to request transaction
 * updates from the node.
 */
public interface Replica {

    /**
     * Identifies this replica; implementations of Id must provide equals and hashCode because IDs
     * are used as map keys.
     */
    Id getId();

    /**
     * Returns a snapshot of the replica's state, as a data transfer object.
     */
    ReplicaStateDTO getState();

    /**
     * Requests updates starting from an exclusive index. Updates will be transmitted in "chunks"
     * of the size preferred by the adapter.
     *
     * @param index The ID of the last (most recent) transaction which has been received. The
     * update will start with index + 1.
     * @param adapter The object which will receive transactions. This adapter may be invoked many
     * times, also after this method has returned. When the provided adapter has been invoked the
     * last time, then its onData method will be invoked with moreData equal to false.
     */
    void requestUpdate(long index, DataListener adapter);

    /**
     * Requests a full update of all cached transactions of this Replica.
     *
     * @param adapter The object which will receive transactions. This adapter may be invoked many
     * times, also after this method has returned. When the provided adapter has been invoked the
     * last time, then its onData method will be invoked with moreData equal to false.
     */
    void requestFullUpdate(DataListener adapter);
}
