/*
 * Settles replication conflicts for certificate actions that failed when replayed against the
 * CertificateManagerAccess bean. resolveConflict picks a handler from the replicated method name.
 * An add that failed on duplicate data, or an update that failed on a concurrent update, is
 * settled by comparing the incoming and local certificates: first lastModifiedOn, then GUID for
 * adds or row version for updates. The winner is kept and the choice is written to the audit log.
 * Every other cause, every delete and any other method is handed to deferConflictResolution. Both
 * setters are marked @Required, since the handlers use the access object and the row-version
 * helper without null checks.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.CertificateManagerAccess;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.utils.RowVersionUpdateHelper;

import org.springframework.beans.factory.annotation.Required;

public class CertificateConflictResolver extends ReflectionBaseConflictResolver 
{
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(CertificateConflictResolver.class);
	/**
	 * Used to put the certificate dump on its own line in verbose trace messages.
	 */
	private static final String NL = System.getProperty("line.separator");
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(CertificateConflictResolver.class);
	
	/**
	 * Used for the search, lookup, delete, add and update calls on local certificates during
	 * resolution.
	 */
	private CertificateManagerAccess certManagerAccess;
	/**
	 * Used only on the update path, to overwrite the local row version before the replicated
	 * certificate is written.
	 */
	private RowVersionUpdateHelper rowVersionUpdateHelper;
	
	@Required
	public void setCertManagerAccess(CertificateManagerAccess certManagerAccess) 
	{
		this.certManagerAccess = certManagerAccess;
	}
	
	@Required
	public void setRowVersionUpdateHelper(RowVersionUpdateHelper rowVersionUpdateHelper) 
	{
		this.rowVersionUpdateHelper = rowVersionUpdateHelper;
	}
	
	/**
	 * Checks to see if the target class type is CertificateManagerAccess
	 */
	@Override
	public boolean canHandleConflict(ReplicationConflict conflict)
	{
		// Only conflicts the base resolver accepts go on to the bean type check.
		if (!super.canHandleConflict(conflict))
		{
			return false;
		}
		
		// Make sure the bean type is CertificateManagerAccess
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		// The target bean is fetched by the class name recorded in the action, so this resolver
		// claims a conflict only when that bean implements CertificateManagerAccess.
		Object component = getBeanFactory().getBean(action.getTargetClassName());
		if (!(component instanceof CertificateManagerAccess))
		{
			return false;
		}
				
		return true;						
	}	
	
	/**
	 * Resolve the execution of the <code>method</code> and re-route it to the
	 * correct method execution handler method.
	 * 
	 * @param conflict
	 */
	public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException
	{
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		String methodName = action.getMethodName();
		// The cause, not the wrapping ReplicationFailureException, decides in each handler whether
		// the conflict can be resolved or must be deferred.
		final Throwable cause = conflict.getReplicationFailureException().getCause();
		// Names are matched exactly and case-sensitively; a name such as "lookup" reaches the
		// final else and is deferred.
		if (methodName.equals("add")) 
		{
			handleAddConflict(action, cause);
		}		
		else if (methodName.equals("update"))
		{
			handleUpdateConflict(action, cause);
		}
		else if (methodName.equals("delete"))
		{
			handleDeleteConflict(action, cause);
		}
		else
		{
			final String traceLogMsg = "Unexpected replication conflict in Certificates, method : " + methodName
								+ ", resolution defered";
			deferConflictResolution(traceLogMsg, cause);				
		}	
	}
	
	/**
	 * Handles a failed add. When the cause is a duplicate, it finds the local certificate with the
	 * same key and keeps the one that wins the timestamp and GUID comparison; other causes are
	 * deferred.
	 */
	private void handleAddConflict(ReflectionReplicatedAction action, Throwable cause) 
							throws ReplicationFailureException
	{
		if (TRACE_LOG.isEnabled(Level.VERBOSE))
		{
			TRACE_LOG.log(Level.VERBOSE, "Resolving conflict in Certificate add");
		}	
		
		// Resolve only duplicate data conflict on add
		if (cause instanceof DuplicateDataException)
		{
			// The first parameter of the replicated add call is the certificate being added.
			final StoredCertificate replicatedCert = (StoredCertificate) action.getParameters()[0];
			
			// A certificate without a reference GUID is searched with the string "NULL" as its
			// REF_ID value instead of a null filter value.
			String refGuid = "NULL";// if referenceGuid is null use this value as filter
			if (replicatedCert.getReferenceGuid() != null) {
				refGuid = replicatedCert.getReferenceGuid().getId();
			}

			final Filter refGuidFilter = Filter.equal("REF_ID", refGuid);
			// Name, purpose and reference id together form the key used to find the local
			// certificate the add collided with.
			final Filter uniqueKeyFilter = Filter.and(
					Filter.equal("NAME", replicatedCert.getName()),
					Filter.equal("PURPOSE", replicatedCert.getPurpose().toString()),					
					refGuidFilter);
			final StoredCertificate[] existingCerts = certManagerAccess.search(uniqueKeyFilter);
			// With zero or several matches there is no single certificate to compare against, so
			// resolution fails and keeps the original cause.
			if (existingCerts.length != 1) {
				throw new ReplicationFailureException("Cannot locate Certificate with name: "
							+ replicatedCert.getName() + ", purpose: " + replicatedCert.getPurpose().toString()
							+ ", refGuid: " + replicatedCert.getReferenceGuid(), cause);
			}
			
			final StoredCertificate existingCert = existingCerts[0];
			// Rules: an older replicated certificate loses; with equal timestamps the local one is
			// kept if the GUIDs match or the replicated GUID sorts lower. Example: equal
			// timestamps, replicated GUID A and local GUID B with A before B, so the local
			// certificate is kept. A newer timestamp, or an equal one with a higher GUID, falls
			// through to the swap.
			if (replicatedCert.getLastModifiedOn().before(existingCert.getLastModifiedOn()))
			{
				// This means that we have received older data than we already have,
				// we can ignore it
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG.log(Level.VERBOSE, NL + "Replicated Certificate has a lastModifiedOn value less than existing one, ignoring replicated data: " + NL + replicatedCert);
				}
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleAddConflict"});
				return;
			}
			else if (replicatedCert.getLastModifiedOn().equals(existingCert.getLastModifiedOn()))
			{
				if (replicatedCert.getGuid().equals(existingCert.getGuid()))
				{
					// The GUIDs are the same so we can ignore the replicated data
					// because we already have it
					if (TRACE_LOG.isEnabled(Level.VERBOSE))
					{
						TRACE_LOG.log(Level.VERBOSE, NL + "Replicated Certificate has the same GUID and lastModifiedOn values, ignoring replicated data: " + NL + replicatedCert);
					}
					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
	                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleAddConflict"});
					return;
				}
				else if (replicatedCert.getGuid().compareTo(existingCert.getGuid()) < 0)
				{
					// Replicated lastModifiedOn is equal to the existing lastModifiedOn but the replicated
					// GUID is less than the existing GUID
					if (TRACE_LOG.isEnabled(Level.VERBOSE))
					{
						TRACE_LOG.log(Level.VERBOSE, NL + "Replicated Certificate has the same lastModifiedOn value but a lesser GUID, ignoring replicated data: " + NL + replicatedCert);
					}
					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
	                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleAddConflict"});
					return;
				}
			}
			
			// If we get here we need to swap out the existing object
			try
			{
				// The local certificate is deleted before the add, because adding while it still
				// exists would raise the same duplicate again.
				certManagerAccess.delete(existingCert.getGuid());
			}
			catch (Exception e)
			{
				throw new ReplicationFailureException("Failed to delete existing Certificate during Certificate add() conflict resolution", e);
			}
					
			try {
				certManagerAccess.add(replicatedCert);
			} catch (Exception e) {
				throw new ReplicationFailureException(e);
			}

			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict in Certificate add()");
			}
			AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleAddConflict"});
		}		
		else
		{
			// Only DuplicateDataException is resolved on add; any other cause is deferred with
			// this message.
			deferConflictResolution("Unexpected replication conflict in Certificate add, resolution defered", cause);
		}
	}
	
	/**
	 * The handler for update conflict resolution.
	 * 
	 * @param action
	 * @param cause
	 * @throws ReplicationFailureException
	 */
	private void handleUpdateConflict(ReflectionReplicatedAction action, Throwable cause) 
									throws ReplicationFailureException
	{		
		if (TRACE_LOG.isEnabled(Level.VERBOSE))
		{
			TRACE_LOG.log(Level.VERBOSE, "Resolving update conflict in Certificates");
		}		
		if (cause instanceof ConcurrentUpdateException) 
		{
			// Unlike add, update finds the local certificate by the replicated certificate's GUID
			// rather than by its name, purpose and reference key.
			final StoredCertificate replicatedCert = (StoredCertificate) action.getParameters()[0];
			GUID guid = replicatedCert.getGuid();
			
			// Check if the replicated data is "older" than local data
			StoredCertificate existingCert = null;
			try
			{
				existingCert = certManagerAccess.lookup(guid);
			}
			catch (DataNotFoundException e)
			{
				// Without a local certificate there is nothing to compare, so resolution fails.
				throw new ReplicationFailureException("Cannot locate existing certificate with GUID: " + guid + " during update conflict resolution", e);
			}
			catch (InvalidArgumentException e)
			{
				throw new ReplicationFailureException(e);
			}
			if (replicatedCert.getLastModifiedOn().before(existingCert.getLastModifiedOn()))
			{
				// This means that we have received older data than we already have,
				// we can ignore it
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG.log(Level.VERBOSE, NL + "Replicated Certificate has a lastModifiedOn value less than existing one, ignoring replicated data: " + NL + replicatedCert);
				}
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
	                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleUpdateConflict"});
				return;
			}
			else if (replicatedCert.getLastModifiedOn().equals(existingCert.getLastModifiedOn()))
			{
				// Row versions break a timestamp tie. Example: replicated 3, local 5, so 4 < 5 and
				// the local certificate is kept. With replicated 3 and local 4, the conflict is
				// only audited and nothing is changed. With replicated 3 and local 3 or lower,
				// control falls through and the replicated certificate overwrites the local one.
				if (replicatedCert.getRowVersion() + 1 < existingCert.getRowVersion())
				{
					// We have received a smaller version of the data, ignore it
					if (TRACE_LOG.isEnabled(Level.VERBOSE))
					{
						TRACE_LOG.log(Level.VERBOSE, NL + "Replicated Certificate has the same lastModifiedOn value but a smaller row version, ignoring replicated data: " + NL + replicatedCert);
					}
					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT, Result.WARN,
	                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleUpdateConflict"});
					return;
				}
				else if (replicatedCert.getRowVersion() + 1 == existingCert.getRowVersion())
				{
					// Same timestamp and same row version: only audited, not resolved
					AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP, Result.WARN,
	                        ReasonKey.REPLICATION_SAME_TIMESTAMP, new String[]{ "Update Certificate run into same time stamp and same row version!"});
	                return;
				}
			}
			
			// We need to replicate this data
			try
			{
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
				{
					TRACE_LOG.log(Level.VERBOSE, "Updating Certificate ROW_VERSION to value " + replicatedCert.getRowVersion() + " for ID " +  guid);
				}
				// The local row in IMS_CERTIFICATES takes the replicated row version before the
				// update runs; if that row is gone, resolution fails with the same message as the
				// lookup.
				rowVersionUpdateHelper.updateRowVersion("IMS_CERTIFICATES", guid, replicatedCert.getRowVersion());
			}
			catch (DataNotFoundException e)
			{
				throw new ReplicationFailureException("Cannot locate existing certificate with GUID: " + guid + " during update conflict resolution", e);
			}
			
			try {
				certManagerAccess.update(replicatedCert);
				// The keep-replicated audit event is written only after update returns without an
				// exception.
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT, Result.WARN,
                        ReasonKey.REPLICATION_CONFLICT, new String[]{ this.getClass().getName() + ".handleUpdateConflict"});
			}
			catch (Exception e)
			{
				throw new ReplicationFailureException(e);
			}
			if (TRACE_LOG.isEnabled(Level.VERBOSE))
			{
				TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict in update of Certificate with GUID: " + guid);
			}		
		}				
		else
		{
			final String traceLogMsg = "Unexpected replication conflict in Certificate, resolution defered";
			// Only ConcurrentUpdateException is resolved on update; any other cause is deferred.
			deferConflictResolution(traceLogMsg, cause);
		}
	}	
		
	private void handleDeleteConflict(ReflectionReplicatedAction action, Throwable cause)
										throws ReplicationFailureException
	{
		// Defer ability to resolve conflict
		final GUID guid = (GUID) action.getParameters()[0];
		final String traceLogMsg = "Deferring conflict resolution for Certificate delete with GUID : " + guid;		
		deferConflictResolution(traceLogMsg, cause);
	}
	
}
