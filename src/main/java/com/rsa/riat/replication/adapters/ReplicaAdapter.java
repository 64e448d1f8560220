/*
 * Presents a ReplicaAdapterInterface as a Replica. Queries pass straight through. Each update
 * request first registers its DataListener in the registry, then sends the returned String ID
 * along with this node's Id as the origin.
 */
package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.listeners.DataListener;

/**
 * This Replica implementation adapts a ReplicaAdapterInterface implementation (such as
 * ReplicaDispatcher) to the Replica interface. Data listeners are registered locally and only
 * their dispatch IDs are passed on.
 */
public class ReplicaAdapter implements Replica {

    /**
     * Sent as the origin of every update request, so ReplicaDispatcher can pick the dispatcher
     * that delivers data back to this node.
     */
    private final Id localReplicaId;

    private final ReplicaAdapterInterface replicaServiceClient;

    private final DataListenerRegistry dataListenerRegistry;

    public ReplicaAdapter(Id localReplicaId, ReplicaAdapterInterface replicaServiceClient,
            DataListenerRegistry dataListenerRegistry) {
        this.localReplicaId = localReplicaId;
        this.replicaServiceClient = replicaServiceClient;
        this.dataListenerRegistry = dataListenerRegistry;
    }

    @Override
    public Id getId() {
        return replicaServiceClient.getId();
    }

    @Override
    public ReplicaStateDTO getState() {
        return this.replicaServiceClient.getState();
    }

    @Override
    public void requestFullUpdate(DataListener adapter) {
        // Registration must come before the request, because data may arrive under this dispatch
        // ID before or after the call returns.
        String dispatchId = dataListenerRegistry.registerDataListener(adapter);
        this.replicaServiceClient.requestFullUpdate(this.localReplicaId, dispatchId);
    }

    @Override
    public void requestUpdate(long index, DataListener adapter) {
        // A new dispatch ID is registered for each request, so concurrent updates are delivered
        // separately.
        String dispatchId = dataListenerRegistry.registerDataListener(adapter);
        this.replicaServiceClient.requestUpdate(this.localReplicaId, index, dispatchId);
    }
}
