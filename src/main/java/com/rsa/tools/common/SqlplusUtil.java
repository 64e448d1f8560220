package com.rsa.tools.common;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.process.PlatformInfo;
import com.rsa.ims.common.process.ProcessOutput;
import com.rsa.ims.common.process.ProcessOutputLineFilter;
import com.rsa.ims.common.process.ProcessUtil;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.common.oracle.OracleProcessOutputLineFilter;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class can help you to execute oracle sql scripts with sqlplus easier and generate the connection string according
 * to the oracle connection properties.
 *
 */
public class SqlplusUtil {

    /**
     * Trace output goes to VERBOSE, while stack traces of failures are logged separately at ERROR.
     */
    private static final TraceLog   TRACE_LOG   = TraceLog.getTraceLogger(SqlplusUtil.class);
    private static final Level      traceLevel  = Level.VERBOSE;

    private String                  databaseName;
    /**
     * When set, this value is exported as ORACLE_SID for the sqlplus process; null leaves
     * ORACLE_SID out of the environment.
     */
    private String                  databaseLocalSid = null; // the default can be null
    private String                  userName;
    private String                  password;
    private String                  scriptDirectory;
    /**
     * Used by the two-argument execute; stays null until setProcessOutput is called.
     */
    private ProcessOutput           processOutput       = null;
    /**
     * Created lazily as an OracleProcessOutputLineFilter on the first executeSQLFile call if no
     * filter has been set.
     */
    private ProcessOutputLineFilter lineFilter          = null;

    /**
     * With no database name the connect string has no "@" part, so sqlplus targets the local
     * default database.
     */
    public SqlplusUtil(String username, String password) {
        this.userName = username;
        this.password = password;
    }

    public SqlplusUtil(String username, String password, String databaseName) {
        this.databaseName = databaseName;
        this.userName = username;
        this.password = password;
    }

    /**
     * @param accessInfo
     * @param accessType
     *            It could be one of the four keys com.rsa.db.root, com.rsa.db.dba, com.rsa.replication.admin or
     *            com.rsa.db.user.
     * @throws FieldException
     * @throws ValueNotFoundException
     *             also thrown when the access type is none of the four keys
     */
    public SqlplusUtil(ServerAccessInfo accessInfo, String accessType) throws ValueNotFoundException,
    FieldException {
        // All three connection values and the domain are read before and after the access-type
        // check, so a missing key throws even when the access type is valid.
        String databaseHost = accessInfo.getStringValue("com.rsa.db.hostname");
        int     databasePort    = accessInfo.getIntegerValue("com.rsa.db.port");
        String  databaseSid     = accessInfo.getStringValue("com.rsa.db.instance");
        // The access type is matched case-insensitively but always reads the lowercase keys; an
        // unknown type throws ValueNotFoundException carrying the type itself.
        if (accessType.equalsIgnoreCase("com.rsa.db.root")) {
            this.userName = accessInfo.getStringValue("com.rsa.db.root");
            this.password = accessInfo.getStringValue("com.rsa.db.root.password");
        } else if (accessType.equalsIgnoreCase("com.rsa.db.dba")) {
            this.userName = accessInfo.getStringValue("com.rsa.db.dba");
            this.password = accessInfo.getStringValue("com.rsa.db.dba.password");
        } else if (accessType.equalsIgnoreCase("com.rsa.replication.admin")) {
            this.userName = accessInfo.getStringValue("com.rsa.replication.admin");
            this.password = accessInfo.getStringValue("com.rsa.replication.admin.password");
        } else if (accessType.equalsIgnoreCase("com.rsa.db.user")) {
            this.userName = accessInfo.getStringValue("com.rsa.db.user");
            this.password = accessInfo.getStringValue("com.rsa.db.user.password");
        } else {
            throw new ValueNotFoundException(accessType);
        }

        String dbDomain = accessInfo.getStringValue("com.rsa.db.domain");
        this.databaseName = OracleCommonUtil.generateConnectDescriptor(databaseHost, databasePort, databaseSid,
                dbDomain);

    }

    public SqlplusUtil(ServerAccessInfo accessInfo, String accessType, String scriptDirectory)
            throws ValueNotFoundException, FieldException {
        // The script directory is normalised to end with the file separator, because execute
        // concatenates it directly with the script name.
        this(accessInfo, accessType);
        setScriptDirectory(scriptDirectory);

    }

    public SqlplusUtil(String userName, String password, String dbHost, int dbPort, String dbServiceName, String dbDomain) {

        String connectString = OracleCommonUtil.generateConnectDescriptor(dbHost, dbPort, dbServiceName, dbDomain);
        this.databaseName = connectString;
        this.userName = userName;
        this.password = password;
    }

    private static void traceLog(String line, Throwable t) {
        if (TRACE_LOG.isEnabled(traceLevel)) {
            TRACE_LOG.log(traceLevel, line);
        }
        if (t != null && TRACE_LOG.isEnabled(Level.ERROR)) {
            TRACE_LOG.log(Level.ERROR, CLUAuditLogFactory.stack2string(t));
        }
    }

    /**
     * Builds "user" or "user@descriptor"; a user named SYS in any case gets " as sysdba" appended.
     * The password is not part of it: sqlplus prompts for it and reads it from its standard input.
     * A null userName throws NullPointerException here.
     */
    private String generateConnectString() {
        String theConnectString;
        if (this.databaseName == null) {
            traceLog("Try to access the local default database since the database name is not specified", null);
            theConnectString = this.userName;
        } else {
            theConnectString = this.userName + "@" + this.databaseName;
        }
        if (this.userName.equalsIgnoreCase("SYS")) {
            theConnectString = theConnectString + " as sysdba";
        }
        return theConnectString;
    }

