package com.rsa.riat.replication.adapters;

import com.rsa.riat.replication.data.ReplicatedTransactionDTO;

import java.util.List;

/**
 * Receives DataListener calls identified by a dispatch ID. The invocation can occur after the
 * requesting method has completed.
 */
public interface DataListenerAdapterInterface {

    /**
     * Callers may invoke these methods with an ID that is no longer registered, for example after
     * it went stale or finished.
     */
    int getPreferredChunkSize(String dispatchId);

    void onData(String dispatchId, List<ReplicatedTransactionDTO> data, boolean moreData);

    void onError(String dispatchId, Exception error);
}
