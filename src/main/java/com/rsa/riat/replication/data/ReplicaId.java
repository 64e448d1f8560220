package com.rsa.riat.replication.data;

import com.rsa.riat.replication.Id;

/**
 * Replica identifier built from the home instance GUID of a system. Its string form is the
 * identifier itself, which is how it is stored in the replication status table.
 *
 */
public class ReplicaId implements Id {

    private static final long serialVersionUID = 1L;

    private final String id;

    /**
     * Create new replica identifier.
     *
     * @param id the identifier, the home instance GUID of the replica's system.
     */
    public ReplicaId(final String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // A null id is allowed; all null-id replicas hash to 0 and are equal to each other.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplicaId)) {
            return false;
        }
        final ReplicaId other = (ReplicaId) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public String toString() {
        // May return null when the id is null.
        return id;
    }

}
