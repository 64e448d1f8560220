package com.rsa.riat.tools.uninstall;

import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.Level;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.internal.DbUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.ConnectionManager4CLI;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DropDataAndSchema action implementation.
 * <p>
 *
 */
public class DropDataAndSchema extends AbstractUninstallAction
{
    /**
     * Keyed by lowercase database type string; each value names the SQL resource run for that
     * type.
     */
    private Map<String, String> dropSchema;
    
    private Map<String, String> dropUsers;

    public void execute() throws CLUExitException
    {
        if (!arguments.isDeleteSchemaAndData())
            return;

        // Fetched outside the try, so its failures are not wrapped in the delete-schema exit code.
        ServerAccessInfo sai = Utils.getServerAccessInfo(arguments.getMasterPassword());

        try
        {
            // Nothing to drop if no database type is stored
            String databaseType;
            try
            {
                // The stored type is lowercased so it matches the schema and user map keys;
                // getDbType uppercases it again to find the enum.
                databaseType = sai.getStringValue("com.rsa.db.type").toLowerCase(Locale.ENGLISH);
            }
            catch (ValueNotFoundException e)
            {
                // No stored type means no database to drop, so the action ends quietly.
                return;
            }

            // HSQLDB has no schema so just delete the lock files so abort right now
            if (getDbType(databaseType) == DatabaseType.HSQLDB)
            {
                // HSQLDB has no schema or users to drop; only its files are removed.
                deleteTempFiles();
                return;
            }

            // Get the name of the database instance before we drop the database
            Map<String, String> replacements = prepareReplacements(sai, databaseType);
            // The schema is dropped before the users, since the schema script connects as the DBA
            // user that the user script may remove.
            dropSchema(sai, databaseType, replacements);

            // Get the names of the database users before we drop them
            dropUsers(sai, databaseType, replacements);
        } catch (Exception e) {
            throw new CLUExitException(ConfigureRIATCmd.format("delete-data-schema-failed",
                    e.getLocalizedMessage()), e, CLUExitCodes.DELETE_DATA_SCHEMA_ERROR);
        }
    }

    /**
     * Set up the replacements string set.
     *
     * @param sai The serverAccessInfo bean
     * @param databaseType The database type (string)
     * @throws ValueNotFoundException
     * @throws com.rsa.ims.security.keymanager.sys.FieldException
     */
    private Map<String, String> prepareReplacements(ServerAccessInfo sai,
                                                    String databaseType)
            throws ValueNotFoundException, com.rsa.ims.security.keymanager.sys.FieldException
    {
        Map<String, String> replacements = new HashMap<String, String>();

        String dbInstance = sai.getStringValue("com.rsa.db.instance");
        String dbDomain = sai.getStringValue("com.rsa.db.domain");
        String rsaUser = sai.getStringValue("com.rsa.db.user");
        String rsaDba = sai.getStringValue("com.rsa.db.dba");

        if (getDbType(databaseType) == DatabaseType.MSSQL)
        {
            replacements.put("USE RSA", "USE " + DbUtils.escapeDbString(dbInstance, DatabaseType.MSSQL));
            replacements.put("DATABASE::RSA", "DATABASE::" + DbUtils.escapeDbString(dbInstance, DatabaseType.MSSQL));

            if (!StringUtils.isEmpty(dbDomain))
            {
                replacements.put("USER RSA_USER", "USER " + DbUtils.escapeDbString(rsaUser, getDbType(databaseType)));
                // The Java literal "\\\\" yields two backslashes, which becomes one backslash once
                // replaceAll-style replacement processing applies.
                replacements.put("LOGIN RSA_USER", "LOGIN [" + dbDomain + "\\\\" + rsaUser + "]");
                replacements.put("LOGIN RSA_DBA", "LOGIN [" + dbDomain + "\\\\" + rsaDba + "]");
            }
            else
            {
                replacements.put("RSA_USER", DbUtils.escapeDbString(rsaUser, getDbType(databaseType)));
                replacements.put("RSA_DBA", DbUtils.escapeDbString(rsaDba, getDbType(databaseType)));
            }
        }
        else
        {
            replacements.put("RSA_USER", DbUtils.escapeDbString(rsaUser, getDbType(databaseType)));
            replacements.put("RSA_DBA", DbUtils.escapeDbString(rsaDba, getDbType(databaseType)));
        }

        // DB2 tablespace names are substituted only when given and different from the defaults,
        // ignoring case.
        if (getDbType(databaseType) == DatabaseType.DB2)
        {
            // If the data tablespace does not have the default name (RSA_DATA), replace the RSA_DATA with the 
            // actual tablespace name.
            if (StringUtils.isNotBlank(arguments.getTsRsaData()) && !arguments.getTsRsaData().equalsIgnoreCase("RSA_DATA"))
            {
                replacements.put("RSA_DATA", DbUtils.escapeDbString(arguments.getTsRsaData(), DatabaseType.DB2));
            }

            // If the index tablespace does not have the default name (RSA_INDEX), replace the RSA_INDEX with the 
            // actual tablespace name.
            if (StringUtils.isNotBlank(arguments.getTsRsaIndex()) && !arguments.getTsRsaIndex().equalsIgnoreCase("RSA_INDEX"))
            {
                replacements.put("RSA_INDEX", DbUtils.escapeDbString(arguments.getTsRsaIndex(), DatabaseType.DB2));
            }
        }

        return replacements;
    }

