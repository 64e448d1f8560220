/*
 * Mutable, serializable holder for one connection pool's settings, with plain getters and setters
 * that do no checks. Until set, the strings and the pool type are null and readWrite is false. The
 * static strings are fragments of property keys under ims.connection.manager.
 */
package com.rsa.common;

import java.io.Serializable;

public class ConnectionPoolConfig implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	// ims.properties config data
	public static final String SECTION = "ims.connection.manager";	// All Properties will be rooted at this location
	/**
	 * Resolves to "ims.connection.manager.database.connection_pool."; with "names" appended it
	 * becomes DATABASE_CONNECTION_POOL_NAMES.
	 */
	public static final String SUBSECTION_DATABASE = SECTION + ".database.connection_pool.";
	public static final String SUBSECTION_DIRECTORY = SECTION + ".directory.connection_pool.";
	/**
	 * These suffixes begin with a dot while the subsections end with one, so a subsection joined
	 * straight to a suffix yields a double dot.
	 */
	public static final String PRIMARY_JNDI_NAME = ".primary_jndi_name";
	public static final String SECONDARY_JNDI_NAME = ".secondary_jndi_name";
	public static final String READ_WRITE = ".read_write";
	public static final String IS_USING_SECONDARY_POOL = ".is_using_secondary_pool";
	public static final String TYPE = ".type";
	public static final String DATABASE_CONNECTION_POOL_NAMES = SUBSECTION_DATABASE + "names";
	public static final String DIRECTORY_CONNECTION_POOL_NAMES = SUBSECTION_DIRECTORY + "names";
	public static final String DELIMITER = ";";

	public static final String INSTANCE_PROP = "com.rsa.instanceName";
	public static final String DEFAULT_INSTANCE_VALUE = "DefaultInstance";

	// Type of Pool
	public static enum PoolType
	{
		JDBC,
		LDAP,
		NIS;
	}

	// These define the object state
	private String poolName;
	private String primaryJndiName;
	private String secondaryJndiName;
	private boolean readWrite;
	private PoolType poolType;
	
	public String getPoolName()
	{
		return poolName;
	}

	public void setPoolName(String poolName)
	{
		this.poolName = poolName;
	}

	public String getPrimaryJndiName()
	{
		return primaryJndiName;
	}

	public void setPrimaryJndiName(String primaryJndiName)
	{
		this.primaryJndiName = primaryJndiName;
	}

	public String getSecondaryJndiName()
	{
		return secondaryJndiName;
	}

	public void setSecondaryJndiName(String secondaryJndiName)
	{
		this.secondaryJndiName = secondaryJndiName;
	}

	public boolean isReadWrite()
	{
		return readWrite;
	}

	public void setReadWrite(boolean readWrite)
	{
		this.readWrite = readWrite;
	}

	public PoolType getPoolType()
	{
		return poolType;
	}

	public void setPoolType(PoolType poolType)
	{
		this.poolType = poolType;
	}
	
	/**
	 * Prints a header line, then one tab-indented line per field; unset fields show as "null".
	 */
	public String toString()
	{
		return "Pool Configuration:" +
			"\n\tPool Name:" + poolName +
			"\n\tPrimary JNDI Name:" + primaryJndiName +
			"\n\tSecondary JNDI Name:" + secondaryJndiName +
			"\n\tRead/Write:" + readWrite +
			"\n\tType:" + poolType; 
	}
}
