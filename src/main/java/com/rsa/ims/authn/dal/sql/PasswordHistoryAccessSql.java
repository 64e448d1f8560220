/*
 * Stores and reads each principal's password history in the IMS_AUTHN_PWD_HISTORY table through
 * JDBC prepared statements. Each public operation first takes a connection from getConnection. It
 * turns any SQLException into an UnexpectedDataStoreException, or into a DuplicateDataException on
 * insert, and closes its resources in a finally block. addEntry inserts one row and then, when the
 * domain object asks for it, deletes rows below a cutoff timestamp. getOrderedHistory rebuilds a
 * PasswordHistory from rows ordered by SEQUENCE. processAllPasswordHistory and addPasswordHistory
 * let a caller walk every stored history or insert a whole history at once.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;
import com.rsa.ims.authn.dal.PasswordHistoryAccessReplication;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A PasswordHistoryAccess implementation, using an SQL database
 * as the data repository.
 */
public class PasswordHistoryAccessSql implements PasswordHistoryAccess,
    PasswordHistoryAccessReplication {

    /**
     * Must be set before any data call, because getConnection dereferences it without a null
     * check.
     */
    private ConnectionManager connectionManager;
    /**
     * Optional at setup: when it is still null, getConnection builds one from the first connection
     * it hands out and keeps it for all later calls.
     */
    private SQLErrorHelper errorHelper;

    /** {@inheritDoc} */
    public PasswordHistory getOrderedHistory(final GUID principalGuid) {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        PasswordHistory history = null;
        // The connection is taken before the try block, so a failure here leaves nothing to
        // release; the finally block closes the result set, then the statement, then the
        // connection.
        Connection connx = getConnection();

        try {
            stmt = prepareSearchStatement(connx, principalGuid);
            rs = stmt.executeQuery();
            // Rows arrive in ascending SEQUENCE order, so entries are appended oldest first; a
            // principal with no rows yields an empty history rather than null.
            history = handleSearchResult(principalGuid, rs);
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupResultSet(rs);
            cleanupStmt(stmt);
            cleanupConnection(connx);
        }

        return history;

    }

 /** {@inheritDoc} */
    @ReplicatedMethod
    public void addEntry(final PasswordHistory history, final String newPassword, final int maxHistorySize)
        throws DuplicateDataException {

        Connection connx = getConnection();
        try {
            // The insert has to run before the truncation check, because performEntryInsertion
            // appends the new entry to the domain object and mustTruncate then sees the larger
            // size.
            performEntryInsertion(connx, this.errorHelper, history, newPassword);
                        
            if (history.mustTruncate(maxHistorySize)) {
                performHistoryTruncation(connx, history, maxHistorySize);
            }
        } finally {
            cleanupConnection(connx);
        }
    }

   /** {@inheritDoc} */
    public void clearHistory(final String principalGuid) {

        // Only a non-null string of exactly 32 characters is used; any other input returns quietly
        // and deletes nothing.
        if (principalGuid == null || principalGuid.length() != 32) {
            return;
        }

        PreparedStatement stmt = null;
        Connection connx = getConnection();
        try {
            stmt = connx.prepareStatement("DELETE FROM IMS_AUTHN_PWD_HISTORY WHERE PRINCIPAL_ID = ?");
            stmt.setString(1, principalGuid);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupStmt(stmt);
            cleanupConnection(connx);
        }
    }

    private void performEntryInsertion(final Connection connx, final SQLErrorHelper helper,
                                       final PasswordHistory history, final String newPassword)
        throws DuplicateDataException {

        PreparedStatement stmt = null;
        Timestamp timestampForHistory = null;
        
        try {
        	timestampForHistory = history.getTimestampForHistory();
        	GUID guid = new IMSGUID();
        	// getOrderedHistory opens its own connection while connx is still held. When the
        	// caller's object holds more entries than the table (for example 4 passed in against 3
        	// stored), the row reuses history.getLastEntryGuid(). With 4 stored and 4 passed in,
        	// the freshly created IMSGUID is kept.
        	int sizelocal = getOrderedHistory(history.getPrincipalGuid()).getEntries().size();
        	int sizePassedIn = history.getEntries().size();  
            if((sizelocal < sizePassedIn) &&  (sizePassedIn > 0 ))
	           {
        		  guid = history.getLastEntryGuid();
	           }
            stmt = prepareInsertStatement(connx, guid,
                                          history.getPrincipalGuid(),
                                          timestampForHistory, newPassword);
            // Any row count other than exactly one is treated as a failed insert.
            int rowCnt = stmt.executeUpdate();
            if (rowCnt != 1) {
                // Unlikely, but:
                throw new UnexpectedDataStoreException("Unable to add entry to the password history.");
            }

            //update the domain object
            history.appendEntry(newPassword, timestampForHistory, guid);

        } catch (SQLException e) {
            // The helper's analysis result of 1 becomes a DuplicateDataException that carries the
            // principal and the timestamp; every other result becomes an
            // UnexpectedDataStoreException.
            switch (helper.analyzeSQLException(e)) {
            case 1:
                throw new DuplicateDataException(
                    e.getMessage(),
                    "DUPLICATE_ENTRY",
                    new Object[]{"password history",
                                 "principal: " + history.getPrincipalGuid()
                                 + ", index: " + timestampForHistory});
            default:
                throw new UnexpectedDataStoreException(e);
            }
        } finally {
            cleanupStmt(stmt);
        }
    }
    

    
   private void performHistoryTruncation(final Connection connx,
                                         final PasswordHistory history,
                                         final int maxHistorySize) {

        PreparedStatement stmt = null;

        try {

            // The PasswordHistory object computes the cutoff; rows strictly before it are deleted,
            // so a row whose SEQUENCE equals the cutoff is kept. The number of deleted rows is not
            // checked.
            Timestamp deleteAllAboveThisTimestamp = history.getTruncationTimestamp(maxHistorySize);
            stmt = prepareDeleteStatement(connx, history.getPrincipalGuid().getId(),
            		deleteAllAboveThisTimestamp);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupStmt(stmt);
        }

    }

    private PreparedStatement prepareInsertStatement(
    		final Connection connx,
        final GUID guid, final GUID principalGuid,
        final Timestamp dateForHistory, final String newPwd) throws SQLException {

        // The SEQUENCE column stores the history timestamp, and both the ordering in
        // prepareSearchStatement and the cutoff in prepareDeleteStatement rely on it.
        String sql = "INSERT INTO IMS_AUTHN_PWD_HISTORY (ID, PRINCIPAL_ID, PASSWORD, SEQUENCE) "
                   + "VALUES (?, ?, ?, ?)";
        PreparedStatement stmt = connx.prepareStatement(sql);
        stmt.setString(1, guid.getId());
        stmt.setString(2, principalGuid.getId());
        stmt.setString(3, newPwd);
        stmt.setTimestamp(4, dateForHistory);
        return stmt;
    }

    // Will delete all entries older than the given timestamp
    private PreparedStatement prepareDeleteStatement(
    		final Connection connx,
        final String principalGuid, final Timestamp deleteAllAboveThisTimeStamp) throws SQLException {

        // The comparison is strictly less-than, so the row at the cutoff timestamp itself
        // survives.
        String sql = "DELETE FROM IMS_AUTHN_PWD_HISTORY WHERE PRINCIPAL_ID = ? AND SEQUENCE < ?";
        PreparedStatement stmt = connx.prepareStatement(sql);
        stmt.setString(1, principalGuid);
        stmt.setTimestamp(2, deleteAllAboveThisTimeStamp);
        return stmt;
    }

    private PreparedStatement prepareSearchStatement(final Connection connx,
                                                     final GUID principalGuid)
        throws SQLException {

        String sql = "SELECT ID, PASSWORD, SEQUENCE FROM IMS_AUTHN_PWD_HISTORY"
                   + " WHERE PRINCIPAL_ID = ? ORDER BY SEQUENCE ASC";
        PreparedStatement stmt = connx.prepareStatement(sql);
        stmt.setString(1, principalGuid.getId());
        return stmt;
    }

    private PasswordHistory handleSearchResult(final GUID principalGuid, final ResultSet rs)
        throws SQLException {

        PasswordHistory history = new PasswordHistory(principalGuid);

        while (rs.next()) {
        	// Columns are read by position, which has to match the SELECT order of ID, PASSWORD,
        	// SEQUENCE; the stored timestamp goes through TimestampHelper.denormalize before it is
        	// appended.
        	IMSGUID guid = new IMSGUID(rs.getString(1));
            String pwd = rs.getString(2);
            Date timestamp = TimestampHelper.denormalize(rs.getTimestamp(3));
            history.appendEntry(pwd, timestamp, guid);
        }

        return history;
    }


    /**
     * Set the connection manager instance for password history
     * data access.
     * @param newConnectionManager - Provider object for database connections.
     */
    public void setConnectionManager(final ConnectionManager newConnectionManager) {

        this.connectionManager = newConnectionManager;

    }

 

    /**
     * Set the SQL error helper for password history
     * data access.
     * @param errorHelper - the error helper to use for looking up/matching
     *                      SQL error codes.
     */
    public void setErrorHelper(final SQLErrorHelper errorHelper) {

        // Injecting a helper here means getConnection skips building one from a live connection.
        this.errorHelper = errorHelper;

    }


    /**
     * A close failure is swallowed, so cleanup in a finally block never replaces the exception
     * already in flight.
     */
    private void cleanupConnection(final Connection connx) {
        if (connx != null) {
            try {
                connx.close();
            } catch (SQLException sqle) {
              // doesn't matter we can't close the connection.
            }
        }
    }

    private void cleanupStmt(final PreparedStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                // Ignore this error
            }
        }
    }

    private void cleanupResultSet(final ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // Ignore this error
            }
        }
    }

    /**
     * On success the caller owns the returned connection and must release it through
     * cleanupConnection. The error helper is built lazily on the first call when none was
     * injected.
     */
    final Connection getConnection() {
        Connection conn = this.connectionManager.getIMSSQLConnection().getConnection();
        if (this.errorHelper == null) {
            try {
                this.errorHelper = new SQLErrorHelper(conn);
            } catch (RuntimeException e) {
                // Release the connection only when the helper cannot be created.
                cleanupConnection(conn);
                throw e;
            }
        }
        return conn;
    }
    
    public void processAllPasswordHistory(IMSCallback<PasswordHistory> callback) {
    	Connection connx = getConnection();
    	// Each distinct principal id triggers a getOrderedHistory call on a separate connection
    	// while this result set stays open. The callback then receives the full ordered history,
    	// and any exception it throws propagates out of the loop.
    	String sql = "SELECT DISTINCT PRINCIPAL_ID FROM IMS_AUTHN_PWD_HISTORY ";
    	PreparedStatement stmt =null;
    	ResultSet rs = null;
    	try{
    		stmt = connx.prepareStatement(sql);
    		rs = stmt.executeQuery();
    		while(rs.next()){
        		IMSGUID guid = new IMSGUID(rs.getString(1));
        		PasswordHistory pwdHistory = getOrderedHistory(guid);
        		callback.perform(pwdHistory);
    		} 
    	}
    	catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupConnection(connx);
        }
		
    }
    
    /**
     * A null history is ignored. Entries are inserted in iteration order with their own stored
     * guids, and the first failing insert stops the loop without removing rows already written by
     * this method.
     */
    public void addPasswordHistory(PasswordHistory pwdHistory) {
    	if(null == pwdHistory){
    		return;
    	}
    	Connection connx = getConnection();
    	PreparedStatement stmt =null;
    	try{
    		for(PasswordHistory.Entry entry : pwdHistory.getEntries()){
    			// The entry's Date is converted to a Timestamp by its millisecond value, with no
    			// normalization applied.
    			Timestamp timestampForHistory = new Timestamp(entry.getDateinHistory().getTime());
    			stmt = prepareInsertStatement(connx, entry.getGuid(),
                        pwdHistory.getPrincipalGuid(),
                        timestampForHistory, entry.getPassword());
				int rowCnt = stmt.executeUpdate();
    			if (rowCnt != 1) {
   	                // Unlikely, but:
   	                throw new UnexpectedDataStoreException("Unable to add entry to the password history.");
   	            }
    		}
    	}
    	catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
        	cleanupStmt(stmt);
            cleanupConnection(connx);
        }
    }

}
