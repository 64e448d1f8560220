package com.rsa.ims.connectionpool.jca.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

/**
 * Connection factory of the JDBC slot: a <code>DataSource</code> whose connections come from
 * the JCA connection manager, or straight from the managed connection factory when there is
 * none.
 */
public class JdbcDataSourceImpl implements DataSource {

    private final ManagedConnectionFactory mcf;
    private final ConnectionManager cxManager;
    private final ConnectionRequestInfo requestInfo;
    private PrintWriter logWriter;
    private int loginTimeout;

    public JdbcDataSourceImpl(ManagedConnectionFactory mcf, ConnectionManager cxManager,
            ConnectionRequestInfo requestInfo) {
        this.mcf = mcf;
        this.cxManager = cxManager;
        this.requestInfo = requestInfo;
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            // With a connection manager the container owns pooling, matching and connection
            // events. The returned handle is cast to Connection, so the manager must hand back the
            // handle that ManagedConnectionImpl.getConnection creates.
            if (cxManager != null) {
                return (Connection) cxManager.allocateConnection(mcf, requestInfo);
            }
            // Without a connection manager, each call opens a new physical connection with no
            // Subject. The ManagedConnection is not kept, so nothing here pools it or listens to
            // its events.
            return (Connection) mcf.createManagedConnection(null, requestInfo).getConnection(null, requestInfo);
        } catch (ResourceException e) {
            // ResourceException is wrapped because DataSource callers expect only SQLException.
            throw new SQLException("Failed to get a connection from the JDBC slot", e);
        }
    }

    /**
     * The credentials come from the slot configuration, so others cannot be given.
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException("The JDBC slot connects with its configured credentials");
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logWriter = out;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.loginTimeout = seconds;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped, because there is no inner delegate to return.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
