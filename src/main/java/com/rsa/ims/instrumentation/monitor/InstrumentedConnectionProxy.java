package com.rsa.ims.instrumentation.monitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wraps a connection of an {@link InstrumentedDataSource}: the connection counts as active until it
 * is closed, every statement execution is timed and failed executions are counted, and the
 * statements and result sets it makes are handed to the data source's leak monitor until they are
 * closed.
 */
final class InstrumentedConnectionProxy implements Connection {

    private final Connection target;
    private final InstrumentedDataSource dataSource;
    /**
     * Guards against closing twice; isClosed does not consult it and asks the target instead.
     */
    private boolean closed;

    InstrumentedConnectionProxy(final Connection target, final InstrumentedDataSource dataSource) {
        this.target = target;
        this.dataSource = dataSource;
        this.closed = false;
        // Counted as active from creation, so every proxy must be closed to bring the count back
        // down.
        dataSource.increaseActiveConnections(target);
    }

    public void close() throws SQLException {
        if (!this.closed) {
            try {
                // A failing close of the target still decrements the count and marks this proxy
                // closed, so a retry does not decrement again.
                this.target.close();
            } finally {
                this.dataSource.decreaseActiveConnections(this.target);
                this.closed = true;
            }
        }
    }

    /**
     * Wraps a statement made by the target connection.
     */
    private <T extends Statement> T wrapStatement(final Class<T> type, final T statement) {
        // The raw statement is registered, and the handler deregisters the same object on close.
        this.dataSource.registerActiveStatement(statement);
        // The proxy implements only the requested interface, so it can be cast to that type but
        // not to the driver's own class; unwrap is forwarded to the raw statement.
        return type.cast(Proxy.newProxyInstance(InstrumentedConnectionProxy.class.getClassLoader(),
            new Class<?>[] { type }, new StatementHandler(statement)));
    }

    /**
     * Times the executions of a statement, and wraps the result sets it returns.
     */
    private final class StatementHandler implements InvocationHandler {
        private final Statement statement;

        StatementHandler(final Statement statement) {
            this.statement = statement;
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            final String name = method.getName();
            // Returns this proxy rather than the raw connection, so closing through the statement
            // still updates the active count.
            if ("getConnection".equals(name)) {
                return InstrumentedConnectionProxy.this;
            }
            // Any name starting with execute counts, so execute, executeQuery, executeUpdate and
            // executeBatch all do; addBatch does not.
            final boolean execution = name.startsWith("execute");
            final long startTime = System.currentTimeMillis();
            Object result;
            try {
                result = method.invoke(this.statement, args);
            } catch (InvocationTargetException e) {
                // Only SQLExceptions from executions count as failed requests; runtime errors
                // propagate without being counted.
                if (execution && e.getCause() instanceof SQLException) {
                    dataSource.increaseFailedRequests();
                }
                // Unwrapped so callers see the driver's exception; rethrowing the
                // InvocationTargetException would reach them as UndeclaredThrowableException.
                throw e.getCause();
            } finally {
                if (execution) {
                    // Registered in the finally block, so failed executions are timed as well.
                    dataSource.registerEvent(startTime);
                }
            }
            // Reached only when close returned normally, so a statement whose close fails stays
            // registered.
            if ("close".equals(name)) {
                dataSource.deregisterActiveStatement(this.statement);
            } else if (result instanceof ResultSet) {
                // Any call that returns a ResultSet is wrapped, e.g. getResultSet and
                // getGeneratedKeys, not just executeQuery.
                result = wrapResultSet((ResultSet) result, (Statement) proxy);
            }
            return result;
        }
    }

