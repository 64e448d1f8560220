package com.rsa.riat.replication.listeners;

import com.rsa.riat.replication.data.ReplicatedTransactionDTO;

import java.util.List;

public interface DataListener {

    /**
     * Value representing unlimited data chunk size. Can be used to indicate that no chunking is required.
     */
    static final int UNLIMITED_CHUNK_SIZE = Integer.MAX_VALUE;

    /**
     * Get preferred size of the data chunks that can be consumed by this data listener.
     *
     * @return preferred size of the data chunks that can be consumed by this data listener or
     * {@link #UNLIMITED_CHUNK_SIZE} if data listener can consume any number of data points at once.
     */
    public int getPreferredChunkSize();

    /**
     * Called when data points should be transmitted to the remote replica in order to maintain synchronization.
     *
     * @param dataPoints data points that needs to be synchronized with the remote replica.
     * @param lastChunk  indicates if provided data points are the last (or if there are more expected).
     */
    void onData(final List<ReplicatedTransactionDTO> dataPoints, final boolean lastChunk);

    /**
     * Called when data transmission failed.
     *
     * @param error data transmission error.
     */
    void onError(final Exception error);

}
