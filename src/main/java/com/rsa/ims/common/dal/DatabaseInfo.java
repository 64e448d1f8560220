/*
 * Maps a database type name to its hibernate dialect, jdbc driver class and connection url, and
 * reads database user names and passwords from server access info. Each lookup compares type
 * case-insensitively in a chain of branches and throws on an unknown type, so type must be
 * non-null. HSQLDB has a dialect but no driver or url, so those two lookups reject it.
 */
package com.rsa.ims.common.dal;

import com.rsa.common.SystemException;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Provides convenience methods for various database information
 * such as driver name, constructed url by type etc.
 * 
 * A valid database type must be one of MSSQL, ORACLE, or SYBASE (HSQLDB is
 * also accepted for the hibernate dialect) otherwise a SystemException will
 * be thrown.
 */
public final class DatabaseInfo {

	/**
	 * Used by the session factory bean to set hibernate's dialect property from the configured
	 * type.
	 */
	public static String getHibernateDialect(String type) {
		String dialect = null;
		if (type.equalsIgnoreCase("MSSQL")) {
			dialect = "org.hibernate.dialect.SQLServerDialect";
		} else if (type.equalsIgnoreCase("ORACLE")) {
			dialect = "org.hibernate.dialect.OracleDialect";
		} else if (type.equalsIgnoreCase("SYBASE")) {
			dialect = "org.hibernate.dialect.SybaseDialect";
		} else if (type.equalsIgnoreCase("HSQLDB")) {
			dialect = "org.hibernate.dialect.HSQLDialect";	
		} else {
			throw new SystemException("Invalid database type " + type);
		}
		return dialect;
	}

	public static String getConnectionDriver(String type) {
		String driver = null;
		if (type.equalsIgnoreCase("MSSQL")) {
			driver = "com.jnetdirect.jsql.JSQLDriver";
		} else if (type.equalsIgnoreCase("ORACLE")) {
			driver = "oracle.jdbc.OracleDriver";
		} else if (type.equalsIgnoreCase("SYBASE")) {
			driver = "com.sybase.jdbc3.jdbc.SybDataSource";
		} else {
			throw new SystemException("Invalid database type " + type);
		}
		return driver;
	}

	public static String getConnectionUrl(String type, String server, int port, String databaseName) {
		String url = null;
		if (type.equalsIgnoreCase("MSSQL")) {
			url = "jdbc:JSQLConnect://" + server + ':' + port + ";database=" + databaseName;
		} else if (type.equalsIgnoreCase("ORACLE")) {
			url = "jdbc:oracle:thin:@" + server + ':' + port + ':' + databaseName;
		} else if (type.equalsIgnoreCase("SYBASE")) {
			url = "jdbc:sybase:Tds:" + server + ':' + port + '/' + databaseName;
		} else {
			throw new SystemException("Invalid database type " + type);
		}
		return url;
	}
	
	/**
	 * Accepts only the four account keys and reads the user name stored under the lower-case key
	 * itself, whatever the case of type; any other type throws ValueNotFoundException with type as
	 * its message.
	 */
	public static String getUsername(ServerAccessInfo info, String type) 
		throws ValueNotFoundException, FieldException
	{
		String username = null;
		if (type.equalsIgnoreCase("com.rsa.db.root")) {
			username = info.getStringValue("com.rsa.db.root");
		} else if (type.equalsIgnoreCase("com.rsa.db.dba")) {
			username = info.getStringValue("com.rsa.db.dba");
		} else if (type.equalsIgnoreCase("com.rsa.replication.admin")) {
			username = info.getStringValue("com.rsa.replication.admin");
		} else if (type.equalsIgnoreCase("com.rsa.db.user")) {
			username = info.getStringValue("com.rsa.db.user");
		} else {
			throw new ValueNotFoundException(type);
		}
		return username;
	}
	
	/**
	 * Uses the same four keys as getUsername but reads the key with .password appended, so
	 * com.rsa.db.dba is read from com.rsa.db.dba.password.
	 */
	public static String getPassword(ServerAccessInfo info, String type) 
		throws ValueNotFoundException, FieldException 
	{
		String password = null;
		if (type.equalsIgnoreCase("com.rsa.db.root")) {
			password = info.getStringValue("com.rsa.db.root" + ".password");
		} else if (type.equalsIgnoreCase("com.rsa.db.dba")) {
			password = info.getStringValue("com.rsa.db.dba" + ".password");
		} else if (type.equalsIgnoreCase("com.rsa.replication.admin")) {
			password = info.getStringValue("com.rsa.replication.admin" + ".password");
		} else if (type.equalsIgnoreCase("com.rsa.db.user")) {
			password = info.getStringValue("com.rsa.db.user" + ".password");
		} else {
			throw new ValueNotFoundException(type);
		}
		return password;
	}
	
	/**
	 *  Converts a throwable or exception to a string which 
	 * 	shows the stack trace of the caught exception.  
	 *  
	 * @param t the throwable 
	 * @return the throwable's stack trace 
	 */
	public static String stack2string(Throwable t) {
		// Prints the trace into an in-memory writer and returns its text; any exception while
		// doing so is rethrown wrapped in a SystemException.
		try {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			return sw.toString();
		}
		catch (Exception E) {
			throw new SystemException(E);
		}
	}


}
