/*
 * Runs SQL script files against a JDBC database over one Connection and Statement opened by
 * connect, which must be called before load or execute. load reads the file line by line and
 * splits it into statements. For Oracle it splits by line layout; for any other database type it
 * splits on GO lines. Each statement then goes through executeStatement, which strips one trailing
 * semicolon, applies the registered MatchAndReplace rewrites in order, and runs it. Printing is
 * switched by a verbose option from the constructor and a debug system property.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.jdbc.DatabaseType;
import com.rsa.ims.common.jdbc.DatasourceUtils;
import com.rsa.ims.common.xmldb.MatchAndReplace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datastore {
	private boolean verbose = false;
	/**
	 * Read once per instance from the rsa.dbrefresh.debug system property; only the text true, in
	 * any case, turns it on.
	 */
	private boolean debug = "true"
			.equalsIgnoreCase(System.getProperty("rsa.dbrefresh.debug", "false"));
	/**
	 * Set by connect and shared by every statement run through execute and executeStatement; it is
	 * null until connect succeeds.
	 */
	private Statement stmt = null;
	private Connection con = null;

	private List<MatchAndReplace> replacements = new ArrayList<MatchAndReplace>();

	/**
	 * Numbers the statements printed by logSQL, starting at 1 and counting up for the life of the
	 * object.
	 */
	private int lineNum = 1;

	public Datastore() {
	}

	/**
	 * Any of yes, true or debug, in any case, turns on printing of each executed statement; any
	 * other text leaves it off.
	 */
	public Datastore(String option) {
		if ((option.compareToIgnoreCase("yes") == 0)
				|| (option.compareToIgnoreCase("true") == 0)
				|| (option.compareToIgnoreCase("debug") == 0)) {
			verbose = true;
		}
	}

	public void addReplacement(String regexp, String replacement) {
		debug("REPLACMENT: " + regexp + "->" + replacement);
		// Rewrites run in the order they were added, each on the output of the one before.
		replacements.add(new RegExpMatchAndReplace(regexp, replacement));
	}

	private void logSQL(String msg) {
		if (verbose) {
			System.out.println((this.lineNum++) + " : " + msg);
		}
	}

	private void debug(String msg) {
		if (this.debug) {
			System.out.println(msg);
		}
	}

	private int parseData(BufferedReader in, Statement stmt,
			boolean continueOnFailure) throws IOException {
		String line = "";
		String multiLine = "";
		boolean commentFlag = false;
		// A line whose trimmed text contains quit or exit anywhere, in any case, is skipped whole.
		Pattern pattern = Pattern.compile("(.*quit.*|.*exit.*)",
				Pattern.CASE_INSENSITIVE);

		while ((line = in.readLine()) != null) {

			debug("Line: '" + line + "'");
			String trimmed = line.trim();

			Matcher matcher = pattern.matcher(trimmed);
			if (matcher.matches()) {
				debug("Found quit or exit:" + line);
			} else {

				// determine start-of-comment for cases where GO resides inside
				// a comment and should be ignored
				if (trimmed.matches("/[*].*")) {
					commentFlag = true;
					debug("Start of comment: " + line);
				}

				if (!commentFlag) {
					if (!trimmed.equalsIgnoreCase("GO")) {
						debug("Component of an executable SQL statement: "
								+ line);
						multiLine += line + "\n";
						debug("multiLine: " + multiLine + "\n");
					}
					// Only a GO line runs the buffer; lines after the last GO are read but not
					// executed.
					if (trimmed.equalsIgnoreCase("GO")) {
						executeStatement(multiLine, continueOnFailure);
						multiLine = "";
					}
				}

				// determine end-of-comment; handles case where GO is ignored
				// for multi-line comment
				if (line.matches(".*[*]/[ ]*")) {
					commentFlag = false;
					debug("End of comment: " + line);
				}
			}
		}
		debug("Returning 1 from parseData()");
		return 1;
	}

	/**
	 * Execute a SQL statement after stripping a trailing semicolon and
	 * applying the replacements.
	 * 
	 * @param statement
	 * @param continueOnError
	 * @return false if the statement is empty, true otherwise
	 */
	protected boolean executeStatement(String statement, boolean continueOnError) {
		statement = statement.trim();
		if (statement.endsWith(";")) {
			// Only one semicolon is removed. The Oracle parser turns a . line into end;\n;\n,
			// which trims to end;\n; and becomes end;, so the block keeps its own semicolon.
			statement = statement.substring(0, statement.length() - 1);
		}
		if (statement.equals("")) {
			// An empty buffer, such as the one left by two GO lines in a row, runs nothing.
			return false;
		}
		statement = fixup(statement);

		debug("Executing SQL statement: " + statement);

		try {
			logSQL(statement);
			stmt.execute(statement);
		} catch (SQLException se) {
			if (!continueOnError) {
				// This unchecked exception is not caught by load, so the first failure stops the
				// whole script and reaches load's caller.
				throw new RuntimeException("Error during processing: " + se);
			}

			debug(se.getMessage());
			debug("Caught SQLException, but continuing.");
		}
		return true;
	}

	private int parseOracleData(BufferedReader in, Statement stmt,
			boolean continueOnFailure) throws IOException {
		String line = "";
		String multiLine = "";
		boolean commentFlag = false;
		Pattern pattern = Pattern.compile("(.*quit.*|.*exit.*)",
				Pattern.CASE_INSENSITIVE);

		while ((line = in.readLine()) != null) {
			debug("Line: '" + line + "'");

			String trimmed = line.trim();

			// ignore blank lines and comment lines, eg. "-- comment"
			if (!(trimmed.equals("") || trimmed.startsWith("--"))) {
				Matcher matcher = pattern.matcher(trimmed);
				if (matcher.matches()) {
					debug("Found quit or exit:" + line);
				} else {

					// determine start-of-comment so that lines inside
					// a comment are ignored
					if (trimmed.matches("/[*].*")) {
						commentFlag = true;
						debug("Start of comment: " + line);
					}

					if (!commentFlag) {
						// A line holding only . closes a block by adding a ; line, which
						// executeStatement later strips.
						if (trimmed.equals(".")) {
							multiLine += ";" + "\n";
						} else if (trimmed.equalsIgnoreCase("run")) {
							executeStatement(multiLine, continueOnFailure);
							multiLine = "";
						} else if ((multiLine.equals(""))
								|| (line.matches("^\\s+.*"))) {
							// A statement grows while its lines are indented: both the first line
							// of an empty buffer and every line starting with whitespace are
							// appended.
							multiLine += line + "\n";
						} else {
							if (!multiLine.equals("")) {
								// An unindented line ends the previous statement. For example,
								// with insert into t, then an indented values (1), then select 1
								// from dual, the first two lines run as one statement and the
								// third starts a new buffer. A line of only ; ends the statement
								// without starting a new one.
								executeStatement(multiLine, continueOnFailure);
								multiLine = trimmed.equals(";") ? "" : line + "\n";
							}
						}
					}
					// determine end-of-comment

					if (line.matches(".*[*]/[ ]*")) {
						commentFlag = false;
						debug("End of comment: " + line);
					}
				}
			}
		}

		if (!multiLine.equals("")) {
			// A statement still buffered at end of file is executed here.
			executeStatement(multiLine, continueOnFailure);
		}
		debug("Returning 1 from parseOracleData()");
		return 1;
	}

	/**
	 * Runs sql as given, with no trimming and no replacements. Before connect, stmt is null and
	 * this throws NullPointerException.
	 */
	public int execute(String sql) {
		try {
			debug("Attempting to execute single SQL statement: " + sql);
			stmt.execute(sql);
			debug("Success.");
			return 0;
		} catch (SQLException e) {
			System.err.println("Warning: Failed to execute SQL statement.");
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the parser result (1), -1 on read error, or -2 if the file is missing. A
	 * NullPointerException, for example from not having connected, is swallowed and gives 0. The
	 * reader is not closed.
	 */
	public int load(String dbType, String dbData, boolean continueOnFailure) {
		BufferedReader in;
		int result = 0;

		try {
			in = new BufferedReader(new FileReader(dbData));
			try {
				// Oracle scripts go to the layout-based parser; every other database type uses GO
				// separators.
				if (DatabaseType.ORACLE
						.equals(DatasourceUtils.getDatabaseType(dbType))) {
					result = parseOracleData(in, this.stmt, continueOnFailure);
				} else {
					result = parseData(in, this.stmt, continueOnFailure);
				}
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (NullPointerException e) {
				// do nothing for this exception.
			}
		} catch (FileNotFoundException e) {
			return -2;
		}
		return 0;
	}

	public int connect(String dbType, String dbUser, String dbPass,
			String dbHost, String dbPort, String dbSid) {
		// Builds a JDBC URL from the type and host parts, then hands it to the URL overload.
		String jdbcURL = DatasourceUtils.constructURL(
				DatasourceUtils.getDatabaseType(dbType), dbHost, dbPort, dbSid);
		return connect(jdbcURL, dbUser, dbPass);
	}

	public int connect(String url, String user, String password) {
		try {

			// Returns 1 once both the connection and the Statement exist, and -1 if either step
			// throws SQLException.
			con = DriverManager.getConnection(url, user, password);

			stmt = con.createStatement();
			return 1;
		} catch (SQLException e) {
			System.err.println("Warning: Connection to datastore failed.");
			e.printStackTrace();
			return -1;
		}
	}

	public int close() {
		try {
			// Returns 0 when never connected or when closing throws, and 1 once the connection is
			// closed.
			if (con == null) {
				return 0;
			}
			con.close();
			return 1;
		} catch (SQLException e) {
		}
		return 0;
	}

	private String fixup(String original) {
		String fixedUp = original;

		for (MatchAndReplace r : this.replacements) {
			fixedUp = r.replaceAll(fixedUp);
		}

		return fixedUp;
	}

	/**
	 * Returns the list itself, so an entry added here, such as a DateOffsetMatchAndReplace, joins
	 * fixup after the entries already present.
	 */
	public List<MatchAndReplace> getReplacements() {
		return this.replacements;
	}
}
