/*
 * Holds the database connection settings, master password and input file shared by the installer
 * steps, and prints most values to standard output as they are set. setDbInit copies a DbInit's
 * result into a step: load becomes true only when that DbInit chose not to keep the database, and
 * its connection manager is reused. DbInit creates that manager in its init, so setDbInit needs to
 * run after DbInit.init for connMgr to be non-null.
 */
package com.rsa.admin.tools;

import com.rsa.tools.common.ConnectionManager4CLI;

public abstract class AbstractInstaller {
	protected String dbUser;
	protected String dbPassword;
	protected String dbType;
	protected String dbInstance;
	protected String dbHost;
	protected String dbPort;
	protected String masterPassword;
	protected String file;
	/**
	 * load defaults to true, so a step that never receives setDbInit acts as though the database
	 * is new.
	 */
	protected boolean load = true;
	
	protected ConnectionManager4CLI connMgr;

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
		System.out.println("Database user: " + dbUser);
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
		System.out.println("Database type: " + dbType);
	}

	public void setDbInstance(String dbInstance) {
		this.dbInstance = dbInstance;
		System.out.println("Database instance: " + dbInstance);
	}

	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
		System.out.println("Database host: " + dbHost);
	}

	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
		System.out.println("Database port: " + dbPort);
	}

	public void setMasterPassword(String masterPassword) {
		this.masterPassword = masterPassword;
	}

	public void setFile(String file) {
		this.file = file;
		System.out.println("File: " + file);
	}

	public void setDbInit(DbInit dbInit) {
		this.load = !dbInit.getKeepDb();
		this.connMgr = dbInit.getConnMgr(); 
	}
}
