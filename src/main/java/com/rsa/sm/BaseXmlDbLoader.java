/*
 * Loads a DbUnit XML data set into a database over JDBC, inserting its rows or, in update mode,
 * updating rows already there. The public load methods turn every exception from the subclass's
 * loadXmlToDb into an integer status code, and subclasses can call loadWithDbunit to do the DbUnit
 * work. dbType must be set before loading: it picks the JDBC driver and URL through Datastore and
 * the DbUnit data type factory. The replacements list goes to the XML producer, so values in the
 * data set are rewritten before they reach the database.
 */
package com.rsa.sm;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.CachedDataSet;
import org.dbunit.dataset.IDataSet;
import org.dbunit.ext.db2.Db2DataTypeFactory;
import org.dbunit.ext.hsqldb.HsqldbDataTypeFactory;
import org.dbunit.ext.mssql.MsSqlDataTypeFactory;
import org.dbunit.ext.oracle.OracleDataTypeFactory;
import org.dbunit.operation.DatabaseOperation;
import org.xml.sax.InputSource;

import com.rsa.ims.common.xmldb.impl.XmlReplaceProducer;

public abstract class BaseXmlDbLoader implements XmlDbLoader {
	private boolean debug = false;
	protected List<MatchAndReplace> replacements;
	/**
	 * Defaults to empty, which matches none of the known types, so no driver or URL is found until
	 * setDbType is called.
	 */
	private String dbType = "";
        protected boolean disableTriggers = false;
	protected String enabledTriggerTables = "";

	private void debug(String message) {
		if (debug) {
			System.out.println(message);
		}
	}

	public void setReplacements(List<MatchAndReplace> replacements) {
		this.replacements = replacements;
	}

	public void setDebug(boolean debugOn) {
		this.debug = debugOn;
	}

	/**
	 * The varargs become MessageFormat arguments, so formatString("{0}_{1}", "a", "b") returns
	 * "a_b"; MessageFormat's quoting rules apply to the format text.
	 */
	protected String formatString(String format, String... str) {
		MessageFormat mf = new MessageFormat(format);
		return mf.format(str);
	}

	protected void executeStatement(Connection connection, String statement)
			throws SQLException {
		debug(statement);
		Statement stmt = connection.createStatement();
		stmt.executeUpdate(statement);
	}

	/**
	 * prepareCall is used so that callable syntax such as a stored procedure call can be run,
	 * unlike executeStatement.
	 */
	protected void executeProc(Connection connection, String statement)
			throws SQLException {
		debug(statement);
		CallableStatement stmt = connection.prepareCall(statement);
		stmt.execute();
	}

	protected Connection getConnection(String serverName, String portNumber,
			String sid, String username, String password) throws SQLException {
		// This call must come first because it records the database type in a static field that
		// constructURL reads to choose the URL format.
		Datastore.loadJDBCDriver(dbType);
		String url = Datastore.constructURL(serverName, portNumber, sid);
		Connection jdbcConnection = DriverManager.getConnection(url, username,
				password);
		// With auto-commit on, each statement commits on its own and a failure leaves earlier rows
		// in place.
		jdbcConnection.setAutoCommit(true);

		return jdbcConnection;

	}

	/**
	 * Keeps everything up to and including the first underscore: "ABC_USER1" gives "ABC_". With no
	 * underscore, indexOf returns -1, so substring(0, 0) gives "".
	 */
	protected String getPrefixSchema(String rsaUserName) {
		return rsaUserName.substring(0, rsaUserName.indexOf("_") + 1);

	}

	/**
	 * Returns the trailing digits only when the whole name is letters and digits around exactly
	 * one underscore. "ABC_USER12" gives "12", "ABC_USER" gives "", and "A_B_C1" gives "" because
	 * it has two underscores.
	 */
	protected String getSubfixSchema(String rsaUserName) {
		CharSequence inputStr = rsaUserName;
		String patternCheckString = "[A-Za-z0-9]+\\_{1}[A-Za-z0-9]+";

		Pattern patternCheck = Pattern.compile(patternCheckString);
		Matcher matcherCheck = patternCheck.matcher(inputStr);

		if (!matcherCheck.matches()) {
			return "";
		}

		String patternStr = "[0-9]+$";
		Pattern pattern = Pattern.compile(patternStr);

		Matcher matcher = pattern.matcher(inputStr);
		int pos;
		if (matcher.find()) {
			pos = matcher.start();
			return rsaUserName.substring(pos, rsaUserName.length());
		}
		return "";

	}

	/**
	 * Returns the name unchanged; subclasses may override it because it is protected and not
	 * final.
	 */
	protected String getPrefixRsaUser(String rsaUserName) {
		return rsaUserName;

	}

