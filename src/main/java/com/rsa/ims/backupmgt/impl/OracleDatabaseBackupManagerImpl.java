package com.rsa.ims.backupmgt.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.backupmgt.DatabaseBackupException;
import com.rsa.ims.backupmgt.DatabaseBackupManager;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.oracle.OracleException;
import com.rsa.ims.common.oracle.OracleProcessOutputLineFilter;
import com.rsa.ims.common.oracle.OracleUtilityProperties;
import com.rsa.ims.common.process.IgnoreOutput;
import com.rsa.ims.common.process.ProcessUtil;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.PropertiesLoader;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Oracle implementation of the DatabaseBackupManager. This class uses datapump to backup database.
 * 
 * 
 */
public final class OracleDatabaseBackupManagerImpl implements DatabaseBackupManager {

    /**
     * This is the name of the Oracle directory object. The expdp command spells the same name as a
     * literal in DIRECTORY=, so the two must stay equal.
     */
    private static final String DB_DIRECTORY_NAME = "BackupDir";
    /**
     * This file is copied from PropertiesLoader.DEFAULT_PROP_DIR to make the secrets file.
     */
    private static final String DEFAULT_PROPERTIES_FILE = "systemfields.properties";
    /**
     * The instance name is written into the secrets file under this key.
     */
    private static final String DATA_TRANSFER_INSTANCE_NAME = "data.transfer.instance.name";
    /**
     * These are environment variable names set for expdp so it finds the Oracle home and instance.
     */
    private static final String ORACLE_HOME = "ORACLE_HOME";
    private static final String ORACLE_SID = "ORACLE_SID";
    private static final TraceLog trace = TraceLog.getTraceLogger(OracleDatabaseBackupManagerImpl.class);
    private static final AuditLog audit = AuditLogFactory.getLog(OracleDatabaseBackupManagerImpl.class);
   
    /**
     * This is set only through setServerAccessInfo. Every Oracle credential, the Oracle home and
     * the instance name are read from it.
     */
    private ServerAccessInfo serverAccessInfo;

    /*
    * (non-Javadoc)
    * 
    * @see com.rsa.ims.backupmgt.DatabaseBackupManager#backupDatabase(java.lang.String)
    */
    @Override
    public void backupDatabase(String fileName) throws InvalidArgumentException, DatabaseBackupException {
        // Stays null only when an exception is thrown, so the secrets step below always sees a
        // validated file.
        File canonicalFileName = null;

        // Start the export into dump file
        try {
            // Canonicalize the absolut path
            canonicalFileName = validateAndCanonicalizeFilePath(fileName);

            // The export runs only after the path passes validation, so an invalid path never
            // reaches the database.
            exportDatabase(canonicalFileName);
        } catch (DatabaseBackupException ex) {
            // Rethrown as is so its own message key is not replaced by the generic failure key
            // below.
            throw ex;
        } catch (InvalidArgumentException iae) {
            // canonicalFileName is still null on this path, so the raw argument is what gets
            // audited.
            audit.logSystemEvent(SystemActionKey.DATABASE_BACKUP, Result.FAIL, ReasonKey.DB_BACKUP_INVALID_FILE_ARG, iae,
                    fileName);
            throw iae;
        } catch (Exception ex) {
            trace.log(Level.ERROR, "Failed to back up the database", ex);
            audit.logSystemEvent(SystemActionKey.DATABASE_BACKUP, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, ex);
            // IOException, InterruptedException and the key manager exceptions all end up here
            // under one message key.
            throw new DatabaseBackupException("Failed to back up the database, error: " + ex.toString(),
                    "DB_BACKUP_FAILURE", ex.toString());
        }

        // Export the secret store data
        String exportSecretsFile = getExportedSecretsFileName(canonicalFileName.getName());
        // Runs only after a successful export, so the secrets file is written next to a dump file
        // that exists.
        try {
            // If this step fails, nothing here removes the dump file the export already wrote.
            exportSecrets(canonicalFileName.getParent(), exportSecretsFile);
        } catch (Exception ex) {
            trace.log(Level.ERROR, "Failed to save the secrets file", ex);
            audit.logSystemEvent(SystemActionKey.DATABASE_BACKUP, Result.FAIL, ReasonKey.SAVING_SECRETS_FILE_ERROR, ex);
            throw new DatabaseBackupException("Failed to save the secrets file, error: " + ex.toString(),
                    "DB_BACKUP_SAVE_SECRETS_ERROR", ex.toString());
        }

        // Success is audited only when both the dump and the secrets file were written.
        audit.logSystemEvent(SystemActionKey.DATABASE_BACKUP, true, new String[0]);
    }

