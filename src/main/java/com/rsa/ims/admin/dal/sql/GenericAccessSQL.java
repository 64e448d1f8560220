package com.rsa.ims.admin.dal.sql;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * This class provides convenience methods to common JDBC operations for
 * DAO implementations.
 */
public abstract class GenericAccessSQL extends JdbcDaoSupport
{
	/**
	 * This log is shared by all subclasses, and every audit event is logged under this base class.
	 */
	protected static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(GenericAccessSQL.class);
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GenericAccessSQL.class);

	/**
	 * This stays null until it is injected or built by initDao. Subclasses call
	 * analyzeSQLException on it in their error paths, so it must be set before any SQL error is
	 * mapped.
	 */
	protected SQLErrorHelper errorHelper = null;
	protected ConnectionManager connectionManager;

    protected GenericAccessSQL()
	{
		
    }

	/**
	 * Builds errorHelper from a live connection only when none was injected, then always returns
	 * the connection.
	 */
	protected void initDao()
	{
		if (errorHelper == null)
		{
			// The connection comes from the data source set through setConnectionManager or
			// injected directly, so one of them must be in place first. JdbcDaoSupport calls
			// initDao from afterPropertiesSet, after checkDaoConfig.
			Connection c = getConnection();
			try
			{
				errorHelper = new SQLErrorHelper(c);
			}
			finally
			{
				releaseConnection(c);
			}
		}
	}

	/**
	 * An injected helper makes initDao skip opening a connection.
	 */
	public void setErrorHelper(SQLErrorHelper errorHelper)
    {
		this.errorHelper = errorHelper;
    }

	/**
	 * Uses the raw target of a transaction-aware proxy as the data source, so getConnection is not
	 * bound to a Spring-managed transaction.
	 */
	public void setConnectionManager(ConnectionManager connectionManager)
	{
		this.connectionManager = connectionManager;
		// The default data source behind getConnection() is always the manager's "rsapool" pool.
		DataSource ds = connectionManager.getDataSource("rsapool");
		if (ds instanceof TransactionAwareDataSourceProxy) {
			ds = ((TransactionAwareDataSourceProxy)ds).getTargetDataSource();
		}
		setDataSource(ds);
	}

	/**
	 * Falls back to the default data source when there is no manager or no source. External SQL
	 * sources use "extpool"; others use their group pool.
	 */
	protected Connection getConnection(IdentitySource source)
	{
		if (connectionManager==null || source==null)
		{
			return getConnection();
		}
		if (source.isExternalSQL())
			return connectionManager.getSQLConnection("extpool").getConnection();
		return connectionManager.getSQLConnection(source.getGroupPoolName()).getConnection();
	}

	/**
	 * The trace entry is written only when ERROR tracing is enabled, while the audit event is
	 * always written.
	 */
	protected void logUnexpectedSQLException(SQLException e, SystemActionKey action, String... params)
	{
		if(TRACE_LOG.isEnabled(Level.ERROR)) {
			TRACE_LOG.log(Level.ERROR, "Error performing action: " + action, e);
		}
		AUDIT_LOG.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, params);
	}

	/**
	 * As above, for identifiers given as objects: each is logged as its string form.
	 */
	protected void logUnexpectedSQLException(SQLException e, SystemActionKey action, Object[] params)
	{
		// A null element is logged as the string "null". A null params array throws
		// NullPointerException on params.length.
		String[] identifiers = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			identifiers[i] = String.valueOf(params[i]);
		}
		logUnexpectedSQLException(e, action, identifiers);
	}

	/**
	 * Interprets a value consisting of a single blank space as an empty string.
	 */
	protected static String trimOneSpace(String data)
	{
		// Only a value of exactly one space is mapped. Two spaces or a padded value come back
		// unchanged, and null stays null.
		if (" ".equals(data)) {
			return "";
		}
		return data;
	}

	/**
	 * This is for a statement that ran but touched an unexpected number of rows, so no exception
	 * is attached to the audit event.
	 */
	protected void logUnexpectedSQLUpdateResult(SystemActionKey action, String... params)
	{
	    AUDIT_LOG.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, params);
	}
	
	/**
     * Closes the given statement if it is not null, logging any failure.
     * 
     * @param statement
     */
    protected void releaseStatement(Statement statement)
    {
        try
        {
            if (statement != null)
                statement.close();
        }
        catch (SQLException e)
        {
            // Close failures are logged and swallowed, so the remaining release calls in a finally
            // block still run.
            logUnexpectedSQLException(e, SystemActionKey.ACCESS_DATABASE);
        }
    }

    /**
     * Closes the given result set if it is not null, logging any failure.
     * 
     * @param rs
     */
    protected void releaseResultSet(ResultSet rs)
    {
        try
        {
        	if (null != rs)
        		rs.close();
        }
        catch (SQLException e)
        {
        	logUnexpectedSQLException(e, SystemActionKey.ACCESS_DATABASE);
        }
    }
    
    /**
     * Only external SQL sources marked read-only are rejected, and each rejection is audited
     * before the throw.
     */
    protected void checkReadOnly(IdentitySource source) throws InvalidArgumentException
    {
        // A null source passes without any check.
        if (source != null && source.isExternalSQL() && source.isReadOnly())
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY,  Result.FAIL, ReasonKey.IDENTITY_SOURCE_IS_READONLY, 
                    new String[] {source.getGuid().getTypedGuid(), source.getName()});

            throw new InvalidArgumentException("Read Only Directory.",
                    "READ_ONLY_IDENTITY_SOURCE", new Object[] {source.getName()});
        }
    }

	/**
	 * Maps a null argument to the special value and the special value
	 * (compared case-insensitively) to null; any other value is returned unchanged.
	 *
	 * @param arg
	 * @param special
	 * @return the translated value
	 */
	protected String checkArgument(String arg, String special)
	{
		// Example: with special "NONE", a null arg gives "NONE", "none" gives null, and "x" gives
		// "x". special must not be null when arg is non-null.
		if (arg == null)
		{ return special; }
		else if (special.equalsIgnoreCase(arg))
		{ return null; }
		else
		{ return arg; }
	}
 
}
