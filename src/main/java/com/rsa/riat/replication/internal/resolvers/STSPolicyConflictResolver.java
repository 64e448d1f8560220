package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.dal.STSPolicy;
import com.rsa.riat.authn.dal.sql.STSPolicyAccessSQL;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.utils.RowVersionUpdateHelper;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Required;

/**
 * The Class STSPolicyConflictResolver is used to resolve STS Policy related
 * conflicts arising during replication.
 */
public class STSPolicyConflictResolver extends
		ReflectionBaseConflictResolver {
	/** The Constant TRACE_LOG. */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(STSPolicyConflictResolver.class);

	/** The Constant NL. */
	private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	/** The Constant AUDIT_LOG. */
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(STSPolicyConflictResolver.class);

	/** The STS policy access. */
	private ManagedPolicyAccess<STSPolicy> policyAccess;

	/** The row version update helper. */
	private RowVersionUpdateHelper rowVersionUpdateHelper;

	/**
	 * Sets the STS policy access.
	 * 
	 * @param policyAccess
	 *            the new STS policy access
	 */
	@Required
	public void setPolicyAccess(
			ManagedPolicyAccess<STSPolicy> policyAccess) {
		this.policyAccess = policyAccess;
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

		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		// Only actions aimed at the SQL STS policy access class are claimed, and the class name
		// must match exactly.
		return action.getTargetClassName().equals(STSPolicyAccessSQL.class.getName());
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

		// Resolution depends on the cause inside the replication failure.
		Throwable cause = conflict.getReplicationFailureException().getCause();
		// Only "add" and "update" are resolved; every other method is deferred.
		if (methodName
				.equals("add")) {
			handleAddConflict(action, cause);

		} else if (methodName
				.equals("update")) {
			handleUpdateConflict(action, cause);

		} else {
			String traceLogMsg = "Unexpected replication conflict in STS policy, resolution defered";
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
			STSPolicy replicatedPolicy = (STSPolicy) action.getParameters()[0];

			// An add conflict can involve a same-named policy with another GUID, so the search is
			// done by name within the realm.
			Filter uniqueKeyFilter = Filter.equal("NAME", replicatedPolicy.getName());
			// SYSTEM-owned policies are left out of the search and are therefore never replaced.
			Filter ownerFilter = Filter.not(Filter.equal("OWNER_ID", "SYSTEM"));

			Collection<STSPolicy> policies = policyAccess.search(replicatedPolicy.getRealmGuid(),
							Filter.and( uniqueKeyFilter, ownerFilter));

			// If no non-system policy with this name exists, the conflict cannot be matched and
			// the resolution fails.
			if (policies == null || policies.isEmpty()) {
				// If we can't find policy, we have a problem.

				throw new ReplicationFailureException(
						"Cannot locate STS policy with name: "
								+ replicatedPolicy.getName() + ", realmGuid: "
								+ replicatedPolicy.getRealmGuid());
			}

			// Only the first match is used, on the assumption that name plus realm is unique among
			// non-system policies.
			STSPolicy existingPolicy = policies.iterator().next();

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
											.append("Replicated STS policy has a lastUpdatedOn value less than existing one, ")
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
			} else if ((replicatedPolicy.getLastUpdatedOn()).equals(existingPolicy
					.getLastUpdatedOn())
					&& (replicatedPolicy.getGuid()).compareTo(existingPolicy.getGuid()) < 0) {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG
							.log(Level.VERBOSE,
									new StringBuilder()
											.append(NL)
											.append("Replicated STS policy has the same lastUpdatedOn value but a lesser GUID, ")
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

			// The existing policy is deleted before adding, since the add would otherwise collide
			// again. A failed add after this leaves neither policy in place.
			try {
				policyAccess.delete(existingPolicy.getGuid());
			} catch (Exception ex) {
				throw new ReplicationFailureException(
						"Failed to delete existing STS policy during add() conflict resolution",
						ex);
			}

			try {
				policyAccess.add(replicatedPolicy);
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
										+ "Successfully resolved conflict in STS policy add()");
			}
		} else {
			String traceLogMsg = "Unexpected replication conflict in STS policy add, resolution defered";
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
					"Resolving update conflict in STS Policy"); //$NON-NLS-1$
		}

		// Only a concurrent update is resolved here; the existing row is looked up by the
		// replicated GUID.
		if (cause instanceof ConcurrentUpdateException) {
			// Determine if we replace or ignore the replicated policy
			STSPolicy replicatedPolicy = (STSPolicy) action
					.getParameters()[0];

			STSPolicy existingPolicy = null;
			try {
				existingPolicy = policyAccess.lookup(replicatedPolicy
						.getGuid());
			} catch (DataNotFoundException ex) {
				// We can't find the existing policy.
				// We have a major problem if this happens.

				throw new ReplicationFailureException(
						"Cannot locate STS policy during update conflict resolution",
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
											.append("Replicated STS policy has a lastUpdatedOn value less than existing one, ")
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
												.append("Replicated STS policy has the same lastUpdatedOn value but a smaller row version, ")
												.append("ignoring replicated data: ")
												.append(NL)
												.append(replicatedPolicy)
												.toString());
					}

					// Unlike the password policy resolver, this branch writes no audit entry when
					// it keeps the existing policy.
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
					return;

				}

			}

			// The row version is aligned to the replicated value first so that the following
			// update passes its version check.
			try {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(
							Level.VERBOSE,
							"Updating STS policy ROW_VERSION to value "
									+ replicatedPolicy.getRowVersion()
									+ " for ID "
									+ replicatedPolicy.getGuid());
				}

				// Update the row version...
				this.rowVersionUpdateHelper.updateRowVersion(
						"IMS_STS_POLICY", replicatedPolicy
								.getGuid(), replicatedPolicy.getRowVersion());
			} catch (DataNotFoundException ex) {
				// Strange being that we do not expect to encounter this error,
				// as we were able
				// to find the existing record just above!

				throw new ReplicationFailureException(
						"Cannot locate STS policy during update conflict resolution",
						ex);
			}

			try {
				// If this update fails, the row version change above has already been made.
				policyAccess.update(replicatedPolicy);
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
										+ "Successfully resolved conflict in STS policy update");
			}
		} else {
			String traceLogMsg = "Unexpected replication conflict in STS policy update, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}
}
