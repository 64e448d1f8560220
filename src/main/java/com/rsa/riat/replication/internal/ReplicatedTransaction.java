/*
 * Collects replicated actions for the current Spring transaction and hooks into its lifecycle.
 * Before commit, the actions are persisted and given an index. After completion, whether committed
 * or rolled back, the object unbinds itself from the thread and reports the status, index and
 * priority to Persistence. Instances are created and registered by ReplicatedTransactionFactory.
 */
package com.rsa.riat.replication.internal;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ReplicatedTransaction extends TransactionSynchronizationAdapter {
    private final LinkedList<ReplicatedAction> actions;
    private final Persistence persistence;
    /**
     * Stays 0, the invalid index, when beforeCommit never runs, as on rollback, and that 0 is what
     * completeTransaction then receives.
     */
    private long persistedIndex;
    private boolean highPriority;

    ReplicatedTransaction(final Persistence persistence) {
        this.persistence = persistence;
        this.actions = new LinkedList<ReplicatedAction>();
        this.persistedIndex = 0L;
        this.highPriority = false;
    }

    @Override
    public void beforeCommit(final boolean readOnly) {
        // Spring calls this only on the commit path, so rolled-back actions are never persisted.
        persistedIndex = persistence.persistTransaction(actions);
    }

    @Override
    public void afterCompletion(final int status) {
        // Unbinding first lets a later getTransaction on this thread bind a fresh instance instead
        // of reusing this completed one.
        TransactionSynchronizationManager.unbindResource(ReplicatedTransactionFactory.REPLICATED_TRANSACTION);
        persistence.completeTransaction(status, persistedIndex, highPriority);
    }

    public void addAction(final ReplicatedAction action) {
        actions.add(action);
    }

    public void addAction(final ReplicatedAction action, final boolean highPriority) {
        actions.add(action);

        // Priority is sticky: one high-priority action marks the whole transaction, and a later
        // false never clears it.
        if (!this.highPriority && highPriority) {
            this.highPriority = true;
        }
    }

    @Override
    public String toString() {
        return "ReplicatedTransaction [actions=" + actions + ']';
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the action list, in order, so the index and priority flag are
        // ignored.
        return new HashCodeBuilder(12456123, 5413451).append(actions).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReplicatedTransaction other = (ReplicatedTransaction) obj;
        if (!actions.equals(other.actions)) {
            return false;
        }

        return true;
    }
}
