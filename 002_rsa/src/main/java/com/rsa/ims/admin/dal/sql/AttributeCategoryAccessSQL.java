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
 *
 * Provides SQL operations for Attribute Categories
 *
 */
public class AttributeCategoryAccessSQL extends GenericAccessSQL 
	implements AttributeCategoryAccess {
	private static TraceLog trace = TraceLog.getTraceLogger( AttributeCategoryAccessSQL.class);
	
	private static final String ADD_CATEGORY_SQL =
        "INSERT INTO IMS_CATEGORIES (ID, CATEGORY,DISPLAY_ORDER) VALUES(?,?,?)";
	
	
	/**
	 * Add a new attribute category.
	 *
	 * @param category name of the category to be added.
	 * @param displayOrder display order of the category.
	 * @return guid of the added category.
	 * @throws  UnexpectedDataStoreException
	 *					if the category cannot be added for some unexpected reason
	 * @throws  DuplicateDataException
	 *					if the category cannot be added due to a key clash with an already
	 * 					existing category
	 * @throws  InvalidArgumentException
	 *					if the category cannot be added due to invalid data
	 */
	public String addAttributeCategory(
		final String category, final int  displayOrder)
			throws UnexpectedDataStoreException, 
				DuplicateDataException,
				InvalidArgumentException{

        PreparedStatement statement = null;
        Connection con = null;
        String guid = null;

        try {
        	// The duplicate check runs on its own connection before the insert, so a concurrent
        	// add can still slip in; that case surfaces as the SQL duplicate code handled in the
        	// catch below.
        	if(categoryExists(category)) {
        		throw new InvalidArgumentException (
        			"Attribute Category already exists.",
        			"ATTRIBUTE_CATEGORY_DUPLICATE",
        			new String[] { category });
        	}
        	
            con = getConnection();
            statement = con.prepareStatement(ADD_CATEGORY_SQL);
            // A fresh GUID is generated per call and is what this method returns, so callers
            // identify the new row by it rather than by name.
            guid = new IMSGUID().getId();
            // Parameter order must match the column order in ADD_CATEGORY_SQL: ID, CATEGORY,
            // DISPLAY_ORDER.
            int parameter = 1;
            statement.setString(parameter++, guid); // ID
            statement.setString(parameter++, category);
            statement.setInt(parameter++, displayOrder);

            
            // An insert of one row must report exactly one affected row; any other count is
            // treated as a data store failure.
            if ( statement.executeUpdate() != 1 ){
            	String msg = "executeUpdate for " + ADD_CATEGORY_SQL + " did not return 1.";
                trace.log( Level.ERROR, msg );
                throw new UnexpectedDataStoreException( msg );
            }
        }
        catch (SQLException e) {
            // result codes of SQLErrorHelper.analyzeSQLException
            switch ( errorHelper.analyzeSQLException( e ) )
            {
            case 1:
                throw new DuplicateDataException( 
                		e.getMessage(),
                		"ATTRIBUTE_CATEGORY_DUPLICATE",
                		new String[] { category });
            case 2:
                throw new InvalidArgumentException( e.getMessage(),
                		"CONCURRENT_UPDATE_FKEY", null);
            case 4:
                throw new InvalidArgumentException( e.getMessage(),
                	"DATA_TOO_LONG");
            default:
                logUnexpectedSQLException( e,
                		SystemActionKey.CREATE_ATTRIBUTE_CATEGORY, category );
                throw new UnexpectedDataStoreException( e );
            }
        }
        finally {    
            // Statement is released before the connection; both calls accept null, so this is
            // reached even when the duplicate check throws early.
            releaseStatement( statement );
            releaseConnection( con );
        }
        return guid;
	}
	
	/**
	 * Delete Attribute Categories
	 *
	 * @param categories to delete
	 *
	 * @throws UnexpectedDataStoreException
	 *          if update cannot be performed for some unexpected reason
	 * @throws InvalidArgumentException
	 *          if there are some bad arguments
	 *@throws ObjectInUseException
	 *			if one of the categories is still in use.
	 */
	public void deleteAttributeCategory
		(AttributeCategory categories) 
			throws UnexpectedDataStoreException, 
				InvalidArgumentException, 
				ObjectInUseException {
		
		// This connection is released once the loop ends, and each GUID is checked and deleted separately,
		// so a failure partway leaves earlier deletes applied.
		Connection con = getConnection();
		try {
		String guids[] = categories.getDeleteGuids();
		
		for (int i = 0; i < guids.length; i++){		
        	try {
		        // Each GUID must already exist; the first unknown one stops the loop with an
		        // InvalidArgumentException.
		        if(!categoryIDExists(guids[i])) {
					throw new InvalidArgumentException (
						"Category not found.",
						"ATTRIBUTE_CATEGORY_NOT_EXISTS",
						categories.getCategory() );
		        }
		    }
			catch (SQLException e) {
		        logUnexpectedSQLException( e, SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY,
		        	categories.getCategory() );
		       	throw new UnexpectedDataStoreException( e );
			}
        
		    try {
                String sSQL =
                    "DELETE FROM IMS_CATEGORIES WHERE ID = ?";
		            
	       		executeSimpleUpdateDelete( sSQL, con, guids[i]);
       		}
       		catch (SQLException e) {       		
       	        // Code 2 means a foreign key still references the category, reported as
       	        // ObjectInUseException instead of a store error.
       	        switch ( errorHelper.analyzeSQLException( e ))
                {
                	case 2:
                		throw new ObjectInUseException( 
        					"Unable to delete attribute " + 
        					"category because it is still in use.",
            				"ATTRIBUTE_CATEGORY_DEPENDENCY_VIOLATION",
            				 null);	
    	            default:
    	                logUnexpectedSQLException( e,
    	                	SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY, guids[i] );
                        if ( trace.isEnabled( Level.ERROR ) ) {
                                trace.log( Level.ERROR, "Unknown SQL Exception"
                                + e.getMessage(), e );
                        }
    	                throw new UnexpectedDataStoreException( e );
            	}
	        }
        }
		}
		finally {
			releaseConnection( con );
		}
	}
	
	
	/**
	 * Update an existing attribute category.
	 *
	 * @param attribute category to be updated
	 *
	 * @throws ConcurrentUpdateException
	 *          if the update did not affect exactly one row
	 *
	 * @throws UnexpectedDataStoreException
	 *          if update cannot be performed for some unexpected reason
	 * @throws InvalidArgumentException
	 *          if there are some bad arguments
	 */
	public void updateAttributeCategory(final AttributeCategory category)
			throws	ConcurrentUpdateException, 
					UnexpectedDataStoreException, 
					InvalidArgumentException {
        String sSQL =
            "UPDATE IMS_CATEGORIES " +
            " SET CATEGORY=? , DISPLAY_ORDER = ? where ID = ?";
        PreparedStatement pstmt = null;
        Connection con = null;
        int i = 1;

        try {
        	// The existence check separates "not found" from a concurrent change, which the row
        	// count below reports.
        	if(!categoryIDExists(category.getGuid())) {
				throw new InvalidArgumentException (
					"Category not found.",
					"ATTRIBUTE_CATEGORY_NOT_EXISTS",
					category.getCategory() );
	        }

			con = getConnection();
            pstmt = con.prepareStatement(sSQL);

			// Bind order follows the SQL text: CATEGORY, DISPLAY_ORDER, then ID in the WHERE
			// clause.
			pstmt.setString(i++, category.getCategory() );

			pstmt.setInt(i++, category.getDisplayOrder() );
			pstmt.setString(i++, category.getGuid());

            // Anything other than one updated row after the existence check is treated as a
            // concurrent modification.
            if (pstmt.executeUpdate()!=1)
                throw new ConcurrentUpdateException(
                	"Concurrent Update on Attribute Definition.",
                		"CONCURRENT_UPDATE_ROW_VERSION");
                
        } catch (SQLException e) {
            switch ( errorHelper.analyzeSQLException( e ))
            {
            case 4:
                throw new InvalidArgumentException( e.getMessage(),
                	"DATA_TOO_LONG");
            default:
                logUnexpectedSQLException( e,
                	SystemActionKey.UPDATE_ATTRIBUTE_CATEGORY, category.getCategory() );
                throw new UnexpectedDataStoreException( e );
            }
        }
        finally {
			releaseStatement( pstmt );
            releaseConnection( con );
        }
	} 


	/**
	 * Execute the given sql statement with the given guid
	 * and returns the update count.
	 * 
	 */
	private int executeSimpleUpdateDelete(
			final String SQL, final Connection con,
			final String guid)
		throws SQLException {
		int rowCount = 0;
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement( SQL );
			pstmt.setString( 1, guid );
			rowCount = pstmt.executeUpdate();
		}
		finally {
			releaseStatement( pstmt );
		}
		return rowCount;
	}
	
    /**
     * Returns true when at least one row has exactly this name; a null name binds as SQL NULL and
     * matches nothing.
     */
    private boolean categoryExists(final String catName) throws SQLException {
    	ResultSet result = null;
    	boolean catExists = false;
        PreparedStatement pstmt = null;
        Connection conn = null;
        try {
    		// This connection is released in the finally block below.
    		conn = getConnection();
    		pstmt = conn.prepareStatement(
    				"select count(*) from ims_categories where category = ?");
    		
    		pstmt.setString(1, catName);
    
    		result = pstmt.executeQuery();

			try {
        		// count(*) yields a single row, so the loop sets the flag once.
        		while (result.next()) {
	        		catExists = result.getInt(1) != 0;
        		}
    		}
    		finally {
        		releaseResultSet(result);
    		}
        }
        finally {
			releaseStatement( pstmt );
			releaseConnection( conn );
        }
        return catExists;     
    }
    
    /**
     * Same pattern as categoryExists, keyed on ID instead of name.
     */
    private boolean categoryIDExists(final String catID) throws SQLException {
    	ResultSet result = null;
    	boolean idExists = false;
        PreparedStatement pstmt = null;
        Connection conn = null;
        try {
    		conn = getConnection();
    		pstmt = conn.prepareStatement(
    				"select count(*) from ims_categories where id = ?");
    		
    		pstmt.setString(1, catID);
    
    		result = pstmt.executeQuery();

			try {
        		while (result.next()) {
	        		idExists = result.getInt(1) != 0;
        		}
    		}
			finally {
        		releaseResultSet(result);
			}
        }
        finally {
			releaseStatement( pstmt );
			releaseConnection( conn );
        }
        return idExists;     
    }
	
	/**
	 * Retrieve the attribute category guids ordered by descending display order.
	 *
	 * @return an ordered list of attribute category guids
	 *
	 * @throws UnexpectedDataStoreException
	 *          if failed to load the categories
	 */
    public List<String> getExistingCategories()
    	throws UnexpectedDataStoreException {
        
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet categories = null;
        List<String> result = new LinkedList<String>();

        // DESC puts the largest DISPLAY_ORDER first; an empty table gives an empty list, never
        // null.
        final String selectString = "SELECT ID"
			+ " FROM IMS_CATEGORIES ORDER BY DISPLAY_ORDER DESC";
        
        try {
            con = getConnection();
            pstmt = con.prepareStatement(selectString);
            categories = pstmt.executeQuery();
            while (categories.next()) {
                result.add(categories.getString(1));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE_MAPPING);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(categories);
            releaseStatement(pstmt);
            releaseConnection(con);
        }
        return result;
    }    
	
	


}