    /**
     * Exports the database
     * 
     * @param expFile
     * @throws IOException
     * @throws InterruptedException
     * @throws ValueNotFoundException
     * @throws FieldException
     * @throws DatabaseBackupException
     */
    private void exportDatabase(File expFile) throws IOException, InterruptedException, ValueNotFoundException,
            FieldException, DatabaseBackupException {

        // All four values must be present. The same credentials serve the JDBC checks, the expdp
        // command line and the kill command.
        String orclUser = serverAccessInfo.getStringValue("com.rsa.db.root");
        String oracleUserPwd = serverAccessInfo.getStringValue("com.rsa.db.root.password");
        String orclInstance = serverAccessInfo.getStringValue("com.rsa.db.instance");
        String oracleHomeDir = serverAccessInfo.getStringValue("com.rsa.db.oracle.home");

        // Trying to check if there is already a datapump session going, we do not want to mess with those...
        if (getDatapumpSessionCount(orclUser + " as sysdba", oracleUserPwd) > 0) {
            // This check runs before any directory is created or process started, so a busy
            // database leaves nothing behind.
            String msg = "There is another database backup/restore task running.";
            trace.log(Level.ERROR, msg);
            throw new DatabaseBackupException(msg, "DB_BACKUP_RESTORE_ALREADY_RUNNING");
        }

        // Ensures a trailing separator so "bin" can be appended directly, e.g. "/opt/oracle"
        // becomes "/opt/oracle/".
        if (!oracleHomeDir.endsWith(File.separator)) {
            oracleHomeDir = oracleHomeDir + File.separator;
        }

        // Set the environment variables.
        Map<String, String> environmentVariables = new HashMap<String, String>();
        environmentVariables.put(ORACLE_SID, orclInstance);
        environmentVariables.put(ORACLE_HOME, oracleHomeDir);

        // Define the commands
        OracleProcessOutputLineFilter outputPattern = new OracleProcessOutputLineFilter();
        // The trailing space lets arguments be appended directly, e.g. "/opt/oracle/bin/expdp
        // -help".
        String command = oracleHomeDir + "bin" + File.separator + "expdp ";

        // Checks if the command is available in the path.
        ProcessUtil.checkCommandInPath(outputPattern, command + "-help");

        // Create oracle directory to use datapump.
        createOracleDirectory(orclUser + " as sysdba",oracleUserPwd, expFile.getParent());

        // The process output is not kept
        IgnoreOutput ignoreOutput = new IgnoreOutput();

        // Second resolution keeps log and job names distinct between runs, e.g.
        // IMS_DB_BACKUP_20240101120000; two runs within one second would collide.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Create a unique name for log and job
        String logFileName = "IMS_DB_BACKUP_" + dateFormat.format(new Date());

        // The Oracle directory already points at the dump folder by this step, so expdp writes
        // both the dump and its log file there.
        try {
            trace.log(Level.VERBOSE, "Starting Database export.");
            // The escaped quotes keep "user/pwd@instance as sysdba" one argument to expdp; the log
            // file and job share one name so the job can be attached to later.
            ProcessUtil.executeCommand(null, ignoreOutput, environmentVariables, outputPattern, command
                            + "\\\"" + orclUser + "/" + oracleUserPwd + "@"
                            + orclInstance
                            + " as sysdba\\\"" + " DIRECTORY="
                            + "BackupDir"
                            + " DUMPFILE="
                            + expFile.getName()
                            + " FULL=y"
                            + " LOGFILE=" + logFileName
                            + " JOB_NAME=" + logFileName);

            trace.log(Level.VERBOSE, "Successfully exported the database.");
        } catch (OracleException e) {
            trace.log(Level.ERROR, "Error while exporting the database.", e);
            // The failure is audited here only. backupDatabase rethrows DatabaseBackupException
            // unchanged, so it does not audit again.
            audit.logSystemEvent(SystemActionKey.DATABASE_BACKUP, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);

            // If an exception occurs during the Oracle database export command execution then the create job/run job
            // command may or may not be executed by the database. If a job has been started but not finished then
            // we need to terminate it.
            try {
                // Only listed Oracle error codes mean a job may still be running; other failures
                // skip the kill step.
                if (OracleUtilityProperties.TERMINATE_JOB_ERRORS.contains(e.getOraCode())) {
                    trace.log(Level.VERBOSE, "Trying the kill the database export process.");
                    // Attaches by the job name set above; the kill uses the same environment so
                    // expdp finds the same instance.
                    ProcessUtil.killJob(environmentVariables, command
                                    + "\"" + orclUser + "/" + oracleUserPwd + "@" + orclInstance
                                    + " as sysdba\"" + " ATTACH="
                                    + logFileName);

                    trace.log(Level.VERBOSE, "Successfully killed the database export process.");
                }
            } catch (Exception terminationException) {
                // A failed kill is only logged so the original export error is what the caller
                // sees.
                trace.log(Level.ERROR, "Error occured while killing the database export process.", terminationException);
            }

            throw new DatabaseBackupException("Failed to back up the database, error: " + e.toString(),
                    "DB_BACKUP_FAILURE", e.toString());
        }
    }

