package com.rsa.riat.replication.internal.resolvers;

import com.rsa.ims.admin.dal.AttributeDefinitionAccess;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;

import java.util.HashSet;
import java.util.Set;

/**
 * This conflict resolver implements conflict resolution for the following AttributeDefinitionAccess mappings for
 * attributes in associated identity sources
 * <ul>
 * <li>AttributeDefinitionAccess.addIdentitySourceMappings</li>
 * <li>AttributeDefinitionAccess.updateIdentitySourceMapping</li>
 * <li>AttributeDefinitionAccess.deleteIdentitySourceMappings</li>
 * </ul>
 */
public class IdSrcAttributesMappingConflictResolver extends ReflectionBaseConflictResolver {

    /*
     * Logging and audit support
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdSrcAttributesMappingConflictResolver.class);
    /**
     * The audit log records each replay, so every conflict this class resolves leaves a system
     * event naming the handler that ran.
     */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdSrcAttributesMappingConflictResolver.class);

    /**
     * Supported methods.
     */
    private static final Set<String> SUPPORTED_METHODS = new HashSet<String>();;
    static { 
        // The names here must match those tested in resolveConflict; a name added here but not
        // there falls through to the delete handler.
        SUPPORTED_METHODS.add("addIdentitySourceMappings"); 
        // Matching is exact and case-sensitive. The update name is singular while the add and
        // delete names are plural, so each entry must equal the recorded method name character for
        // character.
        SUPPORTED_METHODS.add("updateIdentitySourceMapping"); 
        SUPPORTED_METHODS.add("deleteIdentitySourceMappings");
    };

    /**
     * Indicates if this conflict resolver is capable of handle data synchronization failure.
     * 
     * @param conflict - replication data synchronization conflict to be resolved
     * @return true if this conflict resolver can resolve the conflict, false otherwise
     */
    @Override
    public boolean canHandleConflict(ReplicationConflict conflict) {
        /*
         * Check for base class so we do not need to have each individual conflict resolver to do the same.
         */
        if (!super.canHandleConflict(conflict)) {
            // Returning here means the cast and bean lookup below never run for actions the base
            // class rejects.
            return false;
        }

        // This cast relies on the base class check having passed, so it runs only after
        // super.canHandleConflict returned true.
        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
        // The bean is looked up by the recorded target class name, so the check covers whatever
        // bean that name resolves to, not the class name itself.
        Object component = this.getBeanFactory().getBean(action.getTargetClassName());

        /*
         * Check for our methods and target class
         */
        return (component instanceof AttributeDefinitionAccess && SUPPORTED_METHODS.contains(action.getMethodName()));
    }

    /**
     * Resolve data synchronization conflict
     * 
     * @param conflict replication synchronization conflict
     */
    public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException,
            ReplicationAbortException {
        // This cast is not checked here. Callers must pass only conflicts for which
        // canHandleConflict returned true, or a ClassCastException is thrown before any handler
        // runs.
        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();

        String methodName = action.getMethodName();
        // Any supported method other than add or update is treated as a delete, so this chain
        // depends on canHandleConflict having filtered the method name first.
        if (methodName.equals("addIdentitySourceMappings")) {
            handleAddConflict(action, conflict.getReplicationFailureException().getCause());
        } else if (methodName.equals("updateIdentitySourceMapping")) {
            handleUpdateConflict(action, conflict.getReplicationFailureException().getCause());
        } else {
            handleDeleteConflict(action, conflict.getReplicationFailureException().getCause());
        }
    }

    /**
     * Handle conflicts on the attribute mappings creation
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void handleAddConflict(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException, ReplicationAbortException {

        // The trace level is checked first so the message is only logged when WARN is enabled.
        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN, "Resolving addIdentitySourceMappings() conflict by replaying the transaction");
        }

        // The failed action is simply replayed against the bean factory; if the replay fails again
        // its exception propagates and no audit event is written.
        action.apply(super.getBeanFactory());
        // The audit argument is the runtime class name plus the handler name, for example
        // "com.rsa.riat.replication.internal.resolvers.IdSrcAttributesMappingConflictResolver.handleAddConflict".
        // Because getClass() is used, a subclass would record its own name here.
        AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_REPLAY_ACTION, Result.WARN,
                ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".handleAddConflict" });
    }

    /**
     * Handle conflicts on the attribute mappings update
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void handleUpdateConflict(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException, ReplicationAbortException {

        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN, "Resolving updateIdentitySourceMapping() conflict by replaying the transaction");
        }

        // Same replay strategy as the add handler; the cause is not inspected, so every update
        // conflict is retried unconditionally.
        action.apply(super.getBeanFactory());
        // The suffix differs per handler so audit events show which of the three replays ran.
        AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_REPLAY_ACTION, Result.WARN,
                ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".handleUpdateConflict" });
    }

    /**
     * Handle conflicts on the attribute mappings delete
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void handleDeleteConflict(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException, ReplicationAbortException {

        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN, "Resolving deleteIdentitySourceMappings() conflict by replaying the transaction");
        }

        // Same replay strategy as the add handler; the cause is passed in but not used.
        action.apply(super.getBeanFactory());
        // This is reached only when the delete replay returns normally.
        AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_REPLAY_ACTION, Result.WARN,
                ReasonKey.REPLICATION_CONFLICT, new String[] { this.getClass().getName() + ".handleDeleteConflict" });
    }

}
