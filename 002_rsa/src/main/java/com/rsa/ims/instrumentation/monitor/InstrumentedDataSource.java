/*
 * Wraps a target DataSource so that each connection it hands out is an InstrumentedConnectionProxy
 * tied back to this instance, and exposes the counts and timings through DataSourceMonitor. The
 * package-private register, deregister, increase and decrease methods are called from within the
 * package to report activity: connections opened and closed, failed requests, request start times,
 * and statements, result sets and connections for an optional leak monitor. The getters only read
 * these counters and the event queue, so the figures change only when activity is reported into
 * them.
 */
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

public class InstrumentedDataSource extends DelegatingDataSource implements DataSourceMonitor, ObjectLeakMonitorAware, Comparable {

	/**
	 * Atomic so that concurrent increments and decrements are not lost; it goes up in
	 * increaseActiveConnections and down in decreaseActiveConnections.
	 */
	private final AtomicInteger activeConnections;
	private final AtomicInteger failedRequests;
	/**
	 * Holds the request start times passed to registerEvent; the total, rate and min/avg/max
	 * response-time getters all read from this one queue.
	 */
	private final EventMeasureQueue dataRequestQueue = new EventMeasureQueue();
	/**
	 * Optional; while it is null, every register and deregister call is skipped, but the
	 * connection and failure counters still change.
	 */
	private ObjectLeakMonitor leakMonitor;
	
	public InstrumentedDataSource() {
		this.activeConnections = new AtomicInteger(0);
		this.failedRequests = new AtomicInteger(0);
		this.leakMonitor = null;
	}
	
	/**
	 * Calls this() first so the counters start at zero with no leak monitor, then sets the target
	 * that super.getConnection draws from.
	 */
	public InstrumentedDataSource(DataSource dataSource) {
		this();
		setTargetDataSource(dataSource);
	}
	
	@Override
	public void setMonitor(ObjectLeakMonitor monitor) {
		this.leakMonitor = monitor;
	}
	
	@Override
	public String getName() {
		// Searches the target chain for a PoolMetaDataProvider and uses its name; if none is
		// found, falls back to this object's toString().
		PoolMetaDataProvider metaDataProvider = (PoolMetaDataProvider) ConnectionManagerUtils.findTargetDataSource(PoolMetaDataProvider.class, getTargetDataSource());
		return metaDataProvider != null ? metaDataProvider.getName() : toString();
	}

	@Override
	public Connection getConnection() throws SQLException {
		// The connection comes from the target through the superclass and is wrapped in a new
		// proxy holding this data source, so none is returned unwrapped.
		return getInstrumentedConnectionProxy(super.getConnection());
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return getInstrumentedConnectionProxy(super.getConnection(username, password));
	}
	
	private Connection getInstrumentedConnectionProxy(Connection target) {
		return new InstrumentedConnectionProxy(target, this);
	}
	
	@Override
	public int getTotalRequests() {
		return dataRequestQueue.getNumberOfEvents();
	}

	@Override
	public float getRequestsPerSecond() {
		return dataRequestQueue.getEventsPerSecond();
	}

	@Override
	public int getMinResponseTime() {
		return dataRequestQueue.getMinimumDuration();
	}

	@Override
	public int getAvgResponseTime() {
		return dataRequestQueue.getAverageDuration();
	}

	@Override
	public int getMaxResponseTime() {
		return dataRequestQueue.getMaximumDuration();
	}

	@Override
	public int getActiveConnections() {
		return activeConnections.get();
	}

	@Override
	public int getFailedRequests() {
		return failedRequests.get();
	}
	
	void registerActiveStatement(Statement statement) {
		if (leakMonitor != null) {
			leakMonitor.registerObject(statement);
		}
	}
	
	void deregisterActiveStatement(Statement statement) {
		if (leakMonitor != null) {
			leakMonitor.deregisterObject(statement);
		}
	}
	
	void registerActiveResultSet(ResultSet result) {
		if (leakMonitor != null) {
			leakMonitor.registerObject(result);			
		}
	}
	
	void deregisterActiveResultSet(ResultSet result) {
		if (leakMonitor != null) {
			leakMonitor.deregisterObject(result);
		}
	}
	
	void increaseActiveConnections(Connection connection) {
		activeConnections.incrementAndGet();
		if (leakMonitor != null) {
			leakMonitor.registerObject(connection);
		}
	}
	
	void decreaseActiveConnections(Connection connection) {
		activeConnections.decrementAndGet();
		if (leakMonitor != null) {
			leakMonitor.deregisterObject(connection);
		}
	}
	
	void increaseFailedRequests() {
		failedRequests.incrementAndGet();
	}

	void registerEvent(long startTime) {
		dataRequestQueue.registerEvent(startTime);
	}

	@Override
	public int compareTo(Object other) {
		// Orders monitors by getName(); other must be a DataSourceMonitor or a ClassCastException
		// follows, and two sources with the same name compare as equal.
		return getName().compareTo(((DataSourceMonitor)other).getName());
	}
}
