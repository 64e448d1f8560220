/*
 * Configures a DBCP pool for one database from settings read under `com.rsa.db.*` keys, preferring
 * JVM system properties and otherwise falling back to the server access info. `init` resolves
 * every setting, lets `DatabaseMetadataBean` supply the driver, URL, connection properties and
 * validation query for the database type, and records two Postgres-specific flags.
 * `createDataSource` later reads those flags, so `init` must run before the pool is first built.
 * The access info must be set before `init` unless every key is a system property.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.common.DatabaseConnectionParameters;
import com.rsa.ims.common.DatabaseMetadataBean;
import com.rsa.ims.common.database.SavePointDataSourceProxy;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Self-configuring connection pool. Automatically configures the datasource
 * using information from AM framework's server access info object and properties.
 * 
 */
public class SelfConfiguringDataSource extends BasicDataSource {
    /**
     * Fallback source for any key not found among system properties; it stays null until
     * `setServerAccessInfo` is called.
     */
    private ServerAccessInfo accessInfo;
    private DatabaseMetadataBean databaseMetadataBean;
    /**
     * Set by `init` and read by `createDataSource` to decide whether to wrap the pool in a
     * save-point proxy.
     */
    private boolean needSavePoint;
    private boolean supportQueryTimeout;

    /**
     * Initializes the datasource using information obtained from system
     * properties or, if not set there, from AM framework's server access info object.
     * @throws ValueNotFoundException
     * @throws FieldException
     */
    public void init() throws ValueNotFoundException, FieldException {
        String type = getProperty("com.rsa.db.type");

        String host = getProperty("com.rsa.db.hostname");

        String port = getProperty("com.rsa.db.port");

        String instance = getProperty("com.rsa.db.instance");

        String domain = getProperty("com.rsa.db.domain");

        String user = getProperty("com.rsa.db.user");

        String credentials = getProperty("com.rsa.db.user.password");

        // Only this key is optional: if both sources lack it, an empty string is used, while every
        // other missing key throws `ValueNotFoundException`.
        String msServerInstance = getProperty("com.rsa.db.msserverinstance", "");

        databaseMetadataBean = new DatabaseMetadataBean(type);
        setDriverClassName(databaseMetadataBean.getJdbcDriver());

        DatabaseConnectionParameters dbParams = databaseMetadataBean.getConnectionParameters(host, port, instance,
                domain, msServerInstance);

        // The casts assume every property key and value is a String; any other type throws
        // `ClassCastException`.
        for (Map.Entry<Object, Object> entry : dbParams.getProperties().entrySet()) {
            addConnectionProperty((String) entry.getKey(), (String) entry.getValue());
        }

        setUrl(dbParams.getURL());
        setUsername(user);
        setPassword(credentials);

        setValidationQuery(databaseMetadataBean.getValidationQuery());
        // For Postgres, connections get a save-point proxy without query-timeout support, and a
        // validation timeout of 0 leaves validation unbounded.
        if (databaseMetadataBean.isPostgres()) {
            needSavePoint = true;
            supportQueryTimeout = false;
            setValidationQueryTimeout(0);
        } else {
            needSavePoint = false;
            supportQueryTimeout = true;
        }
    }

    /**
     * Sets the access info bean.
     * 
     * @param accessInfo the server's access info bean.
     */
    public void setServerAccessInfo(ServerAccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    private String getProperty(String key) throws ValueNotFoundException, FieldException {
        return getProperty(key, null);
    }

    /**
     * A non-null system property wins; a `FieldException` from the access info propagates
     * unchanged, and a `ValueNotFoundException` is rethrown unless a default was given.
     */
    private String getProperty(String key, String defaultValue) throws ValueNotFoundException, FieldException {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }

        try {
            return accessInfo.getStringValue(key);
        } catch (ValueNotFoundException vnfe) {
            if (defaultValue != null) {
                return defaultValue;
            }
            throw vnfe;
        }
    }

    @Override
    synchronized protected DataSource createDataSource() throws SQLException {
        // The pool built by the superclass is returned as is unless `init` found Postgres.
        DataSource result = super.createDataSource();

        if (needSavePoint)
            return new SavePointDataSourceProxy(result, supportQueryTimeout);
        else
            return result;
    }
}
