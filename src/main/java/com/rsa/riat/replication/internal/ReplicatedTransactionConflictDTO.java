/*
 * Failed-transaction record that extends the replicated transaction data with the exception that
 * caused the failure, as returned by Persistence.loadFailedTransaction.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;

public class ReplicatedTransactionConflictDTO extends ReplicatedTransactionDTO {
    private static final long serialVersionUID = 1L;
    /**
     * Final and set only in the constructor, which does no null check.
     */
    private final ReplicationFailureException replicationFailureException;

    public ReplicatedTransactionConflictDTO(final long index, final byte[] data,
            final Id replicaId, final long timeStamp,
            final ReplicationFailureException replicationFailureException) {
        super(index, data, replicaId, timeStamp);
        this.replicationFailureException = replicationFailureException;
    }

    public ReplicationFailureException getReplicationFailureException() {
        return replicationFailureException;
    }
}
