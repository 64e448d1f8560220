/*
 * Claims conflicts whose failed action is a reflection action aimed at AdminRoleAccessSQL and
 * defers every one of them, so none is repaired here. Dispatch is on the reflected method name.
 * linkRolePrincipal and unlinkRolePrincipal each write their own warning before deferring, and any
 * other method is deferred with a message naming it. The deferral always ends in a thrown
 * ReplicationFailureException.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.ims.admin.dal.sql.AdminRoleAccessSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

/**
 * Handles conflicts of replicated actions on AdminRoleAccessSQL. Every such conflict, including
 * linking and unlinking a role and a principal, is deferred.
 */
public class AdminRoleAccessConflictResolver extends AbstractBaseConflictResolver {
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AdminRoleAccessConflictResolver.class);
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AdminRoleAccessConflictResolver.class);


	/**
	 * The match compares class-name strings, so a failed action of any other type returns false
	 * without a cast.
	 */
	public boolean canHandleConflict(ReplicationConflict conflict) {
		boolean canHandleConflict = false;
		
		ReplicatedAction action = conflict.getFailedAction();
		if (action instanceof ReflectionReplicatedAction) {
			ReflectionReplicatedAction reflectionAction = (ReflectionReplicatedAction) conflict.getFailedAction();
			// getTargetClassName is compared by equals against the fully qualified name, so the
			// target must be exactly AdminRoleAccessSQL and not a subclass.
			if (reflectionAction.getTargetClassName().equals(AdminRoleAccessSQL.class.getName())) {
				canHandleConflict = true;
			}
		}
		return canHandleConflict;
	}
		
	/**
	 * Assumes canHandleConflict returned true first; for another action type the cast fails with
	 * ClassCastException.
	 */
	public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException {
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		// Matching is by name only, so any overload of linkRolePrincipal takes the same path.
		if (action.getMethodName().equals("linkRolePrincipal")) {
			resolveLinkRolePrincipal(conflict);
		} else if (action.getMethodName().equals("unlinkRolePrincipal")) {
			resolveUnlinkRolePrincipal(conflict);
		} else {
			// do not process the action, defer the conflict
			deferConflictResolution("Unhandled conflict for method on AdminRoleAccessSQL: " + action.getMethodName(),
					conflict.getReplicationFailureException().getCause());
		}
	}

	/**
	 * Because deferConflictResolution logs through a logger for this same class, one link conflict
	 * yields two WARN trace entries, this one and the deferral message.
	 */
	private void resolveLinkRolePrincipal(ReplicationConflict conflict) throws ReplicationFailureException {
		if (TRACE_LOG.isEnabled(Level.WARN))
			TRACE_LOG.log(Level.WARN, "Call to resolve link role principal deferred: " + conflict.getReplicationFailureException().getCause());

		// do not process the action, defer the conflict
		deferConflictResolution("Failed to link role to principal", 
				conflict.getReplicationFailureException().getCause());		
	}
	
	/**
	 * Same shape as the link case: extra trace entry, then deferral with an unlink-specific
	 * message.
	 */
	private void resolveUnlinkRolePrincipal(ReplicationConflict conflict) throws ReplicationFailureException {
		if (TRACE_LOG.isEnabled(Level.WARN))
			TRACE_LOG.log(Level.WARN, "Call to resolve unlink role principal deferred: " + conflict.getReplicationFailureException().getCause());
		
		// do not process the action, defer the conflict
		deferConflictResolution("Failed to unlink role from principal", conflict.getReplicationFailureException().getCause());		
	}
}
