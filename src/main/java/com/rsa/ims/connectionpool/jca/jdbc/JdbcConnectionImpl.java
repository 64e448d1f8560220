/*
 * Wraps a physical JDBC Connection as a handle tied to a ManagedConnection, which every cast in
 * the class requires to be a ManagedConnectionImpl. Almost every Connection method first calls
 * checkValidity and then delegates unchanged to the physical connection, so the three flags
 * isClosed, valid and active decide whether a call reaches the database. close does not close the
 * physical connection; it reports the handle to the managed connection through connectionClosed.
 * destroy is the only method that sets isClosed, and it also tears down the managed connection,
 * while associateConnection can rebind the handle to another physical and managed connection pair.
 */
package com.rsa.ims.connectionpool.jca.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

import javax.resource.spi.ManagedConnection;

public class JdbcConnectionImpl implements Connection {

    /**
     * Both references can be replaced later by associateConnection, so each call delegates to
     * whichever pair is current at that moment.
     */
    private Connection conn;
    private ManagedConnection mc;
    /**
     * Set only by destroy; once true, every method that calls checkValidity throws "The underlying
     * connection is closed".
     */
    private boolean isClosed = false;
    /**
     * Cleared by invalidate or destroy, and nothing in this class sets it back to true.
     */
    private boolean valid = true;

    /**
     * Starts false; while false, each checked call ends in the managed connection's checkIfActive,
     * and setActive(true) lets checkValidity skip that call.
     */
    private boolean active = false;

    public JdbcConnectionImpl(Connection c, ManagedConnection mconn) {
        this.conn = c;
        this.mc = mconn;
    }

    public void setActive(boolean act) {
        this.active = act;
    }

    /**
     * Hands out the raw connection, so calls made on it bypass every check in this wrapper.
     */
    public Connection getConnection() {
        return this.conn;
    }

    public ManagedConnection getManagedConnection() {
        return this.mc;
    }

    /**
     * Rebinds the handle without touching any flag, so a handle that was invalidated or destroyed
     * stays unusable after receiving a new pair.
     */
    public void associateConnection(Connection c, ManagedConnection mconn) {
        this.conn = c;
        this.mc = mconn;
    }

    /**
     * Marks the handle unusable without closing anything: later checked calls throw "Invalid
     * connection to the database", and isValid returns false without asking the driver.
     */
    public void invalidate() {
        this.valid = false;
    }

    /**
     * Package-private teardown that clears every flag and then destroys the managed connection, so
     * calls made afterwards fail in checkValidity with the closed message instead of reaching the
     * physical connection.
     */
    void destroy() {
        this.isClosed = true;
        this.valid = false;
        this.active = false;
        ((ManagedConnectionImpl) mc).destroy();
    }

    /**
     * One of the few methods that skip checkValidity, so it still reaches the physical connection
     * after destroy or invalidate.
     */
    @Override
    public void clearWarnings() throws SQLException {
        conn.clearWarnings();
    }

    /**
     * Neither closes the physical connection nor changes any flag; it only passes this handle to
     * the managed connection's connectionClosed.
     */
    @Override
    public void close() throws SQLException {
        ((ManagedConnectionImpl) mc).connectionClosed(this);
    }

    @Override
    public void commit() throws SQLException {
        checkValidity();
        conn.commit();
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkValidity();

        return conn.createStatement();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        checkValidity();

        return conn.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkValidity();

        return conn.createStatement(resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkValidity();

        return conn.getAutoCommit();
    }

    @Override
    public String getCatalog() throws SQLException {
        checkValidity();

        return conn.getCatalog();
    }

    @Override
    public int getHoldability() throws SQLException {
        checkValidity();

        return conn.getHoldability();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkValidity();

        return conn.getMetaData();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkValidity();

        return conn.getTransactionIsolation();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkValidity();

        return conn.getTypeMap();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkValidity();

        return conn.getWarnings();
    }

    /**
     * Returns the physical connection's state, but only after checkValidity passes, so on a
     * destroyed or invalidated handle this throws SQLException rather than returning true.
     */
    @Override
    public boolean isClosed() throws SQLException {
        checkValidity();

        return conn.isClosed();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkValidity();

        return conn.isReadOnly();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        checkValidity();

        return conn.nativeSQL(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        checkValidity();

        return conn.prepareCall(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        checkValidity();

        return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkValidity();

        return conn.prepareCall(sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql, columnNames);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkValidity();

        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkValidity();
        conn.releaseSavepoint(savepoint);
    }

    @Override
    public void rollback() throws SQLException {
        checkValidity();
        conn.rollback();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        checkValidity();
        conn.rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkValidity();

        conn.setAutoCommit(autoCommit);
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkValidity();

        conn.setCatalog(catalog);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        checkValidity();

        conn.setHoldability(holdability);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkValidity();

        conn.setReadOnly(readOnly);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        checkValidity();

        return conn.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        checkValidity();

        return conn.setSavepoint(name);
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkValidity();

        conn.setTransactionIsolation(level);
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkValidity();

        conn.setTypeMap(map);
    }

    /**
     * The checks run in a fixed order, so closed wins over invalid: after destroy both isClosed
     * and not-valid hold, and the caller sees the closed message. checkIfActive is reached last
     * and only for a handle that is open and valid but not marked active.
     */
    private void checkValidity() throws SQLException {
        if (isClosed) {
            throw new SQLException("The underlying connection is closed");
        } else if (!valid) {
            throw new SQLException("Invalid connection to the database");
        } else if (!active) {
            ((ManagedConnectionImpl) mc).checkIfActive(this);
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException {
        checkValidity();

        return conn.createArrayOf(typeName, elements);
    }

    @Override
    public Blob createBlob() throws SQLException {
        checkValidity();

        return conn.createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        checkValidity();

        return conn.createClob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        checkValidity();

        return conn.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        checkValidity();

        return conn.createSQLXML();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes)
            throws SQLException {
        checkValidity();

        return conn.createStruct(typeName, attributes);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        checkValidity();

        return conn.getClientInfo();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        checkValidity();

        return conn.getClientInfo(name);
    }

    /**
     * Reads the flags directly instead of calling checkValidity, so it returns false rather than
     * throwing; the active flag is not consulted, and only an open, valid handle asks the driver
     * with the given timeout.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (isClosed || !valid) {
            return false;
        }
        return conn.isValid(timeout);
    }

    /**
     * The SQLException from checkValidity is replaced by a new SQLClientInfoException because this
     * signature allows only that type; the no-argument constructor means the original message is
     * not carried over.
     */
    @Override
    public void setClientInfo(Properties properties)
            throws SQLClientInfoException {
        try {
            checkValidity();
        } catch (SQLException e) {
            throw new SQLClientInfoException();
        }

        conn.setClientInfo(properties);
    }

    /**
     * Same exception conversion as the Properties overload above.
     */
    @Override
    public void setClientInfo(String name, String value)
            throws SQLClientInfoException {
        try {
            checkValidity();
        } catch (SQLException e) {
            throw new SQLClientInfoException();
        }

        conn.setClientInfo(name, value);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        checkValidity();

        return conn.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        checkValidity();

        return conn.unwrap(iface);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        checkValidity();

        conn.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        checkValidity();

        return conn.getSchema();
    }

    /**
     * Goes straight to the physical connection with no validity check, so abort also works on a
     * destroyed or invalidated handle.
     */
    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        conn.abort(executor);
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        checkValidity();

        conn.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        checkValidity();

        return conn.getNetworkTimeout();
    }
}
