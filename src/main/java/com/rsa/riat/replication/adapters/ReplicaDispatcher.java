package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.listeners.DataListener;

/**
 * This class supports a dispatcher/adapter architecture, allowing remote call implementations to
 * be substituted for any of the layers. The dispatching path can be visualized as follows:
 *
 * Adapter (ReplicaAdapter) -> Remote Proxy (ReplicaAdapterInterface) -> Dispatcher
 * (ReplicaDispatcher) -> Peer (Replica) -> Adapter (DataListenerAdapter) -> Remote DataListener
 * (DataListenerAdapterInterface) -> Dispatcher (DataListenerDispatcher) -> Callback (DataListener)
 */
public class ReplicaDispatcher implements ReplicaAdapterInterface {

    private final Replica replica;

    private final DataListenerDispatcherSelector dispatcherSelector;

    public ReplicaDispatcher(Replica replica, DataListenerDispatcherSelector dispatcherSelector) {
        this.replica = replica;
        this.dispatcherSelector = dispatcherSelector;
    }

    @Override
    public Id getId() {
        return this.replica.getId();
    }

    @Override
    public ReplicaStateDTO getState() {
        return this.replica.getState();
    }

    @Override
    public void requestFullUpdate(Id origin, String dispatchId) {
        // Throws DispatcherNotReadyException when no dispatcher is registered for origin, before
        // the replica is contacted.
        DataListenerAdapterInterface dispatcher = this.dispatcherSelector
                .getDispatcher(origin);
        // Wraps the remote dispatch ID so the replica can call back through an ordinary
        // DataListener.
        DataListener adapter = new DataListenerAdapter(dispatchId, dispatcher);
        this.replica.requestFullUpdate(adapter);
    }

    @Override
    public void requestUpdate(Id origin, long index, String dispatchId) {
        DataListenerAdapterInterface dispatcher = this.dispatcherSelector
                .getDispatcher(origin);
        // A new adapter is created for each request, each carrying that request's own dispatch ID.
        DataListener adapter = new DataListenerAdapter(dispatchId, dispatcher);
        this.replica.requestUpdate(index, adapter);
    }
}
