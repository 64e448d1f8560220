/*
 * Loads bootstrap data into the database, except on package installs. execute builds a
 * text-replacement map and an ordered list of resources injected through the setters, then opens a
 * template for the application user and applies each resource in turn. The map covers the SSL
 * port, host, domain, instance, database type id and a salted master-password hash. DbUtils parses
 * XML resources into rows per table and hands them to XMLCallback, which resolves column types
 * with ColumnTypeResolver and binds values through BatchSQLCallback. Other resources run as SQL
 * batches through SQLCallback.
 */
package com.rsa.riat.tools.install;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.security.utils.HashAlgorithm;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.ims.security.utils.SSHA256;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.DbUtils;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.TableMetadata;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

public class BootstrapData extends AbstractInstallAction {

    /**
     * This key links the SSHA256 instance to PasswordHandler in getHashedPassword; the encode call
     * looks the algorithm up by the same name.
     */
    public static final String PASSWORD_ALGORITHM = "SSHA256";
    /**
     * Salt size passed to PasswordHandler.encode when hashing the master password.
     */
    public static final int PASSWORD_SALT_SIZE = 5;
    private static final String LAST_UPDATED_ON = "last_updated_on";
    /**
     * Filter strings handed to DbUtils for every resource; they are filled once in the static
     * block and shared by all instances.
     */
    private static final List<String> EXCLUSIONS = new ArrayList<String>();

