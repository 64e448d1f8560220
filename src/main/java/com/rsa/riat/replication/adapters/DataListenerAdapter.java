/*
 * Passes each DataListener callback on to one shared DataListenerAdapterInterface, tagged with a
 * fixed dispatch ID so the receiver can match the call to its request; ReplicaDispatcher builds
 * one per update request.
 */
package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.listeners.DataListener;

import java.util.List;

/**
 * The adapter will invoke the corresponding method on the DataListenerAdapterInterface, passing
 * along its dispatch ID.
 */
public class DataListenerAdapter implements DataListener {

    /**
     * Set once at construction and sent unchanged with every forwarded call.
     */
    private final String dispatchId;

    private final DataListenerAdapterInterface dataListenerDispatcher;

    public DataListenerAdapter(String dispatchId,
            DataListenerAdapterInterface dataListenerDispatcher) {
        this.dispatchId = dispatchId;
        this.dataListenerDispatcher = dataListenerDispatcher;
    }

    @Override
    public int getPreferredChunkSize() {
        // The receiver decides the chunk size for this dispatch ID; nothing is stored here.
        return dataListenerDispatcher.getPreferredChunkSize(dispatchId);
    }

    @Override
    public void onData(List<ReplicatedTransactionDTO> data, boolean moreData) {
        dataListenerDispatcher.onData(dispatchId, data, moreData);
    }

    @Override
    public void onError(Exception error) {
        dataListenerDispatcher.onError(dispatchId, error);
    }
}
