package com.rsa.riat.replication.internal.listeners;

import com.rsa.ims.components.spring.IMSDisableRemoteAccessEvent;
import com.rsa.ims.components.spring.IMSEnableRemoteAccessEvent;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.dal.FullUpdateAccess;
import com.rsa.riat.replication.internal.dal.FullUpdateAccessException;

import java.sql.Types;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Replica data listener which performs full update processing (as opposed to incremental)
 *
 */
public class FullUpdateDataListenerImpl extends DataListenerImpl implements
		ApplicationEventPublisherAware {

	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(FullUpdateDataListenerImpl.class);

	private static final String POLICY_COND = new StringBuilder("OWNER_ID != ?").toString(); //$NON-NLS-1$
	private static final Object[] POLICY_WHERE_ARGS = {"SYSTEM"}; //$NON-NLS-1$
	private static final int[] POLICY_WHERE_ARG_TYPES = {Types.VARCHAR};
	private static final String CERT_COND = new StringBuilder("PURPOSE not in (").toString(); //$NON-NLS-1$

	@Autowired(required=true)
	private FullUpdateAccess fullUpdateAccess;

	private ApplicationEventPublisher eventPublisher;
	// Flag to indicate we need to delete records first
	private AtomicBoolean deleteRecords = new AtomicBoolean(true);
	
	private List<String> deleteTableNames;
	private List<String> policyTableNames;
	private List<String> certPurposeExclusion;
	private List<String> replicationTables;	

	/**
	 * Default processing 
	 * @see com.rsa.riat.replication.internal.listeners.DataListenerImpl#onData(java.util.List, boolean)
	 */
	@Override
	public void onData(List<ReplicatedTransactionDTO> data, boolean moreData) {
		// The table wipe runs only on the first batch this listener receives; compareAndSet makes
		// it happen once even if batches arrive on several threads.
		if(deleteRecords.compareAndSet(true, false)) {
			// Remote access is disabled before local data is deleted and is re-enabled only after
			// the last batch; if onError ends the download, no enable event is published here.
			eventPublisher.publishEvent(new IMSDisableRemoteAccessEvent("IMS")); //$NON-NLS-1$
			// First time
			try {
				// The flag is set before tables are cleared so an interrupted full update is still
				// visible after a restart. Failures here and in the delete step are audited but do
				// not stop the download.
				getDataTransferHelper().setFirstFullUpdateFlag(true);
			} catch (Exception e) {
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_FIRST_FULL_UPDATE_SET_FLAG, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
			}
			try {
				cleanUpDbTables();
			} catch (FullUpdateAccessException e) {
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_FULLUPDATE_DELETE_TABLE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
			}
		}
		super.onData(data, moreData);
		// The last batch clears the flag and the replication tables, releases the full-update
		// slot, and then triggers processing so incremental data queued during the full update is
		// picked up.
		if(!moreData) {
			try {
				getDataTransferHelper().setFirstFullUpdateFlag(false);
				cleanupReplicationTables();
			} catch (Exception e) {
				AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
			}
			// Runs even if clearing the flag or tables failed, so the full-update slot is always
			// released on the last batch.
			getDownloadProgressMonitor().completeFullUpdate();
			getDataTransferHelper().triggerDataEventAtStartup();
			eventPublisher.publishEvent(new IMSEnableRemoteAccessEvent("IMS")); //$NON-NLS-1$
		}
	}

	/**
	 * Handle unrecoverable exceptions
	 * @see com.rsa.riat.replication.internal.listeners.DataListenerImpl#onError(java.lang.Exception)
	 */
	@Override
	public void onError(Exception e) {
		super.onError(e);
		// Releases the full-update slot taken in triggerFullUpdateDataProcessing so a later full
		// update can start.
		getDownloadProgressMonitor().completeFullUpdate();
		AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_STARTUP, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
	}

	private void cleanUpDbTables() throws FullUpdateAccessException {
		for(String tableName : policyTableNames) {
			// Policy tables keep rows owned by SYSTEM and lose all others.
			fullUpdateAccess.deleteSomeTableRows(tableName, POLICY_COND, POLICY_WHERE_ARGS, POLICY_WHERE_ARG_TYPES);
		}
		for(String tableName : deleteTableNames) {
			fullUpdateAccess.deleteAllTableRows(tableName);
		}
		deleteCertificates();
	}	

	private void cleanupReplicationTables() throws FullUpdateAccessException {
		for(String tableName : replicationTables) {
			fullUpdateAccess.deleteAllTableRows(tableName);
		}
	}

	private void deleteCertificates() throws FullUpdateAccessException {
		// With exclusions the condition reads e.g. PURPOSE not in (?,?) for two purposes; with
		// none, every certificate row is deleted.
		if(certPurposeExclusion.size() > 0) {
			Object[] whereArgs = new Object[certPurposeExclusion.size()];
			int[] whereArgTypes = new int[certPurposeExclusion.size()];
			StringBuilder cond = new StringBuilder(CERT_COND);
			int i = 0;
			for(String certPurpose : certPurposeExclusion) {
				cond.append("?,"); //$NON-NLS-1$
				whereArgs[i] = certPurpose;
				whereArgTypes[i++] = Types.VARCHAR;
			}
			// Replaces the trailing comma left by the loop with the closing parenthesis.
			cond.setCharAt(cond.length() - 1, ')');
			fullUpdateAccess.deleteSomeTableRows("IMS_CERTIFICATES", cond.toString(), whereArgs, whereArgTypes); //$NON-NLS-1$
		} else {
			fullUpdateAccess.deleteAllTableRows("IMS_CERTIFICATES"); //$NON-NLS-1$
		}
	}

	/**
	 * Set the list of tables to clean of data	 
	 * @param deleteTableNames List of table names (not including policy tables or certificates)
	 */
	@Required
	public void setDeleteTableNames(List<String> deleteTableNames) {
		this.deleteTableNames = deleteTableNames;
	}	
	
	/**
	 * Set the list of tables to clean of data	 
	 * @param policyTableNames List of policy table names (not including non-policy tables or certificates)
	 */
	@Required
	public void setPolicyTableNames(List<String> policyTableNames) {
		this.policyTableNames = policyTableNames;
	}	
	
	/**
	 * Set the list of certificate purposes which are excluded from deletion
	 * @param certPurposeExclusion List of certificate purposes that are excluded from deletion
	 */
	@Required
	public void setCertPurposeExclusion(List<String> certPurposeExclusion) {
		this.certPurposeExclusion = certPurposeExclusion;
	}	
	
	/**
	 * @param replicationTables List of the names of the replication tables to be deleted
	 */
	@Required
	public void setReplicationTables(List<String> replicationTables) {
		this.replicationTables = replicationTables;
	}

	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationEventPublisherAware#setApplicationEventPublisher(org.springframework.context.ApplicationEventPublisher)
	 */
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
		this.eventPublisher = applicationEventPublisher;
	}
}
