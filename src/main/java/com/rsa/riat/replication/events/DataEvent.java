package com.rsa.riat.replication.events;

import com.rsa.riat.replication.Id;

/**
 * Event that created by replication system whenever local replica received or is expecting to receive data
 * transmission.
 *
 */
public class DataEvent extends Event {

    private static final long serialVersionUID = 1L;

    private final long index;
    private final boolean highPriority;
    /**
     * Only the four-argument constructor can set this to true.
     */
    private final boolean resetIndex;

    /**
     * Create new data received event.
     *
     * @param origin   replica identifier of the replica that was transferring last chunk of the data.
     * @param index    index of the oldest transactional data unit in the current chunk of transferred data.
     * @param highPriority flag indicating if this chunk has highest priority in scope of ongoing data synchronization.
     * @param resetIndex indicates if replicator needs to reset last replication index to be equal to the param index
     *                   received.
     */
    public DataEvent(final Id origin, final long index, final boolean highPriority, final boolean resetIndex) {
        super(origin);
        this.index = index;
        this.highPriority = highPriority;
        this.resetIndex = resetIndex;
    }

    /**
     * Create new data received event with resetIndex set to false.
     *
     * @param origin   replica identifier of the replica that was transferring last chunk of the data.
     * @param index    index of the oldest transactional data unit in the current chunk of transferred data.
     * @param highPriority flag indicating if this chunk has highest priority in scope of ongoing data synchronization.
     */
    public DataEvent(final Id origin, final long index, final boolean highPriority) {
        // Delegates with resetIndex false, so events built this way never ask for the last
        // replication index to be reset.
        this(origin, index, highPriority, false);
    }

    /**
     * Get index of the oldest transactional data unit in the current chunk of transferred data.
     *
     * @return index of the oldest transactional data unit in the current chunk of transferred data.
     */
    public long getIndex() {
        return index;
    }

    /**
     * Gets high priority flag.
     *
     * @return high priority flag indicating is this chunk has highest priority in scope of ongoing data synchronization.
     */
    public boolean isHighPriority() {
        return highPriority;
    }

    /**
     * True if last replication index of the application needs to be reset to {@code index}.
     * @return true if last replication index needs to be reset
     */
    public boolean isResetIndex() {
        return resetIndex;
    }

    @Override
    public String toString() {
        // resetIndex is not included here, so two events that differ only in that flag print the
        // same text.
        return "DataEvent [origin=" + getOrigin() + ", index=" + index + ", highPriority=" + highPriority + ']';
    }
}
