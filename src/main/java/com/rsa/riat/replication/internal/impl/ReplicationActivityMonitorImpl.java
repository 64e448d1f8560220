/*
 * Lets callers block until a replica's stored high water index, read through
 * ReplicationStatusAccess, reaches a target. Each replica id has its own ReentrantLock and
 * Condition, created by registerReplicaId, which must run first for that id.
 * signalReplicationActive wakes waiters, checkReplicationActive waits until a deadline, and
 * checkReplicationIdle keeps waiting while activity goes on.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.internal.ReplicationActivityMonitor;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ReplicationActivityMonitorImpl implements
		ReplicationActivityMonitor {
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(ReplicationActivityMonitorImpl.class);

	private ThreadPoolTaskExecutor failedTransactionsHandlerTasks;
	private ReplicationStatusAccess replicationStatusAccess;

	private final Map<Id, MonitorFlag> activityFlag = new ConcurrentHashMap<Id, MonitorFlag>();

	@Override
	public boolean checkReplicationIdle(final Id replicaId, final long targetIndex,
			final long timeout, final long idleTimeout) {
		// The lock is reentrant, so the nested checkReplicationActive calls reacquire it on the
		// same thread.
		getLock(replicaId).lock();
		try {
			boolean active = checkReplicationActive(replicaId, targetIndex,
					timeout);
			if (!active) {
				TRACE_LOG.log(Level.ERROR, "Expected " + targetIndex
						+ " but got " + getFlag(replicaId));
				return false;
			}
			// Keep waiting as long as new transactions arrive within idleTimeout
			long newTarget = getFlag(replicaId) + 1;
			// Example: with the target reached and the index at 102, it waits idleTimeout for 103;
			// a signal or a higher index repeats the wait, and the loop ends after one quiet
			// window.
			while (checkReplicationActive(replicaId, newTarget, idleTimeout)) {
				newTarget = getFlag(replicaId) + 1;
			}
			return true;
		} finally {
			getLock(replicaId).unlock();
		}
	}

	@Override
	public boolean checkReplicationActive(final Id replicaId, final long targetIndex,
			final long timeout) {
		getLock(replicaId).lock();
		try {
			// The deadline is fixed once, so repeated wakeups do not extend the total wait.
			long endTime = System.currentTimeMillis() + timeout;
			boolean gotActivity = false;
			while (this.getFlag(replicaId) < targetIndex) {
				long remaining = endTime - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				try {
					// await returns true when woken before the timeout; a wakeup counts as
					// activity even if the index is still short, and the loop checks the index
					// again.
					if (getCondition(replicaId).await(remaining,
							TimeUnit.MILLISECONDS)) {
						TRACE_LOG.log(Level.INFO,
								"Registered replication activity from "
										+ replicaId);
						gotActivity = true;
					}
				} catch (InterruptedException e) {
					// Clears the interrupt status and keeps waiting until the deadline.
					Thread.interrupted();
					TRACE_LOG
							.log(Level.WARN,
									"Wait interrupted during replication activity check");
				}
			}
			// Returns false only when the index is below target and no wakeup arrived.
			if (getFlag(replicaId) < targetIndex && !gotActivity ) {
				return false;
			}
			Thread.yield();
			// Polls every 500 ms with no limit while conflict processing tasks are active, holding
			// the lock, so signalReplicationActive for this replica blocks meanwhile.
			while ( failedTransactionsHandlerTasks.getActiveCount() > 0) {
				try {
					Thread.sleep( 500 );
				}
				catch (InterruptedException ex) {
					Thread.interrupted();
					return true;
				}
			}
			return true;
		} finally {
			getLock(replicaId).unlock();
		}
	}

	@Override
	public void signalReplicationActive(final Id replicaId) {
		getLock(replicaId).lock();
		try {
			getCondition(replicaId).signalAll();
		} finally {
			getLock(replicaId).unlock();
		}
	}

	@Override
	public void registerReplicaId(final Id replicaId) {
		// A second registration replaces the lock and condition, so threads waiting on the old
		// condition are no longer woken by signals.
		final MonitorFlag old = activityFlag.put(replicaId, new MonitorFlag());
		if (old != null) {
			TRACE_LOG.log(Level.WARN, "Replica ID " + replicaId
					+ " was already registered for monitoring");
		}
	}
	
	private long getFlag(final Id replicaId) {
		try {
			// Any lookup failure, including a missing record, counts as index 0, so waits run
			// until their deadline.
			return replicationStatusAccess.lookup(replicaId);
		} catch (Exception e) {
			return 0;
		}
	}

	private Lock getLock(final Id replicaId) {
		// An unregistered id makes get return null, and this call throws NullPointerException.
		return activityFlag.get(replicaId).getLock();
	}

	private Condition getCondition(final Id replicaId) {
		return activityFlag.get(replicaId).getCondition();
	}

	/**
	 * Sets the replication status access.
	 *
	 * @param reference
	 *            the replication status access.
	 */
	@Required
	public void setReplicationStatusAccess(final ReplicationStatusAccess reference) {
		this.replicationStatusAccess = reference;
	}
	
	/**
	 * Sets the failed transactions handling task executor for Reference to spring provided ThreadPoolTaskExecutor. 
	 *
	 * @param ref
	 *            the executor.
	 */
	@Required  
	public void setReplicationConflictProcessingTaskExecutor(ThreadPoolTaskExecutor ref){
		this.failedTransactionsHandlerTasks = ref;
	}

	private static class MonitorFlag {
		private final Lock lock;
		private final Condition condition;

		public MonitorFlag() {
			this.lock = new ReentrantLock();
			// The condition belongs to this lock, so await and signalAll must run while holding
			// it.
			this.condition = lock.newCondition();
		}

		public Lock getLock() {
			return lock;
		}

		public Condition getCondition() {
			return condition;
		}

	}
}
