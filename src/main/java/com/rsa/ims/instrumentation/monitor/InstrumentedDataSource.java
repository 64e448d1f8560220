package com.rsa.ims.instrumentation.monitor;

import com.rsa.ims.common.instrumentation.EventMeasureQueue;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitor;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitorAware;
import com.rsa.ims.connectionpool.manager.ConnectionManagerUtils;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * {@link DataSource} that instruments all connections it creates, by wrapping
 * all returned connection objects. The class supports registering an
 * {@link ObjectLeakMonitor} for long-lived objects, by implementing
 * {@link ObjectLeakMonitorAware}.
 *
 */
public class InstrumentedDataSource extends DelegatingDataSource implements DataSourceMonitor, ObjectLeakMonitorAware, Comparable {
    /** Helper for logging durations and create minimum, maximum and average durations */
    private final EventMeasureQueue dataRequestQueue = new EventMeasureQueue();
    /** Current number of active connections */
    private final AtomicInteger activeConnections = new AtomicInteger(0);
    /** Current number of failed requested */
    private final AtomicInteger failedRequests = new AtomicInteger(0);
    /** Active object leak monitor if present */
    private ObjectLeakMonitor leakMonitor = null;

    /**
     * Creates a new {@link InstrumentedDataSource} without delegation.
     */
    public InstrumentedDataSource() {
        super();
    }

    /**
     * Creates a new {@link InstrumentedDataSource} with delegating {@link DataSource}
     *
     * @param dataSource The DataSource to delegate connections to.
     */
    public InstrumentedDataSource(DataSource dataSource) {
        this();
        // The chained constructor runs first so the target is set on a fully built instance.
        setTargetDataSource(dataSource);
    }

    /**
     * Sets the {@link ObjectLeakMonitor} that is used for tracking registered
     * connections. If this is not set, {@link java.sql.Connection} would not be
     * tracked by providing object leak monitoring information.
     *
     * @param monitor The leak monitor that should be used for tracking connections.
     */
    public void setMonitor(ObjectLeakMonitor monitor) {
        this.leakMonitor = monitor;
    }

    /*
     * From DataSourceMonitor interface
     */

    /**
     * Gets the name of this monitor. Returns the name provided by the delegating
     * {@link com.rsa.ims.connectionpool.manager.PoolMetaDataProvider} if present, else returns default {@link Object#toString} value.
     *
     * @return The name of this monitor.
     */
    public String getName() {
        // Searches the delegate chain from the target datasource; when nothing in it is a
        // PoolMetaDataProvider, toString is the name.
        PoolMetaDataProvider metaData = ConnectionManagerUtils.findTargetDataSource(PoolMetaDataProvider.class, getTargetDataSource());
        return metaData != null ? metaData.getName() : this.toString();
    }

    /**
     * Always returns an instrumented {@link Connection} that is a wrapper for a {@link Connection},
     * created bu the wrapped DataSource.
     *
     * @return An instrumented connection.
     * @throws SQLException If something goes wrong in the connection
     */
    @Override
    public Connection getConnection() throws SQLException {
        // Each connection is wrapped; the proxy reports opens, closes, statements and result sets
        // back to this datasource.
        return getInstrumentedConnectionProxy(super.getConnection());
    }

    /**
     * Always returns an instrumented {@link Connection} that is a wrapper for a {@link Connection},
     * created bu the wrapped DataSource.
     *
     * @param username Username for this connection
     * @param password Password for this connection
     * @return An instrumented connection.
     * @throws SQLException If something goes wrong in the connection
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Wrapped the same way as the no-argument form, so statistics cover both ways of getting a
        // connection.
        return getInstrumentedConnectionProxy(super.getConnection(username, password));
    }

    private Connection getInstrumentedConnectionProxy(Connection target) {
        // The proxy gets this datasource so it can update the counters and the leak monitor.
        return new InstrumentedConnectionProxy(target, this);
    }

    /**
     * Gets the total number of connections requested.
     * @return  The total number of connections requested.
     */
    public int getTotalRequests() {
        return dataRequestQueue.getNumberOfEvents();
    }

