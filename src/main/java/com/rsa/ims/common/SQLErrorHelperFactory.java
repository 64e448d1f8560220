package com.rsa.ims.common;

import java.sql.Connection;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Factory for SQLErrorHelper bean.
 *
 *
 */
public class SQLErrorHelperFactory extends JdbcDaoSupport
		implements FactoryBean
{
	/**
	 * Create this once after DAO init.
	 *
	 */
	private SQLErrorHelper errorHelper;


	/**********
	 * PUBLIC METHODS
	 **********/

	/**
	 * Called by IoC to get the object from this factory bean.
	 *
	 */
	@Override
	public Object getObject()
			throws Exception
	{
		// The same helper instance is always returned, in line with isSingleton() returning true.
		return errorHelper;
	}

	/**
	 * Called by IoC to get the type of the object created by this
	 * factory bean.
	 *
	 */
	public Class getObjectType()
	{
		return SQLErrorHelper.class;
	}

	/**
	 * Called by IoC to determine if a single instance of the object
	 * created by this factory bean is to be kept. Always returns
	 * <code>true</code>.
	 *
	 */
	public boolean isSingleton()
	{
		return true;
	}

	/**
	 * Obtains a connection from the parent class to detect the database
	 * vendor for the error helper, then releases the connection.
	 *
	 */
	protected void initDao()
			throws Exception
	{
		// initDao runs once, during DaoSupport initialization after the data source is set, so
		// getObject() returns null before that.
		Connection c = getConnection();

		try {
			errorHelper = new SQLErrorHelper(c);
		} finally {
			// The connection is released even when vendor detection throws, so initialization
			// failures do not leak connections.
			releaseConnection(c);
		}
	}
}
