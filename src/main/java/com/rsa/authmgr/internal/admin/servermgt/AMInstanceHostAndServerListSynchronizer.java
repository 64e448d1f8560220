package com.rsa.authmgr.internal.admin.servermgt;

/**
 * This class will encompasses methods which are to be called when the host entry for the AM instance is ready.
 */
public interface AMInstanceHostAndServerListSynchronizer 
{

	/**
	 * this will check host table for updates and then run server list
	 * synchronization.
	 */
	public void run();

}