    /**
     * Drop the AM database schema.
     *
     * @param sai The serverAccessInfo bean
     * @param databaseType The database type (string)
     * @param replacements The set of search-replace strings to apply to the SQL before it is executed.
     */
    private void dropSchema(ServerAccessInfo sai, String databaseType, Map<String, String> replacements)
            throws Exception, ValueNotFoundException, com.rsa.ims.security.keymanager.sys.FieldException
    {

        try
        {
            // Probes for the DBA entry; a missing one skips the schema drop through the
            // ValueNotFoundException handler below.
            sai.getStringValue("com.rsa.db.dba");

            info("delete-data-schema");

            ConnectionManager4CLI connMgr = new ConnectionManager4CLI(sai, "com.rsa.db.dba", true);

            DropDataCallback callback;

            try
            {
                // Testing the connection is important because it initializes the JDBC driver. We
                // need it to be initialized before processing the SQL statements.
                connMgr.testDatabaseConnection();
                callback = new DropDataCallback(connMgr.getJdbcTemplate());
                DbUtils.processSqlResource(dropSchema.get(databaseType), replacements, null, callback);
            }
            finally
            {
                // The connection manager is destroyed even when processing throws.
                connMgr.destroy();
            }

            // Individual SQL failures do not abort; they are collected by the callback and
            // reported once here.
            if (callback.haveDropErrors())
            {
                printMsg("drop-schema-error");
            }
        }
        catch (CannotGetJdbcConnectionException cgjce)
        {
            ConfigureRIATCmd.actionLog(Level.WARN, ConfigureRIATCmd.format("delete-data-schema-error", cgjce.toString()));
            printMsg("drop-schema-error");
        }
        catch (ValueNotFoundException e)
        {
            return;
        }
    }

    /**
     * Drop the users.
     *
     * @param sai The serverAccessInfo bean
     * @param databaseType The database type (string)
     * @param replacements The set of search-replace strings to apply to the SQL before it is executed.
     */
    private void dropUsers(ServerAccessInfo sai, String databaseType, Map<String, String> replacements)
            throws Exception
    {
        try
        {
            // Probes for the root entry; without it user dropping is skipped quietly.
            sai.getStringValue("com.rsa.db.root");

            info("drop-users");

            ConnectionManager4CLI connMgr = new ConnectionManager4CLI(sai, "com.rsa.db.root", true);

            DropDataCallback callback;

            try
            {
                // Testing the connection is important because it initializes the JDBC driver. We
                // need it to be initialized before processing the SQL statements.
                connMgr.testDatabaseConnection();
                callback = new DropDataCallback(connMgr.getJdbcTemplate());
                DbUtils.processSqlResource(dropUsers.get(databaseType), replacements, null, callback);
            }
            finally
            {
                connMgr.destroy();
            }

            if (callback.haveDropErrors())
            {
                printMsg("drop-users-error");
            }
        }
        catch (CannotGetJdbcConnectionException cgjce)
        {
            ConfigureRIATCmd.actionLog(Level.WARN, ConfigureRIATCmd.format("delete-data-schema-error", cgjce.toString()));
            printMsg("drop-users-error");
        }
        catch (ValueNotFoundException e)
        {
            return;
        }
    }