	/**
	 * Subclasses do the database work here; each declared exception type maps to its own code in
	 * load(Reader, ...).
	 */
	protected abstract void loadXmlToDb(Reader xmlData, String serverName,
			String portNumber, String instance, String rsaDbaName,
			String rsaDbaPassword, String rsaUserName, String rsaUserPassword,
			boolean update) throws IOException, SQLException,
			ClassNotFoundException, DatabaseUnitException;

	protected void loadWithDbunit(Reader xmlData, String serverName,
			String portNumber, String instance, String rsaUserName,
			String rsaUserPassword, boolean update) throws SQLException,
			DatabaseUnitException {
		// Connects as the plain user account, not the DBA account, so rows are written with that
		// user's rights and schema.
		Connection jdbcConnection = getConnection(serverName, portNumber,
				instance, rsaUserName, rsaUserPassword);
		IDatabaseConnection connection = new DatabaseConnection(jdbcConnection);
		// A dbType outside these four, such as sybase or postgres, leaves DbUnit's default data
		// type factory in place.
		if ("oracle".equalsIgnoreCase(dbType)) {
			connection
					.getConfig()
					.setProperty(
							DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
							new OracleDataTypeFactory());
		} else if ("mssql".equalsIgnoreCase(dbType)) {
			connection
					.getConfig()
					.setProperty(
							DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
							new MsSqlDataTypeFactory());
		} else if ("db2".equalsIgnoreCase(dbType)) {
			connection
					.getConfig()
					.setProperty(
							DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
							new Db2DataTypeFactory());
		} else if ("hsqldb".equalsIgnoreCase(dbType)) {
			connection
					.getConfig()
					.setProperty(
							DatabaseConfig.PROPERTY_DATATYPE_FACTORY,
							new HsqldbDataTypeFactory());
		}

		XmlReplaceProducer xmlReplaceProducer = new XmlReplaceProducer(
				new InputSource(xmlData), debug);
		xmlReplaceProducer.setReplacements(replacements);

		// CachedDataSet reads the whole producer into memory here, so replacements are applied and
		// XML errors surface before any row is written.
		IDataSet dataSet = new CachedDataSet(xmlReplaceProducer);

		try {
			if (update) {
				DatabaseOperation.UPDATE.execute(connection, dataSet);
			} else {
				DatabaseOperation.INSERT.execute(connection, dataSet);
			}
		} finally {
			// The finally block closes the connection even when the operation fails, and it
			// detaches the replacement list from the producer.
			connection.close();

			dataSet = null;
			xmlReplaceProducer.setReplacements(null);
			xmlReplaceProducer = null;
		}
	}

	public int load(String xmlFile, String serverName, String portNumber,
			String instance, String rsaDbaName, String rsaDbaPassword,
			String rsaUserName, String rsaUserPassword) {
		// The mode is taken from the file name, ignoring case: "data.update.xml" has ".UPDATE." at
		// index 4, so it updates. A name that starts with ".update." gives index 0 and inserts.
		boolean update = xmlFile.toUpperCase().indexOf(".UPDATE.") > 0;
		try {
			Reader reader = new FileReader(xmlFile);
			try {
				return load(reader, serverName, portNumber, instance,
						rsaDbaName, rsaDbaPassword, rsaUserName,
						rsaUserPassword, update);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
				}// close quietly
			}
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return -1;
		}

	}

	public int load(Reader reader, String serverName, String portNumber,
			String instance, String rsaDbaName, String rsaDbaPassword,
			String rsaUserName, String rsaUserPassword, boolean update) {
		// Return codes: 1 success, -1 I/O error, 0 SQL error, -2 class not found, -3 DbUnit error,
		// -4 any other exception; each failure prints its stack trace.
		try {
			loadXmlToDb(reader, serverName, portNumber, instance, rsaDbaName,
					rsaDbaPassword, rsaUserName, rsaUserPassword, update);
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return -1;
		} catch (SQLException distinctEx) {
			distinctEx.printStackTrace();
			return 0;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return -2;
		} catch (DatabaseUnitException e) {
			e.printStackTrace();
			return -3;
		} catch (Exception e) {

			e.printStackTrace();
			return -4;
		}
		return 1;

	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbType() {
		return dbType;
	}

	public String getEnabledTriggerTables() {
		return enabledTriggerTables;
	}

	public void setEnabledTriggerTables(String excludedTriggerTables) {
		this.enabledTriggerTables = excludedTriggerTables;
	}

	public boolean isDisableTriggers() {
		return disableTriggers;
	}

	public void setDisableTriggers(boolean disableTriggers) {
		this.disableTriggers = disableTriggers;
	}

}
