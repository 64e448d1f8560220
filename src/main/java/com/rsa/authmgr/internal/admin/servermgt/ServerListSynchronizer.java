package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.common.InsufficientPrivilegeException;

public interface ServerListSynchronizer
{
	public static String BEAN_NAME = "ServerListSynchronizer";
	
	/**
	 * This method synchronizes all the server lists with the current AM servers
	 * @throws InsufficientPrivilegeException 
	 */
	public abstract void doSynch(boolean preserve) throws InsufficientPrivilegeException;

	/**
	 * This method synchronizes the server lists when the AM server starts up.
	 * 
	 * @param preserve
	 *            is required for setting syncMode: preserve only old list.
	 */
	public abstract void doSynchOnApplicationStartup(boolean preserve);

}
