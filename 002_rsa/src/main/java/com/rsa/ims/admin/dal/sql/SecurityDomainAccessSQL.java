/*
 * Reads and writes security domains for the data access layer, using three kinds of rows: domain
 * rows in IMS_SECURITY_DOMAIN, ancestor/descendant pairs in IMS_SEC_DOMAIN_HIERARCHY, and
 * domain-to-identity-source links in IMS_SECDOM_IDSRC_DEPENDENCY. The public methods get a
 * connection, run prepared statements, turn result rows into SecurityDomain objects through
 * getDTO, and release statement, result set and connection in a finally block. A SQLException is
 * traced, usually logged under an audit action key, and turned into a domain exception; several
 * methods first classify it with errorHelper.analyzeSQLException. The methods share only the
 * static column maps and the trace logger. Call order matters inside add, which writes the domain
 * row, then its self pair, then its ancestor pairs; inside update, which bumps the row version
 * before writing; and inside delete, which records each domain before removing it.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainRelation;
import com.rsa.ims.admin.dal.SecurityDomainAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.SecurityDomainNameResolver;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns filter-driven searches into SQL over a self-join of the domain table, and keeps the
 * hierarchy table in step with domain inserts and deletes.
 */
public class SecurityDomainAccessSQL extends GenericAccessSQL implements SecurityDomainNameResolver, SecurityDomainAccess {

    /**
     * Table name that update and lockAndUpdateRowVersion put into their SQL text, and that
     * searchTopLevelSecurityDomain passes to FilterSQL.
     */
    private static final String TABLE = "IMS_SECURITY_DOMAIN";
    /**
     * Maps filter attribute names to SD1-qualified columns, for the two-alias self-join built in
     * the private searchSecurityDomain.
     */
    private static Map<String, String> mapping = null;
    /**
     * Maps the same attribute names to unqualified columns, for the single-table query in
     * searchTopLevelSecurityDomain, which has no SD1 alias.
     */
    private static Map<String, String> toplevelMap = null;
    
