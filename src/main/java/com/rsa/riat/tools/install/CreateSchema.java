/*
 * Creates the database tables and other schema objects by running the script registered for the
 * current database type, after replacing placeholder names with the configured accounts,
 * tablespaces and instance. execute connects as the RSA DBA account. It then hands the script to
 * DbUtils one statement at a time through SingleSqlCallback for SQL Server, or in groups through
 * BatchSqlCallback for the others. A failure caused by an already existing object gets its own
 * exit code, so a rerun against an existing schema can be told apart from other errors.
 */
package com.rsa.riat.tools.install;

import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.internal.DBVendorErrors;
import com.rsa.riat.tools.internal.DbUtils;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Creates the Database Schema.
 * <br>1. For SQL Server it reads the SQL statements from the database specific resource file and executes each SQL statement separately.
 * <br>2. For all other databases it reads the SQL statements from the database specific resource file and executes them as batches.
 * 
 */
public class CreateSchema extends AbstractInstallAction {

    /**
     * Schemas by database.
     */
    private Map<String, String> schemas;

    public void execute() throws CLUExitException {

        // skipped for package installs
        if (arguments.isPackageInstall())
            return;

        if (arguments.isDontCreateSchema())
            return;

        info("create-schema");

        Map<String, String> replacements = new HashMap<String, String>();
        // Uses the same lowercase Locale.ENGLISH key scheme as the user scripts; the schemas map
        // comes from Spring.
        String filename = schemas.get(arguments.getDatabaseType().toString().toLowerCase(Locale.ENGLISH));

        replacements.put("RSA_USER", DbUtils.escapeDbString(arguments.getRsaUser(), arguments
                .getDatabaseType()));
        replacements.put("RSA_DBA", DbUtils.escapeDbString(arguments.getRsaDba(), arguments
                .getDatabaseType()));
        // RSA_INDEX is substituted for every database; RSA_DATA is substituted only for DB2,
        // below.
        replacements.put("RSA_INDEX", DbUtils.escapeDbString(arguments.getTsRsaIndex(),
        	arguments	.getDatabaseType()));

        // use specified data tablespace (DB2 only)
        if (arguments.getDatabaseType() == DatabaseType.DB2) {
            replacements.put("RSA_DATA", DbUtils.escapeDbString(arguments.getTsRsaData(),arguments.getDatabaseType()));

        }

        // For SQL Server the USE RSA clause is pointed at the configured database instance.
        if (arguments.getDatabaseType() == DatabaseType.MSSQL)
            replacements.put("USE RSA",
                    "USE " + DbUtils.escapeDbString(arguments.getDatabaseInstance(), DatabaseType.MSSQL));

        try {
            // Connects as the RSA DBA account, the name CreateDBUsers substitutes for RSA_DBA, and
            // the finally releases it whatever the outcome.
            JdbcTemplateProvider provider = getTemplateProvider(
                    arguments.getRsaDba(), arguments.getRsaDbaPassword());
            try {
                // SQL Server statements are executed one at a time,
                // all other databases use batches.
                if (arguments.getDatabaseType() == DatabaseType.MSSQL) {
                    IMSCallback<String> sigleCallback = new SingleSqlCallback(provider.getJdbcTemplate()) ;
                    DbUtils.processSqlResource(filename, replacements, null,sigleCallback);
                } else {
                    IMSCallback<String[]> callback = new BatchSqlCallback(provider.getJdbcTemplate()) ;
                    DbUtils.batchProcessSqlResource(filename, replacements, null, callback);
                }
            } finally {
                provider.destroy();
            }

        }catch(DataAccessException e){

            // Only a DataAccessException whose direct cause is an SQLException that the vendor
            // table marks as object-exists maps to the already-exists code; any other cause falls
            // through to the generic schema-creation error.
            if (e.getCause() instanceof SQLException) {
                SQLException sqlEx = (SQLException) e.getCause();
                if (DBVendorErrors.getErrors(arguments.getDatabaseType()).isObjectExistsError(sqlEx)) {
                    throw new CLUExitException(ConfigureRIATCmd.format("create-schema-failed",
                            sqlEx.getLocalizedMessage()), sqlEx, CLUExitCodes.CASTLE_DB_SCHEMA_ALREADY_EXISTS);
                }
            }
            throw Utils.convertToExitException(arguments.getDatabaseType(), e, "create-schema-failed",
                    CLUExitCodes.CASTLE_DB_SCHEMA_CREATION_ERROR);

        } catch (Exception e1) {
            // Any other exception gets the same generic schema-creation code.
            throw Utils.convertToExitException(arguments.getDatabaseType(), e1, "create-schema-failed",
                    CLUExitCodes.CASTLE_DB_SCHEMA_CREATION_ERROR);
        }
    }

    /**
     * An inner, non-static class so it can reach the action's isVerbose and verbose; each call
     * runs one statement with JdbcTemplate.update.
     */
    class SingleSqlCallback implements IMSCallback<String>{
        private final JdbcTemplate template;

        public SingleSqlCallback(JdbcTemplate template) {
            this.template = template;
        }

        @Override
        public void perform(String arg) {
            if (isVerbose()) {
                verbose("Executing SQL: " + arg);}
            template.update(arg);
        }

    }

    /**
     * Receives a group of statements and sends them in one JdbcTemplate.batchUpdate call; in
     * verbose mode each statement is logged before the batch runs.
     */
    class BatchSqlCallback implements IMSCallback<String[]>{
        private final JdbcTemplate template;

        public BatchSqlCallback(JdbcTemplate template) {
            this.template = template;
        }

        @Override
        public void perform(String[] args) {
            if (isVerbose()) {
                for (int i =0; i < args.length; i++) {
                    verbose("Executing SQL: " + args[i]);}
            }
            template.batchUpdate(args);
        }
    }

    //spring
    public void setSchemas(Map<String, String> schemas) {
        // Injected by Spring; the keys are the lowercase database type names.
        this.schemas = schemas;
    }

}
