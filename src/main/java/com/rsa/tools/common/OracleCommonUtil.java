/*
 * Static helpers for administering an Oracle database: reading the database domain and
 * ORACLE_HOME, dropping users and database links, compiling schemas, counting sessions and invalid
 * synonyms, running scheduler jobs, changing passwords, backing up tables inside the database, and
 * Data Pump export and import through the expdp and impdp command-line tools. Most database
 * methods open their own SYSDBA connection with getSysDbcConnection, either from the settings held
 * in ServerAccessInfo or from an explicit host, port, instance and credentials. Each then runs one
 * query or PL/SQL block, closes its resources in a finally block and wraps failures in
 * SystemException. The Data Pump paths first use sqlplus to create a directory object over the
 * dump file's folder, then build the tool's command line and run it through ProcessUtil, trying to
 * kill the job by name on selected Oracle errors. The only mutable state shared between calls is
 * the cached ORACLE_HOME path.
 */
package com.rsa.tools.common;

import com.rsa.common.SystemException;
import com.rsa.ims.common.process.IgnoreOutput;
import com.rsa.ims.common.process.PlatformInfo;
import com.rsa.ims.common.process.ProcessOutput;
import com.rsa.ims.common.process.ProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessUtil;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.common.oracle.OracleException;
import com.rsa.ims.common.oracle.OracleProcessOutputLineFilter;
import com.rsa.ims.common.oracle.OracleUtilityProperties;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, so
 * every call goes through the class itself.
 */
public final class OracleCommonUtil {

    /**
     * Single logger for the class; most messages go through traceLog, but
     * generateConnectDescriptor writes to it directly at VERBOSE level.
     */
    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(OracleCommonUtil.class);

    /**
     * Level used by traceLog for progress messages, which are written only when this level is
     * enabled; stack traces of passed exceptions are written separately at ERROR level.
     */
    private static final Level traceLevel = Level.SYSTEM;

    /**
     * Constant to stop replication action
     */
    public static final int PAUSE = 0;

    /**
     * Constant to resume replication action
     */
    public static final int RESUME = 1;

    /**
     * Cached ORACLE_HOME, filled in lazily by getOracleHomePath from the com.rsa.db.oracle.home
     * setting and kept for the life of the class. If the setting reads as null, the field stays
     * null and the next call reads the setting again.
     */
    private static String oraclePath = null;
    
    /**
     * Constant to export IMS data only
     */
    public static final String INCLUDE_DATA_ONLY = "IMS_DATA_ONLY";

    /**
     * Empty private constructor; nothing here needs instance state.
     */
    private OracleCommonUtil() {
    }

    /**
     * Logs the message when the configured level is enabled and, independently, logs the full
     * stack text of ex at ERROR when ex is non-null. Callers pass null for plain progress
     * messages, so one helper serves both the info and the error paths without repeating the level
     * checks.
     */
    private static void traceLog(String message, Throwable ex) {
        if (TRACE_LOG.isEnabled(traceLevel)) {
            TRACE_LOG.log(traceLevel, message);
        }
        if (ex != null && TRACE_LOG.isEnabled(Level.ERROR)) {
            TRACE_LOG.log(Level.ERROR, CLUAuditLogFactory.stack2string(ex));
        }
    }