    /**
     * Creates/overwrites the Oracle Directory for datapump backup operation (it targets the file system where the
     * dumpfile will be stored)
     * 
     * @param orclUser
     * @param orclPwd
     * @param dbDirectory
     * @throws IOException
     */
    private void createOracleDirectory(String orclUser,String orclPwd, String dbDirectory) throws IOException {
        trace.log(Level.VERBOSE, "Creating Oracle Directory for Database export.");

        // Create a single connection on a datasource to avoid pooling
        SingleConnectionDataSource connectionFactory = new SingleConnectionDataSource(DatabaseMetadata.getDriver(),
                DatabaseMetadata.getURL(), orclUser, orclPwd, false);
        try {
            // CREATE OR REPLACE points the one shared directory name at this dump's folder on
            // every run.
            JdbcTemplate jdbcTemplate = new JdbcTemplate(connectionFactory);
            // DDL cannot take bind parameters, so quotes in the path are escaped
            jdbcTemplate.update("CREATE OR REPLACE DIRECTORY " + DB_DIRECTORY_NAME + " as '"
                    + dbDirectory.replace("'", "''") + "'");
        } finally {
            // Closes the one connection even when the statement fails, since this data source does
            // not pool.
            connectionFactory.destroy();
        }
        trace.log(Level.VERBOSE, "Successfully created Oracle Directory for Database export.");
    }
    
    /**
     * Ensures the existence of the directory containing the file and the non-existence of the file itself
     * 
     * @param filePathArg
     * @return the canonical file
     * @throws InvalidArgumentException
     * @throws IOException
     */
    private File validateAndCanonicalizeFilePath(String filePathArg) throws InvalidArgumentException, IOException {
        File canonicalPath;
        // Null and whitespace-only paths are rejected before any File is built.
        if (filePathArg == null || filePathArg.trim().equals("")) {
            throw new InvalidArgumentException("The database export file path is not valid.", "DB_EXPORT_FILE_INVALID");
        }

        File filePath = new File(filePathArg);
        // Ensure the file is absolute
        if (filePath.isAbsolute()) {
            // Canonicalizing resolves "." and ".." parts, so the checks below and the dump name
            // use the real location.
            canonicalPath = filePath.getCanonicalFile();
        } else {
            throw new InvalidArgumentException("The database export file path " + filePathArg + " is not absolute.",
                    "DB_EXPORT_FILE_NOT_ABSOLUTE", filePathArg);
        }

        // Ensure the file name has an extension
        if (!canonicalPath.getName().contains(".")) {
            // The check is made on the canonical name because the secrets file name is later
            // derived by cutting at its last dot.
            throw new InvalidArgumentException("The database export file name " + filePathArg + " does not contain an extension.",
                    "DB_EXPORT_FILE_NO_EXTENSION", filePathArg);
        }

        // Ensure the parent directory exists
        File parentFile = canonicalPath.getParentFile();
        // A root path has no parent and is rejected here as well.
        if (parentFile == null || !parentFile.exists() || !parentFile.isDirectory()) {
            throw new InvalidArgumentException("The database export file path " + filePathArg
                    + " must point to an existing parent directory .", "DB_EXPORT_INVALID_DIR", filePathArg);
        }

        // Ensure the file does not exist
        if (canonicalPath.exists()) {
            // An existing file is refused rather than overwritten.
            throw new InvalidArgumentException("The database export file " + filePathArg + " already exists.",
                    "DB_EXPORT_FILE_EXISTS", filePathArg);
        }

        // The returned path is absolute and canonical, has a dot in its name and sits in an
        // existing directory.
        return canonicalPath;
    }
    
