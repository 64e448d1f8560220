package com.rsa.riat.replication.internal.resolvers;

import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

/**
 * This conflict resolver implements conflict resolution for the following IdentitySourceAccess mappings for security
 * domains
 * <ul>
 * <li>IdentitySourceAccess.updateSecurityDomainMappings</li>
 * </ul>
 */
public class IdSrcSecDomMappingsConflictResolver extends ReflectionBaseConflictResolver {

    /*
     * Logging and audit support
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdSrcSecDomMappingsConflictResolver.class);
    /**
     * This audit log is declared, but every conflict in this class goes to
     * deferConflictResolution.
     */
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdSrcSecDomMappingsConflictResolver.class);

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
            return false;
        }

        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
        // The bean is looked up by the recorded target class name, and only one method name,
        // updateSecurityDomainMappings, is accepted.
        Object component = this.getBeanFactory().getBean(action.getTargetClassName());

        /*
         * Check for our methods and target class
         */
        return (component instanceof IdentitySourceAccess && action.getMethodName().equals("updateSecurityDomainMappings"));
    }

    /**
     * Resolve data synchronization conflict
     * 
     * @param conflict replication synchronization conflict
     */
    public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException {
        // The cause is read from the wrapped replication failure so the deferral reports the
        // underlying error.
        Throwable cause = conflict.getReplicationFailureException().getCause();

        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN,
                    "Deferred conflict resolution in Identity Source Security Domain Mappings: " + cause);
        }

        // Every accepted conflict is deferred; no replay or merge is tried.
        this.deferConflictResolution("Deferred conflict resolution in Identity Source Security Domain Mappings.", cause);
    }

}
