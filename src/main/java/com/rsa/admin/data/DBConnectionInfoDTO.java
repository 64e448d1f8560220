package com.rsa.admin.data;

import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;

import java.io.Serializable;

/**
 * Connection settings for a database; all string fields must be non-null to pass validation.
 */
public class DBConnectionInfoDTO implements Serializable {
	private static final long serialVersionUID = 7398404162688803236L;

	/** The DB host. */
	private String databaseHost;

	/** The DB port. */
	private int databasePort;

	/** The DB instance. */
	private String databaseInstance;

	/** The DB username. */
	private String databaseUser;

	/** The DB user password. */
	private String databaseUserPassword;
	
	/**
	 * Retrieves the DB host.
	 * 
	 * @return the host.
	 */
	@NullValidator()
	public String getDatabaseHost()
	{
		return databaseHost;
	}

	/**
	 * Updates the DB host
	 * 
	 * @param newHost
	 *            The new DB host.
	 */
	public void setDatabaseHost(String newHost)
	{
		this.databaseHost = newHost;
	}
	
	/**
	 * Retrieves the DB port.
	 * 
	 * @return the port.
	 */
	@NumberRangeValidator(minimumValue = 1, maximumValue = 65535)
	public int getDatabasePort()
	{
		return databasePort;
	}

	/**
	 * Updates the database port
	 * 
	 * @param newPort
	 *            The new port for the DB
	 */
	public void setDatabasePort(int newPort)
	{
		this.databasePort = newPort;
	}
	
	/**
	 * Retrieves the DB instance.
	 * 
	 * @return the instance.
	 */
	@NullValidator()
	public String getDatabaseInstance()
	{
		return databaseInstance;
	}

	/**
	 * Updates the database instance
	 * 
	 * @param newInstName
	 *            The new instance for the DB
	 */
	public void setDatabaseInstance(String newInstName)
	{
		this.databaseInstance = newInstName;
	}
	
	/**
	 * Retrieves the DB username.
	 * 
	 * @return the username.
	 */
	@NullValidator()
	public String getDatabaseUser()
	{
		return databaseUser;
	}

	/**
	 * Updates the database user name
	 * 
	 * @param newUsername
	 *            The new username for the DB
	 */
	public void setDatabaseUser(String newUsername)
	{
		this.databaseUser = newUsername;
	}
	
	/**
	 * Retrieves the DB user password.
	 * 
	 * @return the password.
	 */
	@NullValidator()
	public String getDatabaseUserPassword()
	{
		// The password is kept as plain text in this serializable object.
		return databaseUserPassword;
	}

	/**
	 * Updates the database user password
	 * 
	 * @param newPassword
	 *            The new password for the DB
	 */
	public void setDatabaseUserPassword(String newPassword)
	{
		this.databaseUserPassword = newPassword;
	}
}
