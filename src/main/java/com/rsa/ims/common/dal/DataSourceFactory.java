/*
 * Chooses which DataSource hands out jdbc connections, based on a type string set on the factory.
 * The setters store a plain jdbc source, a server access info source and a JNDI name; init then
 * copies one of them, or a JNDI lookup result, into the current source that getDataSource returns.
 * setDataSourceType must run before init, and getDataSource gives null until init has picked a
 * source.
 */
package com.rsa.ims.common.dal;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Selects the data source used to obtain jdbc connections, based on the
 * configured data source type (jdbc, jndi or server access info).
 */

public class DataSourceFactory {
	private static TraceLog trace = TraceLog.getTraceLogger(DataSourceFactory.class);
	private static final Level traceLevel = Level.VERBOSE;

	private static final String JDBC_DATA_SOURCE = "jdbc";
	private static final String JNDI_DATA_SOURCE = "jndi";
	private static final String SERVER_ACCESS_INFO_DATA_SOURCE = "access_info";

	private String dataSourceType;
	private String jndiDatasourceName;

	private DataSource jdbcDataSource;
	private DataSource currentDataSource = null;

	private DataSource serverAccessInfoDataSource;

	/**
	 * Logs msg at verbose level and, when t is non-null and error tracing is on, also logs t's
	 * full stack trace.
	 */
	private void traceLog(String msg, Throwable t) {
		if (trace.isEnabled(traceLevel)) {
			trace.log(traceLevel, msg);
		}

		if (t != null && trace.isEnabled((Level.ERROR))) {
			trace.log(Level.ERROR, DatabaseInfo.stack2string(t));
		}
	}
	
	public DataSource getDataSource() {
		return currentDataSource;
	}

	public void setJdbcDataSource(DataSource jdbcDataSource) {
		this.jdbcDataSource = jdbcDataSource;
	}

	public void setJndiDatasourceName(String jndiDatasourceName) {
		this.jndiDatasourceName = jndiDatasourceName;
	}
	
	public void setServerAccessInfoDataSource(DataSource serverAccessInfoDataSource) {
		this.serverAccessInfoDataSource = serverAccessInfoDataSource;
	}

	/**
	 * Initialize the datasource that will be used for obtaining the
	 * jdbc connections.
	 */
	public void init() {
		traceLog("Initializing data source.", null);
		
		// Type names match case-insensitively; a type other than the three known ones leaves the
		// current source as it was, which is null on a first call.
		if (dataSourceType.equalsIgnoreCase(JDBC_DATA_SOURCE)) {
			currentDataSource=jdbcDataSource;
			traceLog("set to jdbc data source.", null);
		} else if (dataSourceType.equalsIgnoreCase(SERVER_ACCESS_INFO_DATA_SOURCE)) {
			currentDataSource=serverAccessInfoDataSource;
			traceLog("set the data source based on server access info.", null);
		} else if (dataSourceType.equalsIgnoreCase(JNDI_DATA_SOURCE)) {
			// Lookup the datasource with JNDI
			try {
				// The name is resolved relative to the component environment, so a name such as
				// jdbc/ims is looked up as java:/comp/env/jdbc/ims; any failure becomes an
				// unchecked SystemException.
				Context jndiCurrentEnv = (Context) new InitialContext().lookup("java:/comp/env");
				currentDataSource = (DataSource) jndiCurrentEnv.lookup(jndiDatasourceName);
				traceLog("data source found in JNDI.", null);
			} catch (Exception e) {
				traceLog("Error when look up jndi source.", null);
				throw new SystemException(e);
			}
		}
	}


	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		// use server access info data source by default
		if (dataSourceType != null) {
			this.dataSourceType = dataSourceType;
		} else {
			this.dataSourceType = SERVER_ACCESS_INFO_DATA_SOURCE;
		}
	}


}
