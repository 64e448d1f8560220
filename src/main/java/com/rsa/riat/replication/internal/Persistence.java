/*
 * Stores originated replicated transactions under increasing indices and failed incoming
 * transactions keyed by peer and index, with load, iterate, delete and clear operations for each
 * store. ReplicatedTransaction calls persistTransaction before commit, then completeTransaction
 * afterwards with the returned index. Every method except the two index getters can throw
 * PersistenceFailureException.
 */
package com.rsa.riat.replication.internal;

import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.exceptions.PersistenceFailureException;

import java.util.LinkedList;

public interface Persistence {
    /**
     * Zero is reserved as the invalid index, and the initial index is one above it.
     */
    public static final long INVALID_REPLICATION_INDEX = 0L;
    public static final long INITIAL_REPLICATION_INDEX = 1L;

    long getFirstAvailableIndex();

    long getLastAvailableIndex();

    /**
     * Returns the index assigned to the stored actions; ReplicatedTransaction keeps it for
     * completeTransaction.
     */
    long persistTransaction(final LinkedList<ReplicatedAction> actions)
            throws PersistenceFailureException;

    /**
     * ReplicatedTransaction passes the Spring completion status as commandType, so the
     * implementation can tell a commit from a rollback.
     */
    void completeTransaction(final int commandType, final long transactionIndex,
            final boolean highPriority) throws PersistenceFailureException;

    void processTransactions(final long minimumIndex,
            final IMSCallback<ReplicatedTransactionDTO> callback)
            throws PersistenceFailureException;

    ReplicatedTransactionDTO loadTransaction(final long replicatedIndex)
            throws PersistenceFailureException;

    void deletePersistedTransactions(final long maximumIndex) throws PersistenceFailureException;

    void deletePersistedTransactionsOverLimit(final long limit) throws PersistenceFailureException;

    /**
     * The failure reason and timestamp are stored with the actions, and loadFailedTransaction
     * returns them as a ReplicatedTransactionConflictDTO.
     */
    void persistFailedTransaction(final Id peerId, final long transactionIndex,
            final LinkedList<ReplicatedAction> actions,
            final ReplicationFailureException reason, final long timestamp)
            throws PersistenceFailureException;

    void deleteFailedTransaction(final Id peerId, final long transactionIndex)
            throws PersistenceFailureException;

    void processAllFailedTransactions(final IMSCallback<ReplicatedTransactionDTO> callback)
            throws PersistenceFailureException;

    ReplicatedTransactionConflictDTO loadFailedTransaction(final long replicatedIndex,
            final Id replicaId) throws PersistenceFailureException;

    void clearPersistence() throws PersistenceFailureException;

    void clearFailedPersistence(final Id peerId) throws PersistenceFailureException;

    String[] getAllFailedTransactions() throws PersistenceFailureException;

    String[] getAllOriginatedTransactions() throws PersistenceFailureException;
}
