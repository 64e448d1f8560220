/*
 * Hands out connections from the target data source, each wrapped in a SavePointConnectionProxy
 * that is given the query-timeout flag held here; both getConnection variants wrap in the same
 * way.
 */
package com.rsa.ims.common.database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A proxy data source which wraps every connection obtained from the target
 * data source in a {@link SavePointConnectionProxy}.
 */
public final class SavePointDataSourceProxy extends DelegatingDataSource {
    /**
     * Read each time a proxy is built, so changing it affects only connections obtained
     * afterwards.
     */
    private boolean supportQueryTimeout;

    /**
     * Leaves the flag false; the target data source must be set before either getConnection call,
     * since both read it.
     */
    public SavePointDataSourceProxy() {
	this.supportQueryTimeout = false;
    }

    public SavePointDataSourceProxy(DataSource targetDataSource, boolean supportQueryTimeout) {
	super(targetDataSource);
	this.supportQueryTimeout = supportQueryTimeout;
    }

    public void setSupportQueryTimeout(boolean supportQueryTimeout) {
	this.supportQueryTimeout = supportQueryTimeout;
    }

    @Override
    public Connection getConnection() throws SQLException {
	return new SavePointConnectionProxy(getTargetDataSource().getConnection(), supportQueryTimeout);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
	return new SavePointConnectionProxy(getTargetDataSource().getConnection(username, password), supportQueryTimeout);
    }
}
