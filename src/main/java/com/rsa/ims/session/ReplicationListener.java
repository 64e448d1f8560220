package com.rsa.ims.session;

import java.util.EventListener;

/**
 * Interface for listening to replication events.
 * 
 * @see com.rsa.ims.session.ChangeOwner
 * @see com.rsa.ims.repository.RepositoryEvent
 * @see com.rsa.ims.session.SessionEvent
 * 
 * @published
 */
public interface ReplicationListener extends EventListener 
{
	/**
	 * Callback method that's invoked when replication event is received.
	 * @param changeOwner ChangeOwner whose changes needes to be replicated
	 */
	public void replicate( ChangeOwner changeOwner );
}