    /**
     * Gets the average number of connections requested per second.
     * @return The average number of connections requested per second.
     */
    public float getRequestsPerSecond() {
        return dataRequestQueue.getEventsPerSecond();
    }

    /**
     * Gets the minimum time for requesting a connection.
     * @return The minimum time for requesting a connection.
     */
    public int getMinResponseTime() {
        return dataRequestQueue.getMinimumDuration();
    }

    /**
     * Gets the average time for requesting a connection.
     * @return The average time for requesting a connection.
     */
    public int getAvgResponseTime() {
        return dataRequestQueue.getAverageDuration();
    }

    /**
     * Gets the maximum time for requesting a connection.
     * @return The maximum time for requesting a connection.
     */
    public int getMaxResponseTime() {
        return dataRequestQueue.getMaximumDuration();
    }

    /**
     * Gets the number of active connections.
     * @return The number of active connections.
     */
    public int getActiveConnections() {
        return activeConnections.get();
    }

    /**
     * Gets the number of failed connection requests.
     * @return The number of failed connection requests.
     */
    public int getFailedRequests() {
        return failedRequests.get();
    }

    /*
     * Various internal methods for updating gathered statistics
     */

    /**
     * Internal method to register the creation of a {@link java.sql.Statement}.
     *
     * @param statement The newly created statement.
     */
    void registerActiveStatement(Statement statement) {
        // Statements and result sets go only to the leak monitor and never change any counter.
        if(leakMonitor != null) leakMonitor.registerObject(statement);
    }

    /**
     * Internal method to deregister a {@link java.sql.Statement}.
     *
     * @param statement The statement to close.
     */
    void deregisterActiveStatement(Statement statement) {
        // The object passed must be the one that was registered, or the monitor keeps tracking it.
        if(leakMonitor != null) leakMonitor.deregisterObject(statement);
    }

    /**
     * Internal method to register the creation of a {@link java.sql.ResultSet}.
     *
     * @param resultSet The newly created resultset.
     */
    void registerActiveResultSet(ResultSet resultSet) {
        if(leakMonitor != null) leakMonitor.registerObject(resultSet);
    }

    /**
     * Internal method to deregister a {@link java.sql.ResultSet}.
     *
     * @param resultSet The result set to close.
     */
    void deregisterActiveResultSet(ResultSet resultSet) {
        if(leakMonitor != null) leakMonitor.deregisterObject(resultSet);
    }

    /**
     * Internal method to increase the number of active connections.
     */
    void increaseActiveConnections(Connection delegate) {
        // Counter first, then the leak monitor, so counting does not depend on a monitor being
        // set.
        activeConnections.incrementAndGet();
        if(leakMonitor != null) leakMonitor.registerObject(delegate);
    }

    /**
     * Internal method to decrease the number of active connections.
     */
    void decreaseActiveConnections(Connection delegate) {
        // No floor at zero: a close reported twice drives the count negative.
        activeConnections.decrementAndGet();
        // Must receive the same delegate given to increaseActiveConnections for the monitor to
        // match it.
        if(leakMonitor != null) leakMonitor.deregisterObject(delegate);
    }

    /**
     * Internal method to increase the number of failed requests.
     */
    void increaseFailedRequests() {
        // Only this counter tracks failures; the event queue counts every request whether it
        // failed or not.
        failedRequests.incrementAndGet();
    }

    /**
     * Internal method to register an event (get connection).
     *
     * @param startTime The time to start count of this event (get connection request).
     */
    void registerEvent(long startTime) {
        dataRequestQueue.registerEvent(startTime);
    }

    /*
     * From Comparable interface
     */

    /**
     * Compare the names of the monitors.
     *
     * @param object Another monitor object to compare to.
     * @return The result of the compare-call.
     */
    public int compareTo(Object object) {
        // Throws ClassCastException for a non-DataSourceMonitor; monitors with equal names compare
        // as 0.
        return getName().compareTo(((DataSourceMonitor) object).getName());
    }
}
