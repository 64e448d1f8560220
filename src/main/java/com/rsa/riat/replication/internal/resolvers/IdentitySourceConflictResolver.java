package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.AttributeDefinitionAccess;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.SecurityDomainAccess;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.util.ConnectionPoolConfigHelper;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.AddIdentitySourceReplicatedAction;
import com.rsa.riat.replication.internal.action.DeleteIdentitySourceReplicatedAction;
import com.rsa.riat.replication.internal.action.UpdateIdentitySourceReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.utils.IdentitySourceReplicationUtils;
import com.rsa.riat.replication.internal.utils.RowVersionUpdateHelper;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Required;

public class IdentitySourceConflictResolver extends AbstractBaseConflictResolver {
	/**
	 * Logger
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceConflictResolver.class);

	/**
	 * New line
	 */
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Audit Logger
	 */
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdentitySourceConflictResolver.class);

	/**
	 * Identity Source DAO
	 */
	private IdentitySourceAccess identitySourceAccess;
	
	/*
	 * Identity Source cache
	 */
	private IMSCacheManager identitySourceCache = null;

	/**
	 * Identity Source Connection Info Administration
	 */
	private SlotAdministration slotAdministration;

	/**
	 * {@link ConnectionPoolConfigHelper} to configure connection pool
	 */
	private ConnectionPoolConfigHelper connectionPoolConfigHelper;

	/**
	 * Row version update helper
	 */
	private RowVersionUpdateHelper rowVersionUpdateHelper;

	/*
	 * Access to system IS principal
	 */
	private SystemISPrincipalAccess systemISPrincipalAccess;

	/*
	 * Access to system IS group
	 */
	private SystemISGroupAccess systemISGroupAccess;

	/*
	 * Access to security domain
	 */
	private SecurityDomainAccess securityDomainAccess;
	
	/*
	 * Access to AttributeDefinitionAccess
	 */
	private AttributeDefinitionAccess attributeAccessDAO;
		
	/**
	 * @param identitySourceAccess
	 *            the identitySourceAccess to set
	 */
	@Required
	public void setIdentitySourceAccess(IdentitySourceAccess identitySourceAccess) {
		this.identitySourceAccess = identitySourceAccess;
	}

	/**
	 * @param identitySourceCache the identitySourceCache to set
	 */
	@Required
	public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
		this.identitySourceCache = identitySourceCache;
	}
	
	/**
	 * @param slotAdministration
	 *            the slotAdministration to set
	 */
	@Required
	public void setSlotAdministration(SlotAdministration slotAdministration) {
		this.slotAdministration = slotAdministration;
	}

	/**
	 * @param connectionPoolConfigHelper
	 *            the connectionPoolConfigHelper to set
	 */
	@Required
	public void setConnectionPoolConfigHelper(ConnectionPoolConfigHelper connectionPoolConfigHelper) {
		this.connectionPoolConfigHelper = connectionPoolConfigHelper;
	}

	/**
	 * @param rowVersionUpdateHelper
	 *            the rowVersionUpdateHelper to set
	 */
	@Required
	public void setRowVersionUpdateHelper(RowVersionUpdateHelper rowVersionUpdateHelper) {
		this.rowVersionUpdateHelper = rowVersionUpdateHelper;
	}

	/**
	 * @param systemISPrincipalAccess
	 *            the systemISPrincipalAccess to set
	 */
	@Required
	public void setSystemISPrincipalAccess(SystemISPrincipalAccess systemISPrincipalAccess) {
		this.systemISPrincipalAccess = systemISPrincipalAccess;
	}

	/**
	 * @param systemISGroupAccess
	 *            the systemISGroupAccess to set
	 */
	@Required
	public void setSystemISGroupAccess(SystemISGroupAccess systemISGroupAccess) {
		this.systemISGroupAccess = systemISGroupAccess;
	}

	/**
	 * @param securityDomainAccess
	 *            the securityDomainAccess to set
	 */
	@Required
	public void setSecurityDomainAccess(SecurityDomainAccess securityDomainAccess) {
		this.securityDomainAccess = securityDomainAccess;
	}

	/**
	 * Setter for attributeAccessDAO
	 * @param acc
	 */
	@Required
	public void setAttributeDefinitionAccess(AttributeDefinitionAccess acc){
		this.attributeAccessDAO = acc;
	}

	/**
	 * @see com.rsa.riat.replication.internal.resolvers.AbstractBaseConflictResolver#canHandleConflict(com.rsa.riat.replication.internal.ReplicationConflict)
	 */
	@Override
	public boolean canHandleConflict(ReplicationConflict conflict) {
		// Selects this resolver for any add, update or delete identity source action, whatever the
		// failure cause. Cause filtering happens in the handlers.
		ReplicatedAction action = conflict.getFailedAction();
		return (action instanceof AddIdentitySourceReplicatedAction
				|| action instanceof UpdateIdentitySourceReplicatedAction
				|| action instanceof DeleteIdentitySourceReplicatedAction);
	}

	/**
	 * @see com.rsa.riat.replication.internal.resolvers.AbstractBaseConflictResolver#resolveConflict(com.rsa.riat.replication.internal.ReplicationConflict)
	 */
	@Override
	public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException,
			ReplicationAbortException {

		// Obtain failed action and replication failure exception
		ReplicatedAction action = conflict.getFailedAction();
		Throwable cause = conflict.getReplicationFailureException().getCause();

		// Full-update adds bypass the timestamp and GUID comparison and always replace the local
		// source. Plain adds are resolved only for duplicate-data failures.
		if (action instanceof AddIdentitySourceReplicatedAction) {
			AddIdentitySourceReplicatedAction addAction = (AddIdentitySourceReplicatedAction) action;
			if (addAction.isFullUpdate()) {
				handleFullUpdateAddConflict(addAction, cause);
			} else {
				handleAddConflict(addAction, cause);
			}
		} else if (action instanceof UpdateIdentitySourceReplicatedAction) {
			handleUpdateConflict((UpdateIdentitySourceReplicatedAction) action, cause);
		} else {
			// Only the three action types accepted by canHandleConflict reach here, so anything
			// that is neither an add nor an update is a delete.
			handleDeleteConflict((DeleteIdentitySourceReplicatedAction) action, cause);
		}
	}

	/**
	 * Handles replication conflict during add processing
	 * 
	 * @param action
	 *            IS add action to apply
	 * @param cause
	 *            replication conflict exception
	 * @throws ReplicationFailureException
	 *             thrown if defered resolution error
	 * @throws ReplicationAbortException
	 *             thrown if replication should abort immediately
	 */
	private void handleAddConflict(AddIdentitySourceReplicatedAction action, Throwable cause)
			throws ReplicationFailureException, ReplicationAbortException {

		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE, "Resolving conflict in Identity Source add");
		}

		// Only a duplicate-data failure is resolved on add. Any other cause is deferred.
		if (cause instanceof DuplicateDataException) {
			// Replicated Identity Source
			IdentitySource replicatedIdentitySource = action.getIdentitySource();

			// Locate existing Identity Source
			IdentitySource existingIdentitySource = locateExistingIdentitySource(replicatedIdentitySource, cause);

			// Identity Source has been previously modified - ignore replicated
			// data
			if (replicatedIdentitySource.getLastModifiedOn().before(existingIdentitySource.getLastModifiedOn())) {

				// Log warning
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(
							Level.VERBOSE,
							new StringBuilder()
									.append(NL)
									.append("Replicated Identity Source has a lastModifiedOn value less than existing one, ")
									.append("ignoring replicated data: ").append(NL).append(replicatedIdentitySource).toString());
				}

				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
						+ ".handleAddConflict" });

				throw new ReplicationAbortException();
			}

			// Identity Source has same modification date but a lesser GUID -
			// ignore replicated data
			if (replicatedIdentitySource.getLastModifiedOn().equals(existingIdentitySource.getLastModifiedOn())
					&& (replicatedIdentitySource.getGuid().compareTo(existingIdentitySource.getGuid()) < 0)) {

				// Log warning
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(
							Level.VERBOSE,
							new StringBuilder()
									.append(NL)
									.append("Replicated Identity Source has the same lastModifiedOn value but a lesser GUID, ")
									.append("ignoring replicated data: ").append(NL).append(replicatedIdentitySource).toString());
				}

				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
						+ ".handleAddConflict" });
				throw new ReplicationAbortException();
			}

			// Connection info is read before the delete because deleteIdentitySource removes the
			// LDAP slot that holds it. Here a read failure stops resolution before anything is
			// deleted.
			ConnectionInfo connectionInfo;
			try {
				connectionInfo = IdentitySourceReplicationUtils.retrieveConnectionInfo(slotAdministration,
						existingIdentitySource);
			} catch (Exception e) {
				throw new ReplicationFailureException(
						"Error retrieving existing Identity Source Connection Info during Identity Source add() conflict resolution", e);
			}

			// Remove the existing Identity Source and all of it dependencies
			try {
				deleteIdentitySource(existingIdentitySource);
			} catch (Exception e) {
				throw new ReplicationFailureException(
						"Failed to delete existing Identity Source during Identity Source add() conflict resolution", e);
			}

			// A null result leaves whatever connection info the action already carries.
			if (connectionInfo != null) {
				action.setConnectionInfo(connectionInfo);
			}
			// Apply replicated action
			action.apply(super.getBeanFactory());

			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict in Identity Source Add");
			}

			AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
					+ ".handleAddConflict" });
		} else {
			// Defer resolution
			String traceLogMsg = "Unexpected replication conflict in Identity Source add, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	/**
	 * Handles replication conflict during add processing for full updates
	 * 
	 * @param action
	 *            IS add action to apply
	 * @param cause
	 *            <code>Throwable</code> replication conflict exception
	 * @throws ReplicationFailureException
	 *             thrown if defered resolution error
	 * @throws ReplicationAbortException
	 *             thrown if replication should abort immediately
	 */
	private void handleFullUpdateAddConflict(AddIdentitySourceReplicatedAction action, Throwable cause)
			throws ReplicationFailureException, ReplicationAbortException {

		// Log trace
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE, "Resolving conflict in Identity Source full update");
		}

		// Replicated Identity Source
		IdentitySource replicatedIdentitySource = action.getIdentitySource();

		// Locate existing Identity Source
		IdentitySource existingIdentitySource = locateExistingIdentitySource(replicatedIdentitySource, cause);

		// In a full update a failure to read connection info is only logged and audited, not
		// fatal. The existing source is still deleted and replaced, and the action keeps its own
		// connection info.
		ConnectionInfo connectionInfo = null;
		try {
			connectionInfo = IdentitySourceReplicationUtils
					.retrieveConnectionInfo(slotAdministration, existingIdentitySource);
		} catch (Exception e) {
			// The guard checks WARN but the message is logged at VERBOSE, so it appears only when
			// both levels are enabled.
			if (TRACE_LOG.isEnabled(Level.WARN)) {
				TRACE_LOG.log(Level.VERBOSE,
						"Unable to obtain existing Identity Source Connection info during full update", e);
			}

			AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
					+ ".handleFullUpdateAddConflict" });
		}

		// Remove the existing Identity Source and all of it dependencies
		try {
			// Unlike reading connection info, a failed delete is fatal here, because applying the
			// add over a surviving source would conflict again.
			deleteIdentitySource(existingIdentitySource);
		} catch (Exception e) {
			throw new ReplicationFailureException(
					"Failed to delete existing Identity Source during Identity Source full update", e);
		}

		if (connectionInfo != null) {
			action.setConnectionInfo(connectionInfo);
		}
		// Apply replicated action
		action.apply(super.getBeanFactory());

		// Log trace
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict during Identity Source Full Update");
		}

		AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
				+ ".handleFullUpdateAddConflict" });
	}

	/**
	 * Handles replication conflict during update processing
	 * 
	 * @param action
	 *            IS update action to apply
	 * @param cause
	 *            replication conflict exception
	 * @throws ReplicationFailureException
	 *             thrown if defered resolution error
	 */
	private void handleUpdateConflict(UpdateIdentitySourceReplicatedAction action, Throwable cause)
			throws ReplicationFailureException {

		// Log trace
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE, "Resolving conflict in Identity Source update");
		}

		// Check error type
		if (cause instanceof ConcurrentUpdateException) {
			// Replicated Identity Source
			IdentitySource replicatedIdentitySource = action.getIdentitySource();

			// Locate Identity Source that caused the conflict
			IdentitySource existingIdentitySource = null;
			try {
				// An update conflict expects the source to exist under the same GUID, so a missing
				// row cannot be resolved and fails replication.
				existingIdentitySource = identitySourceAccess.lookup(replicatedIdentitySource.getGuid());
			} catch (DataNotFoundException e) {
				throw new ReplicationFailureException(
						"Cannot locate Identity Source during Identity Source update conflict resolution", e);
			}

			// Identity Source has been previously modified - ignore replicated
			// data
			if (replicatedIdentitySource.getLastModifiedOn().before(existingIdentitySource.getLastModifiedOn())) {

				// Log warning
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(
							Level.VERBOSE,
							new StringBuilder()
									.append(NL)
									.append("Replicated Identity Source has a lastModifiedOn value less than existing one, ")
									.append("ignoring replicated data: ").append(NL).append(replicatedIdentitySource).toString());
				}

				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
						+ ".handleUpdateConflict" });
				return;
			}

			// Identity Source has same modification date but a smaller row
			// version - ignore replicated data
			if (replicatedIdentitySource.getLastModifiedOn().equals(existingIdentitySource.getLastModifiedOn())) {
				// Row versions equal here only differ by the local increment. A replicated row
				// version at least two below the existing one means the local copy has moved on
				// further, so it wins. For example, replicated 3 against existing 6 keeps the
				// system object because 3 + 1 < 6.
				if (replicatedIdentitySource.getRowVersion() + 1 < existingIdentitySource.getRowVersion()) {

					// Log warning
					if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
						TRACE_LOG.log(Level.VERBOSE, new StringBuilder()
								.append(NL)
								.append("Replicated Identity Source has the same lastModifiedOn value but a smaller row ")
								.append("version, ignoring replicated data: ").append(NL)
								.append(replicatedIdentitySource).toString());
					}

					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
							+ ".handleUpdateConflict" });
					return;
				} else if (replicatedIdentitySource.getRowVersion() + 1 == existingIdentitySource.getRowVersion()) {
					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, Result.WARN, ReasonKey.REPLICATION_SAME_TIMESTAMP,
							new String[] { "Update IdentitySource run into same time stamp and same row version!" });
					return;
				}
			}

			// Update Identity Source Version
			try {
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(Level.VERBOSE,
							"Updating Identity Source ROW_VERSION to value " + replicatedIdentitySource.getRowVersion()
									+ " for ID " + replicatedIdentitySource.getGuid());
				}
				// The stored ROW_VERSION is overwritten with the replicated value before apply, so
				// the update's optimistic version check matches and does not raise
				// ConcurrentUpdateException again.
				rowVersionUpdateHelper.updateRowVersion("IMS_IDENTITY_SOURCE", replicatedIdentitySource.getGuid(),
						replicatedIdentitySource.getRowVersion());
			} catch (DataNotFoundException e) {
				throw new ReplicationFailureException(
						"Cannot locate Identity Source during Identity Source update conflict resolution", e);
			}

			// Apply replicated action
			action.apply(super.getBeanFactory());

			// Log trace
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict in Identity Source update");
			}

			AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN, ReasonKey.REPLICATION_CONFLICT, new String[] { getClass().getName()
					+ ".handleUpdateConflict" });
		} else {
			// Defer resolution
			String traceLogMsg = "Unexpected replication conflict in Identity Source update, resolution defered";
			deferConflictResolution(traceLogMsg, cause);
		}
	}

	/**
	 * Handles replication conflict during delete processing
	 * 
	 * @param action
	 *            IS delete action to apply
	 * @param cause
	 *            replication conflict exception
	 * @throws ReplicationFailureException
	 *             thrown if defered resolution error
	 */
	private void handleDeleteConflict(DeleteIdentitySourceReplicatedAction action, Throwable cause)
			throws ReplicationFailureException {

		// Defer resolution
		String traceLogMsg = "Deferring conflict resolution for Identity Source delete with GUID : " + action.getGuid();
		deferConflictResolution(traceLogMsg, cause);
	}

	/**
	 * Deletes an Identity Source and all of its dependencies
	 * 
	 * @param existingIdentitySource
	 *            existing Identity Source instance
	 * @throws Exception
	 *             thrown if any unexpected error occurs
	 */
	private void deleteIdentitySource(final IdentitySource existingIdentitySource) throws Exception {

		// Remove external System Identity Source Principals
		SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				systemISPrincipalAccess.deleteAllExternalPrincipalData(existingIdentitySource.getGuid());
				systemISGroupAccess.deleteAllExternalGroupData(existingIdentitySource.getGuid());

				// If part of a domain, break link to it
				if (existingIdentitySource.getSecurityDomainGuid() != null) {
					securityDomainAccess.unlinkIdentitySources(existingIdentitySource.getSecurityDomainGuid(),
							new GUID[] { existingIdentitySource.getGuid() });
				}

				// delete Attribute Mapping
				attributeAccessDAO.deleteMappingsForIdentitySource(existingIdentitySource.getGuid());
				
				// Remove slot
				IdentitySourceReplicationUtils.deleteLDAPSlot(connectionPoolConfigHelper, existingIdentitySource); 
						
				if (existingIdentitySource.isRuntimeOnly()) {					
					identitySourceAccess.removeRuntimeSourceReferences(existingIdentitySource);
				}
				return null;
			}
		});
		
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			TRACE_LOG.log(Level.VERBOSE, "Deleting existing Identity Source: " + NL + existingIdentitySource);
		}
		// The row is deleted outside the doAsSystem block, after all dependents are gone. The
		// whole cache is then flushed, not just this entry, so no stale source stays cached.
		identitySourceAccess.delete(existingIdentitySource.getGuid());
		identitySourceCache.flushAll();
	}

	/**
	 * Attempts to locate an existing Identity Source using the name and domain
	 * name/alias from the specified replicated Identity Source
	 * 
	 * @param replicatedIdentitySource
	 *            replicated Identity Source
	 * @param cause
	 *            <code>Throwable</code> replication conflict exception
	 * @return matching Identity Source instance
	 * @throws ReplicationFailureException
	 *             thrown if Identity Source cannot be located
	 */
	private IdentitySource locateExistingIdentitySource(IdentitySource replicatedIdentitySource, Throwable cause)
			throws ReplicationFailureException {

		// Attempt to locate using Identity Source name
		Collection<IdentitySource> existingIdentitySources = identitySourceAccess.search(Filter.equal("T1.NAME",
				replicatedIdentitySource.getName()));
		// When several sources share the name, the first one the search returns is used.
		if (existingIdentitySources.size() > 0) {
			return existingIdentitySources.iterator().next();
		}

		// Attempt to locate using domain name/alias
		try {
			GUID existingISGuid = null;
			try {
				existingISGuid = identitySourceAccess.lookupByDomain(replicatedIdentitySource.getDomainName());
			} catch (DataNotFoundException dnfe) {
				if (replicatedIdentitySource.getAlias() != null) {
					existingISGuid = identitySourceAccess.lookupByDomain(replicatedIdentitySource.getAlias());
				}
			}
			// The GUID stays null only when the domain is not found and the alias is null, and
			// that case falls through to the failure below.
			if (existingISGuid != null) {
				return identitySourceAccess.lookup(existingISGuid);
			}
		} catch (DataNotFoundException dnfe) {
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE,
						"Unable to locate existing Identity Source using domain/alias: "
								+ replicatedIdentitySource.getDomainName() + "/" + replicatedIdentitySource.getAlias(),
						dnfe);
			}
		} catch (InvalidArgumentException iae) {
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE,
						"Unexpected exception while trying to locate existing Identity Source using domain/alias: "
								+ replicatedIdentitySource.getDomainName() + "/" + replicatedIdentitySource.getAlias(),
						iae);
			}
		}

		// Unable to locate Identity Source
		throw new ReplicationFailureException("Cannot locate Identity Source with name: "
				+ replicatedIdentitySource.getName() + " or domain/alias: " + replicatedIdentitySource.getDomainName()
				+ "/" + replicatedIdentitySource.getAlias(), cause);
	}
}