    /**
     * If we are using HSQLDB, delete the files of the embedded database instance.
     */
    private void deleteTempFiles()
    {
        try
        {
            File[] files = getHsqlDbFiles();

            // Files that cannot be deleted now, for example still locked, are scheduled for
            // deletion at JVM exit.
            for (File file : files)
            {
                if (!FileUtils.deleteQuietly(file))
                {
                    try
                    {
                        // Note this will only be resolved when the process ends
                        FileUtils.forceDeleteOnExit(file);
                    }
                    catch (IOException e)
                    {
                        // At this point there is nothing more you can do
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Nothing is going to fix that so just bury it
        }
    }

    /**
     * Verify that the specified string is a valid database type.
     *
     * @param databaseType The database type (string)
     * @return The DatabaseType enum corresponding to the given string.
     */
    private DatabaseType getDbType(String databaseType)
    {
        DatabaseType dbType;
        try
        {
            // Unknown type strings become an IllegalArgumentException with a localized message,
            // which execute turns into the delete-schema exit code.
            dbType = Enum.valueOf(DatabaseType.class, databaseType.toUpperCase(Locale.ENGLISH));
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-stored-database-type"), e);
        }

        return dbType;
    }

    /**
     * Runs each SQL statement separately so one failed DROP does not stop the rest; failures are
     * only remembered and logged.
     */
    class DropDataCallback implements IMSCallback<String>
    {
        private final JdbcTemplate template;

        private boolean dropErrors;

        public DropDataCallback(JdbcTemplate template)
        {
            this.template = template;

            dropErrors = false;
        }

        public boolean haveDropErrors()
        {
            return dropErrors;
        }

        public void perform(String sql)
        {
            if (isVerbose())
                verbose("SQL: " + sql);

            try
            {
                template.execute(sql);
            }
            catch (DataAccessException dae)
            {
                dropErrors = true;
                ConfigureRIATCmd.actionLog(Level.WARN, ConfigureRIATCmd.format("delete-data-schema-sql-error", sql, dae.toString()));
            }
        }
    }

    /**
     * Load HSQLDB properties from ims-embedded-db.properties.
     *
     * @return HSQLDB properties
     * @throws FileNotFoundException If the properties file cannot be found
     * @throws IOException If the properties file cannot be read
     */
    private Properties loadHsqlDbProperties() throws FileNotFoundException, IOException
    {
        Properties props = new Properties();
        String propertiesFile = arguments.getWebInfClassesDir() + File.separator + "ims-embedded-db.properties";
        FileInputStream in = new FileInputStream(propertiesFile);
        try
        {
            props.load(in);
        }
        finally
        {
            in.close();
        }

        return props;
    }

    /**
     * Get an array of the HSQLDB files that belong to the embedded db instance as defined in the
     * ims embedded db properties.
     *
     * @return Array of the HSQLDB files
     * @throws FileNotFoundException If the properties file cannot be found
     * @throws IOException If the properties file cannot be read
     */
    private File[] getHsqlDbFiles() throws FileNotFoundException, IOException
    {
        Properties props = loadHsqlDbProperties();

        String fileLocation = props.getProperty("rsa.dbrefresh.hsqldb.location");
        String dbInstance = props.getProperty("rsa.dbrefresh.hsqldb.instance");

        // Both location and instance must be non-blank; otherwise nothing is listed.
        if (StringUtils.isNotBlank(fileLocation) && StringUtils.isNotBlank(dbInstance))
        {
            File fileDir = new File(fileLocation);
            // The trailing dot limits matches to files of this instance, so instance "db" matches
            // "db.log" but not "db2.log".
            final String filePrefix = dbInstance + ".";

            File[] files = fileDir.listFiles(new FileFilter()
            {
                public boolean accept(File file)
                {
                    return file.getName().startsWith(filePrefix);
                }
            });

            // No listing when the database directory does not exist
            if (files != null)
                return files;
        }

        // An empty array, never null, lets callers loop without a check.
        return new File[0];
    }

    // Map of files to drop schema
    public void setSchemas(Map<String, String> schemas)
    {
        this.dropSchema = schemas;
    }

    // Map of files to drop users
    public void setUsers(Map<String, String> users)
    {
        this.dropUsers = users;
    }
}
