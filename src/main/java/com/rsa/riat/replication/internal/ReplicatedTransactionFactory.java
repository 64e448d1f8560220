/*
 * Returns the single ReplicatedTransaction bound to the calling thread's active Spring
 * transaction. The first call creates one, binds it under a fixed key and registers it for commit
 * callbacks. Later calls in the same transaction return that instance, until afterCompletion
 * unbinds it.
 */
package com.rsa.riat.replication.internal;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ReplicatedTransactionFactory {
    /**
     * Key under which the instance is bound; ReplicatedTransaction uses it to unbind itself.
     */
    static final String REPLICATED_TRANSACTION = "Replicated Transaction Object";

    private Persistence persistence;
    private StateManager stateManager;

    @Required
    public void setPersistence(final Persistence persistence) {
        this.persistence = persistence;
    }

    @Required
    public void setStateManager(final StateManager stateManager) {
        this.stateManager = stateManager;
    }

    public ReplicatedTransaction getTransaction() {
        ReplicatedTransaction transaction;

        // Without active synchronization the beforeCommit and afterCompletion callbacks could not
        // be registered, so the call is refused.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            throw new IllegalStateException("getTransaction() can only be called while"
                    + " in an active transaction context");
        }

        transaction = (ReplicatedTransaction) TransactionSynchronizationManager.getResource(
                REPLICATED_TRANSACTION);

        // Because of this check, repeated calls within one transaction register only one
        // synchronization, and its actions are persisted once.
        if (transaction == null) {
            transaction = new ReplicatedTransaction(persistence);
            TransactionSynchronizationManager.bindResource(REPLICATED_TRANSACTION, transaction);
            TransactionSynchronizationManager.registerSynchronization(transaction);
        }

        return transaction;
    }
}
