package com.rsa.ims.topology;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;

/**
 * Access FW topology info.
 */
public interface TopologyHelper
{
	/**
	 * Lookup name for the bean implementing this interface; callers that fetch the helper by name
	 * depend on this exact string, so renaming it breaks those lookups.
	 */
	public static final String BEAN_NAME = "TopologyHelper";
	
	/**
	 * Get the server GUID for the primary instance.
	 * @throws SystemException
	 */
	public GUID getPrimaryInstanceGuid() throws SystemException;

	/**
	 * Returns true if the current node is the primary.
	 */
	public boolean isPrimaryInstance();
	
	/**
	 * Get the host name of the primary instance.
	 */
	public String getPrimaryInstanceHostName();

	/**
	 * Host name of the primary database; used when no primary instance host name is known.
	 * 
	 * @return the host name of the primary site's database node
	 */
	public String getPrimaryDBHostName();
	
	/**
	 * Get the host name of the current server (the server on which the calling application is running).  Note that this
	 * is different from the server containing the (possibly mirrored) data store.
	 * 
	 * @throws InsufficientPrivilegeException
	 */
	public String getLocalServerName() throws InsufficientPrivilegeException;

	/**
	 * Get the address of the current server (the server on which the calling application is running).  Note that this
	 * is different from the server containing the (possibly mirrored) data store.
	 * 
	 * @throws InsufficientPrivilegeException
	 */
	public String getLocalServerAddress() throws InsufficientPrivilegeException;
}
