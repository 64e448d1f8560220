/*
 * Stores, reads and deletes trusts and their domain and instance rows in the IMS_TRUSTS,
 * IMS_TRUST_DOMAINS and IMS_TRUST_INSTANCES tables over JDBC. Each public method gets its own
 * connection from the base class, runs prepared statements, and releases its result set,
 * statements and connection in a finally block. Rows map to objects by position: setTrustToRow and
 * getTrustFromRow, and the instance and domain helpers, fix a column order that every INSERT,
 * SELECT and UPDATE here must follow. Updates first check and advance ROW_VERSION through
 * lockAndUpdateTrustRowVersion, and deletes first set ROW_VERSION to -1 and then remove the row.
 * Each SQLException is sorted by an error helper into a duplicate, invalid-argument, concurrency
 * or unexpected-store exception.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.dal.TrustAccess;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.admin.impl.TrustSecurityBlockImpl;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrustAccessSQL extends GenericAccessSQL implements TrustAccess {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TrustAccessSQL.class);
	/**
	 * Static, so one map is shared by every instance; searchTrust passes it to FilterSQL as the
	 * column mapping for the filter. The shown code adds no entries to it.
	 */
	private static Map<String, String> mapping = new HashMap<String, String>();
	
	public static final String ID = "ID";
	public static final String ROW_VERSION = "ROW_VERSION";	
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";	
	public static final String NAME = "NAME";
	public static final String OWNER_ID = "OWNER_ID";
	
	public static final String CAN_DELEGATE = "CAN_DELEGATE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String USER_CONDITION = "USER_CONDITION";
	public static final String GROUP_CONDITION = "GROUP_CONDITION";
	public static final String SUPER_ADMIN = "SUPER_ADMIN";

	/**
	 * Inserts a new trust with a freshly generated key and row version 1. The key and version are
	 * set on the trust object only after the insert returns exactly one row, so on any exception
	 * the caller's object keeps its old key and version.
	 */
	public GUID addTrust(Trust trust) throws UnexpectedDataStoreException, DuplicateDataException,
			InvalidArgumentException {

		Connection conn = null;
		PreparedStatement stmt = null;

		int rowVersion = 1;
		GUID key = new IMSGUID();

		// The first 17 columns must stay in the order setTrustToRow binds them; ID and ROW_VERSION
		// come last because they are bound after it returns.
		String addSQL = "INSERT INTO IMS_TRUSTS"
				+ " (OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID, NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
				+ " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME, DEPLOYMENT_CERT_ID, APPLICATION_TRUST_CERT_ID,"
				+ " APPLICATION_TRUST_CERT_SUBJECT, DEPLOYMENT_UUID, ENABLED, ALLOW_OUTBOUND_CD, SB_1,"
				+ " EXTERNAL_REALM_ADMIN_ID, ID, ROW_VERSION)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		String sql = addSQL;

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			// setTrustToRow binds parameters 1 to 17 and returns 18, so the key goes to parameter
			// 18 and the row version to 19.
			int i = setTrustToRow (trust, stmt);

			stmt.setString(i++, key.getId());
			stmt.setInt(i++, rowVersion);			
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + sql + " did not return 1.";
                TRACE_LOG.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);				
			}
		} catch (SQLException sqle) {
			// The helper's result picks the exception: 1 becomes a duplicate-trust error carrying
			// the trust name, 2 and 4 become invalid-argument errors, and any other value is
			// logged against CREATE_TRUST and wrapped as an unexpected store error.
			switch(errorHelper.analyzeSQLException(sqle)) {
			case 1:
				throw new DuplicateDataException(sqle.getMessage(),	"TRUST_DUPLICATE", trust.getName());
			case 2:
				throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
				throw new InvalidArgumentException(sqle.getMessage(),"DATA_TOO_LONG");
			default:
				logUnexpectedSQLException(sqle, SystemActionKey.CREATE_TRUST, trust.getName());
				throw new UnexpectedDataStoreException(sqle);
			}
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}

		trust.setKey(key);
		trust.setRowVersion(rowVersion);

		return key;
	}	
	/**
	 * Optimistic version check on any of the three tables. It moves ROW_VERSION from the caller's
	 * value to value + 1 only where both ID and the old version match. For example, a caller
	 * holding version 3 changes a row still at 3 to 4; if another writer already moved it to 4, no
	 * row matches. It returns false on success and throws in every other case, so callers use it
	 * for its side effect and its exceptions.
	 */
	private boolean lockAndUpdateTrustRowVersion(GUID id, int rowVersion, String tableName, Connection conn) throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException {
	
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		// The table name is joined into the SQL text rather than bound, so only the fixed table
		// names passed by this class's callers go here.
		String sql = "UPDATE " + tableName + " SET ROW_VERSION = ? WHERE ID = ?" + " AND ROW_VERSION = ?";
		String strId = id.getId();
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, rowVersion + 1);
			stmt.setString(2, strId);
			stmt.setInt(3, rowVersion);
			int count = stmt.executeUpdate(); 
			// Zero rows means either the version moved on or the row is gone; the follow-up SELECT
			// tells these apart so the caller gets a concurrency error for the first and a
			// not-found error for the second.
			if (count == 0) {
				sql = "SELECT ROW_VERSION FROM " + tableName + " WHERE ID = ?";
		        stmt2 = conn.prepareStatement(sql);
		        stmt2.setString(1, strId);
		        ResultSet rs = stmt2.executeQuery();
		        if (rs.next()) {
		            String msg = "Row version doen't match, table name = " + tableName + " Id = " + strId; 
		            TRACE_LOG.log(Level.ERROR, msg);
		            throw new ConcurrentUpdateException(
		                msg, "CONCURRENT_UPDATE_FKEY", null);
		        }
		        else {
		            String msg = tableName + ": record with id = " + strId + " doesn't exist!";
		            TRACE_LOG.log(Level.ERROR, msg);
		            throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] {strId});
		        }				
			}
			else
				if (count == 1)  
					return false;
			    else {
	                String msg = "executeUpdate for " + sql + " doesn't return 1.";
	                TRACE_LOG.log(Level.ERROR, msg);
	                throw new UnexpectedDataStoreException(msg);				
				}			
		} catch (SQLException sqle) {
            logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_TRUST, id.getId());
            throw new UnexpectedDataStoreException(sqle);
        } finally {
			releaseStatement(stmt);
			releaseStatement(stmt2);			
        }
	}
	
	/**
	 * Reads one trust by key, or throws DataNotFoundException when no row has that ID.
	 */
	public Trust lookupTrust(GUID trustId) throws DataNotFoundException, UnexpectedDataStoreException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Trust trust;		
		String strId = trustId.getId();

		// ID and ROW_VERSION come first and the remaining columns follow in setTrustToRow's order,
		// because getTrustFromRow reads them by index 1 to 19.
		String lookupTrustSQL = "SELECT"
			+ " ID, ROW_VERSION, OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID, NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
			+ " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME, DEPLOYMENT_CERT_ID, APPLICATION_TRUST_CERT_ID,"
			+ " APPLICATION_TRUST_CERT_SUBJECT, DEPLOYMENT_UUID, ENABLED, ALLOW_OUTBOUND_CD, SB_1,"
			+ " EXTERNAL_REALM_ADMIN_ID"
  			+ " FROM IMS_TRUSTS WHERE ID = ?";

		String sql = lookupTrustSQL;

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			stmt.setString(1,strId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				String msg = "record with id = " + strId + " doesn't exist!";
				TRACE_LOG.log(Level.ERROR, msg); 
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1",new Object[] { strId });
			}
            trust = getTrustFromRow(rs);
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST,	trustId.getId());
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return trust;
	}
	
	/**
	 * Deletes a trust in two steps on one connection. Setting ROW_VERSION to -1 first means an
	 * update that checks a version read earlier (versions start at 1 and only grow) no longer
	 * finds a match. Zero marked rows gives DataNotFoundException, and the DELETE must then remove
	 * exactly one row. Result 2 from the error helper is reported as a concurrency error and
	 * anything else as an unexpected store error.
	 */
	public void deleteTrust(GUID trustId) throws DataNotFoundException, ConcurrentUpdateException, UnexpectedDataStoreException {

		Connection conn = null;
		String strId = trustId.getId();

		try {
			conn = getConnection();

			String sql = "UPDATE IMS_TRUSTS SET ROW_VERSION = -1 WHERE ID = ?";

			// The not-found exception is thrown inside the try but is not an SQLException, so it
			// skips the catch and only the finally runs to release the connection.
			if (executeSimpleUpdateDelete(sql, conn, strId) == 0)
	            throw new DataNotFoundException(
                    "record with id = " + strId + " doesn't exist!", 
                    "DATA_NOT_FOUND_1", 
                    new Object[] { strId }
                    );			    
			
			sql = "DELETE FROM IMS_TRUSTS WHERE ID  = ?";

			if (executeSimpleUpdateDelete(sql, conn, strId) != 1) {
                String msg = "executeUpdate for " + sql + 
                             " doesn't return 1 while the trust is locked already";
                TRACE_LOG.log(Level.ERROR, msg);                
                throw new UnexpectedDataStoreException(msg);
            }                
		} catch (SQLException sqle) {
			switch(errorHelper.analyzeSQLException(sqle)) {
            case 2:
                throw new ConcurrentUpdateException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.DELETE_TRUST, trustId.getId());
                throw new UnexpectedDataStoreException(sqle);                
            } 
		} finally {
			releaseConnection(conn);
		}
	}

	/**
	 * Runs a statement with a single string parameter and returns the update count, releasing the
	 * statement itself. SQLExceptions go to the caller, which maps them to domain exceptions.
	 */
	private int executeSimpleUpdateDelete(String sql, Connection conn, String id) throws SQLException {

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
	 * Rewrites every mapped column of an existing trust. The version check runs first on the same
	 * connection, so a stale or missing trust is rejected before any column is written. The
	 * trust's name is attached to duplicate errors and to the log entry.
	 */
	public void updateTrust(Trust trust) throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException {

		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection();
			
            lockAndUpdateTrustRowVersion(trust.getKey(), trust.getRowVersion(), 
                   								  "IMS_TRUSTS", conn);
            
            // This string only feeds the error message below; the statement is prepared from the
            // matching literal that follows, so the two must be edited together.
            String updateSQL = "UPDATE IMS_TRUSTS SET" +
            " OWNER_ID = ?, REMOTE_PRINCIPAL_OWNER_ID = ?," +
            " NOTES = ?, LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?," + 
            " TRUST_TYPE = ?, NAME = ?, PRIMARY_NAME = ?, EXTERNAL_REALM_NAME = ?," +
            " DEPLOYMENT_CERT_ID = ?, APPLICATION_TRUST_CERT_ID = ?," +
            " APPLICATION_TRUST_CERT_SUBJECT = ?, DEPLOYMENT_UUID = ?, ENABLED = ?," +
            " ALLOW_OUTBOUND_CD = ?, SB_1 = ?, EXTERNAL_REALM_ADMIN_ID = ?" +
            " WHERE ID = ?"; 

			stmt = conn.prepareStatement(
					   "UPDATE IMS_TRUSTS SET" +
					   " OWNER_ID = ?, REMOTE_PRINCIPAL_OWNER_ID = ?," +
					   " NOTES = ?, LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?," + 
					   " TRUST_TYPE = ?, NAME = ?, PRIMARY_NAME = ?, EXTERNAL_REALM_NAME = ?," +
					   " DEPLOYMENT_CERT_ID = ?, APPLICATION_TRUST_CERT_ID = ?," +
					   " APPLICATION_TRUST_CERT_SUBJECT = ?, DEPLOYMENT_UUID = ?, ENABLED = ?," +
					   " ALLOW_OUTBOUND_CD = ?, SB_1 = ?, EXTERNAL_REALM_ADMIN_ID = ?" +
					   " WHERE ID = ?"
					);

			// setTrustToRow fills parameters 1 to 17 and returns 18, the position of the WHERE ID
			// parameter.
			int i = setTrustToRow(trust, stmt);			    
					
			stmt.setString(i++, trust.getKey().getId());
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + updateSQL + " didn't return 1.";
                TRACE_LOG.log(Level.ERROR, msg);                
				throw new UnexpectedDataStoreException(msg);
			}
		} catch (SQLException sqle) {
			switch(errorHelper.analyzeSQLException(sqle)) {
			case 1:
				throw new DuplicateDataException(sqle.getMessage(),	"TRUST_DUPLICATE", trust.getName());
			case 2:
				throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
				throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
			default:
				logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_TRUST, trust.getName());
				throw new UnexpectedDataStoreException(sqle);
			} 
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	}
	
	/**
	 * Returns trusts matching the filter, at most limit of them when limit is positive. FilterSQL
	 * builds the statement from the base SELECT, the table name and the column mapping, and the
	 * verbose trace shows the SELECT next to the filter's text form.
	 */
	public List<Trust> searchTrust(Filter filter, int limit) throws UnexpectedDataStoreException {

		List<Trust> retList = new ArrayList<Trust>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		FilterSQL fs = new FilterSQL(filter, "IMS_TRUSTS", mapping);

		String sql = "SELECT"
	        + " ID, ROW_VERSION, OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID, NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
	        + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME, DEPLOYMENT_CERT_ID, APPLICATION_TRUST_CERT_ID,"
	        + " APPLICATION_TRUST_CERT_SUBJECT, DEPLOYMENT_UUID, ENABLED, ALLOW_OUTBOUND_CD, SB_1,"
	        + " EXTERNAL_REALM_ADMIN_ID"		    	   			
	    	+ " FROM IMS_TRUSTS";

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, sql + fs.toString());
		
		int idx = 0;
		
		try {
			conn = getConnection();

			stmt = fs.toPreparedStatement(conn, sql);
			rs = stmt.executeQuery();
			// When limit is 0 or negative the short-circuit skips the counter and every row is
			// read. Otherwise idx is raised before each comparison: with limit 2, rows 1 and 2
			// pass (idx 1 and 2), and for a third row idx becomes 3 and the loop stops, so at most
			// limit trusts are returned.
			while (rs.next() && (limit <= 0 || ++idx <= limit)) {
		    	Trust trust = getTrustFromRow(rs);			
				retList.add(trust);
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST, FilterPrinter.toString(filter));
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return retList;
	}	 

	
	/**
	 * Finds trusts that have an instance of the given type at the given location string. The join
	 * yields one row per matching instance, so a trust with two such instances appears twice in
	 * the list. The limit works as in searchTrust.
	 */
	public List<Trust> searchLegacyTrustsByIP(String ip, int type, int limit) throws UnexpectedDataStoreException {
		List<Trust> retList = new ArrayList<Trust>();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// ID and ROW_VERSION are qualified with the trust table because the instance table has
		// columns of the same names. The column order still matches getTrustFromRow's indexes.
		String sql = "SELECT"
	        + " IMS_TRUSTS.ID, IMS_TRUSTS.ROW_VERSION, OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID, NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
	        + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME, DEPLOYMENT_CERT_ID, APPLICATION_TRUST_CERT_ID,"
	        + " APPLICATION_TRUST_CERT_SUBJECT, DEPLOYMENT_UUID, ENABLED, ALLOW_OUTBOUND_CD, SB_1,"
	        + " EXTERNAL_REALM_ADMIN_ID"		    	    								
	    	+ " FROM IMS_TRUSTS, IMS_TRUST_INSTANCES"
	    	+ " WHERE IMS_TRUSTS.ID = IMS_TRUST_INSTANCES.TRUST_ID"
	        + " AND INSTANCE_TYPE = ?"
	    	+ " AND LOCATION = ?";

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, sql);
		
		int idx = 0;
		
		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, type);
			stmt.setString(2, ip);
			rs = stmt.executeQuery();
			while (rs.next() && (limit <= 0 || ++idx <= limit)) {
		    	Trust trust = getTrustFromRow(rs);			
				retList.add(trust);
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST, ip);
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return retList;
	}
	 	
	/**
	 * Builds a Trust from the current row, reading columns 1 to 19 by position in the order the
	 * SELECTs in this class list them.
	 */
	private Trust getTrustFromRow(ResultSet rs) throws SQLException {
        int i = 1;
	    Trust trust = new Trust();
		trust.setKey(new IMSGUID(rs.getString(i++)));
		trust.setRowVersion(rs.getInt(i++));
		// The owner and remote principal IDs are wrapped without a null check, unlike the
		// certificate and admin IDs below, which become null when the column is null.
		trust.setSecurityDomain(new IMSGUID(rs.getString(i++)));
		trust.setRemotePrincipalSDGuid(new IMSGUID(rs.getString(i++)));
		trust.setNotes(rs.getString(i++));
		trust.setLastModifiedBy(rs.getString(i++));
		trust.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(i++)));
		trust.setType(rs.getInt(i++));
		trust.setName(rs.getString(i++));
		trust.setPrimaryName(rs.getString(i++));
		trust.setExternalRealmName(rs.getString(i++));
		String deploymentCertId = rs.getString(i++);
        trust.setDeploymentCertId(deploymentCertId == null ? null : new IMSGUID(deploymentCertId));
        String appTrustCertId = rs.getString(i++);
        trust.setApplicationTrustCertId(appTrustCertId == null ? null : new IMSGUID(appTrustCertId));
        // Both columns pass through checkArgument with "NULL", the same call setTrustToRow makes
        // when writing them, so reading and writing stay symmetric.
        trust.setApplicationTrustCertSubject(checkArgument(rs.getString(i++), "NULL"));
        trust.setDeploymentUUID(checkArgument(rs.getString(i++), "NULL"));
        trust.setEnabled(rs.getBoolean(i++));    
        trust.setAllowOutboundCD(rs.getBoolean(i++));    
        // The security block is rebuilt from the SB_1 string that setTrustToRow writes from the
        // block's toString.
        trust.setSecBlock(new TrustSecurityBlockImpl(rs.getString(i++))); 
        String externalRealmAdmin = rs.getString(i++); // can be null
        trust.setExternalRealmAdmin(externalRealmAdmin==null ? null:new IMSGUID(externalRealmAdmin));
        return trust;
	}		
	    
	/**
	 * Binds the 17 data columns of a trust in a fixed order starting at parameter 1 and returns
	 * the next free index, 18. The INSERT and UPDATE statements in this class list their columns
	 * in this same order and bind ID and ROW_VERSION from the returned index.
	 */
	private int setTrustToRow(Trust trust, PreparedStatement stmt) throws SQLException {

        int i = 1;
        
        // Optional GUIDs go through the static GUID.getId rather than an instance call.
        stmt.setString(i++, GUID.getId(trust.getSecurityDomain()));
        stmt.setString(i++, GUID.getId(trust.getRemotePrincipalSDGuid()));
        stmt.setString(i++, trust.getNotes());
        stmt.setString(i++, trust.getLastModifiedBy());
        // The timestamp is normalized on write and denormalized in getTrustFromRow, so both
        // directions must use the same helper pair.
        stmt.setTimestamp(i++, TimestampHelper.normalize(trust.getLastModifiedOn()));
        stmt.setInt(i++, trust.getType());
        stmt.setString(i++, trust.getName());
        stmt.setString(i++, trust.getPrimaryName());
        stmt.setString(i++, trust.getExternalRealmName());
        stmt.setString(i++, GUID.getId(trust.getDeploymentCertId()));
        stmt.setString(i++, GUID.getId(trust.getApplicationTrustCertId()));
        stmt.setString(i++, checkArgument(trust.getApplicationTrustCertSubject(), "NULL"));
        stmt.setString(i++, checkArgument(trust.getDeploymentUUID(), "NULL"));
        stmt.setBoolean(i++, trust.isEnabled());
        stmt.setBoolean(i++, trust.isAllowOutboundCD());
        // A missing security block is stored as SQL NULL; otherwise its string form is stored.
        stmt.setString(i++, trust.getSecBlock() == null ? null : trust.getSecBlock().toString());
        stmt.setString(i++, GUID.getId(trust.getExternalRealmAdmin()));
		return i;
	}
	
	/**
	 * Reads a domain from a row in the order ID, ROW_VERSION, TRUST_ID, DOMAIN_NAME, the column
	 * list both domain SELECTs use.
	 */
	private TrustDomain getTrustDomainFromRow(ResultSet rs) throws SQLException {
        int i = 1;
	    TrustDomain trustDomain = new TrustDomain();
		trustDomain.setKey(new IMSGUID(rs.getString(i++)));
		trustDomain.setRowVersion(rs.getInt(i++));
		trustDomain.setTrustGuid(new IMSGUID(rs.getString(i++)));
		trustDomain.setName(rs.getString(i++));
        return trustDomain;
	}		

	/**
	 * Reads an instance from a row in the order ID, ROW_VERSION, TRUST_ID, INSTANCE_NAME,
	 * INSTANCE_TYPE, LOCATION, as listed in the instance SELECTs.
	 */
	private TrustInstance getTrustInstanceFromRow(ResultSet rs) throws SQLException {
        int i = 1;
	    TrustInstance trustInstance = new TrustInstance();
		trustInstance.setKey(new IMSGUID(rs.getString(i++)));
		trustInstance.setRowVersion(rs.getInt(i++));
		trustInstance.setTrustGuid(new IMSGUID(rs.getString(i++)));
		trustInstance.setName(rs.getString(i++));
		trustInstance.setType(rs.getInt(i++));
		trustInstance.setLocation(rs.getString(i++));
        return trustInstance;
	}		
	    
	/**
	 * Binds trust ID, name, type and location as parameters 1 to 4 and returns 5. The instance
	 * INSERT puts ID and ROW_VERSION after these, and the instance UPDATE puts its WHERE ID there.
	 */
	private int setTrustInstanceToRow(TrustInstance trustInstance, PreparedStatement stmt) throws SQLException {

        int i = 1;
        
        stmt.setString(i++, trustInstance.getTrustGuid().getId());
        stmt.setString(i++, trustInstance.getName());
        stmt.setInt(i++, trustInstance.getType());
        stmt.setString(i++, trustInstance.getLocation());
		return i;
	}
	 
	/**
	 * Inserts a domain for a trust with a new key and row version 1. The version is set on the
	 * object before the insert runs, while the new key reaches the caller only through the return
	 * value.
	 */
	public GUID addTrustDomain(TrustDomain trustDomain) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
		Connection conn = null;
		PreparedStatement stmt = null;

		GUID guid = new IMSGUID();
		trustDomain.setRowVersion(1);

		String addSQL = "INSERT INTO IMS_TRUST_DOMAINS"
			+ " (ID, ROW_VERSION, TRUST_ID, DOMAIN_NAME)"	   		   		
			+ " VALUES(?,?,?,?)";

		String sql = addSQL;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);

            int i = 1;
            stmt.setString(i++, guid.getId());
            stmt.setInt(i++, trustDomain.getRowVersion());
		    stmt.setString(i++, trustDomain.getTrustGuid().getId());
		    stmt.setString(i++, trustDomain.getName());
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + sql + " did not return 1.";
                TRACE_LOG.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);				
			}
		} catch (SQLException sqle) {
            // Domain and instance methods build a new SQLErrorHelper on this connection instead of
            // using the inherited errorHelper. They map results 1, 2 and 4 to the same exception
            // kinds as the trust methods, using domain or instance message keys.
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
			case 1:
			    throw new DuplicateDataException(sqle.getMessage(), "TRUST_DOMAIN_DUPLICATE", new String [] {trustDomain.getName()});
			case 2:
				throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
				throw new InvalidArgumentException(sqle.getMessage(),"DATA_TOO_LONG");
			default:
				logUnexpectedSQLException(sqle, SystemActionKey.CREATE_TRUST_DOMAIN, trustDomain.getName());
				throw new UnexpectedDataStoreException(sqle);
			}
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return guid;
	} 	
	
	/**
	 * Inserts an instance the same way addTrust inserts a trust: new key, version 1, and key and
	 * version set on the object only after exactly one row is inserted.
	 */
	public GUID addTrustInstance(TrustInstance trustInstance) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {

		Connection conn = null;
		PreparedStatement stmt = null;

		GUID key = new IMSGUID();
		int rowVersion = 1;

		String addSQL = "INSERT INTO IMS_TRUST_INSTANCES"
			+ " (TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE, LOCATION, ID, ROW_VERSION)"
			+ " VALUES(?,?,?,?,?,?)";

		String sql = addSQL;

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			// Parameters 1 to 4 come from setTrustInstanceToRow, which returns 5 for the key; the
			// row version follows at 6.
			int i = setTrustInstanceToRow(trustInstance, stmt);

			stmt.setString(i++, key.getId());
			stmt.setInt(i++, rowVersion);			
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + sql + " did not return 1.";
                TRACE_LOG.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);				
			}
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
			case 1:
				throw new DuplicateDataException(sqle.getMessage(),	"TRUST_INSTANCE_DUPLICATE", new String [] {trustInstance.getName()});
			case 2:
				throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
				throw new InvalidArgumentException(sqle.getMessage(),"DATA_TOO_LONG");
			default:
				logUnexpectedSQLException(sqle, SystemActionKey.CREATE_TRUST_INSTANCE, trustInstance.getName());
				throw new UnexpectedDataStoreException(sqle);
			}
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}

		trustInstance.setKey(key);
		trustInstance.setRowVersion(rowVersion);

		return key;
	}
	/**
	 * Deletes one domain with the same mark-then-delete steps and error handling as deleteTrust.
	 */
	public void deleteTrustDomain(GUID id) throws DataNotFoundException, ConcurrentUpdateException, UnexpectedDataStoreException {

		Connection conn = null;
		String strId = id.getId();

		try {
			conn = getConnection();

			String sql = "UPDATE IMS_TRUST_DOMAINS SET ROW_VERSION = -1 WHERE ID = ?";

			if (executeSimpleUpdateDelete(sql, conn, strId) == 0)
                throw new DataNotFoundException("record with id = " + strId + " doesn't exist!", "DATA_NOT_FOUND_1", new Object[] {strId});
			
			sql = "DELETE FROM IMS_TRUST_DOMAINS WHERE ID  = ?";

			if (executeSimpleUpdateDelete(sql, conn, strId) != 1) {
                String msg = "executeUpdate for " + sql + " doesn't return 1 while the trust is locked already";
                TRACE_LOG.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);
            }                
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
            case 2:
                throw new ConcurrentUpdateException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.DELETE_TRUST_DOMAIN, id.getId());
                throw new UnexpectedDataStoreException(sqle);                
            } 
		} finally {
			releaseConnection(conn);
		}
	} 	
	/**
	 * Deletes one instance with the same mark-then-delete steps as deleteTrust.
	 */
	public void deleteTrustInstance(GUID id) throws DataNotFoundException, ConcurrentUpdateException, UnexpectedDataStoreException {

		Connection conn = null;
		String strId = id.getId();

		try {
			conn = getConnection();

			String sql = "UPDATE IMS_TRUST_INSTANCES SET ROW_VERSION = -1 WHERE ID = ?";

			if (executeSimpleUpdateDelete(sql, conn, strId) == 0)
                throw new DataNotFoundException("record with id = " + strId + " doesn't exist!", "DATA_NOT_FOUND_1", new Object[] {strId});
			
			sql = "DELETE FROM IMS_TRUST_INSTANCES WHERE ID  = ?";

			if (executeSimpleUpdateDelete(sql, conn, strId) != 1) {
                String msg = "executeUpdate for " + sql + " doesn't return 1 while the trust is locked already";
                TRACE_LOG.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);
            }                
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
            case 2:
                throw new ConcurrentUpdateException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.DELETE_TRUST_INSTANCE, id.getId());
                throw new UnexpectedDataStoreException(sqle);                
            } 
		} finally {
			releaseConnection(conn);
		}
	} 	
	/**
	 * Reads one domain by key. The object prepared before the query is replaced by the row's data,
	 * and if no row exists the exception is thrown, so the prepared object is never returned.
	 */
	public TrustDomain lookupTrustDomain(GUID id) throws DataNotFoundException, UnexpectedDataStoreException {
		TrustDomain trustDomain = new TrustDomain();
		trustDomain.setKey(id);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strId = id.getId();

		String sql = "SELECT ID, ROW_VERSION, TRUST_ID, DOMAIN_NAME FROM IMS_TRUST_DOMAINS WHERE ID = ?";

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			stmt.setString(1, strId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				String msg = "record with id = " + strId + " doesn't exist!";
				TRACE_LOG.log(Level.ERROR, msg); 
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1",new Object[] { strId });
			}
            trustDomain = getTrustDomainFromRow(rs);
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST_DOMAIN,	id.getId());
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return trustDomain;
	} 	
	
	/**
	 * Reads one instance by key, replacing the placeholder object with the row's data or throwing
	 * DataNotFoundException.
	 */
	public TrustInstance lookupTrustInstance(GUID id) throws DataNotFoundException, UnexpectedDataStoreException {
		
		TrustInstance trustInstance = new TrustInstance();
		trustInstance.setKey(id);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strId = id.getId();

		String sql = "SELECT ID, ROW_VERSION, TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE, LOCATION FROM IMS_TRUST_INSTANCES WHERE ID = ?";

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			stmt.setString(1, strId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				String msg = "record with id = " + strId + " doesn't exist!";
				TRACE_LOG.log(Level.ERROR, msg); 
				throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1",new Object[] { strId });
			}
            trustInstance = getTrustInstanceFromRow(rs);
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST_INSTANCE,	id.getId());
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return trustInstance;
	}
	
	/**
	 * Checks and advances the domain's row version, then rewrites its trust ID and name by key
	 * only, since the version was already checked. A name that is already taken comes back as
	 * TRUST_DOMAIN_DUPLICATE.
	 */
	public void updateTrustDomain(TrustDomain trustDomain) throws  ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {

		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection();
			lockAndUpdateTrustRowVersion(trustDomain.getKey(), trustDomain.getRowVersion(), "IMS_TRUST_DOMAINS", conn);
            
            String updateSQL = "UPDATE IMS_TRUST_DOMAINS SET TRUST_ID = ?, DOMAIN_NAME = ? WHERE ID = ?"; 
			stmt = conn.prepareStatement(updateSQL);
            int i = 1;
            stmt.setString(i++, trustDomain.getTrustGuid().getId());
            stmt.setString(i++, trustDomain.getName());
            stmt.setString(i++, trustDomain.getKey().getId());
			
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + updateSQL + " didn't return 1.";
                TRACE_LOG.log(Level.ERROR, msg);                
				throw new UnexpectedDataStoreException(msg);
			}
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
			case 1:
			    throw new DuplicateDataException(sqle.getMessage(), "TRUST_DOMAIN_DUPLICATE", new String [] {trustDomain.getName()});
			case 2:
			    throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
			    throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
			default:
                logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_TRUST_DOMAIN, trustDomain.getName());
                throw new UnexpectedDataStoreException(sqle);
			} 
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	} 	
	
	/**
	 * Same steps as updateTrustDomain for an instance. setTrustInstanceToRow binds parameters 1 to
	 * 4, so the key goes to 5.
	 */
	public void updateTrustInstance(TrustInstance trustInstance) throws  ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {

		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection();
			lockAndUpdateTrustRowVersion(trustInstance.getKey(), trustInstance.getRowVersion(), "IMS_TRUST_INSTANCES", conn);
            
            String updateSQL = "UPDATE IMS_TRUST_INSTANCES SET TRUST_ID = ?, INSTANCE_NAME = ?, INSTANCE_TYPE = ?, LOCATION = ? WHERE ID = ?"; 
			stmt = conn.prepareStatement(updateSQL);
            int i = setTrustInstanceToRow(trustInstance, stmt);
            stmt.setString(i++, trustInstance.getKey().getId());
			
			if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + updateSQL + " didn't return 1.";
                TRACE_LOG.log(Level.ERROR, msg);                
				throw new UnexpectedDataStoreException(msg);
			}
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
			case 1:
			    throw new DuplicateDataException(sqle.getMessage(), "TRUST_INSTANCE_DUPLICATE", new String [] {trustInstance.getName()});
			case 2:
			    throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
			case 4:
			    throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
			default:
                logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_TRUST_INSTANCE, trustInstance.getName());
                throw new UnexpectedDataStoreException(sqle);
			} 
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	} 	
	
	/**
	 * Returns every domain of the given trust, or an empty list when it has none.
	 */
	public List <TrustDomain> searchTrustDomainsByTrust(GUID id) throws UnexpectedDataStoreException {

		List <TrustDomain> retList = new ArrayList<TrustDomain>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strId = id.getId();

		String sql = "SELECT ID, ROW_VERSION, TRUST_ID, DOMAIN_NAME FROM IMS_TRUST_DOMAINS WHERE TRUST_ID = ?";

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			stmt.setString(1,strId);
			rs = stmt.executeQuery();
			while (rs.next()) {
		    	retList.add(getTrustDomainFromRow(rs));
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST_DOMAIN,	id.getId());
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return retList;
	}	
	
	/**
	 * Reads every instance row with no filter or limit. On failure it logs without an identifier,
	 * since there is no single key to report.
	 */
	public List <TrustInstance> getTrustInstances() throws UnexpectedDataStoreException {

		List <TrustInstance> retList = new ArrayList<TrustInstance>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql = "SELECT ID, ROW_VERSION, TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE, LOCATION FROM IMS_TRUST_INSTANCES";

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			rs = stmt.executeQuery();
			while (rs.next()) {
		    	retList.add(getTrustInstanceFromRow(rs));
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST_INSTANCE);
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return retList;
	}	
	
	/**
	 * Returns every instance of the given trust, or an empty list when it has none.
	 */
	public List <TrustInstance> searchTrustInstancesByTrust(GUID id) throws UnexpectedDataStoreException {

		List <TrustInstance> retList = new ArrayList<TrustInstance>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strId = id.getId();

		String sql = "SELECT ID, ROW_VERSION, TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE, LOCATION FROM IMS_TRUST_INSTANCES WHERE TRUST_ID = ?";

		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);

			stmt.setString(1,strId);
			rs = stmt.executeQuery();
			while (rs.next()) {
		    	retList.add(getTrustInstanceFromRow(rs));
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST_INSTANCE, id.getId());
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return retList;
	}	
	
	/**
	 * Removes all domains of a trust, first marking their versions -1 and then deleting them.
	 * Update counts are ignored, so a trust with no domains completes without error. The switch
	 * has only a default branch, so every SQLException becomes an unexpected store error.
	 */
	public void deleteTrustDomainsByTrust(GUID id) throws UnexpectedDataStoreException {

		Connection conn = null;
		String strId = id.getId();

		try {
			conn = getConnection();

			String sql = "UPDATE IMS_TRUST_DOMAINS SET ROW_VERSION = -1 WHERE TRUST_ID = ?";

			executeSimpleUpdateDelete(sql, conn, strId);
			
			sql = "DELETE FROM IMS_TRUST_DOMAINS WHERE TRUST_ID  = ?";

			executeSimpleUpdateDelete(sql, conn, strId);
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.DELETE_TRUST_DOMAIN, id.getId());
                throw new UnexpectedDataStoreException(sqle);                
            } 
		} finally {
			releaseConnection(conn);
		}
	}	
	/**
	 * Same steps as deleteTrustDomainsByTrust for a trust's instances, and likewise succeeds when
	 * no rows match.
	 */
	public void deleteTrustInstancesByTrust(GUID id) throws  UnexpectedDataStoreException {

		Connection conn = null;
		String strId = id.getId();

		try {
			conn = getConnection();

			String sql = "UPDATE IMS_TRUST_INSTANCES SET ROW_VERSION = -1 WHERE TRUST_ID = ?";

			executeSimpleUpdateDelete(sql, conn, strId);
			
			sql = "DELETE FROM IMS_TRUST_INSTANCES WHERE TRUST_ID  = ?";

			executeSimpleUpdateDelete(sql, conn, strId);
		} catch (SQLException sqle) {
            SQLErrorHelper sqlh = new SQLErrorHelper(conn);
        	switch(sqlh.analyzeSQLException(sqle)) {
            default:
                logUnexpectedSQLException(sqle, SystemActionKey.DELETE_TRUST_INSTANCE, id.getId());
                throw new UnexpectedDataStoreException(sqle);                
            } 
		} finally {
			releaseConnection(conn);
		}
	}	
	/**
	 * Returns the key of a trust owning a domain with this exact name, or null when none does; no
	 * DataNotFoundException is thrown for a missing name. When several rows match, only the first
	 * row the query returns is used, and the SQL sets no order.
	 */
	public GUID lookupByDomainName(String domainName) throws DataNotFoundException, UnexpectedDataStoreException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GUID guid = null;

		String sql = "SELECT IMS_TRUSTS.ID"				         
			+ " FROM IMS_TRUSTS, IMS_TRUST_DOMAINS"
			+ " WHERE IMS_TRUSTS.ID = IMS_TRUST_DOMAINS.TRUST_ID"
			+ " AND DOMAIN_NAME = ?";

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, sql);
		
		try {
			conn = getConnection();

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, domainName);
			rs = stmt.executeQuery();
			if (rs.next()) {
 				guid = new IMSGUID(rs.getString(1));
			}
		} catch (SQLException sqle) {
			logUnexpectedSQLException(sqle, SystemActionKey.READ_TRUST, domainName);
			throw new UnexpectedDataStoreException(sqle);
		} finally {
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
		return guid;
	}
	 
}
