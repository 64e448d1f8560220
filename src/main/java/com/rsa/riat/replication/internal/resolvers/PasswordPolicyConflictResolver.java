package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.sql.PasswordPolicyAccessSql;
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

/**
 * The Class PasswordPolicyConflictResolver is used to resolve Password Policy
 * related conflicts arising during replication.
 */
public class PasswordPolicyConflictResolver extends
		ReflectionBaseConflictResolver {
	/** The Constant TRACE_LOG. */
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(PasswordPolicyConflictResolver.class);

	/** The Constant NL. */
	private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	/** The Constant AUDIT_LOG. */
	private static final AuditLog AUDIT_LOG = AuditLogFactory
			.getLog(PasswordPolicyConflictResolver.class);

	/** The password policy access. */
	private ManagedPolicyAccess<PasswordPolicy> passwordPolicyAccess;

	/** The row version update helper. */
	private RowVersionUpdateHelper rowVersionUpdateHelper;

	/**
	 * Sets the password policy access.
	 * 
	 * @param passwordPolicyAccess
	 *            the new password policy access
	 */
	@Required
	public void setPasswordPolicyAccess(
			ManagedPolicyAccess<PasswordPolicy> passwordPolicyAccess) {
		this.passwordPolicyAccess = passwordPolicyAccess;
	}

	/**
	 * Sets the row version update helper.
	 * 
	 * @param rowVersionUpdateHelper
	 *            the new row version update helper
	 */
	@Required
	public void setRowVersionUpdateHelper(
			RowVersionUpdateHelper rowVersionUpdateHelper) {
		this.rowVersionUpdateHelper = rowVersionUpdateHelper;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rsa.riat.replication.internal.resolvers.ReflectionBaseConflictResolver
	 * #canHandleConflict(com.rsa.riat.replication.internal.ReplicationConflict)
	 */
	@Override
	public boolean canHandleConflict(ReplicationConflict conflict) {
		if (!super.canHandleConflict(conflict)) {
			return false;
		}

		// The cast holds because the base check above has already confirmed the failed action is
		// reflection-replicated.
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();
		// Only actions aimed at the SQL password policy access class are claimed; the target class
		// name must match exactly, so a subclass or other implementation is not handled here.
		return action.getTargetClassName().equals(
				PasswordPolicyAccessSql.class.getName());
	}

	/**
	 * Dispatches the conflict to the add or update handler depending on the
	 * replicated method; any other method defers the resolution.
	 */
	public void resolveConflict(ReplicationConflict conflict)
			throws ReplicationFailureException {
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict
				.getFailedAction();

		String methodName = action.getMethodName();

		// The resolution is driven by the cause wrapped inside the replication failure, not by the
		// wrapper itself.
		Throwable cause = conflict.getReplicationFailureException().getCause();
		// Method names are matched exactly and case-sensitively; any other replicated method, such
		// as a delete, falls through to deferral.
		if (methodName
				.equals("add")) {
			handleAddConflict(action, cause);

		} else if (methodName
				.equals("update")) {
			handleUpdateConflict(action, cause);

		} else {
			String traceLogMsg = "Unexpected replication conflict in Password policy, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	/**
	 * Handle add conflict.
	 * 
	 * @param action
	 *            the action
	 * @param cause
	 *            the cause
	 * @throws ReplicationFailureException
	 *             the replication failure exception
	 */
	public void handleAddConflict(ReflectionReplicatedAction action,
			Throwable cause) throws ReplicationFailureException {
		if (cause instanceof DuplicateDataException) {
			/*
			 * We could get a duplicate data exception due to two things (as in case
			 * of add): 1) A similarly named policy exists. (non-UID match,
			 * non-timestamp test criteria) 2) A policy with the same UID exists.
			 * (non-timestamp test criteria)
			 */
			PasswordPolicy replicatedPolicy = (PasswordPolicy) action
					.getParameters()[0];

			// The existing row is located by name rather than by GUID, since an add conflict may
			// come from a same-named policy with a different GUID.
			Filter uniqueKeyFilter = Filter.equal("NAME", replicatedPolicy.getName());
			// Policies owned by SYSTEM are excluded from the search, so they are never chosen here
			// for replacement.
			Filter ownerFilter = Filter.not(Filter.equal("OWNER_ID", "SYSTEM"));

					Collection<PasswordPolicy> policies = passwordPolicyAccess
					.search(replicatedPolicy.getRealmGuid(), Filter.and(
							uniqueKeyFilter, ownerFilter));

			// An empty or null result means the duplicate could not be matched to a non-system
			// policy by name, so the conflict fails rather than being guessed at.
			if (policies == null || policies.isEmpty()) {
				// If we can't find policy, we have a problem.

				throw new ReplicationFailureException(
						"Cannot locate Password policy with name: "
								+ replicatedPolicy.getName() + ", realmGuid: "
								+ replicatedPolicy.getRealmGuid());
			}

			// Only the first match is used; name plus realm is expected to identify at most one
			// non-system policy.
			PasswordPolicy existingPolicy = policies.iterator().next();

			/*
			 * Ignore the replicated policy if it is older than the existing one,
			 * or equally old with a lesser GUID; otherwise replace the existing
			 * policy.
			 */
			if (replicatedPolicy.getLastUpdatedOn().before(
					existingPolicy.getLastUpdatedOn())) {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG
							.log(Level.VERBOSE,
									new StringBuilder()
											.append(NL)
											.append("Replicated Password policy has a lastUpdatedOn value less than existing one, ")
											.append("ignoring replicated data: ")
											.append(NL)
											.append(replicatedPolicy).toString());
				}

				AUDIT_LOG.logSystemEvent(
						ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
						Result.WARN, ReasonKey.REPLICATION_CONFLICT,
						new String[] { getClass().getName()
								+ ".handleAddConflict" });
				// Returning leaves the local policy untouched; the audit entry records that the
				// local object was kept.
				return;
			} else if ((replicatedPolicy.getLastUpdatedOn()).equals(existingPolicy
					.getLastUpdatedOn())
					&& (replicatedPolicy.getGuid()).compareTo(existingPolicy.getGuid()) < 0) {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG
							.log(Level.VERBOSE,
									new StringBuilder()
											.append(NL)
											.append("Replicated Password policy has the same lastUpdatedOn value but a lesser GUID, ")
											.append("ignoring replicated data: ")
											.append(NL)
											.append(replicatedPolicy).toString());
				}

				AUDIT_LOG.logSystemEvent(
						ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
						Result.WARN, ReasonKey.REPLICATION_CONFLICT,
						new String[] { getClass().getName()
								+ ".handleAddConflict" });
				return;
			}

			// The existing policy is deleted before the replicated one is added, because adding
			// first would hit the same duplicate again. If the add then fails, the delete has
			// already happened and the policy is gone until the failure is dealt with.
			try {
				passwordPolicyAccess.delete(existingPolicy.getGuid());
			} catch (Exception ex) {
				throw new ReplicationFailureException(
						"Failed to delete existing Password policy during add() conflict resolution",
						ex);
			}

			try {
				// The replicated policy is added with its own GUID, which replaces any different
				// GUID the local row had.
				passwordPolicyAccess.add(replicatedPolicy);
				AUDIT_LOG.logSystemEvent(
						ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
						Result.WARN, ReasonKey.REPLICATION_CONFLICT,
						new String[] { getClass().getName()
								+ ".handleAddConflict" });
			} catch (Exception ex) {
				throw new ReplicationFailureException(ex);
			}
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG
						.log(Level.VERBOSE,
								NL
										+ "Successfully resolved conflict in Password policy add()");
			}
		} else {
			// Any cause other than a duplicate is left for later resolution instead of being
			// forced through.
			String traceLogMsg = "Unexpected replication conflict in Password policy add, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	/**
	 * Handle update conflict.
	 * 
	 * @param action
	 *            the action
	 * @param cause
	 *            the cause
	 * @throws ReplicationFailureException
	 *             the replication failure exception
	 */
	private void handleUpdateConflict(ReflectionReplicatedAction action,
			Throwable cause) throws ReplicationFailureException {
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE,
					"Resolving update conflict in Password Policy"); //$NON-NLS-1$
		}

		// Only a concurrent update is handled here; for such a conflict the row is looked up by
		// GUID, because update conflicts concern the same record.
		if (cause instanceof ConcurrentUpdateException) {
			// Determine if we replace or ignore the replicated policy.
			PasswordPolicy replicatedPolicy = (PasswordPolicy) action
					.getParameters()[0];

			PasswordPolicy existingPolicy = null;
			try {
				// A DataNotFoundException here means the row vanished after the conflict arose; it
				// is turned into a replication failure.
				existingPolicy = passwordPolicyAccess.lookup(replicatedPolicy
						.getGuid());
			} catch (DataNotFoundException ex) {
				// We can't find the existing policy.
				// We have a major problem if this happens.

				throw new ReplicationFailureException(
						"Cannot locate Password policy during update conflict resolution",
						ex);
			}

			/*
			 * Ignore the replicated policy if it is older than the existing one;
			 * otherwise replace the existing policy.
			 */
			if (replicatedPolicy.getLastUpdatedOn().before(
					existingPolicy.getLastUpdatedOn())) {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG
							.log(Level.VERBOSE,
									new StringBuilder()
											.append(NL)
											.append("Replicated Password policy has a lastUpdatedOn value less than existing one, ")
											.append("ignoring replicated data: ")
											.append(NL)
											.append(replicatedPolicy).toString());
				}

				AUDIT_LOG.logSystemEvent(
						ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
						Result.WARN, ReasonKey.REPLICATION_CONFLICT,
						new String[] { getClass().getName()
								+ ".handleUpdateConflict" });
				return;
			} else if (replicatedPolicy.getLastUpdatedOn().equals(existingPolicy
					.getLastUpdatedOn())) {
				/*
				 * Conflict is due to same timestamps: keep the existing policy
				 * if its row version is more than one ahead, take no action if
				 * it is exactly one ahead, otherwise apply the replicated policy.
				 */
				if ((replicatedPolicy.getRowVersion() + 1) < existingPolicy
						.getRowVersion()) {
					if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
						TRACE_LOG
								.log(Level.VERBOSE,
										new StringBuilder()
												.append(NL)
												.append("Replicated Password policy has the same lastUpdatedOn value but a smaller row version, ")
												.append("ignoring replicated data: ")
												.append(NL)
												.append(replicatedPolicy)
												.toString());
					}

					AUDIT_LOG.logSystemEvent(
							ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
							Result.WARN, ReasonKey.REPLICATION_CONFLICT,
							new String[] { getClass().getName()
									+ ".handleUpdateConflict" });
					return;
				} else if ((replicatedPolicy.getRowVersion() + 1) == existingPolicy
						.getRowVersion()) {
					/*
					 * Update of policy is being made at two different places but at
					 * the same time. Take no action.
					 */
					AUDIT_LOG.logSystemEvent(
							ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
							Result.WARN, ReasonKey.REPLICATION_SAME_TIMESTAMP,
							new String[] { "Update Certificate run into same time stamp and same row version!" });
					// Equal timestamps combined with an existing row exactly one version ahead are
					// audited as a same-timestamp event, and neither copy is changed.
					return;

				}

			}

			// The stored row version is set to the replicated value before the update, so that the
			// update's concurrency check matches and the update does not fail with the same
			// conflict again.
			try {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(
							Level.VERBOSE,
							"Updating Password policy ROW_VERSION to value "
									+ replicatedPolicy.getRowVersion()
									+ " for ID "
									+ replicatedPolicy.getGuid());
				}

				// Update the row version...
				this.rowVersionUpdateHelper.updateRowVersion(
						"IMS_AUTHN_PASSWORD_POLICY", replicatedPolicy
								.getGuid(), replicatedPolicy.getRowVersion());
			} catch (DataNotFoundException ex) {
				// Strange being that we do not expect to encounter this error,
				// as we were able
				// to find the existing record just above!

				throw new ReplicationFailureException(
						"Cannot locate Password policy during update conflict resolution",
						ex);
			}

			try {
				// The update is the last step; if it fails after the row version was changed, the
				// version stays at the replicated value.
				passwordPolicyAccess.update(replicatedPolicy);
				AUDIT_LOG.logSystemEvent(
						ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
						Result.WARN, ReasonKey.REPLICATION_CONFLICT,
						new String[] { getClass().getName()
								+ ".handleUpdateConflict" });
			} catch (Exception ex) {
				throw new ReplicationFailureException(ex);
			}

			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG
						.log(Level.VERBOSE,
								NL
										+ "Successfully resolved conflict in Password policy update");
			}
		} else {
			String traceLogMsg = "Unexpected replication conflict in Password policy update, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}
}
