package com.rsa.tools.common;

import com.rsa.ims.common.jdbc.DatabaseType;
import com.rsa.ims.common.jdbc.DatasourceUtils;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.impl.ConnectionManagerImpl;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;
import org.springframework.jdbc.CannotGetJdbcConnectionException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Connection manager for the command line utilities: one data source, registered
 * as the IMS pool, that opens a plain JDBC connection per request to the
 * database named by the arguments or by the server access information
 * ("com.rsa.db.type", "com.rsa.db.hostname", "com.rsa.db.port",
 * "com.rsa.db.instance", "com.rsa.db.domain", "com.rsa.db.msserverinstance"
 * and the user entry, by default "com.rsa.db.user", with its ".password").
 */
public class ConnectionManager4CLI extends ConnectionManagerImpl {

    private static final String DEFAULT_USER = "com.rsa.db.user";

    private final DataSource dataSource;
    private JdbcTemplate jdbcTemplate;
    private PlatformTransactionManager transactionManager;

    /**
     * Connects as the IMS database user of the server access information.
     */
    public ConnectionManager4CLI(ServerAccessInfo sai) throws ValueNotFoundException, FieldException {
        // Connects as the default user entry, with no domain in the database name.
        this(sai, DEFAULT_USER, false);
    }

    /**
     * Connects as the IMS database user of the server access information.
     *
     * @param useDomain whether the database domain qualifies the database name
     */
    public ConnectionManager4CLI(ServerAccessInfo sai, boolean useDomain)
            throws ValueNotFoundException, FieldException {
        this(sai, DEFAULT_USER, useDomain);
    }

    /**
     * Connects as the user of the given entry of the server access information.
     *
     * @param userType the entry naming the user, such as "com.rsa.db.root"
     */
    public ConnectionManager4CLI(ServerAccessInfo sai, String userType)
            throws ValueNotFoundException, FieldException {
        this(sai, userType, false);
    }

    /**
     * Connects as the user of the given entry of the server access information.
     *
     * @param userType the entry naming the user, such as "com.rsa.db.dba"
     * @param useDomain whether the database domain qualifies the database name
     */
    public ConnectionManager4CLI(ServerAccessInfo sai, String userType, boolean useDomain)
            throws ValueNotFoundException, FieldException {
        // Type, host, port, instance, the user entry and its ".password" entry are required and
        // throw ValueNotFoundException when absent. Domain, Oracle home and SQL Server instance
        // name may be absent and are passed on as null.
        this(sai.getStringValue("com.rsa.db.type"), sai.getStringValue("com.rsa.db.hostname"),
                sai.getStringValue("com.rsa.db.port"), sai.getStringValue("com.rsa.db.instance"),
                optional(sai, "com.rsa.db.domain"), sai.getStringValue(userType),
                sai.getStringValue(userType + ".password"), optional(sai, "com.rsa.db.oracle.home"), useDomain,
                optional(sai, "com.rsa.db.msserverinstance"));
    }

    /**
     * Connects as the given user.
     *
     * @param dbType a {@link DatabaseType} name, such as "ORACLE" or "HSQLDB"
     */
    public ConnectionManager4CLI(String dbType, String dbHost, String dbPort, String dbInstance, String dbUser,
            String dbPassword) {
        // No domain, Oracle home or SQL Server instance, so the URL always comes from
        // DatasourceUtils.constructURL.
        this(dbType, dbHost, dbPort, dbInstance, null, dbUser, dbPassword, null, false, null);
    }

