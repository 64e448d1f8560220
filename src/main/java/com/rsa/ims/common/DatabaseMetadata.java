/*
 * Records which database the application runs on, as static state that any caller can read. The
 * state is set either by setDataSource, which reads the JDBC product name and URL from a live
 * connection, or by setDatabaseMetadataBean, which copies them from a bean. The isX predicates and
 * getDriver read only databaseType. getJdbcDriver and getConnectionParameters delegate to the
 * stored bean, so they throw IllegalStateException until setDatabaseMetadataBean has been called.
 */
package com.rsa.ims.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Static type to represent the selected database.
 */
public final class DatabaseMetadata {

    /**
     * Database types known to the application.
     */
    public static enum Type {
        UNSUPPORTED, ORACLE, HSQLDB, POSTGRES, MSSQL;
    }

    /**
     * Starts as ORACLE, so isOracle and isBooleanAsChar report true before either setter has run.
     */
    public static Type databaseType = Type.ORACLE;

    private static String url;

    /**
     * Only setDatabaseMetadataBean assigns this. Calls that need the bean fail until then.
     */
    private static volatile DatabaseMetadataBean metadataBean;

    public void setDataSource(DataSource ds) throws SQLException {
        // The connection is opened only to read metadata. The finally block closes it even when a
        // metadata call throws.
        Connection connection = ds.getConnection();
        try {
            DatabaseMetaData metadata = connection.getMetaData();
            String type = metadata.getDatabaseProductName();
            url = metadata.getURL();
            // Product names are compared ignoring case. Any name not listed here becomes
            // UNSUPPORTED.
            if ("ORACLE".equalsIgnoreCase(type)) {
                databaseType = Type.ORACLE;
            } else if ("HSQL Database Engine".equalsIgnoreCase(type)) {
                databaseType = Type.HSQLDB;
            } else if ("PostgreSQL".equalsIgnoreCase(type)) {
                databaseType = Type.POSTGRES;
            } else if ("Microsoft SQL Server".equalsIgnoreCase(type)) {
                databaseType = Type.MSSQL;
            } else {
                databaseType = Type.UNSUPPORTED;
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Takes the database type and URL found by a {@link DatabaseMetadataBean}; types
     * this class does not know become UNSUPPORTED.
     */
    public static void setDatabaseMetadataBean(DatabaseMetadataBean bean) {
        Type type = Type.UNSUPPORTED;
        // Types are matched by constant name, because the bean uses its own enum. A bean type
        // whose name is not in Type leaves UNSUPPORTED.
        for (Type t : Type.values()) {
            if (t.name().equals(bean.databaseType.name())) {
                type = t;
            }
        }
        databaseType = type;
        url = bean.getURL();
        // The bean is stored last, after the type and URL it supplied.
        metadataBean = bean;
    }

    /**
     * @param dbType the database type ordinal (see {@link DatabaseMetadataBean.Type#getOrdinal()})
     * @return the JDBC driver class of that database type
     */
    public static String getJdbcDriver(int dbType) {
        return getMetadataBean().getJdbcDriver(dbType);
    }

    /**
     * @param dbType the database type ordinal (see {@link DatabaseMetadataBean.Type#getOrdinal()})
     * @return the URL and properties to connect to that database
     */
    public static DatabaseConnectionParameters getConnectionParameters(int dbType, String host, String port,
            String instance, String domain) {
        return getMetadataBean().getConnectionParameters(dbType, host, port, instance, domain);
    }

    private static DatabaseMetadataBean getMetadataBean() {
        // Reads the volatile field once, so the null check and the return use the same reference.
        DatabaseMetadataBean bean = metadataBean;
        if (bean == null) {
            throw new IllegalStateException("The database metadata bean has not been created");
        }
        return bean;
    }

    public static boolean isMsSql() {
        if (databaseType == Type.MSSQL) {
            return true;
        }
        return false;
    }

    public static boolean isHsql() {
        if (databaseType == Type.HSQLDB) {
            return true;
        }
        return false;
    }

    public static boolean isPostgres() {
        if (databaseType == Type.POSTGRES) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if we're using the Oracle Database.
     * @return
     */
    public static boolean isOracle() {
        if (databaseType == Type.ORACLE) {
            return true;
        }
        return false;
    }

    public static boolean isBooleanAsChar() {
        return isOracle();
    }

    /**
     * True for ORACLE and POSTGRES only.
     */
    public static boolean isSupportsTriggers() {
        if (isOracle() || isPostgres()) {
            return true;
        }
        return false;
    }

    public static boolean isSupportsDBReplication() {
        if (isOracle() || isPostgres()) {
            return true;
        }
        return false;
    }

    public static String getURL() {
        return url;
    }

    public static String getDriver() {
        // MSSQL and UNSUPPORTED fall through to default and yield null.
        switch (databaseType) {
            case ORACLE:
                return "oracle.jdbc.OracleDriver";
            case HSQLDB:
                return "org.hsqldb.jdbcDriver";
            case POSTGRES:
                return "org.postgresql.Driver";
            default:
                return null;
        }
    }
}
