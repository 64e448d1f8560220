/*
 * Resolves replication conflicts for lockout policy writes that were replayed by reflection
 * against the SQL lockout policy access class. canHandleConflict claims conflicts aimed at that
 * class. resolveConflict routes on the replayed method name. An "add" that hit a duplicate
 * replaces the local policy when the replicated copy wins on timestamp and then GUID. An "update"
 * that hit a concurrent change overwrites the local row when the replicated copy wins on timestamp
 * and then row version, and every other case is deferred.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.sql.LockoutPolicyAccessSql;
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
import com.rsa.riat.replication.internal.utils.RowVersionUpdateHelper;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Required;

public class LockoutPolicyConflictResolver extends ReflectionBaseConflictResolver
{
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(LockoutPolicyConflictResolver.class);
	/**
	 * Used to put the replicated object on its own line in trace messages.
	 */
	private static final String NL = System.getProperty("line.separator");
	private static final AuditLog AUDIT_LOG = AuditLogFactory
			.getLog(LockoutPolicyConflictResolver.class);

	private ManagedPolicyAccess<LockoutPolicy> lockoutPolicyAccess;
	/**
	 * Used only on the update path, to force the local row version to the replicated value before
	 * updating.
	 */
	private RowVersionUpdateHelper rowVersionUpdateHelper;

	@Required
	public void setLockoutPolicyAccess(
			ManagedPolicyAccess<LockoutPolicy> lockoutPolicyAccess)
	{
		this.lockoutPolicyAccess = lockoutPolicyAccess;
	}

	@Required
	public void setRowVersionUpdateHelper(
			RowVersionUpdateHelper rowVersionUpdateHelper)
	{
		this.rowVersionUpdateHelper = rowVersionUpdateHelper;
	}

	@Override
	public boolean canHandleConflict(ReplicationConflict conflict)
	{
		// The base check runs first, so the cast below is only reached for conflicts the base
		// resolver accepts.
		if (!super.canHandleConflict(conflict))
		{
			return false;
		}
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();
		// Matched by fully qualified class name, so this resolver only claims actions replayed
		// against the SQL lockout policy access class.
		return action.getTargetClassName().equals(
				LockoutPolicyAccessSql.class.getName());
	}

	public void resolveConflict(ReplicationConflict conflict)
			throws ReplicationFailureException
	{
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();
		String methodName = action.getMethodName();
		// The cause wrapped by the replication failure, not the wrapper itself, picks the branch
		// in each handler below.
		Throwable cause = conflict.getReplicationFailureException().getCause();

		// Method names are compared exactly and case-sensitively; any other name, such as a
		// delete, falls to the deferral branch.
		if (methodName.equals("add"))
		{
			handleAddConflict(action, cause);
		}
		else if (methodName.equals("update"))
		{
			handleUpdateConflict(action, cause);
		}
		else
		{
			// Any other kind of replication failure is deferred.
			String traceLogMsg = "Unexpected replication conflict in Lockout "
					+ "policy, resolution defered";

			deferConflictResolution(traceLogMsg, cause);
		}
	}

	private void handleAddConflict(ReflectionReplicatedAction action,
			Throwable cause) throws ReplicationFailureException
	{
		if (cause instanceof DuplicateDataException)
		{
			// The first argument of the replayed add call is the policy that failed to insert.
			LockoutPolicy replicatedPolicy = (LockoutPolicy) action
					.getParameters()[0];

			// Locate the previous record
			Filter uniqueKeyFilter = Filter.equal("NAME",
					replicatedPolicy.getName());
			// The duplicate is looked up by NAME within the replicated policy's realm, excluding
			// rows whose OWNER_ID is "SYSTEM", so system-owned policies are never chosen as the
			// record to replace.
			Filter ownerFilter = Filter
					.not(Filter.equal("OWNER_ID", "SYSTEM"));
			Collection<LockoutPolicy> policies = lockoutPolicyAccess.search(
					replicatedPolicy.getRealmGuid(),
					Filter.and(uniqueKeyFilter, ownerFilter));
			// No match is a hard failure, not a deferral, because the duplicate cannot be found to
			// compare against.
			if (policies == null || policies.isEmpty())
			{
				throw new ReplicationFailureException(
						"Cannot locate Lockout policy with name: "
								+ replicatedPolicy.getName() + ", realmGuid: "
								+ replicatedPolicy.getRealmGuid());
			}

			// Only the first search result is compared; if several rows match, the one used
			// depends on the search order.
			LockoutPolicy existingPolicy = policies.iterator().next();

			// Ignore the replicated record if its last updated timestamp is
			// less than that of the existing record.
			if (replicatedPolicy.getLastUpdatedOn().before(
					existingPolicy.getLastUpdatedOn()))
			{
				// Strictly older replicated data, for example replicated 10:00 against local
				// 10:05, keeps the local record untouched.
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG
							.log(Level.VERBOSE,
									NL
											+ "Replicated Lockout policy has a lastUpdatedOn value "
											+ "less than existing one, ignoring replicated data: "
											+ NL + replicatedPolicy);
				}

				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
								Result.WARN,
								ReasonKey.REPLICATION_CONFLICT,
								new String[] { this.getClass().getName()
										+ ".handleAddConflict" });
				return;
			}

			// If the last changed timestamp values are same, the GUIDs decide
			// whether the replicated or the local version of the record is
			// retained.
			if (replicatedPolicy.getLastUpdatedOn().equals(
					existingPolicy.getLastUpdatedOn()))
			{
				// If both the last updated timestamps are the same, the record
				// with the greater guid value is retained.
				if (replicatedPolicy.getGuid().compareTo(existingPolicy.getGuid()) < 0)
				{
					// With equal timestamps, a replicated GUID that compares lower keeps the local
					// record; an equal or higher GUID falls through and the replicated record
					// replaces it.
					if (TRACE_LOG.isEnabled(Level.VERBOSE))
					{
						TRACE_LOG
								.log(Level.VERBOSE,
										NL
												+ "Replicated Lockout policy has the same lastUpdatedOn value "
												+ "but a lesser GUID, ignoring replicated data: "
												+ NL + replicatedPolicy);
					}

					AUDIT_LOG
							.logSystemEvent(
									ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
									Result.WARN,
									ReasonKey.REPLICATION_CONFLICT,
									new String[] { this.getClass().getName()
											+ ".handleAddConflict" });
					return;
				}
			}

			// Delete the existing record
			try
			{
				// The delete must come before the add, because the add would otherwise hit the
				// same duplicate again; a failure in either step is wrapped and thrown.
				lockoutPolicyAccess.delete(existingPolicy.getGuid());
			}
			catch (Exception e)
			{
				throw new ReplicationFailureException(
						"Failed to delete existing Lockout policy during add() conflict resolution",
						e);
			}

			// Now, add the replicated policy back to the store
			try
			{
				lockoutPolicyAccess.add(replicatedPolicy);
			}
			catch (Exception e)
			{
				throw new ReplicationFailureException(e);
			}

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
			{
				TRACE_LOG
						.log(Level.VERBOSE,
								NL
										+ "Successfully resolved conflict in lockout policy add()");
			}

			// Reached only after both the delete and the add succeed; it records that the
			// replicated object won.
			AUDIT_LOG
					.logSystemEvent(
							ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
							Result.WARN, ReasonKey.REPLICATION_CONFLICT,
							new String[] { this.getClass().getName()
									+ ".handleAddConflict" });
		}
		else
		{
			// Any other kind of replication failure is deferred.
			String traceLogMsg = "Unexpected replication conflict in lockout "
					+ "policy add, resolution defered";

			// Add failures caused by anything other than a duplicate are not resolved here.
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	private void handleUpdateConflict(ReflectionReplicatedAction action,
			Throwable cause) throws ReplicationFailureException
	{
		if (TRACE_LOG.isEnabled(Level.VERBOSE))
		{
			TRACE_LOG.log(Level.VERBOSE,
					"Resolving update conflict in Lockout Policy");
		}
		if (cause instanceof ConcurrentUpdateException)
		{
			// The first argument of the replayed update call carries the replicated state,
			// including its GUID and row version.
			LockoutPolicy replicatedPolicy = (LockoutPolicy) action
					.getParameters()[0];

			LockoutPolicy existingPolicy = null;
			try
			{
				// The local row is looked up by the replicated GUID; if it is missing, resolution
				// fails instead of deferring.
				existingPolicy = lockoutPolicyAccess
						.lookup(replicatedPolicy.getGuid());
			}
			catch (DataNotFoundException e1)
			{
				throw new ReplicationFailureException(
						"Cannot locate Lockout policy during update conflict resolution",
						e1);
			}

			// Ignore the replicated record if its last updated timestamp is
			// less than that of the existing record.
			if (replicatedPolicy.getLastUpdatedOn().before(
					existingPolicy.getLastUpdatedOn()))
			{
				// Older replicated timestamps are dropped before row versions are considered, so
				// row versions only matter on an exact timestamp tie.
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG
							.log(Level.VERBOSE,
									NL
											+ "Replicated Lockout policy has a lastUpdatedOn value "
											+ "less than existing one, ignoring replicated data: "
											+ NL + replicatedPolicy);
				}

				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
								Result.WARN,
								ReasonKey.REPLICATION_CONFLICT,
								new String[] { this.getClass().getName()
										+ ".handleUpdateConflict" });
				return;
			}

			// If the last changed timestamp values are same, the row versions
			// decide whether the replicated or the local version of the record
			// is retained.
			if (replicatedPolicy.getLastUpdatedOn().equals(
					existingPolicy.getLastUpdatedOn()))
			{
				// If the replicated row version is more than one behind the
				// existing one, this is a latent update - so ignore the change
				if (replicatedPolicy.getRowVersion() + 1 < existingPolicy
						.getRowVersion())
				{
					if (TRACE_LOG.isEnabled(Level.VERBOSE))
					{
						TRACE_LOG
								.log(Level.VERBOSE,
										NL
												+ "Replicated Lockout policy has the same "
												+ "lastUpdatedOn value but a smaller row version, ignoring replicated data: "
												+ NL + replicatedPolicy);
					}

					AUDIT_LOG
							.logSystemEvent(
									ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
									Result.WARN,
									ReasonKey.REPLICATION_CONFLICT,
									new String[] { this.getClass().getName()
											+ ".handleUpdateConflict" });
					return;
				}

				// With equal timestamps, replicated 3 against local 5 gives 4 < 5 and was ignored
				// above. Replicated 4 against local 5 gives 5 == 5 and is skipped here with a
				// same-timestamp audit. A replicated version of 5 or more against local 5 falls
				// through to the update.
				if (replicatedPolicy.getRowVersion() + 1 == existingPolicy
						.getRowVersion())
				{
					// Same timestamp and the replicated row version is exactly
					// one behind: skip it.
					AUDIT_LOG
							.logSystemEvent(
									ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
									Result.WARN,
									ReasonKey.REPLICATION_SAME_TIMESTAMP,
									new String[] { "Update LockoutPolicy run into same time stamp and same row version!" });
					return;
				}
			}

			// Now that we've decided to update the record, let's change the
			// ROW_VERSION to that of the replicated object ROW_VERSION before
			// going
			// forward with the update...
			try
			{
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG.log(Level.VERBOSE,
							"Updating Lockout policy ROW_VERSION to value "
									+ replicatedPolicy.getRowVersion()
									+ " for ID " + replicatedPolicy.getGuid());
				}

				// Writes the replicated row version into IMS_AUTHN_LOCKOUT_POLICY for this GUID
				// before the update below. A newer replicated timestamp always reaches this point,
				// whatever the row versions are.
				rowVersionUpdateHelper.updateRowVersion(
						"IMS_AUTHN_LOCKOUT_POLICY",
						replicatedPolicy.getGuid(),
						replicatedPolicy.getRowVersion());
			}
			catch (DataNotFoundException e)
			{
				throw new ReplicationFailureException(
						"Cannot locate Lockout policy during update conflict resolution",
						e);
			}

			// Perform the update
			try
			{
				// The audit entry is written only if the update returns normally; any exception is
				// wrapped without auditing.
				lockoutPolicyAccess.update(replicatedPolicy);

				AUDIT_LOG
						.logSystemEvent(
								ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
								Result.WARN, ReasonKey.REPLICATION_CONFLICT,
								new String[] { this.getClass().getName()
										+ ".handleUpdateConflict" });
			}
			catch (Exception e)
			{
				throw new ReplicationFailureException(e);
			}

			if (TRACE_LOG.isEnabled(Level.VERBOSE))
			{
				TRACE_LOG
						.log(Level.VERBOSE,
								NL
										+ "Successfully resolved conflict in Lockout policy update");
			}
		}
		else
		{
			// Any other kind of replication failure is deferred.
			String traceLogMsg = "Unexpected replication conflict in Lockout "
					+ "policy update, resolution defered";

			// Update failures caused by anything other than a concurrent change are left to
			// deferral.
			deferConflictResolution(traceLogMsg, cause);
		}
	}
}
