package com.rsa.riat.replication.internal.handlers;

import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;

import java.util.LinkedList;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;

/**
 * This handler class processes persisted replicated transaction failures by attempting to reapply them.
 * 
 *
 */
public class FailedTransactionHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailedTransactionHandler.class);

    // for running the async callback that processes persisted replication transactions
    private TaskExecutor taskExecutor;

    // for handling the persistence management of replicated transactions
    private Persistence persistence;

    // for reapplying operations within a transaction
    private ReplicationHandler replicationHandler;

    /**
     * Processes all failed transactions.
     */
    public void processAllFailedTransactions() {
        // Returns at once; the scan runs on an executor thread, so its failures are logged there
        // and never reach this caller.
        taskExecutor.execute(new FailedTransactionCallback());
    }

    /**
     * The executor to use for driving asynchronous transaction processing. An injected dependency.
     * 
     * @param taskExecutor
     *            the taskExecutor to set
     */
    @Required
    public void setTaskExecutor(final TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * For handling all persistence associated with persisted replication transactions. An injected dependency.
     * 
     * @param persistence
     *            the persistence to set
     */
    @Required
    public void setPersistence(final Persistence persistence) {
        this.persistence = persistence;
    }

    /**
     * For reapplying operations within a transaction. An injected dependency.
     * 
     * @param replicationHandler
     *            the replicationHandler to set
     */
    @Required
    public void setReplicationHandler(final ReplicationHandler replicationHandler) {
        this.replicationHandler = replicationHandler;
    }

    /**
     * An asynchronous callback for processing failed transactions.
     */
    private class FailedTransactionCallback implements IMSCallback<ReplicatedTransactionDTO>, Runnable {

        /*
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Hands this object to persistence, which calls back into perform with the failed
            // transactions it holds.
            persistence.processAllFailedTransactions(this);
        }

        /*
         * @see com.rsa.ims.common.IMSCallback#perform(java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        @Override
        public void perform(final ReplicatedTransactionDTO object) {
            try {
                // The stored bytes must deserialize to a LinkedList of actions; a different type
                // throws ClassCastException here, which the catch below logs.
                final LinkedList<ReplicatedAction> failedTransaction = (LinkedList<ReplicatedAction>) ObjectSerializationUtil
                        .deserialize(object.getData());
                final boolean success = replicationHandler.processReplicatedTransaction(object.getReplicaId(),
                        object.getIndex(), failedTransaction);

                // Only a transaction that was reapplied is deleted; a false result leaves the
                // record stored for a later run.
                if (success) {
                    persistence.deleteFailedTransaction(object.getReplicaId(), object.getIndex());
                }

            } catch (Exception e) {
                // Every exception, including deserialization failures, is logged and swallowed, so
                // none escapes perform and the record is not deleted.
                if (TRACE_LOG.isEnabled(Level.WARN)) {
                    TRACE_LOG.log(Level.WARN, "Unexpected replication system failure for replicated transaction from replica ID "
                            + object.getReplicaId() + " with index " + object.getIndex(), e);
                }
            }
        }
    }

}
