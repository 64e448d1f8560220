/*
 * Shared base for loaders that push a DbUnit XML dataset into a database. load forwards every
 * argument to the subclass's loadXmlToDb, which can use the helpers here. getConnection builds an
 * auto-committing JDBC connection from the configured database type, and executeStatement and
 * executeProc run SQL. loadWithDbunit streams the file through an XmlReplaceProducer that carries
 * the configured replacements, then DbUnit inserts or updates the rows. setDbType must be called
 * before any connection is opened.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.jdbc.DatabaseType;
import com.rsa.ims.common.jdbc.DatasourceUtils;
import com.rsa.ims.common.xmldb.MatchAndReplace;
import com.rsa.ims.common.xmldb.XmlDbLoader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.stream.StreamingDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.xml.sax.InputSource;

/**
 * 
 * Takes an XML file as provided by or consumed by the DbUnit framework, and loads the contents into the database.
 * 
 */
public abstract class BaseXmlDbLoader implements XmlDbLoader {

	/**
	 * Read once per instance from the system property; when true, each SQL string run through
	 * executeStatement or executeProc is printed to standard output.
	 */
	private boolean debug = "true".equalsIgnoreCase(System.getProperty("ims.xmldbloader.debug", "false"));
	private List<MatchAndReplace> replacements;
	private DatabaseType dbType = null;

	protected boolean disableTriggers = false;
	protected String enabledTriggerTables = "";
	/**
	 * Defaults: triggers stay enabled and constraints are disabled; subclasses read these
	 * protected fields while loading.
	 */
	protected boolean disableConstraints = true;

	private void debug(String message) {
		if (debug) {
			System.out.println(message);
		}
	}

	public void setReplacements(List<MatchAndReplace> replacements) {
		this.replacements = replacements;
	}
	
	/**
	 * Fills MessageFormat placeholders by position, e.g. format "DROP TABLE {0}" with arg "T1"
	 * gives "DROP TABLE T1".
	 */
	protected String formatString(String format, String... args) {
		MessageFormat mf = new MessageFormat(format);
		return mf.format(args);
	}

	protected void executeStatement(Connection connection, String statement) throws SQLException {
		debug(statement);
		Statement stmt = connection.createStatement();
		stmt.executeUpdate(statement);
	}

	protected void executeProc(Connection connection, String statement) throws SQLException {
		debug(statement);
		CallableStatement stmt = connection.prepareCall(statement);
		stmt.execute();
	}

	protected Connection getConnection(String serverName, String portNumber, String sid, String username, String password) throws SQLException {
		// Needs dbType from setDbType; the driver is loaded before the URL is built and before
		// DriverManager is asked for a connection.
		DatasourceUtils.loadJDBCDriver(dbType);
		String url = DatasourceUtils.constructURL(dbType, serverName, portNumber, sid);

		Connection jdbcConnection = null;
		jdbcConnection = DriverManager.getConnection(url, username, password);
		// Auto-commit makes each statement run through the helpers commit on its own.
		jdbcConnection.setAutoCommit(true);
		return jdbcConnection;
	}

	/**
	 * Returns the part of the user name up to and including the first underscore.
	 * 
	 * @param rsaUserName
	 * @return
	 */
	protected String getPrefixSchema(String rsaUserName) {
		// Example: "ims_user" has its underscore at index 3, giving "ims_"; a name with no
		// underscore gives indexOf -1 and so an empty string.
		return rsaUserName.substring(0, rsaUserName.indexOf("_") + 1);
	}

	protected String getPrefixRsaUser(String rsaUserName) {
		return rsaUserName;
	}

	protected abstract void loadXmlToDb(String xmlFile, String host, String port, String sid, String rsaDbaUsername, String rsaDbaPassword, String rsaUsername, String rsaPassword, String schema) throws Exception;

	/**
	 * Loads the given xmlFile into the given target database with DbUnit, as an update if the file name contains
	 * ".UPDATE.", else as an insert.
	 * 
	 * @param xmlFile
	 * @param serverName
	 * @param portNumber
	 * @param instance
	 * @param rsaUserName
	 * @param rsaUserPassword
	 * @throws SQLException
	 * @throws DatabaseUnitException
	 */
	protected void loadWithDbunit(String xmlFile, String serverName, String portNumber, String instance, String rsaUserName, String rsaUserPassword) 
			throws SQLException, DatabaseUnitException {
		Connection jdbcConnection = null;
		jdbcConnection = getConnection(serverName, portNumber, instance, rsaUserName, rsaUserPassword);
		DatabaseConnection connection = new DatabaseConnection(jdbcConnection);
		
		XmlReplaceProducer xmlReplaceProducer = new XmlReplaceProducer(new InputSource(xmlFile));
			
		if(replacements == null){
			replacements = new ArrayList<MatchAndReplace>();
		}
		
		// A date offset replacement is added to the list the producer receives, so it runs
		// alongside any configured replacements.
		replacements.add(new DateOffsetMatchAndReplace());
		
		xmlReplaceProducer.setReplacements(replacements);
				
		// StreamingDataSet reads the producer's output as DbUnit consumes it, rather than building
		// the whole dataset in memory first.
		IDataSet dataSet = new StreamingDataSet( xmlReplaceProducer);
		try {

			// Example: "data.UPDATE.xml" upper-cases to a match at index 4, so its rows are
			// updated in place; names without the marker are inserted.
			if(xmlFile.toUpperCase().indexOf(".UPDATE.") > 1)
				DatabaseOperation.UPDATE.execute((IDatabaseConnection) connection, dataSet);
			else
				DatabaseOperation.INSERT.execute((IDatabaseConnection) connection, dataSet);
		} finally {
			((IDatabaseConnection) connection).close();
			dataSet = null;
			// This cleanup runs after the DbUnit connection is closed, even when the insert or
			// update throws.
			xmlReplaceProducer.setReplacements(null);
			xmlReplaceProducer = null;
		}
	}

	public void load(String xmlFile, String serverName, String portNumber, String instance, String rsaDbaName, String rsaDbaPassword, String rsaUserName, String rsaUserPassword,
			String replacement) throws Exception {
		// Template method: every argument is passed through unchanged, and all database work is
		// left to the subclass.
		loadXmlToDb(xmlFile, serverName, portNumber, instance, rsaDbaName, rsaDbaPassword, rsaUserName, rsaUserPassword, replacement);
	}

	public void setDbType(String type) {
		this.dbType = DatasourceUtils.getDatabaseType(type);
	}

	public String getDbType() {
		// Throws NullPointerException if setDbType was never called.
		return this.dbType.toString();
	}

	public String getEnabledTriggerTables() {
		return enabledTriggerTables;
	}

	public void setEnabledTriggerTables(String enabledTriggerTables) {
		this.enabledTriggerTables = enabledTriggerTables;
	}

	public boolean isDisableTriggers() {
		return disableTriggers;
	}

	public void setDisableTriggers(boolean disableTriggers) {
		this.disableTriggers = disableTriggers;
	}

	public boolean isDisableConstraints() {
		return disableConstraints;
	}

	public void setDisableConstraints(boolean disableConstraints) {
		this.disableConstraints = disableConstraints;
	}

}
