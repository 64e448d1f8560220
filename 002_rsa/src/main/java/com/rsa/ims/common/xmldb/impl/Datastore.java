package com.rsa.ims.common.xmldb.impl;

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

/**
 The Datastore Class provides a way for Java apps to read SQL scripts such
 as dbschema.sql and execute their statements over JDBC.
*/
public class Datastore
{

    public static final String oracleClassName = "oracle.jdbc.OracleDriver";
    public static final String sybaseClassName = "com.sybase.jdbc3.jdbc.SybDriver";
    public static final String mssqlClassName = "com.jnetdirect.jsql.JSQLDriver";

    private boolean verbose = false;
    private boolean debug=("true".equalsIgnoreCase(System.getProperty("rsa.dbrefresh.debug","false")));
    /**
     * Static and shared by every Datastore and loader in the JVM; the last call to loadJDBCDriver
     * decides which URL form and parser all instances use.
     */
    private static String databaseType;
    private Statement stmt = null;
    private Connection con = null;

    /**
     * A compiled regex and its replacement text, applied with replaceAll, so $1 and similar group
     * references in the replacement are honoured.
     */
    class MatchAndReplace
    {
        Pattern pattern;
        String replacement;
        MatchAndReplace(String pattern, String replacement)
        {
            this.pattern = Pattern.compile(pattern);
            this.replacement = replacement;
        }
        
    }
    
    private List<MatchAndReplace> replacements = new ArrayList<MatchAndReplace>();

    /**
     * Instantiates a <CODE>Datastore</CODE> with verbose output turned off.
     */
    public Datastore()
    {
    }

    
    public void addReplacement(String pattern, String replacement)
    {
        debug("REPLACMENT: "+pattern+"->"+replacement);
        // Replacements run in the order they are added, each one on the output of the one before.
        replacements.add(new MatchAndReplace(pattern,replacement));
    }

    
    public Datastore(String verboseOutput)
    {
        // A null argument throws a NullPointerException here.
        if (verboseOutput.compareToIgnoreCase("yes") == 0 ||
            verboseOutput.compareToIgnoreCase("true") == 0 ||
            verboseOutput.compareToIgnoreCase("debug") == 0)
        {
            verbose = true;
        }
    }

	private void logSQL(String sql) {
		if (verbose) {
			System.out.println(lineNum + " : " + sql);
			// Counts only the statements that are logged, from 1, so the number is the statement
			// number, not a line of the file.
			lineNum++;
		}
	}

	private void debug(String s) {
		if(debug)
			System.out.println(s);
	}
	
	private int lineNum = 1;
	
	public static String getJDBCDriverName(String type){
		if (type.equals("oracle")) {
			return Datastore.oracleClassName;
		} else if (type.equals("sybase")) {
			return Datastore.sybaseClassName;

		} else if (type.equals("mssql")) {
			return Datastore.mssqlClassName;

		} else {
			return null;
		}
	}

