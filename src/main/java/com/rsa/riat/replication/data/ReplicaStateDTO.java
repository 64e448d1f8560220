package com.rsa.riat.replication.data;

import com.rsa.riat.replication.Id;

import java.io.Serializable;
import java.util.Map;

/**
 * This is replication state DTO class. Instances of this class can be used to communicate state of the local replica
 * to remote replica.
 *
 */
public class ReplicaStateDTO implements Serializable {

    /**
     * Bumping this value makes instances serialized by the other side fail to deserialize, so
     * change it only together with every replica it talks to.
     */
    private static final long serialVersionUID = 1L;

    private final Id id;
    private final long firstAvailableIndex;
    private final long lastAvailableIndex;
    /**
     * Stored as passed, without a copy, so later changes to the caller's map show through this
     * object. Both the map and the Id keys must be serializable for the DTO to serialize.
     */
    private final Map<Id, Long> lastSuccessfulReplicationIndexes;

    /**
     * Create new replica state DTO object.
     *
     * @param id   replica identifier.
     * @param firstAvailableIndex index of the first (i.e. the oldest) transactional data unit available for this replica.
     * @param lastAvailableIndex index of the last (i.e. the newest) transactional data unit available for this replica.
     * @param lastSuccessfulReplicationIndexes map of the successful replica indexes records for each of the replicas.
     */
    public ReplicaStateDTO(final Id id, final long firstAvailableIndex, final long lastAvailableIndex,
            final Map<Id, Long> lastSuccessfulReplicationIndexes) {
        this.id = id;
        this.firstAvailableIndex = firstAvailableIndex;
        this.lastAvailableIndex = lastAvailableIndex;
        // No checks are made here: nulls and a first index greater than the last are accepted as
        // they are.
        this.lastSuccessfulReplicationIndexes = lastSuccessfulReplicationIndexes;
    }

    /**
     * Get replica identifier.
     *
     * @return replica identifier.
     */
    public Id getId() {
        return id;
    }

    /**
     * Get index of the first (i.e. the oldest) transactional data unit available for this replica.
     *
     * @return index of the first transactional data unit available for this replica.
     */
    public long getFirstAvailableIndex() {
        return firstAvailableIndex;
    }

    /**
     * Get index of the last (i.e. the newest) transactional data unit available for this replica.
     *
     * @return index of the last transactional data unit available for this replica.
     */
    public long getLastAvailableIndex() {
        return lastAvailableIndex;
    }

    /**
     * Get map of the successful replica indexes records for each of the replicas.
     *
     * @return map of the successful replica indexes records for each of the replicas.
     */
    public Map<Id, Long> getLastSuccessfulReplicationIndexes() {
        // Returns the same map the constructor received, so callers can modify the state this
        // object reports.
        return lastSuccessfulReplicationIndexes;
    }

}
