package com.rsa.ims.connectionpool.jca.jdbc;

import com.rsa.ims.connectionpool.jca.common.CommonUtils;
import com.rsa.ims.connectionpool.jca.common.IMSConnectionRequestInfo;
import com.rsa.ims.connectionpool.jca.common.ManagedConnectionMetaDataImpl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <code>ManagedConnectionImpl</code> holds one physical JDBC connection and hands out
 * <code>JdbcConnectionImpl</code> handles over it.
 */
public final class ManagedConnectionImpl implements ManagedConnection {

    private final Connection connection;
    private final PasswordCredential passwordCred;
    private final ManagedConnectionFactoryImpl mcf;
    private PrintWriter logWriter;
    private final List<ConnectionEventListener> connectionEventListeners =
        Collections.synchronizedList(new ArrayList<ConnectionEventListener>());
    private boolean isDestroyed;
    private final Set<JdbcConnectionImpl> connections = new HashSet<JdbcConnectionImpl>();

    /**
     * @param conn the physical connection
     * @param mcf the factory that created this connection
     * @param pc the credential the connection was opened with
     */
    public ManagedConnectionImpl(Connection conn, ManagedConnectionFactoryImpl mcf, PasswordCredential pc)
            throws ResourceException {
        this.connection = conn;
        this.mcf = mcf;
        this.passwordCred = pc;
        // The factory's log writer is copied once. A later setLogWriter on the factory does not
        // reach this connection.
        this.logWriter = mcf.getLogWriter();
    }

    @Override
    public synchronized Object getConnection(Subject subject, ConnectionRequestInfo cxReqInfo) throws ResourceException {
        PasswordCredential callingPasswordCred =
            CommonUtils.getPasswordCredential(mcf, subject, (IMSConnectionRequestInfo) cxReqInfo);
        // A null caller credential skips the check, and the handle then runs on the stored
        // credential.
        if (callingPasswordCred != null && !CommonUtils.isPasswordCredentialEqual(passwordCred, callingPasswordCred)) {
            String err = "Principal does not match. Re-authentication not supported.";
            log(err);
            throw new javax.resource.spi.SecurityException(err);
        }
        // Many handles can share the one physical connection. Each is tracked so cleanup and
        // destroy can invalidate all of them.
        JdbcConnectionImpl handle = new JdbcConnectionImpl(connection, this);
        connections.add(handle);
        return handle;
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        connectionEventListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        connectionEventListeners.remove(listener);
    }

    /**
     * Called by a handle when the application closes it; the container then takes the
     * connection back into the pool.
     */
    public synchronized void connectionClosed(JdbcConnectionImpl handle) {
        // The handle is invalidated and untracked before listeners hear of it, so a listener never
        // sees it still registered.
        handle.invalidate();
        connections.remove(handle);
        fireEvent(ConnectionEvent.CONNECTION_CLOSED, handle);
    }

    /**
     * Reports a failure of the physical connection, so the container discards it.
     */
    public void connectionErrorOccurred(Object handle) {
        fireEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, handle);
    }

    private void fireEvent(int type, Object handle) {
        ConnectionEvent event = new ConnectionEvent(this, type);
        event.setConnectionHandle(handle);
        // Listeners run while the list lock is held. A listener that adds or removes a listener on
        // the same thread makes the iteration throw ConcurrentModificationException.
        synchronized (connectionEventListeners) {
            for (ConnectionEventListener listener : connectionEventListeners) {
                if (type == ConnectionEvent.CONNECTION_CLOSED) {
                    listener.connectionClosed(event);
                } else {
                    listener.connectionErrorOccurred(event);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Handles are invalidated before the physical close. isDestroyed is set in finally, so a
        // failed close still marks this connection destroyed.
        cleanup();
        try {
            connection.close();
        } catch (SQLException e) {
            log("Error occurred while closing a JDBC connection as part of a connection destroy. " + e);
        } finally {
            isDestroyed = true;
        }
    }

    @Override
    public synchronized void cleanup() {
        for (JdbcConnectionImpl handle : connections) {
            handle.invalidate();
        }
        connections.clear();
    }

    @Override
    public synchronized void associateConnection(Object connectionHandle) throws ResourceException {
        checkIfValid();
        if (connectionHandle == null) {
            throw new ResourceException("Connection handle cannot be null.");
        }
        // A handle of any other type throws ClassCastException.
        JdbcConnectionImpl handle = (JdbcConnectionImpl) connectionHandle;
        ManagedConnectionImpl previous = (ManagedConnectionImpl) handle.getManagedConnection();
        // This connection's lock is already held while the previous owner's lock is taken. When
        // previous is this connection, the handle is removed and then added back.
        synchronized (previous) {
            previous.connections.remove(handle);
        }
        connections.add(handle);
        handle.associateConnection(connection, this);
    }

    /**
     * Fails when the physical connection has been destroyed.
     */
    public synchronized void checkIfActive(JdbcConnectionImpl handle) throws SQLException {
        if (isDestroyed) {
            String err = "The physical connection " + handle + " is not usable.";
            log(err);
            throw new SQLException(err);
        }
    }

    /**
     * @return whether the physical connection still answers
     */
    public boolean testConnection() {
        try {
            // A timeout of 0 lets isValid wait with no time limit.
            if (connection != null && connection.isValid(0)) {
                return true;
            }
        } catch (SQLException e) {
            log("testConnection failed. " + e);
        }
        // The raw physical Connection, not a JdbcConnectionImpl handle, is passed as the event's
        // handle.
        connectionErrorOccurred(connection);
        return false;
    }

    @Override
    public XAResource getXAResource() throws ResourceException {
        String err = "XA transactions are not supported.";
        log(err);
        throw new ResourceException(err);
    }

    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        String err = "Local transactions are not supported.";
        log(err);
        throw new ResourceException(err);
    }

    @Override
    public ManagedConnectionMetaData getMetaData() {
        return new ManagedConnectionMetaDataImpl(mcf.getProductName(), mcf.getProductVersion(),
            passwordCred.getUserName());
    }

    @Override
    public void setLogWriter(PrintWriter writer) {
        logWriter = writer;
    }

    @Override
    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public ManagedConnectionFactoryImpl getManagedConnectionFactory() {
        return mcf;
    }

    public PasswordCredential getPasswordCredential() {
        return passwordCred;
    }

    private void checkIfValid() throws ResourceException {
        if (isDestroyed) {
            String err = "Managed connection " + this + " is not valid as the physical connection is not usable.";
            log(err);
            throw new ResourceException(err);
        }
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    private void log(String msg) {
        if (logWriter != null) {
            logWriter.println(msg);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("isDestroyed", isDestroyed).append("mcf", mcf)
            .append("connections", connections).toString();
    }
}
