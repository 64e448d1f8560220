/*
 * Stores and reads attribute category rows in IMS_CATEGORIES, each row being a generated ID, a
 * category name and a display order. Each add, update or delete first runs an existence query on
 * its own pooled connection, then does the write on another connection it gets for itself.
 * Database failures are mapped through errorHelper's numeric code to the domain exceptions
 * declared on each method. Every statement and connection is released in a finally block, so an
 * early throw never leaves one open.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AttributeCategory;
import com.rsa.ims.admin.dal.AttributeCategoryAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * @see com.rsa.ims.admin.dal.AttributeCategoryAccess
 */
public class AttributeCategoryAccessSQL extends GenericAccessSQL implements AttributeCategoryAccess {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AttributeCategoryAccessSQL.class);
    /**
     * The three placeholders are bound below in this order: the new GUID, the category name and
     * the display order.
     */
    private static final String ADD_CATEGORY_SQL = "INSERT INTO IMS_CATEGORIES (ID, CATEGORY,DISPLAY_ORDER) VALUES(?,?,?)";

    public String addAttributeCategory(String category,int order)     
		throws UnexpectedDataStoreException, DuplicateDataException,
				InvalidArgumentException 
        {
        Connection conn = null;
        PreparedStatement stmt = null;
        String gid = null;
        try {          
            // This pre-check throws InvalidArgumentException rather than DuplicateDataException,
            // and that exception passes straight through, since the catch below only handles
            // SQLException. The check runs on a separate connection, so an equal name inserted
            // between the check and the INSERT is handled only by the SQLException switch.
            if(categoryExists(category)) 
               throw new InvalidArgumentException("Attribute Category already exists.",
            		   "ATTRIBUTE_CATEGORY_DUPLICATE", new Object[] { category });
            
            conn = getConnection();
            stmt = conn.prepareStatement(ADD_CATEGORY_SQL);
            // A fresh ID is made on each call and returned to the caller only after exactly one
            // row has been inserted.
            gid = new IMSGUID().getId();
            stmt.setString(1, gid);
            stmt.setString(2, category);
            stmt.setInt(3, order);            
            // Any count other than 1 is treated as a failed write, logged, and raised as a data
            // store error.
            if( stmt.executeUpdate() != 1){
                String msg = "executeUpdate for " + ADD_CATEGORY_SQL + " did not return 1.";
                TRACE_LOG.log( Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);
            }
        } catch (SQLException sqle) {
            // The code from errorHelper chooses the exception: 1 gives DuplicateDataException, 2
            // and 4 give InvalidArgumentException with their own message keys, and any other code
            // is logged to the audit and trace logs before being wrapped.
            switch (errorHelper.analyzeSQLException(sqle)) {             
            case 1:
                throw new DuplicateDataException(
                        sqle.getMessage(),
                        "ATTRIBUTE_CATEGORY_DUPLICATE",
                        new String[] { category });    
            case 2:
                throw new InvalidArgumentException(
                        sqle.getMessage(),
                        "CONCURRENT_UPDATE_FKEY");
            case 4:
                throw new InvalidArgumentException(
                        sqle.getMessage(),
                        "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.CREATE_ATTRIBUTE_CATEGORY, category);
                throw new UnexpectedDataStoreException(sqle);
            }
        } finally {
            releaseStatement(stmt);      
            releaseConnection(conn);            
        }
        // Reached only when the insert succeeded, since every failure path above throws.
        return gid;       
    }

    public void deleteAttributeCategory(AttributeCategory category)
        throws UnexpectedDataStoreException, InvalidArgumentException,
            ObjectInUseException {
      String sql = null;
      Connection conn = getConnection();
      // Deletes every ID from getDeleteGuids in turn on one shared connection. An empty array
      // deletes nothing, and the connection is still released.
      String[] ids= category.getDeleteGuids();
      try {
      for(int i=0;i<ids.length;i++)
      {
       try {
           // An unknown ID stops the loop. DELETEs already run for earlier IDs on this connection
           // are not undone here.
           if(!categoryIDExists(ids[i]))
           {
               throw new InvalidArgumentException("Category not found.",
                       "ATTRIBUTE_CATEGORY_NOT_EXISTS", new Object[] { category.getCategory() });
           }
        } catch (SQLException sqle) {
            logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY, category.getCategory());
            throw new UnexpectedDataStoreException(sqle);
        }  
       try {     
            sql = "DELETE FROM IMS_CATEGORIES WHERE ID = ?";            
            executeSimpleUpdateDelete(sql, conn,  ids[i]);
        } catch (SQLException sqle) {
            switch (errorHelper.analyzeSQLException(sqle)) {
            // Only code 2 becomes ObjectInUseException. The message key is given with no
            // arguments, so it does not name the category.
            case 2:
                throw new ObjectInUseException(
                        "Unable to delete attribute category because it is still in use.",
                        "ATTRIBUTE_CATEGORY_DEPENDENCY_VIOLATION",null);
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY, ids[i]);
        	    if(TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" +sqle.getMessage(), sqle);
                }
        	    throw new UnexpectedDataStoreException(sqle);
            }
        }  
      } 
      } finally {
          releaseConnection(conn);
      }
       
    }

    public void updateAttributeCategory(AttributeCategory attrCat)
        throws ConcurrentUpdateException, UnexpectedDataStoreException,
            InvalidArgumentException {
        final String sql = "UPDATE IMS_CATEGORIES  SET CATEGORY=? , DISPLAY_ORDER = ? where ID = ?";

        Connection conn = null;
        PreparedStatement stmt = null;
        int i = 1;        
        try {
            // The existence check runs before the update on its own connection, so "not found" is
            // reported as InvalidArgumentException rather than as a zero row count.
            if(!categoryIDExists(attrCat.getGuid()))
             throw new InvalidArgumentException("Category not found.",
                 "ATTRIBUTE_CATEGORY_NOT_EXISTS", new Object[] { attrCat.getCategory() });
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            // i is incremented after each use, so the values are bound to placeholders 1, 2 and 3,
            // matching CATEGORY, DISPLAY_ORDER and ID in the SQL.
            stmt.setString(i++, attrCat.getCategory());
            stmt.setInt(i++,attrCat.getDisplayOrder());
            stmt.setString(i++, attrCat.getGuid());
            // Zero rows updated after a successful existence check means the row vanished in
            // between, which is reported as ConcurrentUpdateException.
            if (stmt.executeUpdate() != 1) {
                throw new ConcurrentUpdateException(
                        "Concurrent Update on Attribute Definition.",
                        "CONCURRENT_UPDATE_ROW_VERSION");
            }
        } catch (SQLException sqle) {
            // Only code 4 is mapped to a specific exception here. Every other SQL failure is
            // logged and wrapped as a data store error.
            switch (errorHelper.analyzeSQLException(sqle)) {
            case 4:
                throw new InvalidArgumentException(
                        sqle.getMessage(),
                        "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY, attrCat.getCategory());
                throw new UnexpectedDataStoreException(sqle);
            }
        } finally {
            releaseStatement(stmt);      
            releaseConnection(conn);
        }      
    }

    /**
     * Runs on the caller's connection and does not close it. Only the statement is released, so
     * the caller must release the connection.
     */
    private int executeSimpleUpdateDelete(String sql, Connection conn,
            String id) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            return stmt.executeUpdate();
        } finally {
            releaseStatement(stmt);
        }
    }
    
    /**
     * Throws raw SQLException, which each caller maps to its own exceptions.
     */
    private boolean categoryExists(String category) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean exists = false;
        try {
            final String sql = "SELECT COUNT(*) FROM IMS_CATEGORIES WHERE CATEGORY = ?";
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, category);

            final ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    // COUNT(*) yields one row, so the loop runs once. Any count above zero, even a
                    // duplicate count such as 2, means the value exists.
                    exists = rs.getInt(1) != 0;
                }
            } finally {

                releaseResultSet(rs);
            }
        } finally {
            releaseStatement(stmt);            
            releaseConnection(conn);
        }

        return exists;
    }
    
    /**
     * Same query shape as categoryExists, but it matches on ID instead of on the category name.
     */
    private boolean categoryIDExists(String id) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean exists = false;
        try {
            final String sql = "SELECT COUNT(*) FROM IMS_CATEGORIES WHERE ID = ?";
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);

            final ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    exists = rs.getInt(1) != 0;
                }
            } finally {

                releaseResultSet(rs);
            }
        } finally {
            releaseStatement(stmt);          
            releaseConnection(conn);
        }

        return exists;
    }

	public List<String> getExistingCategories() throws UnexpectedDataStoreException {
		 Connection conn = null;
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        List<String> foundItems = new LinkedList<String>();
	        // Returns IDs only, not names, with the highest DISPLAY_ORDER first. With no rows, an
	        // empty list is returned.
	        String sql = "SELECT ID FROM IMS_CATEGORIES ORDER BY DISPLAY_ORDER DESC";
	        try {
	            conn = getConnection();
	            stmt = conn.prepareStatement(sql);
	            rs = stmt.executeQuery();
	            while (rs.next()) {

	                foundItems.add(rs.getString(1));
	            }
	        } catch (SQLException sqle) {
	            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING);
	            throw new UnexpectedDataStoreException(sqle);
	        } finally {
	            releaseResultSet(rs);
	            releaseStatement(stmt);        
		    releaseConnection(conn);
	        }
	        
		return foundItems ;
	}
}