    /**
     * Returns the number of the current datapump sessions
     * 
     * @param orclUser
     * @param orclPwd
     * @return the number of datapump sessions
     */
    private int getDatapumpSessionCount(String orclUser, String orclPwd) {
        // Create a single connection on a datasource to avoid pooling
        SingleConnectionDataSource connectionFactory = new SingleConnectionDataSource(DatabaseMetadata.getDriver(),
                DatabaseMetadata.getURL(), orclUser, orclPwd, false);
        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(connectionFactory);
            // Counts sessions across all users, so any running datapump job blocks a new backup.
            return jdbcTemplate.queryForInt("select count(*) as count_session from dba_datapump_sessions");
        } finally {
            // The single connection is closed whether or not the query succeeds.
            connectionFactory.destroy();
        }
    }

    /**
     * Copies the system fields file next to the dump file and stores the instance name in it.
     * 
     * @param exportFileName
     *            the directory the secrets file is written to
     * @param exportSecretsFile
     *            the name of the secrets file
     * @throws Exception
     */
    private void exportSecrets(String exportFileName, String exportSecretsFile) throws Exception {
        trace.log(Level.VERBOSE, "Saving secrets file.");
        // From the current Oracle home directory retrieve the required fields and add a configurable instance name
        // also, as with the same key backup and restore has to be executed
        copyFile(PropertiesLoader.DEFAULT_PROP_DIR + File.separator + DEFAULT_PROPERTIES_FILE, exportFileName
                + File.separator + exportSecretsFile);

        // This loads the copy just written, not the source file, so the instance name is added
        // only to the exported file.
        PropertiesLoader fields = PropertiesLoaderUtil.getPropertiesLoader(exportFileName, exportSecretsFile, null);
        fields.loadFields();
        fields.setTextField(DATA_TRANSFER_INSTANCE_NAME, serverAccessInfo.getStringValue("com.rsa.instanceName")
                .toCharArray());
        // This writes the fields back to the copied file in the export directory.
        fields.saveFields();
        trace.log(Level.VERBOSE, "Successfully saved secrets file.");
    }

    /**
     * Generates a secrets file's name based on a dump file name
     * 
     * @param dumpFileName
     * @return the secrets file name
     */
    private String getExportedSecretsFileName(String dumpFileName) {
        int index = dumpFileName.lastIndexOf(".");
        // Replaces only the last extension, e.g. "db.2024.dmp" becomes "db.2024.secrets"; a
        // missing dot would throw, which the path check prevents.
        return dumpFileName.substring(0, index) + ".secrets";
    }

    /**
     * Create a copy of the file that is given
     * 
     * @param src
     * @param dst
     * @throws IOException
     */
    private void copyFile(String src, String dst) throws IOException {
        FileInputStream srcFile = new FileInputStream(src);
        try {
            FileOutputStream dstFile = new FileOutputStream(dst);
            try {
                FileChannel inChannel = srcFile.getChannel();
                FileChannel outChannel = dstFile.getChannel();

                long pos = 0;
                // The size is read once, so bytes appended to the source during the copy are not
                // included.
                long fileSize = inChannel.size();
                // transferTo may copy fewer bytes than asked, so it loops until the whole file is
                // copied; an empty source copies nothing.
                while (pos < fileSize) {
                    // transferTo returns the bytes moved by this call. For example, a 10,000-byte
                    // file might be copied as 8,192 bytes and then 1,808.
                    pos += inChannel.transferTo(pos, fileSize - pos, outChannel);
                }
            } finally {
                // Closed in nested finally blocks so both streams are released even when opening
                // the destination fails.
                dstFile.close();
            }
        } finally {
            srcFile.close();
        }
    }
    
    /**
     * Must be set before backupDatabase is called; every credential and the instance name are read
     * from it.
     */
    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
        this.serverAccessInfo = serverAccessInfo;
    }
}
