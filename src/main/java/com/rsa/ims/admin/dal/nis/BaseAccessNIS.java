package com.rsa.ims.admin.dal.nis;

import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.dal.BaseAccess;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.NISConnection;

/**
 * Base class for NIS access objects.
 */
abstract public class BaseAccessNIS extends BaseAccess
{
	/**
	 * Both helpers are injected through setters and must be set before any connection failure or
	 * context close is handled.
	 */
	private AccessUtils accessUtils;
	private NameHelper nameHelper;

	/**
	 * default constructor
	 */
	public BaseAccessNIS()
	{
		//NOP
	}


	/**
	 * Gets the NIS connection from the connection manager for the specified pool.
	 * 
	 * @param poolName
	 *            name of the connection pool
	 * @param source
	 *            the identity source the connection belongs to
	 * @return an NISConnection object representing the connection
	 * @throws LocalizableSystemException
	 *             if encounters problems opening connection and is not manageable
	 */
	protected NISConnection getConnection(String poolName, IdentitySource source) throws LocalizableSystemException
	{
		return getConnection( poolName, source, false );
	}


	/**
	 * forceFailover is accepted but not read here.
	 */
	private NISConnection getConnection(String poolName, IdentitySource source, boolean forceFailover) throws LocalizableSystemException
	{
		NISConnection conn = null;
		try
		{
			// mgr is inherited from BaseAccess.
			conn = mgr.getNISConnection(poolName);
		}
		catch (ConnectionManagerException e)
		{
			// Expected to throw; if it returns instead, null is returned to the caller.
			accessUtils.throwConnectionException( source, e);
		}
		return conn;
	}


	public AccessUtils getAccessUtils()
	{
		return accessUtils;
	}


	public void setAccessUtils(AccessUtils accessUtils)
	{
		this.accessUtils = accessUtils;
	}


	public NameHelper getNameHelper()
	{
		return nameHelper;
	}


	public void setNameHelper(NameHelper nameHelper)
	{
		this.nameHelper = nameHelper;
	}
}