    /**
     * executes the sql file by sqlplus with the provided parameter
     *
     * @param sqlFile
     *            (full path)
     * @param parameters
     *            that could be used in the sql script (if it requires)
     * @param processOutput
     * @return the exit code of sqlplus
     * @throws IOException
     * @throws InterruptedException
     */
    public int executeSQLFile(String sqlFile, String parameters, ProcessOutput processOutput) throws IOException,
    InterruptedException {

        StringBuilder sb = new StringBuilder();
        sb.append(OracleCommonUtil.getOracleBinPath() + "sqlplus ");
        sb.append(generateConnectString());
        // Only on Windows is the script path quoted, so paths with spaces are kept as one argument
        // there.
        sb.append(" @" + (PlatformInfo.isWindows ? PlatformInfo.addDoubleQuotes(sqlFile) : sqlFile));
        if (parameters != null) {
            sb.append(" " + parameters);
        }
        // the command holds no password, so it is logged as it is
        traceLog(sb.toString(), null);

        // A filter set through setLineFilter is kept; setDebugFlag has no effect before a filter
        // exists.
        if (lineFilter == null) {
            lineFilter = new OracleProcessOutputLineFilter();
        }
        // The command runs with scriptDirectory as its working directory and only ORACLE_HOME and,
        // optionally, ORACLE_SID in the supplied environment; the password answers sqlplus's
        // prompt on its standard input, so the process list does not show it.
        return ProcessUtil.executeCommand(scriptDirectory, processOutput, this.getEnvironment(),
                this.password + "\n", lineFilter, sb.toString());
    }

    public void execute(String scriptFile, String command) throws CommandNotFoundException, ScriptExecutionException,
    InterruptedException {
        execute(scriptFile, command, this.processOutput);
    }

    public void execute(String scriptFile, String command, ProcessOutput processOutput)
            throws ScriptExecutionException,
            CommandNotFoundException, InterruptedException {

        // make sure the command is in the oracle binary folder
        ProcessUtil.checkCommandInPath(new OracleProcessOutputLineFilter(),
                OracleCommonUtil.getOracleBinPath() + "sqlplus -H", this.getEnvironment());

        String fullScriptFile;

        try {
            // A null scriptDirectory yields a path that starts with "null", so setScriptDirectory
            // should be called first.
            fullScriptFile = this.scriptDirectory + scriptFile;
            // The sqlplus exit code is discarded here; only exceptions from starting or waiting on
            // the process become ScriptExecutionException.
            this.executeSQLFile(fullScriptFile, command, processOutput);
        } catch (Exception e) {
            String errorMessage = "Error when executing the sql script with sqlplus, " + e.getMessage();
            traceLog(errorMessage, e);
            throw new ScriptExecutionException(errorMessage, e);
        }

    }

    private Map<String, String> getEnvironment() {
        Map<String, String> environment = new HashMap<String, String>();
        environment.put("ORACLE_HOME", OracleCommonUtil.getOracleHomePath());
        if (databaseLocalSid != null) {
            environment.put("ORACLE_SID", databaseLocalSid);
        }

        return environment;
    }

    private File createTmpFile(String content) throws IOException {
        // The file is removed only when the JVM exits, so every call leaves one file in the temp
        // directory until then.
        File tempFile = File.createTempFile("DbMgmtSqlScript-" + System.currentTimeMillis(), ".sql");
        tempFile.deleteOnExit();
        BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
        try {
            // QUIT is appended so sqlplus ends after the statements instead of waiting for more
            // interactive input.
            content += "\n" + "QUIT;" + "\n";
            out.append(content);
        } finally {
            out.close();
        }
        return tempFile;
    }

    public void executeOracleCommand(String sqlStr) throws IOException, CommandNotFoundException, InterruptedException {
        traceLog(sqlStr, null);
        File tempFile = createTmpFile(sqlStr);
        try {
            // This overwrites any script directory set earlier on this instance with the temp
            // file's directory.
            this.setScriptDirectory(tempFile.getParent());
            this.execute(tempFile.getName(), "");
        } catch (ScriptExecutionException se) {
            traceLog(se.getMessage(), se);
            // Script failures are rethrown as the unchecked UnexpectedDataStoreException, so
            // callers see no checked script exception.
            throw new UnexpectedDataStoreException(se);
        }
    }

    /**
     * @param scriptDirectory
     *            the scriptDirectory to set
     */
    public void setScriptDirectory(String scriptDirectory) {
        // A null argument throws NullPointerException.
        if (!scriptDirectory.endsWith(PlatformInfo.FILE_SEP)) {
            scriptDirectory = scriptDirectory.concat(PlatformInfo.FILE_SEP);
        }
        this.scriptDirectory = scriptDirectory;
    }

    /**
     * @param lineFilter
     *            the lineFilter to set
     */
    public void setLineFilter(ProcessOutputLineFilter lineFilter) {
        this.lineFilter = lineFilter;
    }

    /**
     * @param processOutput
     *            the processOutput to set
     */
    public void setProcessOutput(ProcessOutput processOutput) {
        this.processOutput = processOutput;
    }

    public void setDatabaseLocalSid(String databaseLocalSid) {
        this.databaseLocalSid = databaseLocalSid;
    }

    public void setDebugFlag(String debugFlag) {
        if (lineFilter != null) {
            lineFilter.setDebugFlag(debugFlag);
        }

    }
}