    static {
        // Entries containing these values are excluded from the bootstraps.
        EXCLUSIONS.add("oasis-open.org");
        EXCLUSIONS.add("xmlsoap.org");
        EXCLUSIONS.add("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        EXCLUSIONS.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        EXCLUSIONS.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
        EXCLUSIONS.add("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
    }
    /**
     * Resource names injected through the setters; prepareFileList reads them, and its lookup in
     * extraBootstrapData runs on every call, so that map must be set before execute.
     */
    private String adminBootstrapData;
    private String configBootstrapData;
    private Map<String, String> extraBootstrapData;
    private String updateBootstrapData;
    /**
     * Added only when test data is requested, after the update resource.
     */
    private List<String> testBootstrapData;

    public void execute() throws CLUExitException {
        // Returns before any database connection is opened.
        if(arguments.isPackageInstall()){
            // Nothing to do for a package installation.
            return;
        }
        info("bootstrap-data");
        
        // The replacements and the file list are built before connecting, so any failure in them
        // happens before database work starts.
        Map<String, String> replacements = prepareReplacements();
        
        List<String> files = prepareFileList();
       
        try {
            // Connects as the application user with its password, not as a DBA or root account.
            JdbcTemplateProvider provider = getTemplateProvider(arguments.getRsaUser(), arguments.getRsaUserPassword() );

            try {
                applyBootstraps(provider.getJdbcTemplate(), replacements, files );
            }
            finally {
                // Release the resources held by the provider
                provider.destroy();
            }
        } catch (Exception e) {
            // Any failure inside, including from applying resources or from provider cleanup,
            // becomes a CLUExitException for the configured database type with the bootstrap-data
            // error code.
            throw Utils.convertToExitException(arguments.getDatabaseType(), e, "bootstrap-data-failed", CLUExitCodes.CASTLE_DB_BOOTSTRAP_DATA_ERROR);
        }
    }

    /**
     * Applies the given bootstrap files, XML files as batched inserts and all others as SQL statements.
     *
     * @param rsaUserTemplate The rsa user database connections.
     * @param replacements text replacements applied to the bootstrap contents
     * @param files bootstrap resources to apply
     * @throws Exception
     */
    private void applyBootstraps(JdbcTemplate rsaUserTemplate, Map<String, String> replacements, List<String> files) throws Exception {

        // Resources are applied in the order prepareFileList built.
        for (String file : files) {
            if(isVerbose()){ verbose("Bootstrapping: " + file ); }
            
            // The suffix picks the handler: "a.xml" goes through XMLCallback, and anything else,
            // such as "b.sql", is treated as SQL statements.
            if (file.endsWith(".xml")) {
                // Each file gets a new callback that carries only the shared template.
                XMLCallback callback = new XMLCallback (rsaUserTemplate);
                DbUtils.processXmlResource(file, callback, replacements, EXCLUSIONS);
            } else { 
                SQLCallback callback = new SQLCallback(rsaUserTemplate);
                DbUtils.batchProcessSqlResource(file, replacements, EXCLUSIONS, callback );
            }
        }
    }

    private List<String> prepareFileList() {
        List<String> files = new ArrayList<String>();
        files.add(adminBootstrapData);
        files.add(configBootstrapData);

        // The extra resource is keyed by the database type's string form, lowercased with an
        // English locale so the key does not depend on the platform locale. A type with no entry
        // adds nothing.
        String extraFile = extraBootstrapData.get(arguments.getDatabaseType().toString().toLowerCase(Locale.ENGLISH));
        
         if (extraFile != null) {
             files.add(extraFile);
         }

        // The update resource always follows the admin, config and extra resources.
        files.add(updateBootstrapData);

        // When requested, test resources come last, after all other data.
        if (arguments.isBootstrapTestData()) {
            files.addAll(testBootstrapData);
        }        return files;
    }

    private Map<String, String> prepareReplacements() {

        String dbType = getDbType();

        String password = getHashedPassword();

        Map<String, String> replacements = new HashMap<String, String>();
        // Every "http:" in the bootstrap text becomes "https:".
        replacements.put("http:", "https:");
        // Both ports are pointed at the server-auth SSL port; with port 443, ":7001" and ":7002"
        // each become ":443".
        replacements.put(":7001", ":" + arguments.getSslArguments().getServerAuthSSLPort());
        replacements.put(":7002", ":" + arguments.getSslArguments().getServerAuthSSLPort());
        replacements.put("localhost", arguments.getHostName());
        if (!arguments.isPackageInstall()) {
            replacements.put("System-Domain", arguments.getSystemDomainName());
        }
        replacements.put("DefaultInstance", arguments.getInstance());
        // The fixed stored hash in the bootstrap data is replaced by a freshly salted hash of the
        // master password, so each run produces a different value.
        replacements.put("\\{SSHA256\\}X4HFcDTZbtXw83pe1v98moWFN4tLC3nqvKuXJqYdfmPWW/zDUw==", password);
        // The quoted id '10' is replaced by the unquoted id from getDbType; for MSSQL, '10'
        // becomes 12.
        replacements.put("'10'", dbType);
        // This fixed id in the bootstrap text is replaced by the instance id from the arguments.
        replacements.put("000000000000000000001000c0011000", arguments.getInstanceId());
        // On Linux only, the authentication plugin class named in the bootstrap data is swapped
        // for the SPNego plugin class.
        if (OS.getOs() == OS.LINUX) {
            replacements.put("com.rsa.riat.ws.security.trust.authn.impl.SSPISvcPlugin", "com.vmware.vim.sso.authnplugin.SPNegoAuthnPlugin");
        }
        return replacements;
    }

    /**
     * Builds a PasswordHandler whose only algorithm is SSHA256 with a secure random source, then
     * encodes the master password with salt size PASSWORD_SALT_SIZE. Because the salt is random,
     * two calls give different outputs for the same password.
     */
    private String getHashedPassword() {
        // Hash the master password with salted SHA-256
        SSHA256 ssha256 = new SSHA256();
        ssha256.setRandomNumberGenerator(Utils.getSecureRandom());

        Map<String, HashAlgorithm> algorithmMap = new HashMap<String, HashAlgorithm>();
        algorithmMap.put(PASSWORD_ALGORITHM, ssha256);

        PasswordHandler pwdHandler = new PasswordHandler();
        pwdHandler.setAlgorithmMap(algorithmMap);

        // The master password char array is turned into a String for the encode call.
        return pwdHandler.encode(new String(arguments.getMasterPassword()), PASSWORD_ALGORITHM, PASSWORD_SALT_SIZE);
    }

    private String getDbType() {
        // Every case below overwrites this value and the default throws, so the initial value is
        // never returned as is.
        String dbType = "10";
        // Id values for db types
        //  oracle = 10
        //  sqlserver = 12
        //  postgres = 14
        //  hsqldb = 15
        //  db2 = 16
        switch (arguments.getDatabaseType()) {
            case ORACLE:
                dbType = Integer.toString(10);
                break;
            case MSSQL:
                dbType = Integer.toString(12);
                break;
            case DB2:
                dbType = Integer.toString(16);
                break;
            case HSQLDB:
                dbType = Integer.toString(15);
                break;
            case POSTGRES:
                dbType = Integer.toString(14);
                break;
            default:
                // A database type without a case stops the run with a SystemException.
                throw new SystemException("Unexpected DB type provided " +arguments.getDatabaseType());
        }
        return dbType;
    }

    /**
     * The admin resource is the first entry prepareFileList adds.
     */
    public void setAdminBootstrapData(String adminBootstrapData) {
        this.adminBootstrapData = adminBootstrapData;
    }

    public void setConfigBootstrapData(String configBootstrapData) {
        this.configBootstrapData = configBootstrapData;
    }

    public void setExtraBootstrapData(Map<String, String> extraBootstrapData) {
        this.extraBootstrapData = extraBootstrapData;
    }

    public void setUpdateBootstrapData(String updateBootstrapData) {
        this.updateBootstrapData = updateBootstrapData;
    }

    public void setTestBootstrapData(List<String> testBootstrapData) {
        this.testBootstrapData = testBootstrapData;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //Private Classes are defined below for database bootstrapping
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Obtain the column type for each column of the given table.
     * For HSQLDB and POSTGRES the types are read from the database metadata;
     * for all other database types default values are returned instead, where the
     * last_updated_on column is of type timestamp.
     * 
     * The metadata is not cached, so it is read again for each table.
     */
    static class ColumnTypeResolver implements ConnectionCallback<Map<String, Integer>> {

        /**
         * Fallback for every database other than HSQLDB and PostgreSQL. Only last_updated_on is
         * typed, as a timestamp, so BatchSQLCallback binds every other column as VARCHAR.
         */
        private static final Map<String, Integer> DEFAULT_TYPES;

        static {
            Map<String, Integer> types = new HashMap<String, Integer>();
            types.put("last_updated_on", Types.TIMESTAMP);

            DEFAULT_TYPES = types;
        }
      
        private final DatabaseType dbType;
        private final TableMetadata table;

        public ColumnTypeResolver(DatabaseType dbType, TableMetadata table) {
            this.dbType = dbType;
            this.table = table;
        }

        @Override
        public Map<String, Integer> doInConnection(Connection con) throws SQLException, DataAccessException {
            // Only these two databases have their column types read from JDBC metadata, one query
            // per call.
            if (dbType == DatabaseType.HSQLDB || dbType == DatabaseType.POSTGRES) {
                // PostgreSQL stores unquoted identifiers in lower case, so the table name is
                // lowercased before the lookup; HSQLDB gets the name as given.
                String tableName = (dbType == DatabaseType.POSTGRES) ? table.getName().toLowerCase(Locale.ENGLISH) : table.getName();
                
                return populateColumnTypes(con.getMetaData(), tableName);
            } else {
                return DEFAULT_TYPES;
            }
        }

        private Map<String, Integer> populateColumnTypes(DatabaseMetaData databaseMetaData, String tableName) throws SQLException {
            // A null catalog and schema do not narrow the search, and "%" matches every column of
            // the named table.
            ResultSet rs = databaseMetaData.getColumns(null, null, tableName, "%");
            
            Map<String, Integer> columnTypes = new HashMap<String, Integer>();
            
            try {
                while (rs.next()) {
                    // Names are lowercased so that BatchSQLCallback, which also lowercases, finds
                    // them whatever case the database reports.
                    String columnName = rs.getString("COLUMN_NAME").toLowerCase();
                    int columnType = rs.getInt("DATA_TYPE");
                    columnTypes.put(columnName, columnType);
                }
            } finally {
                rs.close();
            }
            
            return columnTypes;
        }
    }

    /**
     * Executes the bootstrap SQL statements as a batch via the given template.
     */
    class SQLCallback implements IMSCallback<String[]> {

        private final JdbcTemplate rsaUserTemplate;

        public SQLCallback(JdbcTemplate rsaUserTemplate) {
            this.rsaUserTemplate = rsaUserTemplate;
        }

        @Override
        public void perform(String[] sqls) {
            // When verbose, every statement is logged before the whole array runs as a single JDBC
            // batch.
            if(isVerbose()){
                for (int i = 0; i < sqls.length; i++) {
                    verbose("Executing SQL: " + sqls[i] );
                }
            }
            rsaUserTemplate.batchUpdate(sqls);
        }
    }

    /**
     * The bootstrap XML rows are inserted into the database via the given template.
     * The rows are grouped by table and inserted in batches.
     */
    class XMLCallback implements IMSCallback<Map<TableMetadata, List<String[]>>> {

        private final JdbcTemplate rsaUserTemplate;

        public XMLCallback(JdbcTemplate rsaUserTemplate) {
            this.rsaUserTemplate = rsaUserTemplate;
        }

        @Override
        public void perform(Map<TableMetadata, List<String[]>> t) {
            // Each table gets one insert statement, one column-type lookup and one batch.
            for (TableMetadata table : t.keySet()) {
                String sql = DbUtils.getInsertSql(table);

                if(isVerbose()){ verbose("Executing SQL: " + sql );} 

                ConnectionCallback<Map<String, Integer>> columnTypeResolver = new BootstrapData.ColumnTypeResolver(arguments.getDatabaseType(), table);
                // execute runs the resolver on a connection taken from the template's data source.
                Map<String, Integer> columnTypes = rsaUserTemplate.execute(columnTypeResolver);

                List<String> columns = table.getColumns();
                List<String[]> values = t.get(table);
                
                // All rows of this table go into one batch, bound in the column order of the table
                // metadata.
                rsaUserTemplate.batchUpdate(sql, new BatchSQLCallback(values, columns, columnTypes));
            }
        }
    }

    /**
     * Provides values to be bound to each statement as a batch in a prepared Statement.
     */
    static class BatchSQLCallback implements BatchPreparedStatementSetter {

        private final List<String[]> values;
        private final List<String> columns;
        private final Map<String, Integer> columnTypes;

        public BatchSQLCallback(List<String[]> values, List<String> columns, Map<String, Integer> columnTypes) {
            this.values = values;
            this.columns = columns;
            this.columnTypes = columnTypes;
        }

        /**
         * The batch length is the number of rows, so setValues is called with indexes 0 through
         * size-1.
         */
        public int getBatchSize() {
            return values.size();
        }

        /**
         * Binds one row. Each value's column, at the same position, is looked up in lower case,
         * and columns with no known type default to VARCHAR. JDBC parameters are 1-based, hence i
         * + 1. A row must not hold more values than the table has columns.
         */
        public void setValues(PreparedStatement ps, int index) throws SQLException {
            String[] args = values.get(index);
            for (int i = 0; i < args.length; i++) {
                String columnName = columns.get(i);
                Integer temp = columnTypes.get(columnName.toLowerCase());
                int columnType = (temp == null) ? Types.VARCHAR : temp;

                // Nulls are bound as typed nulls of the resolved column type.
                if (args[i] == null) {
                    ps.setNull(i + 1, columnType);
                } else {
                    // Handle specific known column types, all others set as objects with provided column type.
                    switch (columnType) {
                        case Types.VARCHAR:
                            ps.setString(i + 1, args[i]);
                            break;

                        case Types.INTEGER:
                            // A non-numeric value such as "abc" throws NumberFormatException here.
                            ps.setInt(i + 1, Integer.parseInt(args[i]));
                            break;

                        // For example, "1" binds true, while "0" or "-1" binds false; non-numeric
                        // text throws NumberFormatException.
                        case Types.BOOLEAN:
                            // A numeric value greater than 0 is treated as true.
                            ps.setBoolean(i + 1, Integer.parseInt(args[i]) > 0);
                            break;
                        case Types.TIMESTAMP:
                            // The value must be in the yyyy-mm-dd hh:mm:ss[.f...] form; other text
                            // throws IllegalArgumentException.
                            ps.setTimestamp(i + 1, Timestamp.valueOf(args[i]));
                            break;

                        default:
                            // The driver converts the string to the given column type.
                            ps.setObject(i + 1, args[i], columnType);                            
                            break;
                    }
                }
            }
        }
    }
}
