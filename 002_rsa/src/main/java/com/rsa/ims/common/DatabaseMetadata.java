package com.rsa.ims.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Repository singleton containing information about the backing database.
 */
public final class DatabaseMetadata {

    /**
     * Enumerated type of the possible underlying databases.
     */
    public static enum Type {

        /**
         * The unsupported database type.
         */
        UNSUPPORTED,

        /**
         * The Oracle database type.
         */
        ORACLE,

        /**
         * The HSQL in-memory database type.
         */
        HSQLDB
    }

    /**
     * Holds the database type of the underlying data source.
     */
    public static Type DATABASE_TYPE = Type.ORACLE;

    /**
     * Holds the URL of the underlying data source.
     */
    public static String url;

    /**
     * Assigns the underlying data source and discovers meta information about the database.
     * 
     * @param dataSource
     *                the data source
     * 
     * @throws SQLException
     *                 if an error occurs while querying metadata
     */
    public void setDataSource(DataSource dataSource) throws SQLException {
        // The connection is opened only for the metadata lookup and is closed in the finally block
        // even when a lookup fails.
        Connection conn = dataSource.getConnection();
        try {
            DatabaseMetaData metadata = conn.getMetaData();

            String name = metadata.getDatabaseProductName();
            // Both fields are static, so every instance writes the same state and the last data
            // source assigned wins.
            url = metadata.getURL();
            // The product name is compared without regard to case; any name other than these two
            // gives UNSUPPORTED, which later makes getDriver return null.
            if ("ORACLE".equalsIgnoreCase(name)) {
                DATABASE_TYPE = Type.ORACLE;
            } else if ("HSQL Database Engine".equalsIgnoreCase(name)) {
                DATABASE_TYPE = Type.HSQLDB;
            } else {
                DATABASE_TYPE = Type.UNSUPPORTED;
            }
        } finally {
            conn.close();
        }
    }

    /**
     * Returns the URL of the underlying data source.
     * 
     * @return the URL of the data source
     */
    public static String getURL() {
        return url;
    }

    /**
     * Returns the JDBC driver of the underlying database.
     * 
     * @return the driver of the underlying database
     */
    public static String getDriver() {
        // The driver class name follows DATABASE_TYPE, which stays ORACLE until setDataSource has
        // run.
        switch (DATABASE_TYPE) {
        case ORACLE:
            return "oracle.jdbc.OracleDriver";
        case HSQLDB:
            return "org.hsqldb.jdbcDriver";
        default:
            return null;
        }
    }
}
