/*
 * Wraps a JDBC Connection, exposes its read-only state, and reports that no SSL is used.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.SqlConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class SqlConnectionImpl implements SqlConnection {
    private Connection conn;
    
    /**
     * Constructor.
     *
     * @param connection SQL connection
     */
    public SqlConnectionImpl(Connection connection) {
        conn = connection;
    }
    
    @Override
    public Connection getConnection() {
        return conn;
    }
    
    @Override
    public boolean isReadOnly() {
        // If the driver throws during the check, the failure is printed to standard error and the
        // connection is reported as writable.
        boolean ro = false;
        try {
            ro = conn.isReadOnly();
        } catch (SQLException e) {
            System.err.println("SQLException on isReadOnly() check?");
        }
        return ro;
    }

    /**
     * Always false; nothing about the wrapped connection is inspected.
     */
    public boolean isSsl() {
        return false;
    }
}