    /**
     * This method loads the proper JDBC driver
     *
     * @param databaseType databaseType is "oracle", "sybase" or "mssql".
     * @return an integer status.
           <TABLE>
           <TH> -1 : <TD> An error has occurred in loading the driver.
           </TABLE>
           <TABLE>
           <TH>  0 : <TD> A supported target type was not specified
           </TABLE>
           <TABLE>
           <TH>  1 : <TD> Successfully loaded the sybase driver.
           </TABLE>
           <TABLE>
           <TH>  2 : <TD> Successfully loaded the mssql driver.
           </TABLE>
           <TABLE>
           <TH>  3 : <TD> Successfully loaded the oracle driver.
           </TABLE>
    */
    public static int loadJDBCDriver (String databaseType)
    {
        try
        {
            // Set before the try can fail, so even an unknown type or missing driver class becomes
            // the current type.
            Datastore.databaseType = databaseType;
            if (Datastore.databaseType.equals("sybase")) {
				Class.forName(sybaseClassName);
				return 1;
			} else if (Datastore.databaseType.equals("mssql")) {
				Class.forName(mssqlClassName);
				return 2;
			} else if (Datastore.databaseType.equals("oracle")) {
				Class.forName(oracleClassName);
				return 3;
			} else {
				return 0;
			}
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("Error loading "+databaseType+" datastore driver.");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * This method constructs a JDBC URL declaration for an Oracle database
     * connection.
     *
     * @param host      Name of db server.
     * @param port      IP port.
     * @param dbName    Name of database to connect to.
     */

    public static String constructOracleURL (String host, String port, String dbName)
    {
        return "jdbc:oracle:thin:@"+host+":"+port+":"+dbName;
    }
    /**
     * This method constructs a JDBC URL declaration for an Sybase database
     * connection. The database name is not part of the URL.
     *
     * @param host      Name of db server.
     * @param port      IP port.
     */

    public static String constructSybaseURL (String host, String port)
    {
        return "jdbc:sybase:Tds:"+host+":"+port ;
    }

    /**
     * This method constructs a JDBC URL declaration for an M$ SQL Server
     * connection.
     *
     * @param host      Name of db server.
     * @param port      IP port.
     * @param dbName    Name of database to connect to.
     */

    public static String constructMSSQLURL (String host, String port, String dbName)
    {
        return "jdbc:JSQLConnect://"+host+":"+port+"/"+"database="+dbName;
    }

    /**
     * Process a Sybase type SQL script line-by-line.
     */
    private int parseData(BufferedReader in, Statement stmt,
    		boolean skipExistsErrors) throws IOException {
    	String line;     // Current line.
    	String multiLine = ""; // New SQL statement buffer.
    	boolean commentedOut = false;     // Is this line commented out?
    	// Any line containing "quit" or "exit" anywhere, in any case, is dropped, including SQL
    	// lines that only mention these words in a name or string.
    	Pattern quitExitPattern =
    		Pattern.compile("(.*quit.*|.*exit.*)", Pattern.CASE_INSENSITIVE);
    	Matcher quitExitMatcher = null;
    	while ((line = in.readLine()) != null) {
    		debug("Line: '" + line + "'");
    		String trimmedLine = line.trim();

    		// Skip quit/exit lines.
    		quitExitMatcher = quitExitPattern.matcher(trimmedLine);
    		if (quitExitMatcher.matches()) {
    			debug("Found quit or exit:" + line);
    			continue;
    		}
    		// Detect start of a comment.
    		if (trimmedLine.matches("/[*].*")) {
    			commentedOut = true;
    			debug("Start of comment: " + line);
    		}
    		// Start constructing the actual statement.
    		if (!commentedOut) {
    			// Lines build up until a line that is only GO (any case) ends the statement.
    			if (!trimmedLine.equalsIgnoreCase("GO")) {
    				debug("Component of an executable SQL statement: " + line);
    				multiLine = multiLine + line + "\n";
    				debug("multiLine: " + (multiLine + "\n"));
    			}

    			// Strip out the go terminator and execute.
    			if (trimmedLine.equalsIgnoreCase("GO")) {
    				executeStatement(multiLine, skipExistsErrors);
    				multiLine = "";
    			}
    		} // End of comment parsing
    		if (line.matches(".*[*]/[ ]*")) {
    			commentedOut = false;
    			debug("End of comment: " + line);
    		}

    	}
    	debug("Returning 1 from parseData()");
    	return 1;
    }

    /**
     * Execute the provided sql statement, dealing with any pre-execution
     * cleanup.
     * @param sql the statement to execute
     * @param skipExistsErrors continue past SQL errors instead of failing
     */
    protected boolean executeStatement(String sql, boolean skipExistsErrors) {
    	// The SQL is trimmed and one trailing ";" is removed because JDBC drivers commonly reject
    	// the terminator; a blank statement is not run and false is returned.
    	sql = sql.trim();
    	// remove trailing semicolon
    	if (sql.endsWith(";")) {
    		sql = sql.substring(0, sql.length() - 1);
    	}

    	if (sql.equals("")) {
    		return false;
    	}

    	// Replacements are applied after the semicolon is stripped, so a pattern cannot match the
    	// terminator.
    	sql = fixup(sql);

    	debug("Executing SQL statement: " + sql);
    	try {
    		logSQL(sql);
    		stmt.execute(sql);
    	} catch (SQLException sqle) {
    		if (skipExistsErrors) {
    			debug(sqle.getMessage());
    			debug("Caught SQLException, but continuing.");
    		} else {
    			// Without the skip flag the first failing statement ends the whole load with an
    			// unchecked exception.
    			throw new RuntimeException("Error during processing: " + sqle);
    		}
    	}
    	return true;
    }

    private int parseOracleData(BufferedReader in, Statement stmt,
    		boolean skipExistsErrors) throws IOException {
    	String line;     // Current line.
    	String multiLine = ""; // New SQL statement buffer.
    	boolean commentedOut = false;     // Is this line commented out?
    	Pattern quitExitPattern =
    		Pattern.compile("(.*quit.*|.*exit.*)", Pattern.CASE_INSENSITIVE);
    	Matcher quitExitMatcher = null;
    	while ((line = in.readLine()) != null) {
    		debug("Line: '" + line + "'");

    		String trimmedLine = line.trim();

    		// Blank lines and "--" comment lines are skipped before anything else, so they never
    		// end a statement.
    		if (trimmedLine.equals("") || trimmedLine.startsWith("--")) {
    			continue;
    		}

    		// Skip quit/exit lines.
    		quitExitMatcher = quitExitPattern.matcher(trimmedLine);
    		if (quitExitMatcher.matches()) {
    			debug("Found quit or exit:" + line);
    			continue;
    		}
    		// Detect/set start of a comment.
    		if (line.matches(".*/[*].*")) {
    			commentedOut = true;
    			debug("Start of comment: " + line);
    		}
    		// Start constructing the actual statement.
    		if (!commentedOut) {
    			// A line that is only "." ends a PL/SQL block by adding ";", but does not run it;
    			// a "run" line does.
    			if (trimmedLine.equals(".")) {
    				multiLine = multiLine + ";\n";
    			} else if (trimmedLine.equalsIgnoreCase("run")) {
    				executeStatement(multiLine, skipExistsErrors);
    				multiLine = "";
    			} else if (multiLine.equals("") || line.matches("^\\s+.*")) {
    				// indented lines continue the current statement
    				multiLine = multiLine + line + "\n";
    			} else {
    				if (!multiLine.equals("")) {
    					executeStatement(multiLine, skipExistsErrors);
    					// A line that is only ";" ends the statement without starting a new one.
    					if (!trimmedLine.equals(";")) {
    						multiLine = line + "\n";
    					} else {
    						multiLine = "";
    					}
    				}
    			}
    		} // End of comment parsing
    		if (line.matches(".*[*]/[ ]*")) {
    			commentedOut = false;
    			debug("End of comment: " + line);
    		}
    	}
    	// leftover in multiline, execute
    	if (!multiLine.equals("")) {
    		executeStatement(multiLine, skipExistsErrors);
    	}
    	debug("Returning 1 from parseOracleData()");
    	return 1;
    }

    /**
     * This method constructs a JDBC URL declaration appropriate for this
     * database type.
     *
     * @param host      Name of db server.
     * @param port      IP port.
     * @param dbName    Name of database to connect to.
     */

    public static String constructURL (String host, String port, String dbName)
    {
        String DBURL = null;

        // Throws a NullPointerException if loadJDBCDriver has not run; for Sybase the dbName is
        // ignored.
        if (databaseType.equals("oracle"))
            DBURL = constructOracleURL(host, port, dbName);
        else if (databaseType.equals("sybase"))
            DBURL = constructSybaseURL(host, port);
        else if (databaseType.equals("mssql"))
            DBURL = constructMSSQLURL(host, port, dbName);
        else
        {
            System.err.println("Warning: Unable to construct JDBC URL for databaseType "+databaseType);
            return null;
        }

        return DBURL;
    }

    /**
     * This method connects the Datastore object, retaining a handle to the
     * datastore-type specific connection. This method must be successfully
     * called before <CODE>load</CODE>() may be invoked.
     *
     * @param dbUser     User ID under which to connect.
     * @param dbPass     Password for user ID under which to connect.
     * @param host       Address of machine on which datastore resides.
     * @param port       Port of machine on which datastore resides.
     * @param database        Name of datastore to connect to.
     * @return -1  Failure.
     * @return 1  Success.
     */
    public int connect (String dbUser, String dbPass, String host, String port,
        String database)
    {
        // An unsupported type gives a null URL, which is then passed to DriverManager.
        return connect(constructURL(host, port, database), dbUser, dbPass);
    }

    /**
     * This method connects the Datastore object, retaining a handle to the
     * datastore-type specific connection. This method must be successfully
     * called before <CODE>load</CODE>() may be invoked.
     *
     * @param DBURL      Database URL
     * @param dbUser     User ID under which to connect.
     * @param dbPass     Password for user ID under which to connect.
     * @return -1  Failure.
     * @return 1  Success.
     */
	public int connect(String DBURL, String dbUser, String dbPass) {
		try {
			con = DriverManager.getConnection(DBURL, dbUser, dbPass);
			stmt = con.createStatement();
			return 1;
		} catch (SQLException e) {
			System.err.println("Warning: Connection to datastore failed.");
			e.printStackTrace();
			return -1;
		}
	}

    /*
     * Execute the given SQL statement
     */
    public int execute(String sql)
    {
    	try{
    		debug("Attempting to execute single SQL statement: "+sql);
    		stmt.execute(sql);
    		debug("Success.");
    		return 0;
    	}
    	catch (SQLException e)
        {
            System.err.println("Warning: Failed to execute SQL statement.");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * This method executes the contents of a file line by line. It will parse
     * the file to determine whether there are blank lines, comment lines,
     * quits/exits encountered. Each sql statement will be executed using a
     * statement object created from the datastore connection.
     *
     * @param fileName  	Name (possibly including path) to the file
     * 						containing SQL statements to be executed.
     * @param skipExistsErrors Skip statement execution errors.
     * @return an integer status.
           <TABLE>
           <TH> 1 : <TD> The file was processed.
           </TABLE>
           <TABLE>
           <TH> 0 : <TD> The database type is not supported.
           </TABLE>
           <TABLE>
           <TH> -1 : <TD> The SQL file could not be read.
           </TABLE>
           <TABLE>
           <TH> -2 : <TD> The SQL file could not be opened.
           </TABLE>
    */
    public int load (String fileName, boolean skipExistsErrors)
    {
        // Loop through the SQL file assuming that the SQL
        // statements within the file are either terminated on the same
        // line with a semicolon or are in block format with a line by
        // itself terminating the block.
        int retval = 0;
        // For incase the file is not found
        try
        {
    		BufferedReader in = new BufferedReader(new FileReader(fileName));

    		try{
	            // The type is checked again here rather than being fixed at connect time, so it
	            // depends on whichever type was loaded last in the JVM.
	            if (databaseType.equals("oracle"))
	                retval = parseOracleData(in, stmt,skipExistsErrors);
	            
	            if (databaseType.equals("sybase"))
	                retval = parseData(in, stmt,skipExistsErrors);

	            if (databaseType.equals("mssql"))
	                retval = parseData(in, stmt,skipExistsErrors);

	            // An unsupported type returns 0 without reading the file.
	            return retval;
    		}
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                return -1;
            }
            catch (NullPointerException npe){}

            return 0;
        }
        // In case the file is not found:
        catch(FileNotFoundException fnfe)
        {
            //fatal error, there is no file to be loaded
            return -2;
        }
    }

    /**
     * This method must be called after <CODE>connect</CODE>() and after
     * <CODE>load</CODE>() when the user wishes to close the connection to
     * the database.
     *
     * @return an integer value of closing status
    */
    public int close()
    {
        try
        {
            if(con == null)
                return 0;
            else
            {
                // Closes the connection only; the statement is left to close with it, and con is
                // not cleared.
                con.close();
                return 1;
            }
        }
        catch (SQLException e)
        {
            return 0;
        }
    }
    
    private String fixup(String sql) {
    	String result = sql;
    	int size = replacements.size();
    	for (int i=0;i < size;i++) {
    		MatchAndReplace mar = replacements.get(i);
    		Matcher cam = mar.pattern.matcher(result);
    		result = cam.replaceAll(mar.replacement);
    	}
    	return result;
    }
    
    /**
     * Returns the live internal list, not a copy.
     */
    public List getReplacements() {
        return replacements;
    }    
}