    /**
     * Get the database domain
     * 
     * @param serverAccessInfo
     *            the ServerAccessInfo
     * @return the database domain
     * @throws SystemException
     *             if fail to get the database domain
     */
    public static String getDatabaseDomain(ServerAccessInfo serverAccessInfo) {
        // Uses a JdbcTemplate from a ConnectionManager4CLI built from serverAccessInfo alone,
        // unlike the overload that takes a user type. A query on dual yields at most one row, so
        // the iterator check only guards against an empty list, which returns null. The SQL
        // upper-cases the domain, and an unset domain comes back as a null map value. Any failure,
        // including Spring's DataAccessException from the template, is wrapped in SystemException,
        // with none of the error-code fallbacks that the overload has.
        try {
            ConnectionManager4CLI connectionManager = new ConnectionManager4CLI(
                    serverAccessInfo);
            JdbcTemplate jt = connectionManager.getJdbcTemplate();
            List<Map<String, Object>> dbNames = jt
                    .queryForList("select upper(SYS_CONTEXT('USERENV',"
                            + " 'DB_DOMAIN')) as DBDOMAIN from dual");
            Iterator<Map<String, Object>> commIter = dbNames.iterator();

            if (!commIter.hasNext()) {
                return null;
            }
            Map<String, Object> map = commIter.next();

            // The key must match the column alias DBDOMAIN in the query above; the map from
            // queryForList is keyed by column label.
            return (String) map.get("DBDOMAIN");

        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Get the database domain from jndi.properties
     * 
     * @param serverAccessInfo
     *            the ServerAccessInfo
     * @return the database domain
     * @throws SystemException
     *             if fail to get the database domain
     */
    private static String getDatabaseDomainInJndiProps(
            ServerAccessInfo serverAccessInfo) {
        // Reads the configured domain from the com.rsa.db.domain setting. The user-type overload
        // of getDatabaseDomain uses it when the database itself cannot answer because it is not
        // started.
        try {
            return serverAccessInfo.getStringValue("com.rsa.db.domain");
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Get the ORACLE_HOME
     * 
     * @return the ORACLE_HOME
     */
    public static String getOracleHomePath() {
        // Returns the cached value once one has been read, so the setting is looked up at most
        // once per successful read.
        if (oraclePath != null) {
            return oraclePath;
        }
        try {
            // Builds its own ServerAccessInfo instead of taking one from the caller, so the result
            // does not depend on which caller asks first.
            ServerAccessInfo accessInfo = new ServerAccessInfo();
            oraclePath = getOracleHomeInJndiProps(accessInfo);
            return oraclePath;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Adds the platform file separator only when the path does not already end with one. With a
     * separator of "/", "/opt/oracle" becomes "/opt/oracle/" and "/opt/oracle/" is returned
     * unchanged. For an empty string, lastIndexOf gives -1, which equals length minus one, so ""
     * comes back unchanged; a null path fails with NullPointerException.
     */
    private static String appendTailingSlash(String path) {
        String newPath = path;
        if (newPath.lastIndexOf(PlatformInfo.FILE_SEP)
                != (newPath.length() - 1)) {
            newPath = newPath + PlatformInfo.FILE_SEP;
        }
        return newPath;
    }

    /**
     * Get the path of Oracle bin
     * 
     * @return the path of Oracle bin
     */
    public static String getOracleBinPath() {
        // Derives the bin directory from ORACLE_HOME. With a separator of "/", a home of
        // "/opt/oracle" or "/opt/oracle/" both give "/opt/oracle/bin/", which the Data Pump
        // methods prefix to "expdp " or "impdp ".
        return appendTailingSlash(getOracleHomePath())
                + "bin" + PlatformInfo.FILE_SEP;
    }

    /**
     * Runs a trivial query on dual through sqlplus against the local SID, with output sent to the
     * command console and filtered by OracleBounceLineFilter. It returns true when the query runs.
     * An exception whose message contains ORA-01034 is logged as ORACLE_HOME not being set
     * correctly and returns false; callers then append a trailing separator to ORACLE_HOME and
     * carry on. Any other failure becomes SystemException, which stops the backup or import before
     * any directory object is created.
     */
    private static boolean validateOracleHome(String username, String password,
            String sid) {
        try {
            SqlplusUtil sqlplus = new SqlplusUtil(username, password);
            OutputHandler outputHandler = new CmdConsoleOutputHandler();
            ProcessOutput redirector = new RedirectProcessOutput(outputHandler);
            OracleBounceLineFilter lineFilter = new OracleBounceLineFilter();
            lineFilter.setProcessOutput(redirector);
            sqlplus.setProcessOutput(redirector);
            sqlplus.setLineFilter(lineFilter);
            sqlplus.setDatabaseLocalSid(sid);

            traceLog("verify the oracle home", null);
            sqlplus.executeOracleCommand("select * from dual;");

            return true;
        } catch (Exception e) {
            if (e.getMessage().contains("ORA-01034")) {
                traceLog("ORACLE_HOME is not setted correctly", e);
                return false;
            } else {
                throw new SystemException(e);
            }
        }
    }

    /**
     * Get the ORACLE_HOME from jndi.properties
     * 
     * @param serverAccessInfo
     *            the ServerAccessInfo
     * @return the ORACLE_HOME
     * @throws SystemException
     *             if fail to get the ORACLE_HOME
     */
    private static String getOracleHomeInJndiProps(
            ServerAccessInfo serverAccessInfo) {
        try {
            String path = serverAccessInfo.getStringValue(
                    "com.rsa.db.oracle.home");

            return path;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Get the database domain by user type
     * 
     * @param serverAccessInfo
     *            the ServerAccessInfo
     * @param userType
     *            the user type
     * @return the database domains
     * @throws SystemException
     *             if fail to get the database domain
     */
    public static String getDatabaseDomain(ServerAccessInfo serverAccessInfo,
            String userType) {
        // Picks the connection by user type. The root type (com.rsa.db.root) uses a raw SYSDBA
        // JDBC connection; any other type goes through ConnectionManager4CLI with that type. The
        // SQLException handler below sees exceptions thrown directly by JDBC, as in the root
        // branch. JdbcTemplate reports its failures as Spring DataAccessException, which falls
        // through to the generic handler instead.
        try {

            if (userType.equals("com.rsa.db.root")) {
                Connection cn = null;
                PreparedStatement stmt1 = null;
                ResultSet rs = null;
                try {
                    // Raw JDBC is used for the root account. rs.next() is not checked because a
                    // query on dual returns one row, and the resources are released in the finally
                    // block below.
                    cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);
                    stmt1 = cn
                            .prepareStatement(
                                    "select upper(SYS_CONTEXT('USERENV',"
                                            + " 'DB_DOMAIN')) as DBDOMAIN"
                                            + " from dual");

                    rs = stmt1.executeQuery();
                    rs.next();
                    return rs.getString("DBDOMAIN");
                } finally {
                    // Closes in reverse order of opening. A failure while closing is logged and
                    // rethrown as SystemException, which replaces the domain value or any
                    // exception already on its way out.
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                        if (stmt1 != null) {
                            stmt1.close();
                        }
                        if (cn != null) {
                            cn.close();
                        }
                    } catch (Exception e) {
                        traceLog("Error when release the database resource", e);
                        throw new SystemException(e);
                    }
                }
            } else {

                // Same query as the single-argument overload, but the connection manager is built
                // for the given user type, so the domain is read with that account's connection.
                ConnectionManager4CLI connectionManager = new ConnectionManager4CLI(
                        serverAccessInfo, userType);
                JdbcTemplate jt = connectionManager.getJdbcTemplate();
                List<Map<String, Object>> dbNames = jt
                        .queryForList("select upper(SYS_CONTEXT('USERENV',"
                                + " 'DB_DOMAIN')) as DBDOMAIN from dual");
                Iterator<Map<String, Object>> commIter = dbNames.iterator();

                if (!commIter.hasNext()) {
                    return null;
                }
                Map<String, Object> map = commIter.next();

                return (String) map.get("DBDOMAIN");

            }

        } catch (SQLException sqlex) {
            // Error codes 1034 and 27101 are treated as the database not being started, as the log
            // text says. Instead of failing, the domain is then read from the com.rsa.db.domain
            // setting, so callers still get a value while Oracle is down.
            if (sqlex.getErrorCode() == 1034
                    || sqlex.getErrorCode() == 27101) {
                traceLog("The oracle database is not started,"
                        + " and get db_domain"
                        + " from etc/jndi.properties", sqlex);

                return OracleCommonUtil
                        .getDatabaseDomainInJndiProps(serverAccessInfo);
            } else if (sqlex.getErrorCode() == 0
                    || sqlex.getErrorCode() == 17002) {
                traceLog("The Oracle TNS service cannot be reached", sqlex);
                throw new OracleNotAvailableException(sqlex);
            } else {
                traceLog("Error when get Database Domain", sqlex);
                throw new SystemException(sqlex);
            }

        } catch (Exception e) {
            // Any non-SQL failure, including a SystemException from the close step or a Spring
            // exception from the template branch, is logged and wrapped again in SystemException.
            traceLog("Error when get Database Domain", e);
            throw new SystemException(e);

        }
    }

    /**
     * Reads host, port, instance, root user name and root password from the com.rsa.db.* settings
     * and opens a SYSDBA connection with them. The returned connection belongs to the caller, who
     * must close it; each method in this class does so in its finally block.
     */
    static Connection getSysDbcConnection(ServerAccessInfo serverAccessInfo)
            throws Exception {

        String serverName = serverAccessInfo.getStringValue(
                "com.rsa.db.hostname");
        String portNumber = serverAccessInfo.getStringValue(
                "com.rsa.db.port");
        String sid = serverAccessInfo.getStringValue(
                "com.rsa.db.instance");
        String username = serverAccessInfo.getStringValue(
                "com.rsa.db.root");
        String password = serverAccessInfo.getStringValue(
                "com.rsa.db.root.password");

        return getSysDbcConnection(serverName, portNumber, sid,
                username, password);

    }

    static Connection getSysDbcConnection(String serverName,
            String portNumber,
            String sid,
            String username,
            String password)
            throws Exception {

        // Opens a new physical connection on each call, with no pooling. Class.forName registers
        // the Oracle thin driver with DriverManager. The URL takes the host:port:SID form, so host
        // "dbhost", port "1521" and SID "ORCL" give "jdbc:oracle:thin:@dbhost:1521:ORCL". The
        // internal_logon property set to sysdba makes the thin driver log on with the SYSDBA
        // privilege, which the sys.* packages and dba_* views used below require.
        Connection connection = null;
        Class.forName("oracle.jdbc.driver.OracleDriver");
        String url = "jdbc:oracle:thin:@" + serverName + ":" + portNumber + ":"
                + sid;
        Properties props = new Properties();
        props.put("user", username);
        props.put("password", password);
        props.put("internal_logon", "sysdba");
        connection = DriverManager.getConnection(url, props);
        return connection;
    }

    /**
     * generate oracle database connect descriptor.
     * 
     * @param databaseHost
     *            database host name
     * @param databasePort
     *            database listener port
     * @param databaseSid
     *            database SID
     * @param databaseDomain
     *            database domain
     * @return oracle database connect Descriptor
     */
    public static String generateConnectDescriptor(final String databaseHost,
            final int databasePort, final String databaseSid,
            final String databaseDomain) {
        // Builds a TCP connect descriptor for a dedicated server whose service name is the SID,
        // qualified by the domain when there is one. For host "db1", port 1521, SID "IMS" and
        // domain "DOM" the text is
        // (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=IMS.DOM))).
        // A null or empty domain gives SERVICE_NAME=IMS. Because the result contains "(", ")" and
        // "=", importDatabase and backupDatabase treat it as a remote instance.
        StringBuilder connectDescriptor = new StringBuilder();
        String databaseName;
        if (databaseDomain != null && !databaseDomain.equals("")) {
            databaseName = databaseSid + "." + databaseDomain;
        } else {
            databaseName = databaseSid;
        }
        connectDescriptor.append(
                "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
        connectDescriptor.append(databaseHost);
        connectDescriptor.append(")(PORT=" + String.valueOf(databasePort));
        connectDescriptor.append(
                "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=");
        connectDescriptor.append(databaseName + ")))");

        // The descriptor is logged before quoting; the returned form goes through
        // PlatformInfo.addDoubleQuotes so that it can be placed on a command line.
        TRACE_LOG.log(Level.VERBOSE, connectDescriptor.toString());
        return PlatformInfo.addDoubleQuotes(connectDescriptor.toString());
    }

    /**
     * Create a directory object for backup and return the file name.
     * 
     * @param dbUser
     *            database user to execute the create directory command
     * @param password
     *            database user password
     * @param filename
     *            backup file
     * @param dbDirectoryName
     *            database directory object name
     * @param dbConnectDescriptor
     *            database connect descriptor
     * @return file name
     * @throws IOException
     *             if file path is not correct
     * @throws InterruptedException
     *             if operation is interrupted
     */
    public static String createOracleDirectory(final String dbUser,
            final String password, final String filename,
            final String dbDirectoryName, final String dbConnectDescriptor)
            throws IOException, InterruptedException {
        // The file is made canonical so that its parent is an absolute directory on the database
        // host. A dump file resolving to "/data/bk/ims.dmp" gives a directory object over
        // "/data/bk" and the return value "ims.dmp". Data Pump then uses that name as DUMPFILE
        // together with DIRECTORY=dbDirectoryName.
        File file = new File(filename).getCanonicalFile();
        // CREATE OR REPLACE lets repeated runs with the same directory name repoint it at a new
        // folder instead of failing. The trailing exit ends the sqlplus session after the
        // statement.
        final String commandInput = "CREATE OR REPLACE DIRECTORY "
                + dbDirectoryName + " as '" + file.getParent() + "';\n exit;\n";
        traceLog("Creating backup directory " + file.getParent(), null);
        SqlplusUtil sqlplus = new SqlplusUtil(dbUser, password,
                dbConnectDescriptor);
        // sqlplus output is discarded here; only the directory creation itself matters to the
        // caller.
        sqlplus.setProcessOutput(new IgnoreOutput());
        sqlplus.executeOracleCommand(commandInput);
        return file.getName();
    }

    /**
     * Create a directory object for backup and return the file name.
     * 
     * @param dbUser
     *            database user to execute the create directory command
     * @param password
     *            database user password
     * @param filename
     *            backup file
     * @param dbDirectoryName
     *            database directory object name
     * @param newEnvVar
     *            environment variables, ORACLE_SID gives the database instance
     * @return the file name
     * @throws IOException
     *             if file path is invalid
     * @throws InterruptedException
     *             if execute oracle command fails
     */
    public static String createOracleDirectory(final String dbUser,
            final String password, final String filename,
            final String dbDirectoryName, Map<String, String> newEnvVar)
            throws IOException, InterruptedException {
        // Local variant: of the environment map, only ORACLE_SID is read, and it is passed to
        // SqlplusUtil as the instance. Otherwise it does the same as the descriptor overload: it
        // creates the directory object over the dump file's canonical parent and returns the bare
        // file name.
        File file = new File(filename).getCanonicalFile();
        final String dbInstance = newEnvVar.get("ORACLE_SID");
        final String commandInput = "CREATE OR REPLACE DIRECTORY "
                + dbDirectoryName + " as '" + file.getParent() + "';\n exit;\n";

        traceLog("Creating backup directory " + file.getParent(), null);
        SqlplusUtil sqlplus = new SqlplusUtil(dbUser, password, dbInstance);
        sqlplus.setProcessOutput(new IgnoreOutput());
        sqlplus.executeOracleCommand(commandInput);
        return file.getName();
    }

    /**
     * Drop user
     * 
     * @param serverAccessInfo
     *            the server access info
     * @param userName
     *            the user to be dropped
     * @throws SystemException
     *             if fail to drop the user
     */
    public static void dropUser(final ServerAccessInfo serverAccessInfo,
            final String userName) throws SystemException {

        // Drops a database user and everything it owns if the user exists, over a SYSDBA
        // connection. A missing user is not an error; the method just returns.
        traceLog("Drop user " + userName, null);
        Connection cn = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        CallableStatement stm = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            // The name is upper-cased for the lookup because dba_users stores names created
            // without quotes in upper case; a lower-case "ims_test" therefore matches IMS_TEST.
            pstm = cn.prepareStatement(
                    "select count(*) as count_user"
                            + " from dba_users where username = ?");
            pstm.setString(1, userName.toUpperCase());
            rs = pstm.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            if (count > 0) {
                // The user name is concatenated into dynamic DDL only after
                // sys.dbms_assert.simple_sql_name has checked it as a simple SQL name, which makes
                // the call raise an error for anything else. CASCADE also drops the objects the
                // user owns.
                stm = cn.prepareCall("BEGIN EXECUTE IMMEDIATE 'drop user ' || "
                        + "sys.dbms_assert.simple_sql_name(?) || ' cascade'; END;");
                stm.setString(1, userName);
                stm.execute();
                traceLog("Successfully drop user " + userName, null);
            }

        } catch (Exception e) {
            traceLog("Error when Drop user " + userName, e);
            throw new SystemException(e);
        } finally {
            // Closes the drop call, result set, query and connection in turn. A close failure is
            // logged and rethrown as SystemException, replacing any exception already thrown.
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Recompiles a schema on the caller's connection and leaves that connection open. compile_all
     * => false limits DBMS_UTILITY.COMPILE_SCHEMA to invalid objects, and reuse_settings => true
     * keeps each object's compiler settings. The finally block catches only RuntimeException, so
     * an SQLException from close reaches the caller like one from execute.
     */
    private static void compileSchemaObjects(Connection cn, String schemaName)
            throws SQLException {
        PreparedStatement pstm = null;

        try {

            pstm = cn.prepareCall("BEGIN DBMS_UTILITY.COMPILE_SCHEMA(schema "
                    + "=> ?,compile_all => false,"
                    + "reuse_settings => true); END;");
            pstm.setString(1, schemaName.toUpperCase());
            pstm.execute();

        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
            } catch (RuntimeException e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }

    }

    /**
     * Compile the schema objects
     * 
     * @param serverAccessInfo
     *            the server access info
     * @param userName
     *            the user to be compiled
     * @throws SystemException
     *             if fail to compile the schema objects
     */
    public static void compileSchemaObjects(
            final ServerAccessInfo serverAccessInfo,
            final String userName) throws SystemException {

        // Public wrapper that opens its own SYSDBA connection, compiles the user's schema through
        // the private overload and closes the connection whatever the outcome.
        traceLog("compile schema for user " + userName, null);
        Connection cn = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            compileSchemaObjects(cn, userName);

            traceLog("Successfully compile schema for user " + userName, null);

        } catch (Exception e) {
            traceLog("Error when compile schema for user " + userName, e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Parse the SQL Error Message and remove the error code
     * 
     * @param message
     *            the error message
     * @return the parsed message
     */
    public static String parseOracleMessage(final String message) {
        String newMessage = message.replaceFirst("ORA-[0-9]{5}:", "");
        newMessage = newMessage.replaceAll("ORA-[0-9]{5}.*", "");
        return newMessage;
    }

    /**
     * Get count of client connections
     * 
     * @param serverAccessInfo
     *            the access info
     * @return the count
     * @throws SystemException
     *             if fail to get the count
     */
    public static int getClientConnectionCount(
            final ServerAccessInfo serverAccessInfo) throws SystemException {

        // Calls the sys.ims_common_pkg function over a SYSDBA connection and returns its result.
        // Parameter 1 receives the return value as an INTEGER, and parameter 2 is registered as a
        // VARCHAR OUT parameter and is never read. getInt returns 0 if the function returns NULL.
        traceLog("Get the count of client connections", null);
        Connection cn = null;
        CallableStatement stm = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            stm = cn.prepareCall(
                    "{call ? := sys.ims_common_pkg.get_user_connection_count(?)"
                            + "}");

            stm.registerOutParameter(1, Types.INTEGER);
            stm.registerOutParameter(2, Types.VARCHAR);
            stm.execute();

            return stm.getInt(1);

        } catch (Exception e) {
            traceLog("Error when get the count of client connections", e);
            throw new SystemException(e);
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Verify the client connection
     * 
     * @param serverAccessInfo
     *            the access info
     * @throws SystemException
     *             if client connection is alive
     */
    public static void checkClientConnection(
            final ServerAccessInfo serverAccessInfo) throws SystemException {
        // Runs sys.ims_db_mgrt_pkg.check_client_connection over a SYSDBA connection. The method
        // reports nothing itself: it returns normally when the procedure completes, and any SQL
        // error the procedure raises is wrapped in SystemException.
        traceLog("Check the client connection", null);
        Connection cn = null;
        CallableStatement stm = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            stm = cn.prepareCall(
                    "{call sys.ims_db_mgrt_pkg.check_client_connection}");
            stm.execute();

        } catch (Exception e) {
            traceLog("Error when Check the client connection", e);
            throw new SystemException(e);
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Counts synonyms with status INVALID owned by the schema, on the caller's connection, which
     * it does not close. The owner is upper-cased to match dba_objects. Only RuntimeException from
     * closing is caught, so SQL errors reach the caller.
     */
    private static int getInvalidSynonymCount(Connection cn, String schemaName)
            throws SQLException {
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            pstm = cn.prepareStatement(
                    "select count(*) as count_objects from dba_objects "
                            + "WHERE object_type = 'SYNONYM' "
                            + " AND status = 'INVALID' AND owner = ? ");
            pstm.setString(1, schemaName.toUpperCase());
            rs = pstm.executeQuery();
            rs.next();
            int count = rs.getInt(1);

            return count;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
            } catch (RuntimeException e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Get count of invalid synonyms in the schema
     * 
     * @param serverAccessInfo
     *            the access info
     * @param schemaName
     *            the schema name
     * @return count of invalid synonyms
     * @throws SystemException
     *             if fail to get count of invalid synonyms
     */
    public static int getInvalidSynonymCount(
            final ServerAccessInfo serverAccessInfo,
            final String schemaName) throws SystemException {

        // Opens a SYSDBA connection, delegates to the private overload and closes the connection
        // in the finally block. Any failure becomes SystemException.
        traceLog("Get the count of invalid synonyms in schema " + schemaName,
                null);
        Connection cn = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            return OracleCommonUtil.getInvalidSynonymCount(cn, schemaName);

        } catch (Exception e) {
            traceLog("Error when Get the invalid synonyms in schema", e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Check invalid synonyms
     * 
     * @param serverAccessInfo
     *            the access info
     * @param schemaName
     *            the schema name
     * @return true if no invalid synonyms
     * @throws SystemException
     *             if fail to get invalid synonyms
     */
    public static boolean checkInvalidSynonyms(
            final ServerAccessInfo serverAccessInfo, final String schemaName)
            throws SystemException {

        // Counts the invalid synonyms, recompiles the schema only if there are any, then counts
        // again, all on one connection. With 3 invalid synonyms, the compile runs and a recount of
        // 0 returns true, while a recount of 1 returns false. With none to begin with, it returns
        // true without compiling.
        traceLog("check invalid synonyms in schema " + schemaName, null);
        Connection cn = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            int count = OracleCommonUtil.getInvalidSynonymCount(cn, schemaName);

            if (count > 0) {
                OracleCommonUtil.compileSchemaObjects(cn, schemaName);

                int count2 = OracleCommonUtil.getInvalidSynonymCount(cn,
                        schemaName);
                return count2 == 0;
            }
            return true;
        } catch (Exception e) {
            traceLog("Error when check the invalid synonyms in schema", e);
            throw new SystemException(e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Keeps the part of a host name before the first dot, upper-cased. "app01.corp" gives "APP01",
     * and "app01" gives "APP01". A name starting with a dot, such as ".x", has the dot at position
     * 0, fails the pos > 0 test and is returned whole as ".X".
     */
    private static String extractHostname(String fullHostname) {
        int pos = fullHostname.indexOf(".");
        if (pos > 0) {
            return fullHostname.substring(0, pos).toUpperCase();
        } else {
            return fullHostname.toUpperCase();
        }

    }

    /**
     * Check whether invokes the methods locally
     * 
     * @param serverAccessInfo
     *            the access info
     * @return local or remote
     * @throws SystemException
     *             if fail to finish the check operation
     */
    public static boolean isLocalConnection(
            final ServerAccessInfo serverAccessInfo) throws SystemException {
        // Decides whether the client session runs on the database server host by comparing USERENV
        // SERVER_HOST and HOST, each upper-cased and cut to their first 15 characters in SQL. The
        // SYSDBA connection is opened from this process, so HOST is the machine running this code.
        traceLog("Check whether client access remotely", null);
        Connection cn = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            pstm = cn.prepareStatement(
                    "SELECT substr(upper(sys_context('USERENV',"
                            + " 'SERVER_HOST')), 1, 15) AS server,"
                            + "        substr(upper(sys_context('USERENV',"
                            + " 'HOST')), 1, 15) AS client "
                            + "FROM dual ");
            rs = pstm.executeQuery();
            rs.next();
            String serverHostName = rs.getString(1);
            String clientHostName = rs.getString(2);

            traceLog("Access database " + serverHostName + " from "
                    + clientHostName, null);

            // A null host on either side counts as remote.
            if (clientHostName == null || serverHostName == null) {
                return false;
            }

            // Equal names mean local. If they differ, only the short names before the first dot
            // are compared, so a server "DBHOST.CORP.LAN" (exactly 15 characters) and a client
            // "DBHOST" both reduce to "DBHOST" and count as local.
            if (serverHostName.equalsIgnoreCase(clientHostName)) {
                return true;
            }

            return extractHostname(serverHostName).equals(
                    extractHostname(clientHostName));

        } catch (Exception e) {
            traceLog("Error when Check whether client access remotely", e);
            throw new SystemException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Returns the directory part of a file path, ending in "/". A path containing "/" is split on
     * "/", and the result starts with "/". For "/u01/oradata/rsa01.dbf" the tokens are u01,
     * oradata and rsa01.dbf, giving "/u01/oradata/". Paths without "/" are split on the backslash
     * instead, with no leading separator added.
     */
    private static String getfileDir(String fileName) {
        String fileSeperator = null;
        StringBuffer path = new StringBuffer();

        if (fileName.matches(".*/.*")) {
            fileSeperator = "/";
            path.append(fileSeperator);
        } else {
            fileSeperator = "\\";
        }

        StringTokenizer st = new StringTokenizer(fileName, fileSeperator, false);

        // The countTokens() > 1 condition stops before the last token, so the file name itself is
        // never appended. A bare name such as "x.dbf" gives an empty result for backslash
        // splitting.
        while (st.hasMoreTokens() && st.countTokens() > 1) {
            path.append(st.nextToken());
            path.append("/");
        }
        return path.toString();
    }

    /**
     * Get the location of the offline replica db package
     * 
     * @param serverAccessInfo
     *            the access info
     * @return the location of the offline replica db package
     * @throws SystemException
     *             if fail to get the location
     */
    public static String getOfflineDbPackageDir(
            final ServerAccessInfo serverAccessInfo) throws SystemException {
        // Finds the folder of the data files of the RSA_DATA tablespace over a SYSDBA connection
        // and returns it through getfileDir.
        traceLog("Get the location where offline replica db package is located ",
                null);
        Connection cn = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            // max(FILE_NAME) reduces any number of data files to one row, the name that sorts
            // greatest. If the tablespace has no files, the value is null, getfileDir fails on it
            // and the failure is reported as SystemException.
            pstm = cn.prepareStatement(
                    "SELECT max(FILE_NAME) FROM DBA_DATA_FILES WHERE "
                            + "TABLESPACE_NAME = 'RSA_DATA'");
            rs = pstm.executeQuery();
            rs.next();
            String packageDir = getfileDir(rs.getString(1));

            return packageDir;
        } catch (Exception e) {
            traceLog("Error when getting the location where "
                    + "replica db package is located", e);
            throw new SystemException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when getting the location where "
                        + "replica db package is located", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Copy file from src to des
     * 
     * @param src
     *            source file
     * @param dst
     *            destination file
     * @param overwrite
     *            whether to overwrite
     * @throws IOException
     *             if fail to copy file
     */
    public static void copyFile(final File src, final File dst,
            final boolean overwrite) throws IOException {
        // An existing destination is replaced only when overwrite is true; otherwise
        // IllegalArgumentException is thrown and both files are left as they are.
        if (dst.exists()) {
            if (overwrite == false) {
                throw new IllegalArgumentException("File is existed");
            }
            // If source and destination have the same path ignoring case, the method returns
            // before deleting anything. Without this check the source itself would be deleted and
            // the copy would then fail. Only the path strings are compared, so two spellings of
            // one file are not detected.
            if (src.getPath().equalsIgnoreCase(dst.getPath())) {
                return;
            }

            dst.delete();
        }

        // The destination's parent directory must already exist; it is not created, and
        // IllegalArgumentException is thrown instead.
        if (!dst.getParentFile().exists()) {
            throw new IllegalArgumentException("Invalid file path");
        }

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            // Copies in 1 KiB chunks until read returns -1 at end of file; only the len bytes
            // actually read are written each time.
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed whether or not the copy succeeds.
            in.close();
            out.close();
        }
    }

    /**
     * Pause or resume the replication
     * 
     * @param serverAccessInfo
     *            the access info
     * @param actionType
     *            pause or resume
     * @throws SystemException
     *             If fail to do the operation
     */
    public static void changeReplicationStatus(
            final ServerAccessInfo serverAccessInfo, final int actionType)
            throws SystemException {
        // Runs the job that stops or starts propagation over a SYSDBA connection. The second
        // argument TRUE to dbms_scheduler.run_job runs the job in the current session, so the call
        // returns only after the job has finished.
        traceLog("pause or resume the replication", null);
        Connection cn = null;
        CallableStatement stm = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            switch (actionType) {
            case PAUSE:
                stm = cn.prepareCall(
                        "{call dbms_scheduler.RUN_job(" + "'RSA_STREAMS_ADMIN"
                                + ".STOP_PROPAGATION_JOB', TRUE)}");
                break;

            case RESUME:
                stm = cn.prepareCall(
                        "{call dbms_scheduler.RUN_job('RSA_STREAMS_ADMIN"
                                + ".START_PROPAGATION_JOB', TRUE)}");
                break;

            default:
                break;

            }

            stm.execute();

        } catch (Exception e) {
            traceLog("Error when pause or resume the replication", e);
            throw new SystemException(e);
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Get the count of current datapump sessions
     * 
     * @param serverAccessInfo
     *            the access info
     * @return the count of current datapump sessions
     * @throws SystemException
     *             if fail to get the count of current datapump sessions
     */
    public static int getDatapumpSessionCount(
            final ServerAccessInfo serverAccessInfo) throws SystemException {
        // Counts the rows of dba_datapump_sessions over a SYSDBA connection.
        // importLogWithDatapumpJob uses the count to refuse to start while another Data Pump job
        // is attached.
        traceLog("Get the current datapump session count", null);
        Connection cn = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            pstm = cn.prepareStatement("select count(*) as count_session"
                    + " from dba_datapump_sessions ");
            rs = pstm.executeQuery();
            rs.next();

            return rs.getInt(1);

        } catch (Exception e) {
            traceLog("Error when Get the current datapump session count", e);
            throw new SystemException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when releasing the database resource", e);
                throw new SystemException(e);
            }
        }

    }

    /**
     * Import log data using datapump scheduler
     * 
     * @param serverAccessInfo
     *            the access info
     * @param dumpFilename
     *            dump file name
     * @throws SystemException
     *             if fail to import log data
     */
    public static void importLogWithDatapumpJob(
            final ServerAccessInfo serverAccessInfo, final String dumpFilename)
            throws SystemException {

        // Refuses to start while any Data Pump session exists, since that means another backup or
        // restore is running. The check uses its own connection and happens before the job is
        // launched, so it does not hold anything that would stop a job starting in between.
        if (getDatapumpSessionCount(serverAccessInfo) > 0) {
            traceLog("There are another backup or restore process running", null);
            throw new SystemException(
                    "There are another backup or restore process running");
        }

        traceLog("import the log with Datapump scheduler", null);
        Connection cn = null;
        PreparedStatement pstm1 = null;
        PreparedStatement pstm2 = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            // The dump file name is handed to sys.ims_db_mgrt_pkg before the scheduler job runs,
            // so the name must be set first.
            pstm1 = cn.prepareStatement(
                    "BEGIN sys.ims_db_mgrt_pkg.set_dump_file_name(?); END;");
            pstm1.setString(1, dumpFilename);
            pstm1.execute();

            // FALSE for the second argument of run_job starts SYS.IMS_IMPORT_LOG_DATA in the
            // background. The method returns once the job has been started, not when the import
            // ends, and later failures of the job are not reported here.
            pstm2 = cn.prepareStatement("BEGIN dbms_scheduler.run_job(?, "
                    + "false); END;");
            pstm2.setString(1, "SYS.IMS_IMPORT_LOG_DATA");
            pstm2.execute();
        } catch (Exception e) {
            traceLog("Error when import the log with Datapump scheduler", e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm1 != null) {
                    pstm1.close();
                }
                if (pstm2 != null) {
                    pstm2.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Pause or resume the space monitor scheduler
     * 
     * @param serverAccessInfo
     *            the access info
     * @param actionType
     *            pause or resume
     * @throws SystemException
     *             if fail to pause or resume the scheduler
     */
    public static void changeSpaceMonitor(
            final ServerAccessInfo serverAccessInfo, final int actionType)
            throws SystemException {
        // Drops or sets up the space-monitoring alert through sys.ims_db_mgrt_pkg over a SYSDBA
        // connection.
        traceLog("pause or resume the space monitoring scheduler", null);
        Connection cn = null;
        PreparedStatement pstm = null;

        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverAccessInfo);

            switch (actionType) {
            case PAUSE:
                pstm = cn.prepareStatement(
                        "BEGIN sys.ims_db_mgrt_pkg.drop_alert; END;");
                break;

            case RESUME:
                pstm = cn.prepareStatement(
                        "BEGIN sys.ims_db_mgrt_pkg.setup_alert; END;");
                break;

            default:
                break;

            }

            // Waits 2 seconds before each attempt, including the first. The call is retried for as
            // long as it fails with error code 4021. Any other SQL error ends the loop with
            // SystemException, which the outer handler below logs and wraps a second time.
            boolean waitForReleaseLock = false;
            do {
                waitForReleaseLock = false;
                try {
                    Thread.sleep(2000);
                    pstm.execute();

                } catch (SQLException se) {
                    if (se.getErrorCode() == 4021) {
                        waitForReleaseLock = true;
                    } else {
                        throw new SystemException(se);
                    }
                }
            } while (waitForReleaseLock);

        } catch (Exception e) {
            traceLog("Error when pause or resume the space monitoring scheduler",
                    e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }

    }

    /**
     * Alter the user password
     * 
     * @param serverAccessInfo
     *            the access info
     * @param username
     *            the username
     * @param password
     *            the new password
     * @throws SystemException
     *             if fail to change the password
     */
    public static void alterUserPassword(
            final ServerAccessInfo serverAccessInfo,
            final String username, final String password)
            throws SystemException {

        // Reads host, port, instance and the root password from the com.rsa.db.* settings. Only
        // the password is taken from the root account: the overload below always logs on as "sys",
        // not as the configured com.rsa.db.root user.
        try {
            alterUserPassword(
                    serverAccessInfo.getStringValue(
                            "com.rsa.db.hostname"),
                    serverAccessInfo.getStringValue(
                            "com.rsa.db.port"),
                    serverAccessInfo.getStringValue(
                            "com.rsa.db.instance"),
                    serverAccessInfo.getStringValue(
                            "com.rsa.db.root.password"),
                    username, password);
        } catch (Exception e) {
            traceLog("Error when alter the Oracle user password", e);
            throw new SystemException(e);
        }
    }

    /**
     * Alter the user password
     * 
     * @param serverName
     *            database server name
     * @param portNumber
     *            database port number
     * @param sid
     *            database sid
     * @param sysPassword
     *            user sys's password
     * @param username
     *            username
     * @param password
     *            the new password
     * @throws SystemException
     *             if fail to change the password
     */
    public static void alterUserPassword(
            final String serverName,
            final String portNumber,
            final String sid,
            final String sysPassword,
            final String username,
            final String password)
            throws SystemException {

        traceLog("alter the Oracle user password", null);
        Connection cn = null;
        PreparedStatement pstm = null;

        try {
            // Logs on as the literal user "sys" with SYSDBA, using the given sys password.
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, "sys", sysPassword);

            // Both values pass through sys.dbms_assert before being concatenated into the ALTER
            // USER statement. simple_sql_name checks the user name, and enquote_name with FALSE
            // wraps the password in double quotes without upper-casing it, so the password keeps
            // its case.
            pstm = cn.prepareStatement(
                    "BEGIN EXECUTE IMMEDIATE 'ALTER USER ' || "
                            + "sys.dbms_assert.simple_sql_name(?) || "
                            + "' IDENTIFIED BY ' || "
                            + "sys.dbms_assert.enquote_name(?, FALSE); END;");
            pstm.setString(1, username);
            pstm.setString(2, password);

            pstm.execute();

        } catch (Exception e) {
            traceLog("Error when alter the Oracle user password", e);
            throw new SystemException(e);
        } finally {

            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }
    }

    /**
     * Drop DatabaseLink
     * 
     * @param serverAccessInfo
     *            the access info
     * @param dbLinkName
     *            the DatabaseLink's name
     * @throws SystemException
     *             if fail to drop DatabaseLink
     */
    public static void dropDatabaseLink(
            final ServerAccessInfo serverAccessInfo,
            final String dbLinkName) throws SystemException {
        // Runs as the replication admin account (user type com.rsa.replication.admin), so
        // user_db_links lists only that account's links. A null dbLinkName drops all of them; a
        // given name is matched without regard to case.
        Connection cn = null;
        PreparedStatement stmt = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;

        try {
            ConnectionManager4CLI connectionManager = new ConnectionManager4CLI(
                    serverAccessInfo, "com.rsa.replication.admin");

            cn = connectionManager.getDataSource().getConnection();

            if (dbLinkName == null) {
                stmt = cn.prepareStatement("select db_link from user_db_links");
            } else {
                stmt = cn.prepareStatement("select db_link "
                        + "from user_db_links"
                        + " WHERE upper(db_link) = ?");
                stmt.setString(1, dbLinkName.toUpperCase());
            }

            rs = stmt.executeQuery();

            // Each link found is dropped with its own dynamic statement. The name is taken from
            // user_db_links rather than from the caller, so only links that exist are dropped.
            while (rs.next()) {
                String newDbLinkName = rs.getString("db_link");
                traceLog("Drop the db_link " + newDbLinkName, null);
                pstm = cn.prepareStatement(
                        "BEGIN EXECUTE IMMEDIATE 'DROP DATABASE LINK "
                                + newDbLinkName + "'; END;");
                pstm.execute();
            }

        } catch (Exception e) {
            traceLog("Error when Drop the db_link ", e);
            throw new SystemException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }
        }
    }

    /**
     * Import Database
     * 
     * @param fileName
     *            the export dump file name
     * @param dbDirectoryName
     *            the database directory
     * @param fullyBackup
     *            indicate to import full database or some schemas
     * @param dbroot
     *            database root name
     * @param password
     *            database root's password
     * @param dbInstance
     *            database instance name
     * @param schemaList
     *            the schemas to import when not importing the full database
     * @param itemList
     *            include or exclude a list of objects
     * @param isExcludedItemList
     *            whether itemList is a list of objects to exclude
     * @param outputs
     *            the ProcessOutput
     * @param taskName
     *            the taskName
     * @param remapSchemas
     *            remapping the schemas Ex. old1:new1,old2:new2...
     * @param lineFilter
     *            the OracleProcessOutputLineFilter
     * @throws IOException
     *             if file path is not correct
     * @throws InterruptedException
     *             if import oracle fails
     */
    public static void importDatabase(
            final String fileName,
            final String dbDirectoryName,
            final boolean fullyBackup,
            final String dbroot,
            final String password,
            final String dbInstance,
            final String schemaList,
            final String itemList,
            final boolean isExcludedItemList,
            final ProcessOutput outputs,
            final String taskName,
            final String remapSchemas,
            final ProcessOutputLineFilter lineFilter)
            throws IOException, InterruptedException {

        // Falls back to OracleProcessOutputLineFilter when the caller passes no filter, so the
        // tool's output is always read through some filter.
        ProcessOutputLineFilter newLineFilter = lineFilter;

        if (newLineFilter == null) {
            newLineFilter = new OracleProcessOutputLineFilter();
        }

        // The job name doubles as the log file name, and killJob reattaches to the job by it. It
        // is "IMS_DB_IMPORT_" followed by 14 timestamp digits, or by taskName, "_" and the digits
        // when a task name is given.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String jobLogName = "IMS_DB_IMPORT_";

        if (taskName == null) {
            jobLogName += format.format(new Date());
        } else {
            jobLogName += taskName + "_" + format.format(new Date());
        }

        // An instance string containing "(", ")" and "=" is taken to be a connect descriptor such
        // as the one from generateConnectDescriptor, meaning a remote database. Anything else is
        // taken to be a local SID.
        boolean isRemoteDb = dbInstance.contains("(") && dbInstance.contains(")")
                && dbInstance.contains("=");
        String baseFile = null;
        Map<String, String> newEnvVar = new HashMap<String, String>();

        // Local import: ORACLE_SID and ORACLE_HOME are set in the child process environment. If
        // the sqlplus check fails with ORA-01034, the only change is a trailing separator added to
        // ORACLE_HOME; with "/" as separator, "/opt/oracle" becomes "/opt/oracle/". The directory
        // object is then created through sqlplus on the local SID.
        if (!isRemoteDb) {
            String oracleHome = OracleCommonUtil.getOracleHomePath();

            if (!OracleCommonUtil.validateOracleHome(dbroot, password,
                    dbInstance)) {
                oracleHome = appendTailingSlash(oracleHome);
            }
            newEnvVar.put("ORACLE_SID", dbInstance);
            newEnvVar.put("ORACLE_HOME", oracleHome);
            baseFile = OracleCommonUtil.createOracleDirectory(dbroot, password,
                    fileName, dbDirectoryName, newEnvVar);
        } else {
            // Remote import: no environment variables are set, and the directory object is created
            // through the connect descriptor.
            baseFile = OracleCommonUtil.createOracleDirectory(dbroot, password,
                    fileName, dbDirectoryName, dbInstance);
        }

        String dbConnectDescriptor = "";

        // For a remote database the descriptor becomes part of the logon string after "@"; a local
        // SID is reached through ORACLE_SID instead, so nothing is appended.
        if (isRemoteDb) {
            dbConnectDescriptor = "@" + dbInstance;
        }

        // A full import uses FULL=y; otherwise schemaList is passed as SCHEMAS=, for example
        // "SCHEMAS=A,B".
        String importType = "FULL=y";

        if (!fullyBackup) {
            importType = "SCHEMAS=" + schemaList;
        }

        String importCmd = OracleCommonUtil.getOracleBinPath() + "impdp ";

        // The impdp -help command line is passed to ProcessUtil.checkCommandInPath before the
        // directory-dependent import command runs.
        ProcessUtil.checkCommandInPath(newLineFilter, importCmd + "-help");

        try {
            // Four command variants, depending on whether an item list and a schema remapping are
            // given. All share the logon argument \"user/password[@descriptor] as sysdba\", whose
            // quotes are backslash-escaped for the command line, plus DIRECTORY, DUMPFILE, the
            // import type, LOGFILE and JOB_NAME. TABLE_EXISTS_ACTION=REPLACE overwrites tables
            // that already exist.
            if (itemList == null) {
                if (remapSchemas == null) {
                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            importCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " " + importType
                                    + " LOGFILE=" + jobLogName
                                    + " TABLE_EXISTS_ACTION=REPLACE"
                                    + " JOB_NAME=" + jobLogName);
                } else {
                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            importCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " " + importType
                                    + " LOGFILE=" + jobLogName
                                    + " TABLE_EXISTS_ACTION=REPLACE"
                                    + " JOB_NAME=" + jobLogName
                                    + " REMAP_SCHEMA=" + remapSchemas);
                }
            } else {
                // The item list becomes an Exclude= or Include= clause. With isExcludedItemList
                // true and itemList "STATISTICS", the clause is "Exclude=STATISTICS", placed right
                // after the logon argument.
                String listType = null;

                if (isExcludedItemList) {
                    listType = "Exclude";
                } else {
                    listType = "Include";
                }

                String importItems = listType + "=" + itemList;
                String tableExistAction = " TABLE_EXISTS_ACTION=REPLACE";

                // The IMS_DATA_ONLY marker is replaced by CONTENT=DATA_ONLY, and for this case
                // TABLE_EXISTS_ACTION is left off the command.
                if (itemList.equals(OracleCommonUtil.INCLUDE_DATA_ONLY)) {
                    importItems = "CONTENT=DATA_ONLY";
                    tableExistAction = "";
                }

                if (remapSchemas == null) {
                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            importCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " " + importItems
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " " + importType
                                    + " LOGFILE=" + jobLogName
                                    + tableExistAction
                                    + " JOB_NAME=" + jobLogName);
                } else {
                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            importCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " " + importItems
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " " + importType
                                    + " LOGFILE=" + jobLogName
                                    + tableExistAction
                                    + " JOB_NAME=" + jobLogName
                                    + " REMAP_SCHEMA=" + remapSchemas);
                }
            }
            traceLog("import completed", null);
        } catch (OracleException oe) {
            // On an OracleException whose ORA code is in TERMINATE_JOB_ERRORS, the running Data
            // Pump job is killed by attaching to it by job name. Failures while killing are only
            // logged, and the original exception is always rethrown, so the caller sees the import
            // error.
            traceLog("Error occured when importing the db", oe);
            try {
                if (OracleUtilityProperties.TERMINATE_JOB_ERRORS.contains(
                        oe.getOraCode())) {
                    // ATTACH uses the same jobLogName that was passed as JOB_NAME, which is why
                    // the two names must match. This command line is passed to ProcessUtil.killJob
                    // with the same environment as the import.
                    ProcessUtil.killJob(newEnvVar, importCmd
                            + "\"" + dbroot + "/" + password
                            + dbConnectDescriptor + " as sysdba\""
                            + " ATTACH=" + jobLogName);
                    traceLog("killing the export process completion", null);
                }
            } catch (Exception e) {
                traceLog("Error occured when killing the import process", e);
            }
            throw oe;
        }
    }

    /**
     * Backup Database
     * 
     * @param fileName
     *            the export dump file name
     * @param dbDirectoryName
     *            the database directory
     * @param fullyBackup
     *            indicate to export full database or some schemas
     * @param dbroot
     *            database administrator
     * @param password
     *            database administrator password
     * @param dbInstance
     *            the database instance name
     * @param schemaList
     *            the schema list
     * @param itemList
     *            include or exclude a list of objects
     * @param isExcludedItemList
     *            whether itemList is a list of objects to exclude
     * @param outputs
     *            the ProcessOutput
     * @param lineFilter
     *            the OracleProcessOutputLineFilter
     * @throws IOException
     *             if file path is not correct
     * @throws InterruptedException
     *             if export oracle database fails
     */
    public static void backupDatabase(
            final String fileName,
            final String dbDirectoryName,
            final boolean fullyBackup,
            final String dbroot,
            final String password,
            final String dbInstance,
            final String schemaList,
            final String itemList,
            final boolean isExcludedItemList,
            final ProcessOutput outputs,
            final ProcessOutputLineFilter lineFilter)
            throws IOException, InterruptedException {

        // Same structure as importDatabase: it defaults the filter, tells remote from local by the
        // parentheses and "=" test, prepares the environment and directory object, and kills the
        // job on terminating errors. The job name, used for LOGFILE, JOB_NAME and ATTACH, is
        // "IMS_DB_BACKUP_" followed by 14 timestamp digits.
        ProcessOutputLineFilter newLineFilter = lineFilter;

        if (newLineFilter == null) {
            newLineFilter = new OracleProcessOutputLineFilter();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String jobName = "IMS_DB_BACKUP_" + format.format(new Date());
        Map<String, String> newEnvVar = new HashMap<String, String>();
        boolean isRemoteDb = dbInstance.contains("(") && dbInstance.contains(")")
                && dbInstance.contains("=");
        String baseFile = null;

        // For a local instance ORACLE_SID is set before the sqlplus check and ORACLE_HOME after
        // it, possibly with a trailing separator added. For a remote instance the directory object
        // is created through the descriptor.
        if (!isRemoteDb) {
            String oracleHome = OracleCommonUtil.getOracleHomePath();
            newEnvVar.put("ORACLE_SID", dbInstance);

            if (!OracleCommonUtil.validateOracleHome(dbroot, password,
                    dbInstance)) {
                oracleHome = appendTailingSlash(oracleHome);
            }
            newEnvVar.put("ORACLE_HOME", oracleHome);
            baseFile = OracleCommonUtil.createOracleDirectory(dbroot, password,
                    fileName, dbDirectoryName, newEnvVar);
        } else {
            baseFile = OracleCommonUtil.createOracleDirectory(dbroot, password,
                    fileName, dbDirectoryName, dbInstance);
        }
        traceLog("Start exporting", null);
        String exportCmd = OracleCommonUtil.getOracleBinPath() + "expdp ";

        // As in the import, the expdp -help command line goes to ProcessUtil.checkCommandInPath
        // before the export itself runs.
        ProcessUtil.checkCommandInPath(newLineFilter, exportCmd + "-help");
        String dbConnectDescriptor = "";

        if (isRemoteDb) {
            dbConnectDescriptor = "@" + dbInstance;

        }

        try {
            // A full export uses FULL=y and ignores schemaList and itemList. Otherwise
            // SCHEMAS=schemaList is always passed, with an optional Include= or Exclude= clause.
            if (fullyBackup) {
                ProcessUtil.executeCommand(null,
                        outputs,
                        newEnvVar,
                        newLineFilter,
                        exportCmd
                                + "\\\"" + dbroot + "/" + password
                                + dbConnectDescriptor + " as sysdba\\\""
                                + " DIRECTORY=" + dbDirectoryName
                                + " DUMPFILE=" + baseFile
                                + " FULL=y LOGFILE=" + jobName
                                + " JOB_NAME=" + jobName);

            } else {
                if (itemList == null) {
                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            exportCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " SCHEMAS=" + schemaList
                                    + " LOGFILE=" + jobName
                                    + " JOB_NAME=" + jobName);
                } else {
                    String listType = null;

                    if (isExcludedItemList) {
                        listType = "Exclude";
                    } else {
                        listType = "Include";
                    }

                    String importItems = listType + "=" + itemList;

                    // The IMS_DATA_ONLY marker becomes CONTENT=DATA_ONLY here as well, so the dump
                    // holds rows only; an import with the same marker then also skips
                    // TABLE_EXISTS_ACTION.
                    if (itemList.equals(OracleCommonUtil.INCLUDE_DATA_ONLY)) {
                        importItems = "CONTENT=DATA_ONLY";
                    }

                    ProcessUtil.executeCommand(null,
                            outputs,
                            newEnvVar,
                            newLineFilter,
                            exportCmd
                                    + "\\\"" + dbroot + "/" + password
                                    + dbConnectDescriptor + " as sysdba\\\""
                                    + " DIRECTORY=" + dbDirectoryName
                                    + " DUMPFILE=" + baseFile
                                    + " SCHEMAS=" + schemaList
                                    + " " + importItems
                                    + " LOGFILE=" + jobName
                                    + " JOB_NAME=" + jobName);
                }
            }
            traceLog("export completed", null);
        } catch (OracleException oe) {
            // Same recovery as in the import: on an ORA code listed in TERMINATE_JOB_ERRORS, the
            // job named jobName is attached to and killed. Kill failures are only logged, and the
            // original OracleException is rethrown.
            traceLog("Error occured when exporting the db", oe);

            try {
                if (OracleUtilityProperties.TERMINATE_JOB_ERRORS.contains(
                        oe.getOraCode())) {
                    ProcessUtil.killJob(newEnvVar, exportCmd
                            + "\"" + dbroot + "/" + password
                            + dbConnectDescriptor + " as sysdba\""
                            + " ATTACH=" + jobName);
                    traceLog("killing the export process completion", null);
                }
            } catch (Exception e) {
                traceLog("Error occured when killing the export process", e);
            }
            throw oe;
        }

    }

    /**
     * Backup Table
     * 
     * @param serverName
     *            the server name
     * @param portNumber
     *            the port number
     * @param sid
     *            the sid
     * @param username
     *            the username
     * @param password
     *            the password
     * @param tableName
     *            the table's name
     * @param sourceSchema
     *            the source schema's name
     * @param destSchema
     *            the destination schema's name
     * @param subfix
     *            the subfix
     * @throws SystemException
     *             if fail to backup the table
     */
    public static void backupTable(
            final String serverName,
            final String portNumber,
            final String sid,
            final String username,
            final String password,
            final String tableName,
            final String sourceSchema,
            final String destSchema,
            final String subfix)
            throws SystemException {

        // Calls sys.ims_db_mgrt_pkg.backup_table with table, source schema, destination schema and
        // suffix in that order, over a SYSDBA connection opened from the explicit host, port, SID
        // and credentials. The positional order must match the procedure's parameters.
        traceLog("backup the table " + sourceSchema + "." + tableName, null);
        Connection cn = null;
        PreparedStatement pstm = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, username, password);

            pstm = cn.prepareStatement("BEGIN sys.ims_db_mgrt_pkg.backup_table"
                    + "(?,?,?,?); END;");
            pstm.setString(1, tableName);
            pstm.setString(2, sourceSchema);
            pstm.setString(3, destSchema);
            pstm.setString(4, subfix);

            pstm.execute();
        } catch (Exception e) {
            traceLog("Error when backup the table " + sourceSchema + "."
                    + tableName, e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }

    }

    /**
     * Drop Table In Backup
     * 
     * @param serverName
     *            the server name
     * @param portNumber
     *            the port number
     * @param sid
     *            the sid
     * @param username
     *            the username
     * @param password
     *            the password
     * @param tableName
     *            the table's name
     * @param destSchema
     *            the destination schema's name
     * @param subfix
     *            the subfix
     * @throws SystemException
     *             if fail to drop the table in backup
     */
    public static void dropTableInBackup(
            final String serverName,
            final String portNumber,
            final String sid,
            final String username,
            final String password,
            final String tableName,
            final String destSchema,
            final String subfix)
            throws SystemException {

        // Calls drop_table_in_backup with table, destination schema and suffix in that order. It
        // is the counterpart of backupTable, so the same destination schema and suffix must be
        // given for the same table.
        traceLog("drop the backup table " + tableName + " in " + destSchema,
                null);
        Connection cn = null;
        PreparedStatement pstm = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, username, password);

            pstm = cn.prepareStatement("BEGIN sys.ims_db_mgrt_pkg"
                    + ".drop_table_in_backup(?,?,?); END;");
            pstm.setString(1, tableName);
            pstm.setString(2, destSchema);
            pstm.setString(3, subfix);

            pstm.execute();
        } catch (Exception e) {
            traceLog("Error when drop the backup table " + tableName + " in "
                    + destSchema, e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }

    }

    /**
     * Backup Instance Tables
     * 
     * @param serverName
     *            the server name
     * @param portNumber
     *            the port number
     * @param sid
     *            the sid
     * @param username
     *            the username
     * @param password
     *            the password
     * @param sourceSchema
     *            the source schema's name
     * @param destSchema
     *            the destination schema's name
     * @param subfix
     *            the subfix
     * @throws SystemException
     *             if fail to backup instance tables
     */
    public static void backupInstanceTables(
            final String serverName,
            final String portNumber,
            final String sid,
            final String username,
            final String password,
            final String sourceSchema,
            final String destSchema,
            final String subfix)
            throws SystemException {

        // Calls backup_instance_tables with source schema, destination schema and suffix. The
        // procedure decides which tables are copied; this method only passes the names and wraps
        // any error in SystemException.
        traceLog("backup the table in " + sourceSchema, null);
        Connection cn = null;
        PreparedStatement pstm = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, username, password);

            pstm = cn.prepareStatement("BEGIN sys.ims_db_mgrt_pkg"
                    + ".backup_instance_tables(?,?,?); END;");
            pstm.setString(1, sourceSchema);
            pstm.setString(2, destSchema);
            pstm.setString(3, subfix);

            pstm.execute();
        } catch (Exception e) {
            traceLog("Error when backup the table in " + sourceSchema, e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }

    }

    /**
     * Drop Instance Tables In Backup
     * 
     * @param serverName
     *            the server name
     * @param portNumber
     *            the port number
     * @param sid
     *            the sid
     * @param username
     *            the username
     * @param password
     *            the password
     * @param sourceSchema
     *            the source schema's name
     * @param destSchema
     *            the destination schema's name
     * @param subfix
     *            the subfix
     * @throws SystemException
     *             if fail to drop the table in backup
     */
    public static void dropInstanceTablesInBackup(
            final String serverName,
            final String portNumber,
            final String sid,
            final String username,
            final String password,
            final String sourceSchema,
            final String destSchema,
            final String subfix) throws SystemException {

        // Calls drop_instance_tables_in_backup with the same three arguments as
        // backupInstanceTables. Its log messages use the backup wording, so look for the procedure
        // name when tracing a failure.
        traceLog("backup the table in " + sourceSchema, null);
        Connection cn = null;
        PreparedStatement pstm = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, username, password);

            pstm = cn.prepareStatement("BEGIN sys.ims_db_mgrt_pkg"
                    + ".drop_instance_tables_in_backup(?,?,?); END;");
            pstm.setString(1, sourceSchema);
            pstm.setString(2, destSchema);
            pstm.setString(3, subfix);

            pstm.execute();
        } catch (Exception e) {
            traceLog("Error when backup the table in " + sourceSchema, e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }

    }

    /**
     * get UTC time from IMS_SYS_INFO in backup table during demote operation
     * 
     * @param serverName
     *            the server name
     * @param portNumber
     *            the port number
     * @param sid
     *            the sid
     * @param username
     *            the username
     * @param password
     *            the password
     * @param destSchema
     *            the destination schema's name
     * @param subfix
     *            the subfix
     * @return the UTC time in backup table
     * @throws SystemException
     *             if fail to get the utc time
     */
    public static String geUtcTimeInBackup(
            final String serverName,
            final String portNumber,
            final String sid,
            final String username,
            final String password,
            final String destSchema,
            final String subfix) throws SystemException {

        // Reads a UTC time string through the get_utc_time_in_backup function, whose result is
        // bound to OUT parameter 1 as VARCHAR. The inputs are the destination schema and the
        // suffix.
        Connection cn = null;
        CallableStatement pstm = null;
        try {
            cn = OracleCommonUtil.getSysDbcConnection(serverName, portNumber,
                    sid, username, password);

            pstm = cn.prepareCall("{call ? := sys.ims_db_mgrt_pkg"
                    + ".get_utc_time_in_backup(?,?)}");

            pstm.registerOutParameter(1, Types.VARCHAR);
            pstm.setString(2, destSchema);
            pstm.setString(3, subfix);
            pstm.execute();
            String utcTime = pstm.getString(1);

            // A zero-length result means the site is not a demoted one and is reported as
            // SystemException. That exception is thrown inside the try block, so the generic
            // handler below catches it and wraps it once more.
            if (utcTime.length() == 0) {
                throw new SystemException(
                        "The current site is not a demoted site");
            }
            return utcTime;
        } catch (SQLException sqle) {
            traceLog("Error when get the time stamp in backup table", sqle);

            // For error code 20114, the message text is passed through parseOracleMessage so that
            // the SystemException carries the readable text without ORA- codes. Every other SQL
            // error is wrapped whole.
            if (sqle.getErrorCode() == 20114) {
                throw new SystemException(
                        parseOracleMessage(sqle.getMessage()));
            } else {
                throw new SystemException(sqle);
            }
        } catch (Exception e) {
            traceLog("Error when get the time stamp in backup table", e);
            throw new SystemException(e);
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (cn != null) {
                    cn.close();
                }
            } catch (Exception e) {
                traceLog("Error when release the database resource", e);
                throw new SystemException(e);
            }

        }

    }

}
