package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.exceptions.DispatcherNotReadyException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple map which allows us to query a separate data listener dispatcher for each remote ID.
 */
public class DataListenerDispatcherSelector {

    /**
     * Synchronized because dispatchers may be registered and removed while update requests are
     * looking them up.
     */
    private final Map<Id, DataListenerAdapterInterface> dispatchers = Collections
            .synchronizedMap(new HashMap<Id, DataListenerAdapterInterface>());

    public DataListenerAdapterInterface getDispatcher(Id remote) {
        DataListenerAdapterInterface dispatcher = this.dispatchers.get(remote);
        if (dispatcher == null) {
            // An unknown origin ID means no dispatcher is registered for it yet, so the request
            // fails before any listener adapter is created.
            throw new DispatcherNotReadyException("No dispatcher registered for ID: " + remote);
        } else {
            return dispatcher;
        }
    }

    /**
     * Registers a dispatcher, overwriting a previous instance.
     */
    public void registerDispatcher(Id remote, DataListenerAdapterInterface dispatcher) {
        this.dispatchers.put(remote, dispatcher);
    }

    public void unregisterDispatcher(Id remote) {
        this.dispatchers.remove(remote);
    }
}