    /**
     * Connects as the given user.
     *
     * @param dbType a {@link DatabaseType} name, such as "ORACLE" or "MSSQL"
     * @param dbDomain for Oracle the database domain, for SQL Server the Windows domain of the user
     * @param oracleHome the Oracle home, for the Oracle client tools; the JDBC connection needs none
     * @param useDomain whether the domain is used
     * @param msServerInstanceName the SQL Server instance name, or null
     */
    public ConnectionManager4CLI(String dbType, String dbHost, String dbPort, String dbInstance, String dbDomain,
            String dbUser, String dbPassword, String oracleHome, boolean useDomain, String msServerInstanceName) {
        // The type is resolved and its driver loaded before any URL or data source is built.
        DatabaseType type = DatasourceUtils.getDatabaseType(dbType);
        DatasourceUtils.loadJDBCDriver(type);
        // The domain counts only when it is asked for and is not blank. A null or blank domain
        // falls back to the plain URL even with useDomain set.
        boolean withDomain = useDomain && dbDomain != null && dbDomain.trim().length() > 0;
        String url;
        Properties props = new Properties();
        // Oracle with a domain uses the service-name form instead of the URL DatasourceUtils would
        // build.
        if (type == DatabaseType.ORACLE && withDomain) {
            // For example host "dbhost", port "1521", instance "ORCL" and domain " CORP " give
            // "jdbc:oracle:thin:@//dbhost:1521/ORCL.CORP".
            url = "jdbc:oracle:thin:@//" + dbHost + ":" + dbPort + "/" + dbInstance + "." + dbDomain.trim();
        } else {
            url = DatasourceUtils.constructURL(type, dbHost, dbPort, dbInstance);
        }
        // SQL Server takes the domain and the instance name as connection properties, trimmed,
        // rather than in the URL.
        if (type == DatabaseType.MSSQL) {
            if (withDomain) {
                props.setProperty("domain", dbDomain.trim());
            }
            if (msServerInstanceName != null && msServerInstanceName.trim().length() > 0) {
                props.setProperty("instance", msServerInstanceName.trim());
            }
        }
        DriverManagerDataSource ds = new DriverManagerDataSource(url, dbUser, dbPassword);
        ds.setDriverClassName(type.getJdbcDriver());
        // Properties are set only when there are any; other database types keep the data source as
        // built.
        if (!props.isEmpty()) {
            ds.setConnectionProperties(props);
        }
        this.dataSource = ds;
        // Registered under the IMS pool name, so code asking the base manager for that pool gets
        // this data source. destroy removes it again.
        addDatasource(ConnectionManager.IMS_POOL_NAME, ds);
    }

    /**
     * A missing key gives null; a FieldException still propagates to the caller.
     */
    private static String optional(ServerAccessInfo sai, String key) throws FieldException {
        try {
            return sai.getStringValue(key);
        } catch (ValueNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the data source of the IMS pool
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Built on first use and then reused. Synchronized so that concurrent callers share a single
     * template.
     */
    public synchronized JdbcTemplate getJdbcTemplate() {
        if (jdbcTemplate == null) {
            jdbcTemplate = new JdbcTemplate(dataSource);
        }
        return jdbcTemplate;
    }

    /**
     * Built on first use and then reused, like the template, on the same data source.
     */
    public synchronized PlatformTransactionManager getTransactionManager() {
        if (transactionManager == null) {
            transactionManager = new DataSourceTransactionManager(dataSource);
        }
        return transactionManager;
    }

    /**
     * Opens and closes a connection, so that the driver is loaded and the
     * database answers.
     *
     * @throws CannotGetJdbcConnectionException if no connection can be made
     *         (callers catch it as a RuntimeException)
     */
    public void testDatabaseConnection() {
        try {
            // A SQLException from either opening or closing becomes the unchecked
            // CannotGetJdbcConnectionException.
            Connection c = dataSource.getConnection();
            c.close();
        } catch (SQLException e) {
            throw new CannotGetJdbcConnectionException("Cannot connect to the database", e);
        }
    }

    /**
     * Releases the data source; the manager is not used after.
     */
    public void destroy() {
        // Only the pool entry and the cached helpers are dropped; the data source field stays set.
        removeDatasource(ConnectionManager.IMS_POOL_NAME);
        jdbcTemplate = null;
        transactionManager = null;
    }
}
