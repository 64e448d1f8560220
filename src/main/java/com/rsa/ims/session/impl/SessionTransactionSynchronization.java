package com.rsa.ims.session.impl;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Transaction Synchronization for session replication.
 *
 */
public class SessionTransactionSynchronization extends TransactionSynchronizationAdapter {
	private final SessionManagerImpl sessionManager;
	private final Set<SessionImpl> sessions;
	
	/**
	 * Creates a new SessionTransactionSynchronization
	 * @param sessionManager The manager for replication
	 */
	public SessionTransactionSynchronization(SessionManagerImpl sessionManager) {
		this.sessionManager = sessionManager;
		this.sessions = new HashSet<SessionImpl>();
	}
	
	/**
	 * Replication runs for any completion status, commit or rollback alike.
	 */
	@Override
	public void afterCompletion(int status) {
		for (SessionImpl session : sessions) {
			sessionManager.replicate(session);	
		}
		
		// Clearing and unbinding the resource keyed by the manager lets the next transaction
		// register a fresh synchronization.
		sessions.clear();
        TransactionSynchronizationManager.unbindResource(sessionManager);	
	}
	
	/**
	 * @param session The session object to tie to this transaction.
	 */
	public void bindSession(SessionImpl session) {
		// The set already ignores duplicates, so each session is replicated at most once per
		// transaction.
		if (!sessions.contains(session)) {
			sessions.add(session);
		}
	}
}
