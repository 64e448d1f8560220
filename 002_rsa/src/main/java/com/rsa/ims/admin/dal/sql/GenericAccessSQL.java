package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * Provides SQL operations for CRUD entities.
 *
 */
public abstract class GenericAccessSQL extends JdbcDaoSupport
{
    protected AuditLog auditLog;
    
    protected SQLErrorHelper errorHelper;
    	
    
    /**
     * Default constructor for the generic SQL access class.
     */
    protected GenericAccessSQL() 
    {
        auditLog = AuditLogFactory.getLog(GenericAccessSQL.class);
        errorHelper = null;
    }
    
    /**
     * Called by the bean factory after bean property configuration
     * to set up the SQL error helper.
     */
    protected void initDao() 
    {
        // A helper injected through setErrorHelper is kept; only when none is set is one built
        // from a live connection.
        if ( errorHelper == null )
        {
        	Connection con = getConnection();
        	try
        	{
	       	    errorHelper = new SQLErrorHelper( con );
        	}
        	finally
        	{
        		releaseConnection( con );
        	}
        }
    }

    /**
     * Sets the SQL error helper to use.  If this is not called, one will be created
     * by the <code>initDao</code> method.
     *
     * @param newErrorHelper An SQL error helper.
     */
    public void setErrorHelper(SQLErrorHelper newErrorHelper)
    {
        errorHelper = newErrorHelper;
    }
    
    /**
     * Set connection pool manager.
     * @param conman connection manager
     */
    public void setConnectionManager(final ConnectionManager conman)
    {
        this.connectionManager = conman;
        DataSource dataSource =
            connectionManager.getDataSource("rsapool");
        // The proxy is unwrapped so the DAO gets the underlying pool source directly.
        if ( dataSource instanceof TransactionAwareDataSourceProxy )
        {
            dataSource =
                ( (TransactionAwareDataSourceProxy) dataSource )
                .getTargetDataSource();
        }
        setDataSource(dataSource);
    }
    
    /**
     * Retrieve a connection for the Identity Source.
     *
     * @param is Identity Source
     * @return connection
     */
    protected Connection getConnection(final IdentitySource is) 
    {
    	// Without a connection manager or identity source, the default data source connection is
    	// used.
    	if (connectionManager == null || is == null)
    	{
    		return getConnection();
    	}
        return connectionManager
        .getSQLConnection( is.getGroupPoolName() ).getConnection();
    }

    /**
     * Convenience method to write to the audit log in the event of an
     * unexpected SQL exception.
     */
    protected void logUnexpectedSQLException(
    	final SQLException e, final SystemActionKey systemAction, 
    		final String... identifiers)
    {
        auditLog.logSystemEvent( systemAction, Result.FAIL, 
        	ReasonKey.UNEXPECTED_EXCEPTION, e, identifiers );
    }

    /**
     * Convenience method to write to the audit log in the event of an
     * unexpected SQL update result.
     */
    protected void logUnexpectedSQLUpdateResult(
		final SystemActionKey systemAction, final String... identifiers)
    {
        auditLog.logSystemEvent( systemAction, Result.FAIL, 
        	ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE , identifiers);
    }
    
    
    /**
     * Release the statement and catch and log any exceptions that
     * occur in the process.
     */
    protected void releaseStatement(Statement st)
    {
        // Close failures are audited and swallowed so cleanup in finally blocks cannot mask the
        // original exception.
        try {
            if ( st != null )
            {
                st.close();
            }
        }
        catch (SQLException se)
        {
            logUnexpectedSQLException( 
            	se, SystemActionKey.ACCESS_DATABASE );
        }
    }
    
    /**
     * Release the result set and catch and log any exceptions that
     * occur in the process.
     */
    protected void releaseResultSet(ResultSet rs)
    {
        try
        {
            if ( null != rs )
                rs.close();
        }
        catch (SQLException se)
        {
            logUnexpectedSQLException( 
            	se, SystemActionKey.ACCESS_DATABASE );
        }
    }
    
    /**
     * Interprets a value consisting of a single blank space as an
     * empty string.
     * 
     * @param data
     * 			The data to be handled
     * @return An empty string if the data is a single blank space.  Otherwise,
     * 			the same data.
     */
    protected static String trimOneSpace(String data) {
	    	// Only exactly one blank is mapped to ""; null and longer blank strings are returned
	    	// unchanged.
	    	if ( " ".equals(data) )
	    		return "";
		return data;
    }
    	
    protected ConnectionManager connectionManager;

}
