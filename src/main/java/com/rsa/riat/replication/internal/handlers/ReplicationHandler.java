package com.rsa.riat.replication.internal.handlers;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ConflictManager;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.LinkedList;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * <p>
 * The {@code ReplicationHandler} class is used by interfacing systems to replay replicated operations. The operations
 * are replayed within a standard Spring transaction. ReplicationFailureExceptions and any other exceptions will cause
 * the transaction to rollback.
 * </p>
 * 
 * <p>
 * The major use case is for replicated transactions from remote replicas. However, note that it could be used to replay
 * arbitrary operations, such as initial full update data from a remote replica.
 * </p>
 * 
 */
public class ReplicationHandler implements BeanFactoryAware {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReplicationHandler.class);

    // for managing conflicting updates
    private ConflictManager conflictManager;

    // for applying the replicated actions
    private BeanFactory beanFactory;

    // for performing replication activity within a transaction
    private TransactionTemplate transactionTemplate;

    // for managing replication helper attributes
    private HandlerHelper handlerHelper;

    // for failed transaction records
    private Persistence persistence;

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.
     * BeanFactory)
     */
    @Override
    public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    /**
     * @param transactionTemplate
     *            the transactionTemplate to set
     */
    @Required
    public void setTransactionTemplate(final TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * @param handlerHelper
     *            the handlerHelper to set
     */
    @Required
    public void setHandlerHelper(final HandlerHelper handlerHelper) {
        this.handlerHelper = handlerHelper;
    }

    /**
     * For automatically resolving conflicts for replicated transactions. An injected dependency.
     * 
     * @param conflictManager
     *            the conflictManager to set
     */
    @Required
    public void setConflictManager(final ConflictManager conflictManager) {
        this.conflictManager = conflictManager;
    }

    /**
     * @param persistence
     *            the persistence to set
     */
    @Required
    public void setPersistence(final Persistence persistence) {
        this.persistence = persistence;
    }

    /**
     * Processes the replicated transaction represented by the specified list of actions.
     * 
     * @param peerReplicaId the ID of the emitting replica.
     * @param index the index for this replicated transaction. This value will be specified as -1 for full updates, in
     * which case the replicated transaction will not be persisted in the event of a failure.
     * @param actions a <code>List</code> of <code>ReplicatedAction</code>s to be processed.
     * @return a <code>boolean</code> flag indicating whether the transaction was processed successfully.
     */
    public boolean processReplicatedTransaction(final Id peerReplicaId, final long index,
            final LinkedList<ReplicatedAction> actions) {

        // The callback returns the failure instead of throwing it. setRollbackOnly rolls the work
        // back, and the caller still receives the exception. The failed transaction is then
        // persisted after execute returns, outside the rolled-back transaction.
        final TransactionCallback<ReplicationFailureException> callback = new TransactionCallback<ReplicationFailureException>() {
            public ReplicationFailureException doInTransaction(final TransactionStatus status) {
                try {

                    // Paired with endHandlerCall in the finally block, so the end call runs on
                    // success, abort and failure alike.
                    handlerHelper.startHandlerCall();

                    // Actions are applied in list order within one transaction. A failure part way
                    // through rolls back the earlier actions too.
                    for (ReplicatedAction action : actions) {

                        try {
                            // Each action is applied as the system, not as the calling principal.
                            SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
                                @Override
                                public Object run() throws Exception {
                                    action.apply(beanFactory);

                                    return null;
                                }

                            });

                        } catch (ReplicationAbortException rae) {

                            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                                TRACE_LOG.log(Level.VERBOSE, "Aborting replay of Replicated Transaction from replica ID "
                                        + peerReplicaId + " with index " + index);
                            }

                            // An abort rolls back but returns null. processReplicatedTransaction
                            // then returns true and persists nothing.
                            status.setRollbackOnly();
                            // an abort is not reported as a replication failure
                            return null;

                        } catch (ReplicationFailureException rfe) {
                         
                            // try to resolve the conflict
                            try {
                                // If the conflict is resolved without an exception, replay
                                // continues with the next action. If it is not resolved, the
                                // ReplicationFailureException reaches the outer catch and rolls
                                // back the whole transaction.
                                resolveReplicationConflict(peerReplicaId, index, action, rfe);
                            } catch (ReplicationAbortException rae) {
                                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                                    TRACE_LOG.log(Level.VERBOSE, "Aborting replay of Replicated Transaction from replica ID "
                                            + peerReplicaId + " with index " + index);
                                }

                                status.setRollbackOnly();
                                // an abort is not reported as a replication failure
                                return null;
                            }

                        }
                    }
                } catch (ReplicationFailureException rfe) {
                    status.setRollbackOnly();
                    return rfe;
                } catch (Throwable t) {
                    // Any other Throwable, including Errors and checked exceptions from
                    // doAsSystem, is wrapped so the caller sees one failure type.
                    status.setRollbackOnly();
                    return new ReplicationFailureException("Unexpected exception replaying replicated transaction", t);
                } finally {
                    handlerHelper.endHandlerCall();
                }

                // we succeeded
                return null;
            }
        };

        ReplicationFailureException rfe = null;

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Processing replicated transaction from replica ID " + peerReplicaId + " with index "
                    + index);
        }

        try {

            // A TransactionException thrown while beginning, committing or rolling back is turned
            // into a failure below. It is then persisted like a replay failure.
            rfe = transactionTemplate.execute(callback);

        } catch (TransactionException e) {

            final String msg = "Unexpected replication system failure for replicated transaction from replica ID "
                    + peerReplicaId + " with index " + index;

            if (TRACE_LOG.isEnabled(Level.FATAL)) {
                TRACE_LOG.log(Level.FATAL, msg, e);
            }

            rfe = new ReplicationFailureException(msg, e);
        }

        // A null result means either success or an abort; both return true.
        if (rfe != null) {

            if (index != -1) {

                // if the index value is -1, this indicates a full update
                // and we should not persist failed transactions (which use the index field)

                persistFailedTransaction(peerReplicaId, index, actions, rfe);
            }

            else if (TRACE_LOG.isEnabled(Level.INFO)) {

                // Failures from a full update are only logged, and only when INFO tracing is on;
                // otherwise they are dropped silently.
                final StringBuilder sb = new StringBuilder(256);
                sb.append("Discarding the following conflicting Replicated transaction from a full update");
                sb.append(TraceLogUtil.NL);
                sb.append("Error message: " + rfe.toString());

                for (ReplicatedAction action : actions) {
                    sb.append(action).append(TraceLogUtil.NL);
                    sb.append(action).append(TraceLogUtil.NL);
                }

                TRACE_LOG.log(Level.INFO, sb);
            }

            // The caller gets false whether the failed transaction was persisted or discarded.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Attempts to resolve an unexpected replication error by applying automatic conflict reconciliation logic.
     * 
     * @param peerReplicaId the ID of the emitting replica.
     * @param index the index for this replicated transaction. This value will be specified as -1 for full updates, in
     * which case the replicated transaction will not be persisted in the event of a failure.
     * @param action the <code>ReplicatedAction</code> to evaluate.
     * @param cause the <code>ReplicationFailureException</code> representing the cause of the original error.
     * @throws ReplicationFailureException in the event that the conflict could not be resolved.
     * @throws ReplicationAbortException in the event that the replay of the transaction is to be aborted.
     */
    private void resolveReplicationConflict(final Id peerReplicaId, final long index, final ReplicatedAction action,
            final ReplicationFailureException cause) throws ReplicationFailureException, ReplicationAbortException, Exception {

        if (TRACE_LOG.isEnabled(Level.INFO)) {
            TRACE_LOG.log(Level.INFO, "Resolving Replication transaction conflict from replica ID " + peerReplicaId
                    + " and index " + index);
        }

        // Conflict resolution also runs as the system, inside the same transaction as the replayed
        // actions.
        SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws Exception {
                conflictManager.resolveConflict(peerReplicaId, index, new ReplicationConflict(action, cause));

                return null;
            }
        });
    }

    /**
     * Persists the failed transaction represented by the specified list of actions for later reconciliation.
     * 
     * @param peerReplicaId the ID of the emitting replica.
     * @param index the index for this replicated transaction.
     * @param actions a <code>List</code> of <code>ReplicatedAction</code>s to be processed.
     * @param cause the <code>ReplicationFailureException</code> representing the cause of the failure.
     */
    public void persistFailedTransaction(final Id peerReplicaId, final long index,
            final LinkedList<ReplicatedAction> actions, final ReplicationFailureException cause) {
        try {
            // The failure time is taken when it is persisted, not when the transaction was
            // replayed.
            persistence.persistFailedTransaction(peerReplicaId, index, actions, cause, System.currentTimeMillis());
        } catch (Exception e) {
            // A failure to persist is logged at FATAL and swallowed. processReplicatedTransaction
            // still returns false, and the failed transaction is not kept.
            TRACE_LOG.log(Level.FATAL, "Failed to persist replicated action: " + e.getMessage(), e);
        }

    }

}