    /**
     * Wraps a result set so that it is known to the leak monitor until it is closed.
     */
    private ResultSet wrapResultSet(final ResultSet resultSet, final Statement statementProxy) {
        this.dataSource.registerActiveResultSet(resultSet);
        return (ResultSet) Proxy.newProxyInstance(InstrumentedConnectionProxy.class.getClassLoader(),
            new Class<?>[] { ResultSet.class }, new InvocationHandler() {
                public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                    // Returns the statement proxy, so code reaching the statement from a result
                    // set keeps the instrumentation.
                    if ("getStatement".equals(method.getName())) {
                        return statementProxy;
                    }
                    try {
                        final Object result = method.invoke(resultSet, args);
                        // Deregistered only after close succeeds; a throwing close leaves the
                        // result set registered.
                        if ("close".equals(method.getName())) {
                            dataSource.deregisterActiveResultSet(resultSet);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A request for Connection returns this proxy itself rather than the raw connection, which
        // keeps the close accounting in place.
        return iface.isInstance(this) ? iface.cast(this) : this.target.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || this.target.isWrapperFor(iface);
    }

    public Statement createStatement() throws SQLException {
        // Every statement factory method goes through wrapStatement with the interface of its
        // return type.
        return wrapStatement(Statement.class, this.target.createStatement());
    }

    public PreparedStatement prepareStatement(String arg0) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0));
    }

    public CallableStatement prepareCall(String arg0) throws SQLException {
        return wrapStatement(CallableStatement.class, this.target.prepareCall(arg0));
    }

    /**
     * Calls that create no statement pass straight to the target, untimed.
     */
    public String nativeSQL(String arg0) throws SQLException {
        return this.target.nativeSQL(arg0);
    }

    public void setAutoCommit(boolean arg0) throws SQLException {
        this.target.setAutoCommit(arg0);
    }

    public boolean getAutoCommit() throws SQLException {
        return this.target.getAutoCommit();
    }

    public void commit() throws SQLException {
        this.target.commit();
    }

    public void rollback() throws SQLException {
        this.target.rollback();
    }

    public boolean isClosed() throws SQLException {
        return this.target.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return this.target.getMetaData();
    }

    public void setReadOnly(boolean arg0) throws SQLException {
        this.target.setReadOnly(arg0);
    }

    public boolean isReadOnly() throws SQLException {
        return this.target.isReadOnly();
    }

    public void setCatalog(String arg0) throws SQLException {
        this.target.setCatalog(arg0);
    }

    public String getCatalog() throws SQLException {
        return this.target.getCatalog();
    }

    public void setTransactionIsolation(int arg0) throws SQLException {
        this.target.setTransactionIsolation(arg0);
    }

    public int getTransactionIsolation() throws SQLException {
        return this.target.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return this.target.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        this.target.clearWarnings();
    }

    public Statement createStatement(int arg0, int arg1) throws SQLException {
        return wrapStatement(Statement.class, this.target.createStatement(arg0, arg1));
    }

    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0, arg1, arg2));
    }

    public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
        return wrapStatement(CallableStatement.class, this.target.prepareCall(arg0, arg1, arg2));
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return this.target.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
        this.target.setTypeMap(arg0);
    }

    public void setHoldability(int arg0) throws SQLException {
        this.target.setHoldability(arg0);
    }

    public int getHoldability() throws SQLException {
        return this.target.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return this.target.setSavepoint();
    }

    public Savepoint setSavepoint(String arg0) throws SQLException {
        return this.target.setSavepoint(arg0);
    }

    public void rollback(Savepoint arg0) throws SQLException {
        this.target.rollback(arg0);
    }

    public void releaseSavepoint(Savepoint arg0) throws SQLException {
        this.target.releaseSavepoint(arg0);
    }

    public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
        return wrapStatement(Statement.class, this.target.createStatement(arg0, arg1, arg2));
    }

    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0, arg1, arg2, arg3));
    }

    public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
        return wrapStatement(CallableStatement.class, this.target.prepareCall(arg0, arg1, arg2, arg3));
    }

    public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0, arg1));
    }

    public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0, arg1));
    }

    public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
        return wrapStatement(PreparedStatement.class, this.target.prepareStatement(arg0, arg1));
    }

    /**
     * LOB objects are returned unwrapped and are not tracked.
     */
    public Clob createClob() throws SQLException {
        return this.target.createClob();
    }

    public Blob createBlob() throws SQLException {
        return this.target.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return this.target.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return this.target.createSQLXML();
    }

    public boolean isValid(int arg0) throws SQLException {
        return this.target.isValid(arg0);
    }

    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
        this.target.setClientInfo(arg0, arg1);
    }

    public void setClientInfo(Properties arg0) throws SQLClientInfoException {
        this.target.setClientInfo(arg0);
    }

    public String getClientInfo(String arg0) throws SQLException {
        return this.target.getClientInfo(arg0);
    }

    public Properties getClientInfo() throws SQLException {
        return this.target.getClientInfo();
    }

    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        return this.target.createArrayOf(arg0, arg1);
    }

    public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        return this.target.createStruct(arg0, arg1);
    }

    public void setSchema(String arg0) throws SQLException {
        this.target.setSchema(arg0);
    }

    public String getSchema() throws SQLException {
        return this.target.getSchema();
    }

    /**
     * Goes straight to the target, leaving the active count and the closed flag unchanged.
     */
    public void abort(Executor arg0) throws SQLException {
        this.target.abort(arg0);
    }

    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        this.target.setNetworkTimeout(arg0, arg1);
    }

    public int getNetworkTimeout() throws SQLException {
        return this.target.getNetworkTimeout();
    }
}
