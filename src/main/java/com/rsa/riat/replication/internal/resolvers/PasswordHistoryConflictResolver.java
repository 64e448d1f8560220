/*
 * Handles replication conflicts for password history entries that were replayed by reflection
 * against the SQL password history access class. canHandleConflict claims those conflicts, and
 * resolveConflict sends "addEntry" failures to handleAddConflict and defers every other method. A
 * duplicate add is judged by comparing the replicated entry's last sequence with the principal's
 * local ordered history. A later sequence is deferred, while an equal or earlier one is only
 * audited. This class itself never writes to the password history store.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.DuplicateDataException;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;
import com.rsa.ims.authn.dal.sql.PasswordHistoryAccessSql;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;

import org.springframework.beans.factory.annotation.Required;

public class PasswordHistoryConflictResolver extends
		ReflectionBaseConflictResolver
{
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(PasswordHistoryConflictResolver.class);
	private static final String NL = System.getProperty("line.separator");
	private static final AuditLog AUDIT_LOG = AuditLogFactory
			.getLog(PasswordHistoryConflictResolver.class);
	private PasswordHistoryAccess passwordHistoryAccess;

	public void resolveConflict(ReplicationConflict conflict)
			throws ReplicationFailureException
	{
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();
		String methodName = action.getMethodName();
		// The wrapped cause, not the wrapper, decides whether the add conflict is treated as a
		// duplicate.
		Throwable cause = conflict.getReplicationFailureException().getCause();

		// Only "addEntry" is handled, matched exactly; every other replayed method is deferred.
		if (methodName.equals("addEntry"))
		{
			handleAddConflict(action, cause);
		}
		else
		{
			String traceLogMsg = "Unexpected replication conflict in Password History, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	private void handleAddConflict(ReflectionReplicatedAction action,
			Throwable cause) throws ReplicationFailureException
	{
		if (cause instanceof DuplicateDataException)
		{
			// The first argument of the replayed addEntry call is the history entry that collided.
			PasswordHistory pwdHistory = (PasswordHistory) action
					.getParameters()[0];
			// The local history of the same principal is the comparison baseline; only its last
			// sequence is used.
			PasswordHistory localPwdHistory = passwordHistoryAccess
					.getOrderedHistory(pwdHistory.getPrincipalGuid());

			// Skip replicated records whose sequence goes backward and defer
			// the ones that go forward.
			if (pwdHistory.getLastSequence().after(
					localPwdHistory.getLastSequence()))
			{
				// The sequence of the replicated object is later than the local
				// one, so the resolution is deferred.
				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_TRANSACTION_DEFERRED,
								Result.WARN, ReasonKey.REPLICATION_CONFLICT,
								new String[] { this.getClass().getName()
										+ ".handleAddConflict" });
				// A replicated sequence later than the local one is audited as deferred and then
				// handed to deferConflictResolution, instead of being applied or dropped here.
				String traceLogMsg = "Unexpected replication conflict in password history add, resolution defered";
				deferConflictResolution(traceLogMsg, cause);
			}
			else if (pwdHistory.getLastSequence().equals(
					localPwdHistory.getLastSequence()))
			{
				// Equal sequences only write a same-timestamp audit entry and return without
				// deferring or tracing.
				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
								Result.WARN, ReasonKey.REPLICATION_SAME_TIMESTAMP,
								new String[] { " run into same time stamp !" });
			}
			else
			{
				// The replicated one is earlier than the local one, we could 
				// skip for this one.
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					// An earlier replicated sequence keeps the local history, and the replicated
					// entry is only traced and audited.
					TRACE_LOG
							.log(Level.VERBOSE,
									NL
											+ "Replicated password history record has a sequence value "
											+ "less than existing one, ignoring replicated data: "
											+ NL + pwdHistory);
				}

				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
								Result.WARN, ReasonKey.REPLICATION_CONFLICT,
								new String[] { this.getClass().getName()
										+ ".handleAddConflict" });
			}
		}
		else
		{
			// Any other kind of replication failure is audited and deferred.
			AUDIT_LOG
					.logSystemEvent(
							ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_TRANSACTION_DEFERRED,
							Result.WARN, ReasonKey.REPLICATION_CONFLICT,
							new String[] { this.getClass().getName()
									+ ".handleAddConflict" });
			// Causes other than a duplicate are audited as deferred before deferring, unlike the
			// lockout resolver, which defers them without an audit entry.
			String traceLogMsg = "Unexpected replication conflict in password history add, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	/**
	 * @see com.rsa.riat.replication.internal.resolvers.ReflectionBaseConflictResolver#canHandleConflict(com.rsa.riat.replication.internal.ReplicationConflict)
	 */
	@Override
	public boolean canHandleConflict(ReplicationConflict conflict)
		{
		// The base check must pass before the failed action is cast and its target class name is
		// inspected.
		if (!super.canHandleConflict(conflict))
		{
			return false;
		}
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();
		// Matched by fully qualified class name, so only actions replayed against the SQL password
		// history access class are claimed.
		return action.getTargetClassName().equals(
				PasswordHistoryAccessSql.class.getName());
	}

	@Required
	public void setPasswordHistoryAccess(PasswordHistoryAccess pwdHistoryAccess)
	{
		this.passwordHistoryAccess = pwdHistoryAccess;
	}
}
