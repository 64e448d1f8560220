package com.rsa.riat.replication.internal.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicatedTransactionConflictDTO;
import com.rsa.riat.replication.internal.dal.PersistenceAccess;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;
import com.rsa.riat.replication.internal.exceptions.PersistenceFailureException;
import com.rsa.riat.replication.internal.imsevents.ReplicationEventListener;
import com.rsa.riat.replication.internal.imsevents.ReplicationInitializedEvent;
import com.rsa.riat.replication.internal.imsevents.ReplicationShutdownEvent;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Required;

/**
 * Records local replicated transactions, keeps the per-replica high water mark and notifies
 * observers when a successful transaction completes. It also runs itself on the scheduled executor
 * to trim persisted data to the retention size.
 */
public class PersistenceImpl extends Observable implements
		Persistence, ReplicationEventListener, Runnable {

	/**
	 * The logger records only cleanup failures from run.
	 */
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(PersistenceImpl.class);

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * This stays null until the initialized event schedules the cleanup, and it is cancelled on
	 * the shutdown event.
	 */
	private ScheduledFuture<?> monitorTask;
	/**
	 * This is stored without a check; the range is enforced only when the initialized event
	 * arrives.
	 */
	private long persistedTransactionsCleanupIntervalSeconds;
	/**
	 * Megabytes, multiplied by 1024 * 1024 in run before it is passed to the data access layer.
	 */
	private long retentionSizeMegaBytes;

	/**
	 * Key of this replica's row in the replication status table, which holds its high water mark.
	 */
	private Id replicaId;
	private ReplicationStatusAccess replicationStatusAccess;
	private PersistenceAccess persistenceAccess;

	/**
	 * Stores the transaction and returns this replica's high water mark after it. Observers are
	 * only flagged here; they are notified later by completeTransaction.
	 */
	@Override
	public long persistTransaction(final LinkedList<ReplicatedAction> replicatedAction)
			throws PersistenceFailureException {
		
		// The transaction is stored before the index is read, so on HSQL the last available index
		// already includes this transaction.
		persistenceAccess.persistTransaction(replicatedAction);
		// Every branch below assigns this or throws, so the initial 0 is never returned as is.
		long currentIndex = 0;
		
		/*
		 * Two code paths depending on the database.
		 * If it's HSQL, we update the local table for metadata,
		 * otherwise we only lookup the table to see if we have 
		 * the metadata for this replica id
		*/		
		try {
			// On HSQL the high water mark is computed here and written to the status table; on
			// other databases it is only read back from that table.
			if (DatabaseMetadata.isHsql()) {
				currentIndex = persistenceAccess.getLastAvailableIndex();
				replicationStatusAccess.update(replicaId, currentIndex);
			} 
			else{
				// A missing status row raises DataNotFoundException here. The caller then gets
				// PersistenceFailureException even though the transaction is already stored.
				currentIndex = replicationStatusAccess.lookup(replicaId);
			}
		} catch (UnexpectedDataStoreException e) {
			// Every data store failure is wrapped in PersistenceFailureException; on these paths
			// setChanged is not reached.
			throw new PersistenceFailureException(e);
		} catch (DataNotFoundException e) {
			throw new PersistenceFailureException(e);
		} catch (InvalidArgumentException e) {
			throw new PersistenceFailureException(e);
		}

		/*
		 * Mark this observable as changed; the observers are notified once
		 * the transaction is reported complete.
		 */
		setChanged();
		// The returned index comes from the status table or the last available index, not from the
		// stored transaction itself.
		return currentIndex;
	}

	/** {@inheritDoc} */
	@Override
	public void completeTransaction(final int localTransactionStatus,
			final long persistId, final boolean multiUpdate)
			throws PersistenceFailureException {

		/*
		 * Only a successful local transaction (status 0) is forwarded to the
		 * observers, which push it to the peers.
		 */
		if (localTransactionStatus == 0) {
			// Observable only delivers this if setChanged was called since the last notification,
			// so the flag is set here together with the notification.
			synchronized (this) {
				setChanged();
				notifyObservers(new EventInfo(multiUpdate, persistId));
			}
		}

	}

	/** {@inheritDoc} */
	@Override
	public void clearPersistence() {
		persistenceAccess.clearPersistence();
	}

	/** {@inheritDoc} */
	@Override
	public void deleteFailedTransaction(final Id origin, final long persistRecordId)
			throws PersistenceFailureException {
		persistenceAccess.deleteFailedTransaction(origin, persistRecordId);
	}

	/** {@inheritDoc} */
	@Override
	public void deletePersistedTransactions(final long endingRecordId)
			throws PersistenceFailureException {
		persistenceAccess.deletePersistedTransactions(endingRecordId);
	}

	/** {@inheritDoc} */
	@Override
	public void deletePersistedTransactionsOverLimit(final long sizeLimit)
			throws PersistenceFailureException {
		persistenceAccess.deletePersistedTransactionsOverLimit(sizeLimit);
	}

	/** {@inheritDoc} */
	@Override
	public long getFirstAvailableIndex() {
		// A first index of 0 is replaced by the stored high water mark, see validateIndex.
		return validateIndex(persistenceAccess.getFirstAvailableIndex());
	}

	/** {@inheritDoc} */
	@Override
	public long getLastAvailableIndex() {
		try {
			// Get exact high water mark for this replica
			long last = replicationStatusAccess.lookup(replicaId);
			return last;
		} catch (DataNotFoundException e) {
			// A replica with no status row counts as having index 0, which lets a peer starting
			// from 0 ask for an update.
			return 0;
		} catch (InvalidArgumentException e) {
			// An invalid replica id is unrecoverable here and leaves as an unchecked
			// ReplicationSystemException.
			throw new ReplicationSystemException(
					"Unable to lookup last available replication index", e);
		}
	}

	/*
	 * When the persisted first index is 0, falls back to the high water mark
	 * stored for this replica id. If that lookup fails, 0 is returned.
	 */
	private long validateIndex(long first) {
		// Any exception from the lookup is swallowed, so the method then returns the original 0.
		if (first == 0) {
			try {
				return replicationStatusAccess.lookup(replicaId);
			} catch (Exception e) {
			}
		}
		// Any value other than 0 is returned unchanged.
		return first;
	}

	/** {@inheritDoc} */
	@Override
	public ReplicatedTransactionDTO loadTransaction(final long index)
			throws PersistenceFailureException {
		return persistenceAccess.loadTransaction(index);
	}
	
	/**
	 * Stores a transaction from sourceReplicaId that failed to apply, together with its cause and
	 * conflict timestamp.
	 */
	public void persistFailedTransaction(final Id sourceReplicaId,final long persistRecordId,
			final LinkedList<ReplicatedAction> transaction,
			final ReplicationFailureException cause,final long conflictTimestamp)
			throws PersistenceFailureException {	
		persistenceAccess.persistFailedTransaction(sourceReplicaId,persistRecordId, transaction,
				cause,conflictTimestamp);
	}
	
	@Override
	public void processTransactions(
			final long startIndex,
			final IMSCallback<ReplicatedTransactionDTO> callback) throws PersistenceFailureException {
		persistenceAccess.processTransactions(startIndex, callback);
	}
	
	@Override
	public void clearFailedPersistence(final Id sourceReplicaId)throws PersistenceFailureException {
		persistenceAccess.clearFailedPersistence(sourceReplicaId);
	}
	
	@Override
	public ReplicatedTransactionConflictDTO loadFailedTransaction(final long index,final Id sourceReplicaId)
			throws PersistenceFailureException {
		return persistenceAccess.loadFailedTransaction(index, sourceReplicaId);
	}
	
	@Override
	public void processAllFailedTransactions(
			final IMSCallback<ReplicatedTransactionDTO> callback) throws PersistenceFailureException {
		persistenceAccess.processAllFailedTransactions(callback);
	}
	
	@Override
	public String[] getAllFailedTransactions() throws PersistenceFailureException {
		return persistenceAccess.getAllFailedTransactions();
	}

	@Override
	public String[] getAllOriginatedTransactions() throws PersistenceFailureException {
		return persistenceAccess.getAllOriginatedTransactions();
	}

	/** {@inheritDoc} */
	@Override
	public void onApplicationEvent(final IMSEvent event) {
		// Events other than initialized and shutdown are ignored.
		if (event instanceof ReplicationInitializedEvent) {
			// Intervals below 5 seconds throw during initialization, which stops the cleanup task
			// from being scheduled. The message names 10 seconds, while the check itself uses 5.
			if (persistedTransactionsCleanupIntervalSeconds < 5) {
				throw new IllegalArgumentException(
						"cleanupPersistedTransactionsIntervalSeconds must be at least 10 seconds");
			}

			long interval = persistedTransactionsCleanupIntervalSeconds;
			// The first cleanup runs one full interval after initialization; later runs start that
			// long after the previous run finishes.
			monitorTask = scheduledExecutorService.scheduleWithFixedDelay(
					this, interval, interval, TimeUnit.SECONDS);
		} else if (event instanceof ReplicationShutdownEvent) {
			// Shutdown before initialization leaves monitorTask null, hence the check. Cancelling
			// with true interrupts a cleanup run already in progress.
			if (monitorTask != null && !monitorTask.isDone()) {
				monitorTask.cancel(true);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// Only PersistenceFailureException is caught. Any other exception would end the
		// fixed-delay schedule, because the executor suppresses later runs of a task that throws.
		try {
			// Megabytes are converted to bytes, for example 100 MB gives 104857600.
			persistenceAccess
					.deletePersistedTransactionsOverLimit(retentionSizeMegaBytes * 1024 * 1024);
		} catch (PersistenceFailureException e) {
			// A failed cleanup is only logged, so the scheduled task keeps running on the next
			// interval.
			TRACE_LOG
					.log(Level.WARN,
							"Unexpected failure to delete persisted replicated transaction data");
		}
	}

	/**
	 * Sets the ScheduledExecutorService
	 * 
	 * @param scheduledExecutorService
	 *            the ScheduledExecutorService
	 */
	@Required
	public void setScheduledExecutorService(
			ScheduledExecutorService scheduledExecutorService) {
		this.scheduledExecutorService = scheduledExecutorService;
	}

	/**
	 * Sets the interval time for periodic clean up of persisted transactions
	 * (in seconds). Values below 5 are rejected when the replication system
	 * is initialized. Interval begins after replication system is completely
	 * initialized.
	 * 
	 * @param cleanupIntervalSeconds
	 */
	@Required
	public void setPersistedTransactionsCleanupIntervalSeconds(
			long cleanupIntervalSeconds) {
		this.persistedTransactionsCleanupIntervalSeconds = cleanupIntervalSeconds;

	}

	/**
	 * Sets the retention size limit for persistedReplicatedTransaction table
	 * (in megabytes). While executing, the cleanup thread will delete enough
	 * rows from the persistedReplicatedTransaction table to ensure that once
	 * finished the entire table will use no more space than specified by
	 * the retention size limit.
	 * 
	 * @param maxSize
	 *            maximum size of persisted transaction table in megabytes
	 */
	@Required
	public void setRetentionSizeMegaBytes(long maxSize) {
		// This is not validated; 0 passes a byte limit of 0 to the cleanup.
		retentionSizeMegaBytes = maxSize;
	}

	/**
	 * Set the list of observers
	 * 
	 * @param observers
	 */
	@Required
	public void setObservers(final Observer[] observers) {
		// Observers are added in array order; Observable ignores duplicates.
		for (Observer observer : observers) {
			this.addObserver(observer);
		}
	}

	/**
	 * Set the persistence access.
	 * 
	 * @param persistenceAccess
	 *            The persistence access.
	 */
	@Required
	public void setPersistenceAccess(
			final PersistenceAccess persistenceAccess) {
		this.persistenceAccess = persistenceAccess;
	}

	/**
	 * Set replica id.
	 * 
	 * @param replicaId
	 *            the id of the replica.
	 */
	@Required
	public void setReplicaId(final Id replicaId) {
		this.replicaId = replicaId;
	}
	
	/**
	 * Set the replication status access.
	 * 
	 * @param replicationStatusAccess
	 *            The replication status access.
	 */
	@Required
	public void setReplicationStatusAccess(
		final ReplicationStatusAccess replicationStatusAccess) {
		this.replicationStatusAccess = replicationStatusAccess;
	}

	/**
	 * Registers this instance for replication initialized and shutdown events.
	 * 
	 * @param eventRegister
	 *            the event register.
	 */
	@Required
	public void setEventRegister(IMSEventRegister eventRegister) {
		// Registering here ties the cleanup schedule to the replication lifecycle events handled
		// in onApplicationEvent.
		eventRegister.registerForEvent(this, ReplicationInitializedEvent.class,
				null);
		eventRegister.registerForEvent(this, ReplicationShutdownEvent.class,
				null);
	}

}
