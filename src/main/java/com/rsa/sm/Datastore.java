/*
 * Runs SQL scripts and single statements against a JDBC database. loadJDBCDriver records the
 * database type in a static field that constructURL and load read later, so it must be called
 * before connecting or loading, and that setting is shared by every instance. connect opens one
 * Connection and one Statement held in fields. load reads a script line by line, splits it into
 * statements with an Oracle-style or a generic parser, rewrites each through the replacement list
 * and runs it on that Statement. Most results come back as integer codes; a failing script
 * statement throws unless failures are to be ignored.
 */
package com.rsa.sm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datastore {
	// database class names
	public static final String DB2_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";
	public static final String ORACLE_CLASS_NAME = "oracle.jdbc.OracleDriver";
	public static final String SYBASE_CLASS_NAME = "com.sybase.jdbc3.jdbc.SybDriver";
	public static final String JNET_MSSQL_CLASS_NAME = "com.jnetdirect.jsql.JSQLDriver";
	public static final String JTDS_MSSQL_CLASS_NAME = "net.sourceforge.jtds.jdbc.Driver";
	public static final String HSQLDB_CLASS_NAME = "org.hsqldb.jdbcDriver";
	public static final String POSTGRES_CLASS_NAME = "org.postgresql.Driver";

	/**
	 * This static field is null until loadJDBCDriver or getOracleDbDomain sets it, and the last
	 * value set wins for every instance.
	 */
	private static String databaseType;

	private boolean verbose = false;
	private Statement stmt = null;
	private Connection con = null;
	/**
	 * Starts empty, so fixup leaves statements unchanged until setReplacements supplies rules.
	 */
	private List<MatchAndReplace> replacements = new ArrayList<MatchAndReplace>();
	/**
	 * Numbers logged statements; it advances only when verbose output is on.
	 */
	private int lineNum = 1;

	public Datastore() {
	}

	public Datastore(boolean verbose) {
		this.verbose = verbose;
	}

	private void logSQL(String msg) {
		if (verbose) {
			System.out.println((lineNum++) + " : " + msg);
		}
	}

	private void debug(String msg) {
		if (verbose) {
			System.out.println(msg);
		}
	}

	/**
	 * Returns 1 sybase, 2 mssql, 3 oracle, 4 hsqldb, 5 db2, 6 postgres, 0 for an unknown type, -1
	 * if the driver class is missing. The type is stored before the lookup, so it stays set even
	 * on failure.
	 */
	public static int loadJDBCDriver(String dbType) {
		try {
			// load and register DB specific JDBC driver
			databaseType = dbType;
			if (databaseType.equalsIgnoreCase("sybase")) {
				Class.forName(SYBASE_CLASS_NAME);
				return 1;
			} else if (databaseType.equalsIgnoreCase("mssql")) {
				// For mssql the jTDS driver is tried first. If the fallback driver is also
				// missing, its ClassNotFoundException reaches the outer catch and returns -1.
				try {
					Class.forName(JTDS_MSSQL_CLASS_NAME);
					return 2;
				} catch (Exception ex) {
					Class.forName(JNET_MSSQL_CLASS_NAME);
					return 2;
				}
			} else if (databaseType.equalsIgnoreCase("oracle")) {
				Class.forName(ORACLE_CLASS_NAME);
				return 3;
			} else if (databaseType.equalsIgnoreCase("hsqldb")) {
				Class.forName(HSQLDB_CLASS_NAME);
				return 4;
			} else if (databaseType.equalsIgnoreCase("db2")) {
				Class.forName(DB2_CLASS_NAME);
				return 5;
			} else if (databaseType.equalsIgnoreCase("postgres")) {
				Class.forName(POSTGRES_CLASS_NAME);
				return 6;
			}
			return 0;
		} catch (ClassNotFoundException e) {
			System.err.println("Error loading " + dbType
					+ " datastore driver.");
			e.printStackTrace();
			return -1;
		}
	}

	public static String constructOracleURL(String dbHost, String dbPort,
			String dbSid) {
		String dbURL = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":"
				+ dbSid;
		return dbURL;
	}

	public static String constructSybaseURL(String dbHost, String dbPort) {
		return "jdbc:sybase:Tds:" + dbHost + ":" + dbPort;
	}

	public static String constructMSSQLURL(String dbHost, String dbPort,
			String dbSid) {
		try {
			Class.forName(JTDS_MSSQL_CLASS_NAME);
			return "jdbc:jtds:sqlserver://" + dbHost + ":" + dbPort + "/"
					+ dbSid;
		} catch (Exception ex) {
			return "jdbc:JSQLConnect://" + dbHost + ":" + dbPort + "/"
					+ "database=" + dbSid;
		}
	}

	public static String constructHSQLDBURL(String dbHost, String dbPort,
			String dbSid) {
		return "jdbc:hsqldb:hsql://" + dbHost + ":" + dbPort + "/" + dbSid;
	}

	public static String constructDB2URL(String dbHost, String dbPort,
			String dbSid) {
		return "jdbc:db2://" + dbHost + ":" + dbPort + "/" + dbSid;
	}

	public static String constructPostgresURL(String dbHost, String dbPort,
			String dbSid) {
		return "jdbc:postgresql://" + dbHost + ":" + dbPort + "/" + dbSid;
	}

	public String getOracleDbDomain(String dbType, String dbHost,
			String dbPort, String dbSid, String dbUser, String dbPass) {
		// Overwrites the shared static type. It returns null for any type but oracle, and it
		// closes the connection in finally, so this instance must reconnect before running load.
		databaseType = dbType;
		if (databaseType.equalsIgnoreCase("oracle")) {
			connect(dbUser, dbPass, dbHost, dbPort, dbSid);
			try {
				ResultSet rs = stmt
						.executeQuery("select upper(SYS_CONTEXT('USERENV', 'DB_DOMAIN')) as DBDOMAIN from dual");
				rs.next();
				return rs.getString("DBDOMAIN");
			} catch (SQLException ex) {
				throw new RuntimeException("Error during processing: " + ex, ex);
			} finally {
				try {
					con.close();
				} catch (SQLException ex) {
					throw new RuntimeException("Error during processing: " + ex,
							ex);
				}
			}
		}
		return null;
	}

	/*
	 * Parses sql file data and returns 1
	 */
	private int parseData(BufferedReader reader, boolean continueOnFailure)
			throws IOException {
		// Generic parser. It skips blank lines and "--" lines, and skips any line that contains
		// "quit" or "exit" anywhere, in any case. A statement ends at a line ending in ";" or a
		// lone "GO", and GO itself is never added to the buffer. Text after the last terminator is
		// never executed.
		String currentLine = "";
		String multiLine = "";
		boolean isComment = false;
		Pattern quitPattern = Pattern.compile("(.*quit.*|.*exit.*)",
				Pattern.CASE_INSENSITIVE);

		while ((currentLine = reader.readLine()) != null) {
			debug("Line: '" + currentLine + "'");

			String trimmed = currentLine.trim();

			if (trimmed.equals("") || trimmed.startsWith("--")) {
				continue;
			}

			Matcher quitMatcher = quitPattern.matcher(trimmed);
			if (quitMatcher.matches()) {
				debug("Found quit or exit:" + currentLine);
				continue;
			}

			if (trimmed.matches("/[*].*")) {
				isComment = true;
				debug("Start of comment: " + currentLine);
			}

			if (isComment == false) {
				if (!trimmed.equalsIgnoreCase("GO")) {
					debug("Component of an executable SQL statement: "
							+ currentLine);
					multiLine += currentLine + "\n";
					debug("multiLine: " + multiLine + "\n");
				}

				if (trimmed.equalsIgnoreCase("GO") || trimmed.endsWith(";")) {
					executeStatement(multiLine, continueOnFailure);
					multiLine = "";
				}
			}

			// Check for end-of-comment
			if (currentLine.matches(".*[*]/[ ]*")) {
				isComment = false;
				debug("End of comment: " + currentLine);
			}
		}

		debug("Returning 1 from parseData()");
		return 1;
	}

	protected boolean executeStatement(String s, boolean continueOnError) {
		// One trailing semicolon is removed before running. An empty result, as from a GO right
		// after a ";" line, returns false without running anything.
		s = s.trim();
		if (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.equals("")) {
			return false;
		}
		s = fixup(s);
		debug("Executing SQL statement: " + s);
		try {
			logSQL(s);
			stmt.execute(s);
		} catch (SQLException e) {
			// Without continueOnError the RuntimeException escapes both parsers and load, which
			// catches only IOException and NullPointerException. With it, the error is printed and
			// true is still returned.
			if (!continueOnError) {
				throw new RuntimeException("Error during processing: " + e, e);
			}
			System.err.println("Failed SQL statement, continuing: " + e.getMessage() + ": " + s);
		}
		return true;
	}

	/*
	 * Parses Oracle sql file data and returns 1
	 */
	private int parseOracleData(BufferedReader reader,
			boolean continueOnFailure) throws IOException {
		// Oracle parser. A "." line adds a terminator, and "run" executes the buffer. A line
		// indented with whitespace, or the first line of a statement, is appended. An unindented
		// line closes the previous statement, runs it, and starts a new buffer with itself; a lone
		// ";" starts an empty buffer instead. For example, "INSERT INTO t", then "  VALUES (1);",
		// then "COMMIT;": the INSERT runs when COMMIT arrives, and COMMIT runs at end of input.
		String currentLine = "";
		String multiLine = "";
		boolean isComment = false;
		Pattern quitPattern = Pattern.compile("(.*quit.*|.*exit.*)",
				Pattern.CASE_INSENSITIVE);

		while ((currentLine = reader.readLine()) != null) {
			debug("Line: '" + currentLine + "'");

			String trimmed = currentLine.trim();

			if (trimmed.equals("") || trimmed.startsWith("--")) {
				continue;
			}

			Matcher quitMatcher = quitPattern.matcher(trimmed);
			if (quitMatcher.matches()) {
				debug("Found quit or exit:" + currentLine);
				continue;
			}

			if (trimmed.matches("/[*].*")) {
				isComment = true;
				debug("Start of comment: " + currentLine);
			}

			if (isComment == false) {
				// Determine statement terminator
				if (trimmed.equals(".")) {
					multiLine += ";\n";
				} else if (trimmed.equalsIgnoreCase("run")) {
					executeStatement(multiLine, continueOnFailure);
					multiLine = "";
				} else if (multiLine.equals("")
						|| currentLine.matches("^\\s+.*")) {
					// Continuing multi line
					multiLine += currentLine + "\n";
				} else {
					// previous statement must be complete
					if (!multiLine.equals("")) {
						executeStatement(multiLine, continueOnFailure);
						multiLine = trimmed.equals(";") ? "" : currentLine
								+ "\n";
					}
				}
			}

			// Check for end-of-comment
			if (currentLine.matches(".*[*]/[ ]*")) {
				isComment = false;
				debug("End of comment: " + currentLine);
			}
		}

		// The last statement may have no terminator, so whatever remains in the buffer is run at
		// end of input.
		if (!multiLine.equals("")) {
			executeStatement(multiLine, continueOnFailure);
		}
		debug("Returning 1 from parseOracleData()");
		return 1;
	}

	/**
	 * Constructs the JDBC URL to the provided database.
	 * 
	 * @param dbHost
	 *            The host name or IP address of the database server.
	 * @param dbPort
	 *            The port number of the database server.
	 * @param dbSid
	 *            The SID, database name, or zone of the database.
	 * @return The JDBC URL for the database as a String or null if the URL
	 *         couldn't be constructed.
	 */
	public static String constructURL(String dbHost, String dbPort, String dbSid) {
		// The static type must already be set; if it is still null, the first equalsIgnoreCase
		// throws NullPointerException.
		String jdbcURL;

		if (databaseType.equalsIgnoreCase("oracle")) {
			jdbcURL = constructOracleURL(dbHost, dbPort, dbSid);
		} else if (databaseType.equalsIgnoreCase("sybase")) {
			jdbcURL = constructSybaseURL(dbHost, dbPort);
		} else if (databaseType.equalsIgnoreCase("mssql")) {
			jdbcURL = constructMSSQLURL(dbHost, dbPort, dbSid);
		} else if (databaseType.equalsIgnoreCase("hsqldb")) {
			jdbcURL = constructHSQLDBURL(dbHost, dbPort, dbSid);
		} else if (databaseType.equalsIgnoreCase("db2")) {
			jdbcURL = constructDB2URL(dbHost, dbPort, dbSid);
		} else if (databaseType.equalsIgnoreCase("postgres")) {
			jdbcURL = constructPostgresURL(dbHost, dbPort, dbSid);
		} else {
			System.err.println("Warning: Unable to construct JDBC URL for "
					+ "databaseType " + databaseType);
			return null;
		}
		return jdbcURL;
	}

	/*
	 * Connects to a data source
	 */
	public int connect(String dbUser, String dbPass, String dbHost,
			String dbPort, String dbSid) {
		String jdbcURL = constructURL(dbHost, dbPort, dbSid);
		return connect(jdbcURL, dbUser, dbPass);
	}

	/**
	 * Connects to a data source based on the provided JDBC url.
	 * 
	 * @param url
	 *            The URL used to connect to the SQL database.
	 * @param user
	 *            The user used to connect to the SQL database.
	 * @param pass
	 *            The password used to connect to the SQL database.
	 * @return 1 if successful, -1 if failure.
	 */
	public int connect(String url, String user, String pass) {
		try {
			// The one Statement created here is reused by execute, getOracleDbDomain and every
			// script statement.
			con = DriverManager.getConnection(url, user, pass);
			stmt = con.createStatement();
		} catch (SQLException e) {
			System.err.println("Warning: Connection to datastore failed.");
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	/*
	 * Executes a single SQL statement, returns 0 on success and -1 on failure
	 */
	public int execute(String sqlData) {
		// Unlike script statements, this text is run as given, with no replacements and no
		// semicolon stripping.
		try {
			debug("Attempting to execute single SQL statement: " + sqlData);
			stmt.execute(sqlData);
			debug("Success.");
		} catch (SQLException e) {
			System.err.println("Warning: Failed to execute SQL statement.");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/*
	 * Loads sql data from file into db
	 */
	public int load(String file, boolean continueOnFailure) {
		try {
			// Returns -2 if the file is not found, otherwise the result of load(BufferedReader,
			// ...); the underlying reader is closed quietly afterwards.
			Reader reader = new FileReader(file);
			try {
				return this.load(new BufferedReader(reader), continueOnFailure);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			return -2;
		}
	}

	/*
	 * Loads sql data from reader into db
	 */
	public int load(BufferedReader sqlFile, boolean continueOnFailure) {
		// Returns 1 after parsing, -1 on a read error, and 0 on NullPointerException, for example
		// when the type was never set or connect was never called, so the Statement is null.
		int parseStatus = 0;
		try {

			if (databaseType.equalsIgnoreCase("oracle")) {
				parseStatus = parseOracleData(sqlFile, continueOnFailure);
			} else {
				parseStatus = parseData(sqlFile, continueOnFailure);
			}
			return parseStatus;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return -1;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			return 0;
		}
	}

	/**
	 * Closes the connection to the SQL server.
	 * 
	 * @return 1 if successful, 0 if failure.
	 */
	public int close() {
		try {
			// Returns 0 both when no connection was ever opened and when closing fails.
			if (con == null) {
				return 0;
			}
			con.close();
			return 1;
		} catch (SQLException e) {
			return 0;
		}
	}

	public void setReplacements(List<MatchAndReplace> replacements) {
		this.replacements = replacements;
	}

	private String fixup(String original) {
		String s = original;
		// Rules run in list order, each on the previous rule's output, so order changes the
		// result.
		for (MatchAndReplace r : replacements) {
			s = r.replaceAll(s);
		}
		return s;
	}
}
