package com.rsa.riat.replication.internal.dal;

import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicatedTransactionConflictDTO;
import com.rsa.riat.replication.internal.exceptions.PersistenceFailureException;

import java.util.LinkedList;

/**
 * <p>
 *              This interface provides the persistence to the replication transaction object.
 * </p>
 */
public interface PersistenceAccess {
	/**
	 * @return the first transaction log record index which is available.
	 */
	long getFirstAvailableIndex();

	/**
	 * @return the last transaction log record index available.
	 */
	long getLastAvailableIndex();

	/**
	 * Persists the transaction into the transaction log.
	 * @param transactionActions The replicated actions within the transaction.
	 * @throws PersistenceFailureException If any exception occurs.
	 */
	void persistTransaction(LinkedList<ReplicatedAction> transactionActions) throws PersistenceFailureException;

	/**
	 * Loads the transactions from log starting at a specific index and processes them.
	 * @param startIndex The index with which transactions are needed.
	 * @param callback The call back to provide the loaded transactions to.
	 * @throws PersistenceFailureException If any exception occurs.
	 */
	void processTransactions(long startIndex, IMSCallback<ReplicatedTransactionDTO> callback) throws PersistenceFailureException;

	/**
	 * This operation returns a transaction from log by the index.
	 * @param index The index of the transaction.
	 * @return The transaction.
	 * @throws PersistenceFailureException For any exception which occurs.
	 */
	ReplicatedTransactionDTO loadTransaction(long index) throws PersistenceFailureException;

	/**
	 * This operation will delete a particular number of persisted transactions.
	 * @param transactionsToDelete The number of transactions to delete.
	 * @throws PersistenceFailureException If the operation fails for some reason.
	 */
	void deletePersistedTransactions(long transactionsToDelete) throws PersistenceFailureException;

	/**
	 * This operation will delete the transactions over limit from the log.
	 * @param limit The limit after which transactions are to be deleted.
	 * @throws PersistenceFailureException If the operation fails.
	 */
	void deletePersistedTransactionsOverLimit(long limit) throws PersistenceFailureException;

	/**
	 * This operation will persist a specific transaction into the recovery log.
	 * @param id The id of the node which failed.
	 * @param index The index in the log which failed.
	 * @param transactionActions The list of actions received from the originating side.
	 * @param failure The failure exception which occurred during the replication.
	 * @param lastReplicationStartTime The start time of the replication.
	 * @throws PersistenceFailureException for any exception.
	 */
	void persistFailedTransaction(Id id, long index, LinkedList<ReplicatedAction> transactionActions, ReplicationFailureException failure, long lastReplicationStartTime) throws PersistenceFailureException;

	/**
	 * This operation will delete a failed transaction.
	 * @param id The id of the node which failed.
	 * @param index The index which failed.
	 * @throws PersistenceFailureException if any exception occurs.
	 */
	void deleteFailedTransaction(Id id, long index) throws PersistenceFailureException;

	/**
     * Read all the failed replication transactions and process them using the call back.
     * @param callback The call back to provide the loaded transactions to.
     * @throws PersistenceFailureException for any exception.
     */
	void processAllFailedTransactions(IMSCallback<ReplicatedTransactionDTO> callback) throws PersistenceFailureException;

	/**
     * This operation will load a failed transaction from the log.
     * @param index The index which failed.
     * @param id The id of the node which failed.
     * @return The conflict transaction.
     * @throws PersistenceFailureException If any exception occurs.
     */
	ReplicatedTransactionConflictDTO loadFailedTransaction(long index, Id id) throws PersistenceFailureException;

	/**
     * This operation clears the transaction log.
     * @throws PersistenceFailureException if any exception occurs.
     */
	void clearPersistence() throws PersistenceFailureException;

	/**
     * This operation will clear the failed persistence of a particular node.
     * @param id The id of the member node.
     * @throws PersistenceFailureException If any persistence failure occur.
     */
	void clearFailedPersistence(Id id) throws PersistenceFailureException;

	/**
	 * @return An array of all the members with failed transactions in the persistence of this
	 * member node.
	 * @throws PersistenceFailureException for any exception.
	 */
	String[] getAllFailedTransactions() throws PersistenceFailureException;

	/**
	 * @return An array of all members with originated transactions in the persistence of this
	 * node.
	 * @throws PersistenceFailureException If any exception occurs.
	 */
	String[] getAllOriginatedTransactions() throws PersistenceFailureException;
}
