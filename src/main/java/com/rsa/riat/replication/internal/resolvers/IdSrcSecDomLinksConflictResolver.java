package com.rsa.riat.replication.internal.resolvers;

import com.rsa.ims.admin.dal.SecurityDomainAccess;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.util.HashSet;
import java.util.Set;

/**
 * This conflict resolver implements conflict resolution for the following SecurityDomainAccess methods for security
 * domains and identity sources links
 * <ul>
 * <li>SecurityDomainAccess.linkIdentitySources</li>
 * <li>SecurityDomainAccess.unlinkIdentitySources</li>
 * </ul>
 */
public class IdSrcSecDomLinksConflictResolver extends ReflectionBaseConflictResolver {

    /*
     * Logging support
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdSrcSecDomLinksConflictResolver.class);

    /**
     * Supported methods.
     */
    private static final Set<String> SUPPORTED_METHODS = new HashSet<String>();;
    static { 
        // Only these two method names are claimed; resolveConflict treats anything other than
        // linkIdentitySources as an unlink.
        SUPPORTED_METHODS.add("linkIdentitySources"); 
        SUPPORTED_METHODS.add("unlinkIdentitySources"); 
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
            return false;
        }

        // The cast is valid only because the base class check has already accepted the failed
        // action.
        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
        Object component = this.getBeanFactory().getBean(action.getTargetClassName());

        /*
         * Check for our methods and target class
         */
        return (component instanceof SecurityDomainAccess && SUPPORTED_METHODS.contains(action.getMethodName()));
    }

    /**
     * Resolve data synchronization conflict
     * 
     * @param conflict replication synchronization conflict
     */
    public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException {
        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();

        String methodName = action.getMethodName();
        // Any method other than linkIdentitySources reaches the unlink handler, which depends on
        // the filtering in canHandleConflict.
        if (methodName.equals("linkIdentitySources")) {
            handleLinkConflict(action, conflict.getReplicationFailureException().getCause());
        } else {
            handleUnlinkConflict(action, conflict.getReplicationFailureException().getCause());
        }
    }

    /**
     * Handle conflicts on linking identity sources to security domains
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void handleLinkConflict(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException {
        // The cause is included in the trace message so the original failure stays visible after
        // resolution is deferred.
        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN,
                    "Deferred conflict resolution in linking Identity Source to Security Domain: " + cause);
        }

        // Link conflicts are never replayed here; resolution is handed back through
        // deferConflictResolution with the original cause.
        this.deferConflictResolution("Deferred conflict resolution in linking Identity Source to Security Domain.",
                cause);
    }

    /**
     * Handle conflicts on unlinking identity sources from security domains
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void handleUnlinkConflict(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException {
        if (TRACE_LOG.isEnabled(Level.WARN)) {
            TRACE_LOG.log(Level.WARN,
                    "Deferred conflict resolution in unlinking Identity Source to Security Domain: " + cause);
        }

        // Unlink conflicts are deferred the same way as link conflicts, keeping the original
        // cause.
        this.deferConflictResolution("Deferred conflict resolution in unlinking Identity Source to Security Domain.",
                cause);
    }

}