    static {    
    	// Both maps are filled once when the class loads. No shown code changes them afterwards,
    	// so concurrent searches only read them.
    	mapping = new HashMap<String, String>(6);
	    mapping.put("name" , "SD1.NAME");		        //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("description", "SD1.DESCRIPTION");  //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("LAST_UPDATED_BY" , "SD1.LAST_UPDATED_BY");		        //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("LAST_UPDATED_ON" , "SD1.LAST_UPDATED_ON");		        //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("parent_id", "SD1.PARENT_ID");      //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("toplevel_id", "SD1.TOPLEVEL_ID");      //$NON-NLS-1$ //$NON-NLS-2$
	    
	    toplevelMap = new HashMap<String, String>(6);
	    toplevelMap.put("name" , "NAME");		        //$NON-NLS-1$ //$NON-NLS-2$
	    toplevelMap.put("description", "DESCRIPTION");  //$NON-NLS-1$ //$NON-NLS-2$
	    toplevelMap.put("LAST_UPDATED_BY" , "LAST_UPDATED_BY");		        //$NON-NLS-1$ //$NON-NLS-2$
	    toplevelMap.put("LAST_UPDATED_ON" , "LAST_UPDATED_ON");		        //$NON-NLS-1$ //$NON-NLS-2$
	    toplevelMap.put("parent_id", "PARENT_ID");      //$NON-NLS-1$ //$NON-NLS-2$
	    toplevelMap.put("toplevel_id", "TOPLEVEL_ID");      //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Shared trace logger. Most calls check isEnabled for the level before building the message
     * string.
     */
    private static TraceLog trace = null;
    
    static {
        trace = TraceLog.getTraceLogger(SecurityDomainAccessSQL.class);
    }

	/**
	 * Returns the TOPLEVEL_ID column of the domain's row. add sets that column to a top-level
	 * domain's own key, so for a top-level domain the result is the domain's own id. A missing row
	 * raises DataNotFoundException rather than returning null.
	 */
	public GUID getSecurityDomainRootId(GUID guid)throws DataNotFoundException,UnexpectedDataStoreException {
	    Object descriptor=null;
	    ResultSet result = null;
	    PreparedStatement pStatement = null;
	    Connection connection =null;
	    String query ="SELECT TOPLEVEL_ID FROM IMS_SECURITY_DOMAIN WHERE ID =?";
		try {
			connection = getConnection();
			pStatement=connection.prepareStatement(query);
			pStatement.setString(1, guid.getId());
			result = pStatement.executeQuery();	
			if(result.next()) {
			    // Like every ID read in this class, the column value goes through trimOneSpace
			    // before it becomes an IMSGUID.
			    String id = trimOneSpace(result.getString(1));
			    return new IMSGUID(id);
			} else {
               if ( trace.isEnabled(Level.WARN) ) {
    			    trace.log(Level.WARN, "Did not find security domain:" + guid.getId()); //$NON-NLS-1$
               }
               // DataNotFoundException is not a SQLException, so the catch below lets it pass
               // unchanged, and the finally block still closes the connection.
               throw new DataNotFoundException("Did not find security domain:" + guid.getId(),"DATA_NOT_FOUND_1",new Object[]{guid.getId()}); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch(SQLException e) {
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
			}
			// The failure is recorded under READ_SECURITY_DOMAIN with the requested id, then
			// wrapped with the driver message kept.
			logUnexpectedSQLException(e, SystemActionKey.READ_SECURITY_DOMAIN , guid.getId());
			throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
			// Runs on both the return path and the throw path, so the connection is released
			// however the method exits.
			closeDBResources(connection, pStatement, result);
		}
	}
    
	
	/**
	 * Lists every identity source linked to the domain. DISTINCT collapses repeated link rows to
	 * one GUID each. A domain with no links gives an empty list, not an exception.
	 */
	public Collection<GUID> getIdentitySources(GUID guid) throws UnexpectedDataStoreException {
	    Connection connection = null ;
	    PreparedStatement pStatement = null;
	    ResultSet result = null;
	    Collection<GUID> idList = new ArrayList<GUID>();
	    
	    String query = "SELECT DISTINCT IDENTITYSOURCE_ID FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID =?";
	    try {
	        connection = getConnection();
	        pStatement = connection.prepareStatement(query);
	        pStatement.setString(1,guid.getId());
	        result = pStatement.executeQuery();
	        while (result.next()){
	            idList.add(new IMSGUID(trimOneSpace(result.getString(1))));
	        }
	    } catch(SQLException e) {
	        if(trace.isEnabled(Level.ERROR)) {
	            trace.log(Level.ERROR,"Data access exception, " + e.getMessage(),e);//$NON-NLS-1$
	        }
	        // Errors here are logged under READ_REALM, while the single-domain reads above use
	        // READ_SECURITY_DOMAIN.
	        logUnexpectedSQLException(e,SystemActionKey.READ_REALM,guid.getId());
	        throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
	    } finally {
	        closeDBResources(connection,pStatement,result);	        
	    }
	    
	    return idList;

	}
	      	
	/**
	 * Reverse lookup from an identity source to the domain it is linked to. Only the first result
	 * row is used, and the query sets no ORDER BY, so if a source had several links, which domain
	 * comes back is up to the database.
	 */
	public GUID getSecurityDomainIdentitySrcRelation(GUID guid)throws DataNotFoundException,UnexpectedDataStoreException {
		Connection connection = null ;
	    PreparedStatement pStatement = null;
        ResultSet result = null;
	    String query = "SELECT SECURITYDOMAIN_ID FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE IDENTITYSOURCE_ID =?";
		try {
			connection =  getConnection();
		    pStatement = connection.prepareStatement(query);
		    pStatement.setString(1,guid.getId());
			result = pStatement.executeQuery();	
			if (result.next()) {
			    return new IMSGUID(trimOneSpace(result.getString(1)));	    		
			} else {
                if ( trace.isEnabled(Level.WARN) ) {
                    trace.log(Level.WARN, "Did not find domain with identitysrc:" + guid.getId()); //$NON-NLS-1$
                }
                throw new DataNotFoundException("Did not find security domain with identitysrc:" + guid.getId(),"DATA_NOT_FOUND_1",new Object[]{guid.getId()});			            
		    }
		} catch(SQLException e) {
		    if(trace.isEnabled(Level.ERROR)){
		        trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
		    }
		    logUnexpectedSQLException(e,SystemActionKey.READ_IDENTITY_SOURCE,guid.getId());
		    throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
		    closeDBResources(connection, pStatement, result);
		}
	}

    /**
     * Creates a domain row and its hierarchy pairs on one connection, and returns the new key.
     * Preconditions: for a domain that is not top level, parent must be non-null and
     * dto.getTopLevelId() must already be set, because both are dereferenced. The caller's dto is
     * changed: it gets a new key and, when top level, its own top-level id.
     */
    public GUID add(GUID parent, SecurityDomain dto) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        Connection connection = null;
        PreparedStatement pStatement = null;

        try {
            connection = getConnection();
            // One timestamp taken here is normalized and stored as LAST_UPDATED_ON.
            Date currentDate = new Date(System.currentTimeMillis());
            pStatement = connection.prepareStatement("INSERT INTO IMS_SECURITY_DOMAIN(ID, ROW_VERSION, LAST_UPDATED_BY, " + //$NON-NLS-1$ 
                    "LAST_UPDATED_ON, NAME, PARENT_ID, DESCRIPTION, TOPLEVEL_ID) VALUES (?,?,?,?,?,?,?,?)"); //$NON-NLS-1$ 

            // The key is generated before any SQL, so all three statements and the return value
            // share one id. The dto keeps this key even when the insert later fails.
            dto.setKey(new IMSGUID());
            pStatement.setString(1, dto.getKey().getId());
            // New rows start at row version 1. update must later pass this value so that
            // lockAndUpdateRowVersion can match it.
            pStatement.setLong(2, 1);
            pStatement.setString(3, dto.getUpdatedBy());
            pStatement.setTimestamp(4, TimestampHelper.normalize(currentDate));
            pStatement.setString(5, dto.getName());
            // A top-level domain gets a NULL PARENT_ID and points TOPLEVEL_ID at itself. getDTO
            // treats a NULL parent as the mark of a top-level domain.
            if (dto.isTopLevel()) {
                dto.setTopLevelId(dto.getKey());
                pStatement.setString(6, null);
            }
            else {
                pStatement.setString(6, parent.getId());
            }
            String descr = dto.getDescription();
            // set the description. It can be null.
            if ( null == descr || 0 == descr.length() ) {
                pStatement.setString(7,null);
            }
            else {
                pStatement.setString(7, dto.getDescription());
            }

            // For top-level domains this reads the id set at 174. For subdomains it uses whatever
            // top-level id the caller put on the dto.
            pStatement.setString(8, dto.getTopLevelId().getId());
            pStatement.execute();
            // Setting the variable to null after each release means the finally block never
            // receives a statement that was already released.
            releaseStatement(pStatement);
            pStatement = null;

            // Add this entry to the IMS_SEC_DOMAIN_HIERARCHY table
            String clause = "INSERT INTO IMS_SEC_DOMAIN_HIERARCHY(SD_ID, SUBSD_ID) VALUES (?,?)"; 
            pStatement = connection.prepareStatement(clause);
            // Every domain is recorded as its own subdomain. Because of this row, getRelations and
            // the hierarchy subqueries in delete and searchSecurityDomain include the domain
            // itself.
            pStatement.setString(1, dto.getKey().getId());  // key is a subdomain of itself
            pStatement.setString(2, dto.getKey().getId());
            int insertCnt = pStatement.executeUpdate();
            // A single-row VALUES insert must report exactly one row. Any other count is treated
            // as a store failure.
            if ( insertCnt != 1  ) {
                String errMsg = "insert cnt for executeUpdate for " + clause + " is not 1";
                if(trace.isEnabled(Level.ERROR)){
                    trace.log(Level.ERROR, errMsg);
                }                 
                throw new UnexpectedDataStoreException(errMsg);
            }
            releaseStatement(pStatement);
            pStatement = null;

            // make it a subdomain of every domain above its parent as well
            if ( !dto.isTopLevel() ) {   
                clause = (new StringBuilder( 200 ))
                .append("INSERT INTO IMS_SEC_DOMAIN_HIERARCHY(SD_ID, SUBSD_ID)" ) //$NON-NLS-1$ //$NON-NLS-2$
                .append("  select SD_ID, ? from IMS_SEC_DOMAIN_HIERARCHY" ) //$NON-NLS-1$
                .append(" WHERE SUBSD_ID = ?" ) //$NON-NLS-1$
                .toString();
                pStatement = connection.prepareStatement(clause);
                pStatement.setString(1, dto.getKey().getId());
                pStatement.setString(2, parent.getId());
                pStatement.execute();
                releaseStatement(pStatement);
                pStatement = null;
            }
        } catch(SQLException e) {
            // The helper's code decides the exception: 1 becomes a duplicate-name error, 4 a
            // value-too-long argument error, and anything else is logged and wrapped.
            switch (errorHelper.analyzeSQLException(e)){
                case 1:
                    //Duplicate name within the same domain.
                    String errorKey = null == parent ? "SECURITY_DOMAIN_DUPLICATE_TOPLEVEL_NAME" : "SECURITY_DOMAIN_DUPLICATE_SUBDOMAIN_NAME"; //$NON-NLS-1$ //$NON-NLS-2$
                    // The message carries the freshly generated key, because the row that clashed
                    // was never written.
                    throw new DuplicateDataException("SecurityDomain: " + dto.getKey().getId(), errorKey, null);//$NON-NLS-1$
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG"); //$NON-NLS-1$
                default:
                    if ( trace.isEnabled(Level.ERROR) ) {
                        trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e); //$NON-NLS-1$
                    }
                    // With no parent the failure is audited as CREATE_REALM with no parent id.
                    // Otherwise it is audited as CREATE_SECURITY_DOMAIN with the parent id. In
                    // both cases the domain name is included.
                    logUnexpectedSQLException(e,null==parent ? SystemActionKey.CREATE_REALM :SystemActionKey.CREATE_SECURITY_DOMAIN,null==parent ? null : parent.getId(),dto.getName());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            try {
                // A failure while closing is only traced, so it cannot replace the exception or
                // return value of the try block.
                closeDBResources(connection, pStatement, null);
            } catch(Exception e) {
                if ( trace.isEnabled(Level.ERROR) ) {
                    trace.log(Level.ERROR, "failed to close the connection", e); //$NON-NLS-1$
                }
            }
        }

        return dto.getKey();
    }

    
	/**
	 * Updates LAST_UPDATED_BY and LAST_UPDATED_ON every time, and NAME and DESCRIPTION only when
	 * they differ from the stored values. The optimistic row-version check comes first, so a stale
	 * dto fails before anything else is written.
	 */
	public void update(SecurityDomain dto) throws ConcurrentUpdateException, DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
	    Connection connection = null;
        PreparedStatement pStatement = null;
	
		try {
		    connection= getConnection();
			// Check the row version and increment it.
			lockAndUpdateRowVersion(dto.getKey(), dto.getRowVersion(),TABLE,connection);
			
			// Now get the current values and compare against the incoming values.
			SecurityDomain currentValues = lookup(dto.getKey());
			
            StringBuffer clause = new StringBuffer("UPDATE ");   //$NON-NLS-1$
            clause.append(TABLE);    
            clause.append(" SET LAST_UPDATED_BY = ?,");   //$NON-NLS-1$
            clause.append("LAST_UPDATED_ON = ?");   //$NON-NLS-1$
            
	        // Index 0 records a NAME change and index 1 a DESCRIPTION change. The parameters are
	        // bound later in this same order.
	        boolean[] changedFields={false,false};

            // only replace what we absolutely have to in the right order changing only those that are different
            if(!dto.getName().equals(currentValues.getName())) {
                clause.append(",NAME = ?"); //$NON-NLS-1$
                changedFields[0] = true;
            }
            // The reference test skips cases such as both values being null. The inner test then
            // treats one-null or unequal text as a change. Example: stored null and incoming "x"
            // appends DESCRIPTION.
            if (dto.getDescription() != currentValues.getDescription()) { // object reference are different, need deep diff
                if ( null == dto.getDescription() || null == currentValues.getDescription() || !dto.getDescription().equals(currentValues.getDescription()) ) {
                    clause.append(",DESCRIPTION = ?"); //$NON-NLS-1$
                    changedFields[1] = true;
                }
            } 
    
            clause.append(" WHERE ID = ?");  //$NON-NLS-1$
			// The placeholders are numbered by position, and 1 and 2 are always the audit fields.
			// Example: name unchanged and description changed gives "...LAST_UPDATED_ON =
			// ?,DESCRIPTION = ? WHERE ID = ?", with the description at 3 and the ID at 4.
			int parmIndex = 3;
            pStatement = connection.prepareStatement(clause.toString());    

            // Always update the updated_by, and updated_on fields.
            pStatement.setString(1, dto.getUpdatedBy());
            pStatement.setTimestamp(2, TimestampHelper.normalize(new Date(System.currentTimeMillis())));
            if(changedFields[0]){
                pStatement.setString(parmIndex++,dto.getName());
            }
            if(changedFields[1]) {
                String descr = dto.getDescription();
                // set the description. It can be null.
                if ( null == descr || 0 == descr.length() ) {
                    // As in add, an empty description is written as NULL.
                    pStatement.setString(parmIndex,null);
                }
                else {
                    pStatement.setString(parmIndex,dto.getDescription());
                }   
                parmIndex++;
            }
            // The ID always takes the last index, which is 3, 4 or 5 depending on how many
            // optional fields were added.
            pStatement.setString(parmIndex,dto.getKey().getId());
            int up = pStatement.executeUpdate();
                
            // executeUpdate() must returns one.
            if ( up != 1) {
                String errMsg = "executeUpdate for " + pStatement + " doesn't return 1.";   //$NON-NLS-1$
    			if ( trace.isEnabled(Level.ERROR) ) { 
    			    trace.log(Level.ERROR, errMsg);
    			}
    			throw new UnexpectedDataStoreException(errMsg);
            }
		} catch(SQLException e) {
		    switch (errorHelper.analyzeSQLException(e)){
		        case 1:
		            //Duplicate name.
		            String errorKey = dto.isTopLevel() ? "SECURITY_DOMAIN_DUPLICATE_TOPLEVEL_NAME" : "SECURITY_DOMAIN_DUPLICATE_SUBDOMAIN_NAME"; //$NON-NLS-1$ //$NON-NLS-2$
		            throw new DuplicateDataException("SecurityDomain: " + dto.getKey().getId(), errorKey, null); //$NON-NLS-1$
		        case 4:
		            throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG"); //$NON-NLS-1$
		        default:
		            logUnexpectedSQLException(e,SystemActionKey.UPDATE_SECURITY_DOMAIN,dto.getName());
		            if ( trace.isEnabled(Level.ERROR) ) { trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e); }  //$NON-NLS-1$
		            throw new UnexpectedDataStoreException(e);
		    }			
		} finally {
		    try {
                closeDBResources(connection, pStatement, null);
		    } catch(Exception e) {
		        if ( trace.isEnabled(Level.ERROR)) {
		            trace.log(Level.ERROR,"failed to close the connection",e); //$NON-NLS-1$
		        }
		    }				    
		}
	}

    /**
     * Inserts one dependency row per identity-source GUID, reusing one prepared statement.
     * Parameter 1 is bound once and stays set while parameter 2 changes in the loop. A null or
     * empty array returns before any connection is taken. Rows inserted before a failing element
     * are not removed by this method.
     */
    public void linkIdentitySources(GUID securityDomainGuid, GUID[] identitySrcGuids) throws UnexpectedDataStoreException,
            DuplicateDataException, InvalidArgumentException {
        String clause = "INSERT INTO IMS_SECDOM_IDSRC_DEPENDENCY(SECURITYDOMAIN_ID, IDENTITYSOURCE_ID) VALUES(?,?)";
        PreparedStatement pStatement = null;
        Connection connection = null;

        if (null == identitySrcGuids || 0 == identitySrcGuids.length) {
            return;
        }

        try {
            connection = getConnection();
            pStatement = connection.prepareStatement(clause);
            pStatement.setString(1, securityDomainGuid.getId());
            for (int i = 0; i < identitySrcGuids.length; i++) {
                pStatement.setString(2, identitySrcGuids[i].getId());
                pStatement.executeUpdate();
            }
        } catch (SQLException e) {
            // Code 1 means the source is already linked (duplicate), and code 2 means the
            // referenced source does not exist. Other codes are logged under LINK_IDENTITY_SOURCES
            // with the domain id and wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException("Identity source already related to another realm.", "SECURITY_DOMAIN_IDENTSRC_DUP", null);//$NON-NLS-1$ 
                case 2:
                    throw new InvalidArgumentException("Identity source does not exist.", "SECURITY_DOMAIN_INVALID_IDENTSRC",null);//$NON-NLS-1$ 
                default:
                    if (trace.isEnabled(Level.ERROR)) {
                        trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e);
                    }
                    String[] param = new String[1 + identitySrcGuids.length];
                    param[0] = securityDomainGuid.getId();
                    for (int i = 0; i < identitySrcGuids.length; i++) {
                        param[i + 1] = identitySrcGuids[i].getId();
                    }
                    logUnexpectedSQLException(e, SystemActionKey.LINK_IDENTITY_SOURCES, securityDomainGuid.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            try {
                closeDBResources(connection, pStatement, null);
            } catch (Exception e) {
                if (trace.isEnabled(Level.ERROR)) {
                    trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
                }
            }
        }
    }

	/**
	 * For each given source, deletes its link to this domain and then all its admin-role rows. A
	 * null or empty array is a no-op. Every SQLException is wrapped, with no code analysis.
	 */
	public void unlinkIdentitySources(GUID securityDomainGuid, GUID[] identitySrcGuids) throws UnexpectedDataStoreException, InvalidArgumentException {
	    PreparedStatement pStatement = null;
	    Connection connection = null;
		String clause = "DELETE FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID = ? AND IDENTITYSOURCE_ID = ?";
		
	    if ( null == identitySrcGuids || 0 == identitySrcGuids.length) {
    	    return;
	    }
	    
		try {
		    connection = getConnection();
		    pStatement = connection.prepareStatement(clause);
		    pStatement.setString(1, securityDomainGuid.getId());
		    for ( int i =0; i < identitySrcGuids.length; i++ ) {
    			pStatement.setString(2, identitySrcGuids[i].getId());
    			pStatement.executeUpdate();
    			// This call runs on its own connection, separate from the one used for the link
    			// delete just above.
    			deleteIdentitySourceToAdminRole(identitySrcGuids[i]) ;
		    }
		 } catch (SQLException e) {
		     logUnexpectedSQLException(e,SystemActionKey.UNLINK_IDENTITY_SOURCES, securityDomainGuid.getId());
		     if ( trace.isEnabled(Level.ERROR) ) {
		         trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e); //$NON-NLS-1$
		     }
		     throw new UnexpectedDataStoreException(e);
		 } finally {
		     try {
                 closeDBResources(connection, pStatement, null);
		     } catch(Exception e) {
		         if ( trace.isEnabled(Level.ERROR)) {
		             trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
		         }
		     }						    
		 }
    
	}
     /**
      * Removes every IMS_ADMIN_ROLE_IS row for the identity source, whatever the role. A null GUID
      * returns at once. The method opens and closes its own connection, so callers cannot include
      * it in their connection's work.
      */
     private void deleteIdentitySourceToAdminRole(GUID identitySrcGuid)throws UnexpectedDataStoreException {
        String clause = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE IS_ID  = ?";   
        PreparedStatement pStatement = null;
        Connection connection = null;
        
        if ( null == identitySrcGuid ) {
            return;
        }
        try {
            connection = getConnection();
            pStatement = connection.prepareStatement(clause);
            pStatement.setString(1, identitySrcGuid.getId());
            pStatement.executeUpdate(); 
        } catch (SQLException e) {
            logUnexpectedSQLException(e,SystemActionKey.UNLINK_IDENTITY_SOURCES, identitySrcGuid.getId());
            if ( trace.isEnabled(Level.ERROR) ) {
                trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e); //$NON-NLS-1$
            }
            throw new UnexpectedDataStoreException(e);
        } finally {
            try {
                closeDBResources(connection, pStatement, null);
            } catch(Exception e) {
                if ( trace.isEnabled(Level.ERROR)) {
                    trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
                }
            }                        
        }        
    }

	/**
	 * Loads one domain with its parent's name by joining the table to itself. For a subdomain, SD2
	 * is the row whose ID equals SD1.PARENT_ID. For a top-level domain, the second alternative
	 * matches a parentless SD2 with the same name, and getDTO ignores column 9 anyway. Only the
	 * first result row is used.
	 */
	public SecurityDomain lookup(GUID guid)throws DataNotFoundException,UnexpectedDataStoreException {
	    Connection connection = null;
	    ResultSet result = null;
	    PreparedStatement pStatement = null;
	    String query ="SELECT SD1.ID,SD1.ROW_VERSION,SD1.LAST_UPDATED_BY,SD1.LAST_UPDATED_ON,SD1.NAME,SD1.PARENT_ID,SD1.DESCRIPTION,SD1.TOPLEVEL_ID,SD2.NAME FROM IMS_SECURITY_DOMAIN SD1, IMS_SECURITY_DOMAIN SD2 WHERE SD1.ID = ? AND ((SD1.PARENT_ID = SD2.ID) OR (SD2.PARENT_ID IS NULL AND SD2.NAME=SD1.NAME))";
		try {
			connection = getConnection();
			pStatement=connection.prepareStatement(query);
			pStatement.setString(1, guid.getId());
			result = pStatement.executeQuery();	
			if(result.next()) {
			    return getDTO(result);
			} else {
               if ( trace.isEnabled(Level.WARN) ) {
    			    trace.log(Level.WARN, "Did not find security domain:" + guid.getId()); //$NON-NLS-1$
               }
               throw new DataNotFoundException("Did not find security domain:" + guid.getId(),"DATA_NOT_FOUND_1",new Object[]{guid.getId()});			    
			}
		} catch(SQLException e) {
		    logUnexpectedSQLException(e,SystemActionKey.READ_SECURITY_DOMAIN,guid.getId());
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
			}
			throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
			closeDBResources(connection, pStatement, result);
		}
	}

	/**
	 * Public form of getRelations. It owns the connection and closes it, while the private
	 * overload leaves the connection to its caller.
	 */
	public Collection<GUID> getRelations(GUID guid) throws UnexpectedDataStoreException {
	    Connection connection = null;
	    try {
	        connection = getConnection();
	        return getRelations(connection, guid);
	    } finally {
		    closeDBResources(connection, null, null);
	    }
	}

	/**
	 * Reads NAME for the id. The value is held in descriptor through the finally block and trimmed
	 * only after resources are released. A missing row raises DataNotFoundException.
	 */
	public String getSecurityDomainName(GUID guid)throws UnexpectedDataStoreException, DataNotFoundException {
		Object descriptor=null;
		Connection connection = null;
        PreparedStatement pStatement = null;
		ResultSet result = null;
		String query ="SELECT NAME FROM IMS_SECURITY_DOMAIN WHERE ID =?";
		try {
			connection =  getConnection();
		    pStatement = connection.prepareStatement(query);
			pStatement.setString(1, guid.getId());
			result = pStatement.executeQuery();	
			if (result.next()) {
				descriptor=result.getString(1);
		    } else {
		    	if ( trace.isEnabled(Level.WARN) ) { 
		    		trace.log(Level.WARN, "Did not find security domain:" + guid.getId()); //$NON-NLS-1$
		    	}
		    	throw new DataNotFoundException("Did not find security domain:" + guid.getId(),"DATA_NOT_FOUND_1",new Object[]{guid.getId()});			    
		    }
		} catch(SQLException e) {
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
			}
			logUnexpectedSQLException(e,SystemActionKey.READ_SECURITY_DOMAIN,guid.getId());
			throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
			closeDBResources(connection, pStatement, result);
		}
		return trimOneSpace((String) descriptor);
	}

    /**
     * Same lookup as getSecurityDomainName, but keyed by a raw id string instead of a GUID.
     */
    public String getNameFromGUID(String id) throws UnexpectedDataStoreException, DataNotFoundException {
        Object descriptor = null;
        Connection connection = null;
        PreparedStatement pStatement = null;
        ResultSet result = null;
        String query = "SELECT NAME FROM IMS_SECURITY_DOMAIN WHERE ID =?";
        try {
            connection = getConnection();
            pStatement = connection.prepareStatement(query);
            pStatement.setString(1, id);
            result = pStatement.executeQuery();
            if (result.next()) {
                descriptor = result.getString(1);
            } else {
                if (trace.isEnabled(Level.WARN)) {
                    trace.log(Level.WARN, "Did not find security domain:" + id);
                }
                throw new DataNotFoundException("Did not find security domain:" + id, "DATA_NOT_FOUND_1",new Object[] {id});
            }
        } catch (SQLException e) {
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e);
            }
            logUnexpectedSQLException(e, SystemActionKey.READ_SECURITY_DOMAIN, id);
            throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(), e);
        } finally {
            closeDBResources(connection, pStatement, result);
        }
        return trimOneSpace((String) descriptor);
    }
	
	/**
	 * Builds a dotted path from the top-level domain down to this one by walking PARENT_ID until
	 * it is null and prepending each name. Example: A above B above C gives "A.B.C" for C. Each
	 * level costs one parent query on the given connection plus one name query, which opens its
	 * own connection.
	 */
	private String getFQN(Connection connection, GUID guid) throws UnexpectedDataStoreException, DataNotFoundException {
	    StringBuffer buff = new StringBuffer(getSecurityDomainName(guid));
	    GUID parent = getSecurityDomainParent(connection, guid);
	    while(null != parent) {
	        buff.insert(0,getSecurityDomainName(parent) + "."); //$NON-NLS-1$
	        parent = getSecurityDomainParent(connection,parent);
	    }
	    return buff.toString();
	}
	
	/**
	 * Returns null for a top-level domain, whose PARENT_ID is NULL, and throws
	 * DataNotFoundException for an unknown id. It releases only its statement and result set,
	 * because the connection belongs to the caller.
	 */
	private GUID getSecurityDomainParent(Connection connection,GUID guid)throws UnexpectedDataStoreException, DataNotFoundException {
		String query;
		PreparedStatement pStatement = null;
		ResultSet result = null;
		query = "SELECT PARENT_ID FROM IMS_SECURITY_DOMAIN WHERE ID =?";
		try {
			pStatement = connection.prepareStatement(query);
			pStatement.setString(1, guid.getId());
			result = pStatement.executeQuery();	
			if (result.next()) {
				String id = trimOneSpace(result.getString(1));
				if (null == id)
					return null;
	    		return new IMSGUID(trimOneSpace(id));
			} else {
    			if (trace.isEnabled(Level.WARN) ) {
    				trace.log(Level.WARN, "Did not find security domain:" + guid.getId()); //$NON-NLS-1$ 
    			}
    			throw new DataNotFoundException("Did not find security domain:" + guid.getId(),"DATA_NOT_FOUND_1",new Object[]{guid.getId()});			    
			}
		} catch (SQLException e){
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
			}
			logUnexpectedSQLException(e,SystemActionKey.READ_SECURITY_DOMAIN,guid.getId());
			throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
			releaseResultSet(result);
			releaseStatement(pStatement);
		}			
	}
    
	/**
	 * Deletes the given security domain together with all of its subdomains
	 * and their hierarchy rows, recording each deleted domain in IMS_LOG_DELETED_SD first.
	 * @param guid - the domain under which everything is removed
	 * @return the ids of the deleted domains
	 */
	private Collection delete(Connection connection, GUID guid) throws UnexpectedDataStoreException, ObjectInUseException {
		String query;
		String fqn;
		PreparedStatement pStatement = null;
		Collection relations = null;
		try {
			relations = getRelations(connection, guid);
			Iterator iter = relations.iterator();
			while(iter.hasNext()) {
			    GUID child = (GUID)iter.next();
			    fqn = getFQN(connection,child);
                // A new statement is prepared and released on each pass, so one failed insert
                // still releases its statement through the inner finally.
                query = "INSERT INTO IMS_LOG_DELETED_SD(ID,NAME,FQN) VALUES (?,?,?)";
                pStatement = connection.prepareStatement(query);
                try {
                    pStatement.setString(1, child.getId());
                    pStatement.setString(2, getSecurityDomainName(child));
                    pStatement.setString(3, fqn);
                    pStatement.executeUpdate();
                } finally {
                    releaseStatement(pStatement);
                }
			}
            //remove subdomains 
            query = "DELETE FROM IMS_SECURITY_DOMAIN WHERE ID IN (SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID=?)";
            pStatement = connection.prepareStatement(query);
            pStatement.setString(1, guid.getId());
            pStatement.execute();
            releaseStatement(pStatement);
            
            // also remove the hierarchy rows of the subdomains
            query = "DELETE FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID IN(SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID=?)";
            pStatement = connection.prepareStatement(query);
            pStatement.setString(1, guid.getId());
            pStatement.execute();
        } catch(SQLException e) {
    		if ( trace.isEnabled(Level.ERROR) ) {
    			trace.log(Level.ERROR, "delete of SecurityDomain " + guid.toString() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ 
    		}
    		// Code 2 is reported as the domain still being in use. Everything else is audited
    		// under DELETE_SECURITY_DOMAIN and wrapped.
    		switch(errorHelper.analyzeSQLException(e)) {
    			case 2:
    				throw new ObjectInUseException("Unable to delete Security Domain because it is still in use.", "SECURITY_DOMAIN_DEPENDENCY_VIOLATION", null); //$NON-NLS-1$ //$NON-NLS-2$
    			default:
    	            logUnexpectedSQLException(e,SystemActionKey.DELETE_SECURITY_DOMAIN,guid.getId());
    				if ( trace.isEnabled(Level.ERROR) ) { 
    					trace.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(),e); //$NON-NLS-1$
    				}
    				throw new UnexpectedDataStoreException(e);
    		}
		} catch(Exception e) {
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "delete of SecurityDomain " + guid.toString() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ 
			}
			throw new SystemException(e);
		} finally {
		    try {
    			// A null connection is passed on purpose: the connection was supplied by the
    			// caller and stays open for it.
    			closeDBResources(null, pStatement, null);
		    } catch(Exception e) {
		        if ( trace.isEnabled(Level.ERROR)) {
		            trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
		        }
		    }	            
		}
		return relations;
	}
    
    
	/**
	 * Deletes the given security domain together with all of its subdomains.
	 * @param guid - the domain under which everything is removed
	 * @return the ids of the deleted domains
	 */
	public Collection delete(GUID guid) throws UnexpectedDataStoreException, ObjectInUseException {
	    // The connection is taken outside the try block, so a failure in getConnection leaves
	    // nothing to close. pStatement is never assigned and stays null.
	    Connection connection = getConnection();
	    PreparedStatement pStatement = null;
		try {
	        return delete(connection,guid);
		} finally {
		    try {
                closeDBResources(connection, pStatement, null);
		    } catch(Exception e) {
		        if ( trace.isEnabled(Level.ERROR)) {
		            trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
		        }
		    }	    
		}
	}
	
	
	
	/**
	 * Deletes a top level security domain: first unlinks its identity sources
	 * (and their admin role assignments), then deletes the domain and all of its subdomains.
	 * @param guid - the top level domain to remove
	 * @return the ids of the deleted domains
	 */
	public Collection deleteTopLevelSecurityDomain(GUID guid) throws UnexpectedDataStoreException, ObjectInUseException {
	    // Clears everything that refers to the domain's identity sources before deleting the
	    // domain tree. The order is: admin-role rows for each linked source, each on its own
	    // connection; then every dependency row of this domain on the shared connection; then
	    // delete(connection, guid).
	    Connection connection = getConnection();
	    PreparedStatement pStatement = null;
		try {
			Collection relations = getRelations(connection, guid);
			// getIdentitySources opens its own connection, so the list reflects the links before
			// any deletion here.
			Collection<GUID> idList = getIdentitySources(guid);
			
			Iterator<GUID> id = idList.iterator();
			while (id.hasNext()) {
			    GUID identitySrcGuid = id.next();
			    deleteIdentitySourceToAdminRole(identitySrcGuid);				
			}
            String query = "DELETE FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID = ?";
            pStatement = connection.prepareStatement(query);
            pStatement.setString(1, guid.getId());
            pStatement.execute();
	        return delete(connection, guid);
		} catch(SQLException e) {
    		if ( trace.isEnabled(Level.ERROR) ) {
    			trace.log(Level.ERROR, "delete of SecurityDomain ident srcs," + guid.toString() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ 
    		}
    		// Code 2 becomes ObjectInUseException worded for a realm. Other codes are audited
    		// under DELETE_REALM and wrapped.
    		switch(errorHelper.analyzeSQLException(e)) {
    			case 2:
    				throw new ObjectInUseException("Unable to delete Realm because it's still in use.", "SECURITY_DOMAIN_DEPENDENCY_VIOLATION",null);//$NON-NLS-1$
    			default:
    				if (trace.isEnabled(Level.ERROR)) {
    				    trace.log(Level.ERROR,"Unknown SQL Exception" + e.getMessage(),e); //$NON-NLS-1$
    				}
    	            logUnexpectedSQLException(e,SystemActionKey.DELETE_REALM,guid.getId());
    				throw new UnexpectedDataStoreException(e);
    		}
		} catch(ObjectInUseException e) {
			throw e;
		} catch(UnexpectedDataStoreException e) {
			throw e;
		} catch(Exception e) {
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "delete of topLevelSecurityDomain " + guid.toString() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ 
			}
			throw new SystemException(e);
		} finally {
		    try {
                closeDBResources(connection, pStatement, null);
		    } catch(Exception e) {
		        trace.log(Level.ERROR, "failed to close the connection", e);//$NON-NLS-1$
		    }
		}
	}
    
	/**
	 * Returns the top-level domains that match the filter. The extra condition ID = TOPLEVEL_ID
	 * relies on add pointing a top-level domain's TOPLEVEL_ID at itself. NAME is selected twice so
	 * the row has the ninth column that getDTO's layout expects, though getDTO only reads it for
	 * rows with a parent.
	 */
	public Collection<SecurityDomain> searchTopLevelSecurityDomain(Filter filter) throws UnexpectedDataStoreException {
	    String condition = " AND ID = TOPLEVEL_ID"; //$NON-NLS-1$
	    Collection<SecurityDomain> c = new ArrayList<SecurityDomain>();
	    Connection connection =  getConnection();
		PreparedStatement pStatement = null;
        ResultSet result = null;
        String clause = "SELECT ID,ROW_VERSION,LAST_UPDATED_BY,LAST_UPDATED_ON,NAME,PARENT_ID,DESCRIPTION,TOPLEVEL_ID,NAME FROM IMS_SECURITY_DOMAIN"; //$NON-NLS-1$
        FilterSQL filtersql = new FilterSQL(filter,TABLE,toplevelMap); 
        try {
            pStatement = filtersql.toPreparedStatement(connection, clause.toString(),condition);
 			if ( trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE,pStatement.toString());
            result = pStatement.executeQuery();
            while(result.next())
                c.add(getDTO(result));
        } catch(SQLException e) {
    		if ( trace.isEnabled(Level.ERROR) )
    			trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
            logUnexpectedSQLException(e,SystemActionKey.READ_REALM,FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		}  finally {
		    closeDBResources(connection,pStatement, result);
        }
		return c;
	}
    
	/**
	 * Chooses the extra WHERE text from the top-level GUID and scope, then delegates. scope must
	 * be non-null because equals is called on it. Any value other than "sub" takes the narrower
	 * branch.
	 */
	public Collection<SecurityDomain> searchSecurityDomain(Filter filter,GUID secgtopLevelGuid, String scope)throws UnexpectedDataStoreException {
        String condition = " AND (SD1.ID=SD1.TOPLEVEL_ID)" ;      //$NON-NLS-1$
        StringBuffer conditionSb = new StringBuffer( 200 ) ; 
	    conditionSb.append( " AND (SD1.ID IN(SELECT SUBSD_ID" ); //$NON-NLS-1$
        conditionSb.append( " FROM IMS_SEC_DOMAIN_HIERARCHY" );	 //$NON-NLS-1$
        ArrayList<String> param = new ArrayList<String>();
        if ( null == secgtopLevelGuid ) {
            if ( scope.equals("sub")) {	//$NON-NLS-1$
                // No GUID and "sub" scope: no extra clause, so every domain that passes the base
                // join and the filter is returned.
                return searchSecurityDomain(filter, null);
            }
            else { //only care about the top level, no need to search
                // No GUID and any other scope: only rows whose ID equals TOPLEVEL_ID, that is, the
                // top-level domains.
                return searchSecurityDomain(filter, condition);
            }
        }
        else {
            // With a GUID, the subquery limits SD1 to domains listed under it in the hierarchy
            // table. With "sub" scope that means the GUID itself and all its descendants, bound by
            // one parameter.
            conditionSb.append(" WHERE SD_ID =" ); conditionSb.append("?");//$NON-NLS-1$
            param.add(secgtopLevelGuid.getId());
            if ( scope.equals("sub")) { //$NON-NLS-1$
                conditionSb.append("))" );	//$NON-NLS-1$
            }
            else {
                // Other scopes exclude the GUID's own self pair and require SD1.PARENT_ID to be
                // the GUID, which leaves only direct children. All three placeholders take the
                // same id, in the order SD_ID, SUBSD_ID and PARENT_ID.
                conditionSb.append( " AND SUBSD_ID != ?" ); //$NON-NLS-1$
                conditionSb.append( "))" ); //$NON-NLS-1$
                conditionSb.append( " AND (SD1.PARENT_ID =?) " ); //$NON-NLS-1$
                param.add(secgtopLevelGuid.getId());
                param.add(secgtopLevelGuid.getId());
            }
            return searchSecurityDomain(filter, conditionSb.toString(),param );            
        }
    }
    
    /**
     * Lists every domain sharing the given TOPLEVEL_ID as GUID, name and parent triples. The
     * top-level domain is included with a null parent, so a caller can rebuild the tree from the
     * parent links.
     */
    public Collection<SecurityDomainRelation> getTopLevelSecurityDomainRelations(GUID guid)throws UnexpectedDataStoreException {
        Collection<SecurityDomainRelation> c = new ArrayList<SecurityDomainRelation>();

        Connection connection =  getConnection();
		PreparedStatement pStatement = null;
        ResultSet result = null;
        String clause = "SELECT ID, NAME, PARENT_ID FROM IMS_SECURITY_DOMAIN WHERE TOPLEVEL_ID = ?"; //$NON-NLS-1$
		try {
            pStatement = connection.prepareStatement(clause);
            pStatement.setString(1,guid.getId());
 		    if ( trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE,pStatement.toString());
            pStatement.execute();
            result = pStatement.executeQuery();
            while(result.next()) {
                SecurityDomainRelation sdr = new SecurityDomainRelation();

                sdr.setGuid(new IMSGUID(trimOneSpace(result.getString(1))));
                sdr.setName(trimOneSpace(result.getString(2)));
                String parentId = trimOneSpace(result.getString(3));
                // A NULL PARENT_ID is kept as a null parent instead of becoming an IMSGUID.
                if ( null == parentId )
                    sdr.setParent(null);
                else
                    sdr.setParent(new IMSGUID(parentId));
                
                c.add(sdr);
            }
        } catch(SQLException e) {
    		if ( trace.isEnabled(Level.ERROR) )
    			trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
            logUnexpectedSQLException(e,SystemActionKey.READ_REALM,guid.getId());
            throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		}  finally {
		    closeDBResources(connection,pStatement, result);
        }
		return c;    
    }
    
	/**
	 * Overload for clauses with no placeholders. It passes an empty parameter list so FilterSQL
	 * binds only the filter's own values.
	 */
	private Collection<SecurityDomain> searchSecurityDomain(Filter filter,String clause)throws UnexpectedDataStoreException {
        return searchSecurityDomain( filter, clause, new ArrayList<String>() ) ;
    }

	/**
	 * Runs the SD1/SD2 self-join with the filter, the fixed join condition and the optional caller
	 * clause. For a subdomain, SD2 is its parent row. For a top-level domain, SD2 is the same row,
	 * because the second alternative needs SD1 itself to have no parent. So each domain yields one
	 * row when IDs are unique.
	 */
	private Collection<SecurityDomain> searchSecurityDomain(Filter filter,String clause, ArrayList<String> param) throws UnexpectedDataStoreException {
        Collection<SecurityDomain> c = new ArrayList<SecurityDomain>();
        Connection connection =  getConnection();
		PreparedStatement pStatement = null;
        ResultSet result = null;
        String dmLink ="IMS_SECURITY_DOMAIN SD1, IMS_SECURITY_DOMAIN SD2";  //$NON-NLS-1$
        String sel = "SELECT SD1.ID,SD1.ROW_VERSION,SD1.LAST_UPDATED_BY,SD1.LAST_UPDATED_ON,SD1.NAME,SD1.PARENT_ID,SD1.DESCRIPTION,SD1.TOPLEVEL_ID,SD2.NAME FROM "; //$NON-NLS-1$
        String query = sel + dmLink;
        // The mapping qualifies every column with SD1, so the empty table argument does not leave
        // filter columns ambiguous between the two aliases.
        FilterSQL filtersql = new FilterSQL(filter,"",mapping); //$NON-NLS-1$
        StringBuffer clauseSb = new StringBuffer(" AND ((SD1.PARENT_ID = SD2.ID) OR (SD2.PARENT_ID IS NULL AND SD2.ID=SD1.ID))"  );     //$NON-NLS-1$

        // The caller's clause is appended after the join condition and must start with " AND", as
        // every clause built in searchSecurityDomain does.
        if ( null != clause ) clauseSb.append( clause );
        
		try {
            pStatement = filtersql.toPreparedStatement(connection, query,clauseSb.toString(),param);
 			if ( trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE,pStatement.toString());
            result = pStatement.executeQuery();
            while(result.next())
                c.add(getDTO(result));
        } catch(SQLException e) {
    		if ( trace.isEnabled(Level.ERROR) )
    			trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
            // The audit entry records both the printed filter and the raw clause, to help
            // reproduce a failing search.
            logUnexpectedSQLException(e,SystemActionKey.READ_SECURITY_DOMAIN,FilterPrinter.toString(filter),clause);
            throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		}  finally {
		    closeDBResources(connection,pStatement, result);
        }
		return c;
	}

	/**
	 * Returns every SUBSD_ID paired with the given SD_ID. Because of the self pair and the
	 * ancestor rows written by add, that is the domain itself plus all its descendants. Example:
	 * with A above B above C, getRelations(A) gives A, B and C in no set order. The connection is
	 * left open for the caller.
	 */
	private Collection<GUID> getRelations(Connection connection, GUID guid)throws UnexpectedDataStoreException {
	    PreparedStatement pStatement = null;
		ResultSet result = null;
	    String query ="SELECT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID =?";
	    Collection<GUID> ids = new ArrayList<GUID>();
		try {
			pStatement=connection.prepareStatement(query);
			pStatement.setString(1, guid.getId());
			result = pStatement.executeQuery();	
			while(result.next()) {
				String topLevelId = trimOneSpace(result.getString("SUBSD_ID"));
 	    		ids.add(new IMSGUID(trimOneSpace(topLevelId))) ;
		    } 
		} catch(SQLException e) {
			if ( trace.isEnabled(Level.ERROR) ) {
				trace.log(Level.ERROR, "Data access exception, " + e.getMessage(), e); //$NON-NLS-1$
			}
			logUnexpectedSQLException(e,SystemActionKey.READ_SECURITY_DOMAIN,guid.getId());
			throw new UnexpectedDataStoreException("Data access exception, " + e.getMessage(),e); //$NON-NLS-1$
		} finally {
			closeDBResources(null, pStatement, result);
		}
		return ids;
	}
    
	/**
	 * Expects the column order of the lookup and search queries: ID, ROW_VERSION, LAST_UPDATED_BY,
	 * LAST_UPDATED_ON, NAME, PARENT_ID, DESCRIPTION, TOPLEVEL_ID, then the parent's name. A NULL
	 * PARENT_ID marks the domain as top level. In that case column 9 is never read and the parent
	 * fields stay null.
	 */
	private SecurityDomain getDTO(ResultSet result) throws SQLException {
		SecurityDomain dto = new SecurityDomain();
        dto.setKey(new IMSGUID(trimOneSpace(result.getString(1))));
        dto.setRowVersion(result.getLong(2));
        dto.setUpdatedBy(trimOneSpace(result.getString(3)));
        dto.setUpdatedOn(TimestampHelper.denormalize(result.getTimestamp(4)));
        dto.setName(trimOneSpace(result.getString(5)));
        String parentId = trimOneSpace(result.getString(6));
        // TOPLEVEL_ID is wrapped without a null check, so every row read here needs that column
        // set, as add does.
        dto.setTopLevelId((new IMSGUID(trimOneSpace(result.getString(8)))));
        if (parentId == null) {
            dto.setTopLevel(true) ;
            dto.setParentId(null);
        	dto.setParentName(null);
        }
        else {
            dto.setTopLevel(false) ;
            dto.setParentId(new IMSGUID(parentId));
        	dto.setParentName(trimOneSpace(result.getString(9)));
        }
        dto.setDescription(trimOneSpace(result.getString(7)));
		return dto;
	}
	
	/**
	 * Optimistic lock: one UPDATE both checks and advances the version. Example: with version 5,
	 * it sets ROW_VERSION to 6 only where ID matches and ROW_VERSION is 5. If zero rows change, a
	 * follow-up SELECT tells a concurrent change (the row exists, giving
	 * ConcurrentUpdateException) from a missing row (DataNotFoundException).
	 */
	private boolean lockAndUpdateRowVersion(GUID key,long version,String table,Connection connection) throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException {
	    String clause = "UPDATE " + table + " SET ROW_VERSION = ? WHERE ID = ? AND ROW_VERSION = ?";		 //$NON-NLS-1$ //$NON-NLS-2$
		PreparedStatement pStatement = null;
        PreparedStatement stmt2 = null;
        String id = key.getId();
			
		try {
			pStatement = connection.prepareStatement(clause);
			pStatement.setLong(1, version + 1) ;	// Increment row version
			pStatement.setString(2, id);
			pStatement.setLong(3, version);
			int up = pStatement.executeUpdate();
			
			// ensure that executeUpdate returns one.
			if ( up != 1 ) {
			    // If the executeUpdate returns zero, then we do have
			    // two cases:
			    // 
			    //  1. the row doesn't exist
                //  2. the row version is not consistent
				if ( up == 0 ) {
                    // Reached only when nothing matched, to find out whether the id exists at all.
                    String select = "SELECT ROW_VERSION FROM " + table + " WHERE ID = ?"; //$NON-NLS-1$ //$NON-NLS-2$
				    stmt2 = connection.prepareStatement(select);
				    stmt2.setString(1, id);
                    ResultSet rs = stmt2.executeQuery();
				    // The row exists && has been changed.
				    // This is the case that the row version 
				    // has been updated by someone else
				    if ( rs.next() ) {
				        String errMsg = "Row version doen't match, table name = " + table + " Id = " + id; //$NON-NLS-1$ //$NON-NLS-2$
			            if ( trace.isEnabled(Level.ERROR) ){
			                trace.log(Level.ERROR, errMsg);
			            }                 
			            throw new ConcurrentUpdateException(errMsg,"CONCURRENT_UPDATE_FKEY",null ); //$NON-NLS-1$
    				}
    				else {
					    // The row doesn't exist
    					releaseResultSet(rs);
					    String errMsg = table + ": record with id = " + id + " doesn't exist!"; //$NON-NLS-1$ //$NON-NLS-2$
					    if ( trace.isEnabled(Level.ERROR) ) { 
        		            trace.log(Level.ERROR, errMsg);
					    } 
					    throw new DataNotFoundException(errMsg , "DATA_NOT_FOUND_1",new Object[]{id});    						    
    				}
				}
				else {
					// This is the case that the
					// executeUpdate returns something
					// except zero or one, which is a fatal
					// error, here we need to log the error
				    
				    String errMsg = "executeUpdate for " + clause + " doesn't return 1.";   //$NON-NLS-1$
        			if ( trace.isEnabled(Level.ERROR) ) { 
	    			    trace.log(Level.ERROR, errMsg);
        			}
        			throw new UnexpectedDataStoreException(errMsg);
				} 
			}
        } catch(SQLException e) {
        	if ( trace.isEnabled(Level.ERROR) )
        		trace.log(Level.ERROR, e);
            logUnexpectedSQLException(e,SystemActionKey.UPDATE_SECURITY_DOMAIN,key.getId());
        	throw new UnexpectedDataStoreException(e); 
        } finally {
            // Both statements are released, but the connection is not, because update still uses
            // it afterwards.
            releaseStatement(pStatement);
            releaseStatement(stmt2);
        }
		return false;
	}
    
	/**
	 * Releases the result set, then the statement, then the connection, the reverse of how they
	 * were opened. Callers pass null for anything they did not open or do not own.
	 */
	private void closeDBResources(Connection connection, Statement pStatement, ResultSet result) {
		releaseResultSet(result);    	
		releaseStatement(pStatement);
		releaseConnection(connection);	
	}

}
