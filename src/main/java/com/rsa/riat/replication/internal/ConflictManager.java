/*
 * Declares how a replication conflict is resolved, given the sending peer and the transaction
 * index in which it occurred; implementations may throw failure or abort exceptions.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;

public interface ConflictManager {
    void resolveConflict(final Id peerId, final long transactionIndex, final ReplicationConflict conflict)
            throws ReplicationFailureException, ReplicationAbortException;
}
