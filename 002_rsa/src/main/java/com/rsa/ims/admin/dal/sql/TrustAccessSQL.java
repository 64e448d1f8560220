/*
 * Stores trusts, their domains and their instances in the IMS_TRUSTS, IMS_TRUST_DOMAINS and
 * IMS_TRUST_INSTANCES tables over JDBC, and turns SQLExceptions into the application's checked
 * exceptions. Each public method opens its own connection with getConnection and releases its
 * statements, result sets and connection in a finally block. Trust writes go through setTrustToRow
 * and trust reads through getTrustFromRow, so the column order in every trust INSERT, UPDATE and
 * SELECT has to match those two helpers; the domain and instance row helpers do the same for their
 * tables. Updates first bump ROW_VERSION through lockAndUpdateTrustRowVersion and then rewrite the
 * row. Deletes first mark the row with ROW_VERSION -1 and then delete it.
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
import com.rsa.ims.admin.impl.TrustSecurityBlock;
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

/**
 * JDBC implementation of the Trust DAO.
 */
public class TrustAccessSQL extends GenericAccessSQL implements TrustAccess {
    
    /**
     * Shared logger: ERROR for unexpected row counts and missing records, VERBOSE for the query
     * text in the search methods.
     */
    private static TraceLog trace = TraceLog.getTraceLogger(TrustAccessSQL.class);
    /**
     * Passed, together with the table name, to FilterSQL when searchTrust turns the caller's
     * Filter into a prepared statement.
     */
    private static Map<String, String> mapping = new HashMap<String, String>();

    /**
     * Trust column names exposed as public constants; the queries in this class write their column
     * names out literally and do not read these.
     */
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
     * {@inheritDoc}
     * @see com.rsa.ims.admin.dal.TrustAccess#addTrust(com.rsa.ims.admin.Trust)
     */
    public GUID addTrust(Trust trust) throws UnexpectedDataStoreException, 
            DuplicateDataException, InvalidArgumentException {

        Connection con = null;
        PreparedStatement stmt = null;
        // Every new trust row starts at version 1; the value is copied to the Trust only after the
        // insert succeeds.
        int rowVersion = 1;
        // The key is generated here rather than by the database, so it is known before the insert
        // and can be bound as an ordinary parameter.
        GUID id = new IMSGUID();

        // The first 15 columns follow setTrustToRow's binding order exactly; ID and ROW_VERSION
        // come last because that helper returns index 16 for the caller to continue from.
        final String query = "INSERT INTO IMS_TRUSTS"
                + " (OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID, NOTES, LAST_UPDATED_BY,"
                + " LAST_UPDATED_ON, TRUST_TYPE,"
                + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME,"
                + " DEPLOYMENT_CERT_ID, DEPLOYMENT_UUID, ENABLED,"
                + " ALLOW_OUTBOUND_CD, SB_1, EXTERNAL_REALM_ADMIN_ID,"
                + " ID, ROW_VERSION)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            //setting the trust to the row including the ID
            int index = setTrustToRow(trust, stmt);

            // index is 16 here and 17 for ROW_VERSION, which fills the last two of the 17
            // placeholders.
            stmt.setString(index++, id.getId());
            stmt.setInt(index++, rowVersion);

            //execute the statement and if the result is not 1 throw an exception
            int status = stmt.executeUpdate();
            // An INSERT with one VALUES row should affect exactly one row; any other count is
            // reported as a store failure instead of being ignored.
            if (status != 1) {
                String message = "executeUpdate for " + query
                        + " did not return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }            
        } catch (SQLException e) {
            // The inherited errorHelper turns the driver error into an integer code. Code 1
            // becomes DuplicateDataException carrying the trust name, codes 2 and 4 become
            // InvalidArgumentException with different message keys, and any other code is logged
            // under CREATE_TRUST and wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
            case 1: 
                throw new DuplicateDataException(e.getMessage(), "TRUST_DUPLICATE", trust.getName());
            case 2:
                throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY", null);
            case 4:
                 throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.CREATE_TRUST, trust.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            // The statement is released before the connection, and both calls run even when an
            // exception left the try block.
            releaseStatement(stmt);
            releaseConnection(con);
        }

        // Reached only after a successful insert, so a failed add leaves the Trust's key and row
        // version as they were.
        trust.setKey(id);
        trust.setRowVersion(rowVersion);
        return (id);
    }

    /**
     * Optimistic lock shared by the three update methods. It raises ROW_VERSION from the caller's
     * value to value+1 only if the stored version still equals the caller's. Example: caller holds
     * 3 and the row holds 3, so the row becomes 4; if another writer already made it 4, no row
     * matches. The caller's object keeps its old version either way. tableName is concatenated
     * into the SQL, and every caller passes a fixed table name. Callers learn the outcome only
     * from whether an exception is thrown.
     */
    private boolean lockAndUpdateTrustRowVersion (GUID id, int rowVersion,
        String tableName, Connection con)
        throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException {
        String message;
        PreparedStatement stmt = null, checkStmt = null;
        String updateQuery = "UPDATE " + tableName
        + " SET ROW_VERSION = ? WHERE ID = ? AND ROW_VERSION = ?";
        String trustId = id.getId();
        
        try{
            stmt = con.prepareStatement(updateQuery);
            // Parameter order: the new version, then the id, then the version the caller expects.
            stmt.setInt(1, rowVersion + 1);
            stmt.setString(2, trustId);
            stmt.setInt(3, rowVersion);            
            int status = stmt.executeUpdate();
            // Zero rows updated has two possible causes: the version has moved on, or the row is
            // gone. A second query tells the two cases apart.
            if (status == 0) {
                checkStmt = con.prepareStatement("SELECT ROW_VERSION FROM "
            + tableName + " WHERE ID = ?");
                checkStmt.setString(1, trustId);
                ResultSet srs = checkStmt.executeQuery();
                // The row exists, so its stored version differs from the caller's because another
                // update got there first.
                if (srs.next()) {
                    message = "Row version doen't match, table name = " + tableName + " Id = " + trustId;
                    trace.log(Level.ERROR, message);
                        throw new ConcurrentUpdateException(message,
                            "CONCURRENT_UPDATE_FKEY", null);
                } else {
                    // No row with this id exists in the table at all.
                    message = tableName + ": " + "record with id = " +
                            trustId + " doesn't exist!";
                    trace.log(Level.ERROR, message);
                    throw new DataNotFoundException(message, "DATA_NOT_FOUND_1", new Object[]{trustId});
                }
            } else if (status != 1) {
                message = "executeUpdate for " + updateQuery + " doesn't return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {            
                // Logged under UPDATE_TRUST even when tableName is the domain or the instance
                // table.
                logUnexpectedSQLException(e, SystemActionKey.UPDATE_TRUST, id.getId());
                throw new UnexpectedDataStoreException(e);                       
        } finally {
            // checkStmt is still null here unless the zero-row branch ran.
            releaseStatement(stmt);
            releaseStatement(checkStmt);
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public Trust lookupTrust(GUID id) throws DataNotFoundException,
    UnexpectedDataStoreException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trustId = id.getId();
        String message;
        
        // The column order must match getTrustFromRow, which reads positions 1 to 17 in exactly
        // this order.
        final String query = "SELECT ID, ROW_VERSION,"
                + " OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID,"
                + " NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
                + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME,"
                + " DEPLOYMENT_CERT_ID, DEPLOYMENT_UUID, ENABLED,"
                + " ALLOW_OUTBOUND_CD, SB_1, EXTERNAL_REALM_ADMIN_ID"
                + " FROM IMS_TRUSTS WHERE ID = ?";

        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, trustId);
            rs = stmt.executeQuery();
            
            // Only the first row is read. When the id has no row, the caller gets
            // DataNotFoundException with the id as its message argument.
            if (rs.next()) { //if there is any record in result set
                //getting the trust from the row               
                return (getTrustFromRow(rs));
            } else {
                message = "record with id = " + trustId + " doesn't exist!";
                trace.log(Level.ERROR, message);
                throw new DataNotFoundException(message, "DATA_NOT_FOUND_1", new Object[]{trustId});
            }
        } catch (SQLException e) { // database problem
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteTrust(GUID id) throws DataNotFoundException,
    ConcurrentUpdateException, UnexpectedDataStoreException {
        Connection con = null;
        int status;
        String message;
        String trustId = id.getId();
        // Marking the row with version -1 shows whether the row exists (0 rows updated) before the
        // DELETE runs. Versions issued by this class start at 1 and only go up, so after the mark
        // a concurrent version-checked update no longer matches the row.
        final String updQuery = "UPDATE " + "IMS_TRUSTS" + " SET ROW_VERSION = -1 WHERE ID = ?";

        try {            
            con = getConnection();
            status = executeSimpleUpdateDelete(updQuery, con, trustId);
            // Zero rows means no such id. The ID match ignores the row version, so the trust is
            // deleted whatever version the caller last read.
            if (status == 0) {
                // The datarow doesn't exist at all.
                throw new DataNotFoundException("record with id = " +
                        trustId + " doesn't exist!", "DATA_NOT_FOUND_1", new Object[]{trustId});
            } 
            final String deleteQuery = "DELETE FROM IMS_TRUSTS WHERE ID  = ?";
            status = executeSimpleUpdateDelete(deleteQuery, con, trustId);
            // Once the mark has found the row, the DELETE should remove exactly that one row; any
            // other count is reported as a store failure.
            if (status != 1) {
                    // Failed to delete data from IMS_TRUSTS table
                    message = "executeUpdate for " + deleteQuery + " doesn't return 1 while the trust is locked already";
                    trace.log(Level.ERROR, message);
                    throw new UnexpectedDataStoreException(message);                    
            }                
        } catch (SQLException e) {            
            // Here code 2 becomes ConcurrentUpdateException, whereas add and update turn it into
            // InvalidArgumentException. Every other code is logged under DELETE_TRUST and wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
            case 2: 
                throw new ConcurrentUpdateException
                        (e.getMessage(), "CONCURRENT_UPDATE_FKEY");                       
            default:
                logUnexpectedSQLException(e, SystemActionKey.DELETE_TRUST, id.getId());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            // Only the connection is released here, because executeSimpleUpdateDelete releases
            // each statement it creates.
            releaseConnection(con);
        }
    }

    /**
     * Runs an UPDATE or DELETE whose single placeholder is an id and returns the number of
     * affected rows. The statement is released in finally, and any SQLException goes up to the
     * caller, which classifies it.
     */
    private int executeSimpleUpdateDelete(String sql, Connection con, String trustId)
    throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, trustId);
            return stmt.executeUpdate();
        } finally {
            releaseStatement(stmt);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateTrust(Trust trust) throws DataNotFoundException,
    DuplicateDataException, UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException {
        PreparedStatement stmt = null;
        Connection con = null;
        
        try {            
            // The version check and the data update below run on the same connection, one after
            // the other. If the check throws ConcurrentUpdateException or DataNotFoundException,
            // the UPDATE is never prepared. This method sets no commit mode itself.
            con = getConnection();            
            // FIRST LOCK THE RECORD - FOR CONCURRENCY PURPOSES 
            lockAndUpdateTrustRowVersion(trust.getKey(), trust.getRowVersion(), "IMS_TRUSTS", con);            
            // RECORD SHOULD BE LOCKED NOW - Row versions match
            final String query = "UPDATE IMS_TRUSTS SET OWNER_ID = ?,"
                + " REMOTE_PRINCIPAL_OWNER_ID = ?,"
                + " NOTES = ?, LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?,"
                + " TRUST_TYPE = ?,"
                + " NAME = ?, PRIMARY_NAME = ?, EXTERNAL_REALM_NAME = ?,"
                + " DEPLOYMENT_CERT_ID = ?, DEPLOYMENT_UUID = ?, ENABLED = ?,"
                + " ALLOW_OUTBOUND_CD = ?, SB_1 = ?,"
                + " EXTERNAL_REALM_ADMIN_ID = ?"
                + " WHERE ID = ?";     
            // The SET list has the same 15 columns in the same order as setTrustToRow, so the
            // helper returns 16, which is the WHERE ID placeholder.
            stmt = con.prepareStatement(query);
            int index = setTrustToRow(trust, stmt);
            // trust must already carry a key, such as the one set by addTrust; a null key fails
            // with NullPointerException inside the lock call, before this point.
            stmt.setString(index++, trust.getKey().getId());            
            
            int status = stmt.executeUpdate();
            // ROW_VERSION is not in this SET list, so the row keeps the value written by the lock
            // step. The Trust object still holds the version from before the bump, so a second
            // update with the same object no longer matches.
            if (status != 1) {
                String message = "executeUpdate for " + query
                + " didn't return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {
            // Same code-to-exception mapping as addTrust, logged under UPDATE_TRUST with the trust
            // name.
            switch (errorHelper.analyzeSQLException(e)) {
            case 1: 
                throw new DuplicateDataException(e.getMessage(), "TRUST_DUPLICATE", trust.getName());
            case 2:
                throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY");
            case 4:
                 throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.UPDATE_TRUST, trust.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {            
            releaseStatement(stmt);
            releaseConnection(con);
        }        
    }

    /**
     * {@inheritDoc}
     */
    public List<Trust> searchTrust(Filter filter, int limit) throws UnexpectedDataStoreException {
        
        List<Trust> list = new ArrayList<Trust>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        FilterSQL filterSQL;                
        
        // FilterSQL is built from the caller's Filter before any connection is opened; later it
        // prepares the statement from the base SELECT below and the connection.
        filterSQL = new FilterSQL(filter, "IMS_TRUSTS", mapping);
        String query = "SELECT ID, ROW_VERSION,"
                + " OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID,"
                + " NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
                + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME,"
                + " DEPLOYMENT_CERT_ID, DEPLOYMENT_UUID, ENABLED,"
                + " ALLOW_OUTBOUND_CD, SB_1, EXTERNAL_REALM_ADMIN_ID"
                + " FROM IMS_TRUSTS";
        
        // The isEnabled check avoids building the concatenated string when VERBOSE tracing is off.
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, query + filterSQL.toString());
        }

        try {
            con = getConnection();
            stmt = filterSQL.toPreparedStatement(con, query);
            rs = stmt.executeQuery();
            int count = 0;
            while(rs.next()) {
                // A limit of 0 or less means no limit. With limit 2, rows 1 and 2 are mapped; on
                // the third row count becomes 3 and the loop stops before mapping it.
                if (limit > 0 && ++count > limit) break;
                list.add(getTrustFromRow(rs));
            }
        } catch (SQLException e) {
            // Logged with the filter printed as text, since a search has no single id to report.
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException(e);
        } finally {            
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return list;
    }


    /**
     * {@inheritDoc}
     */
    public List<Trust> searchLegacyTrustsByIP(String ip, int type, int limit) throws UnexpectedDataStoreException {
        
        List<Trust> list = new ArrayList<Trust>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // ID and ROW_VERSION are qualified with IMS_TRUSTS because both joined tables have those
        // columns. The join produces one row per matching instance, so a trust with two instances
        // of the same type at the same location appears twice in the list.
        String query = "SELECT IMS_TRUSTS.ID, IMS_TRUSTS.ROW_VERSION,"
                + " OWNER_ID, REMOTE_PRINCIPAL_OWNER_ID,"
                + " NOTES, LAST_UPDATED_BY, LAST_UPDATED_ON, TRUST_TYPE,"
                + " NAME, PRIMARY_NAME, EXTERNAL_REALM_NAME,"
                + " DEPLOYMENT_CERT_ID, DEPLOYMENT_UUID, ENABLED,"
                + " ALLOW_OUTBOUND_CD, SB_1, EXTERNAL_REALM_ADMIN_ID"
                + " FROM IMS_TRUSTS, IMS_TRUST_INSTANCES"
                + " WHERE IMS_TRUSTS.ID = IMS_TRUST_INSTANCES.TRUST_ID"
                + " AND INSTANCE_TYPE = ?"
                + " AND LOCATION = ?";
        
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, query);
        }
        
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            // type is matched against INSTANCE_TYPE and ip against LOCATION.
            stmt.setInt(1, type);
            stmt.setString(2, ip);
            rs = stmt.executeQuery();
            int count = 0;
            while (rs.next()) {
                // Same limit rule as searchTrust: 0 or a negative value reads every row.
                if (limit > 0 && ++count > limit) {
                    break;
                }                
                list.add(getTrustFromRow(rs));
            }
        } catch (SQLException e) {            
            // Logged with the ip string as the context value.
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST, ip);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return list;
    }
    
    /**
     * Reads columns strictly by position, 1 to 17, from a result set already positioned on a row.
     * Any SELECT that feeds it must list ID and ROW_VERSION first, then the same 15 columns that
     * setTrustToRow writes, in the same order.
     */
    private Trust getTrustFromRow(ResultSet rs)
    throws SQLException {
        Trust data = new Trust();
        int index = 1;
        data.setKey(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setRowVersion(rs.getInt(index++));
        // OWNER_ID becomes the security domain and REMOTE_PRINCIPAL_OWNER_ID the remote
        // principal's domain GUID; both are wrapped in IMSGUID without a null check.
        data.setSecurityDomain(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setRemotePrincipalSDGuid(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setNotes(trimOneSpace(rs.getString(index++)));
        data.setLastModifiedBy(trimOneSpace(rs.getString(index++)));
        // denormalize is the read-side partner of the normalize call in setTrustToRow, so the two
        // have to change together.
        data.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(index++)));
        // JDBC getInt returns 0 for SQL NULL, so a null TRUST_TYPE reads as type 0.
        data.setType(rs.getInt(index++));
        data.setName(trimOneSpace(rs.getString(index++)));
        data.setPrimaryName(trimOneSpace(rs.getString(index++)));
        data.setExternalRealmName(trimOneSpace(rs.getString(index++)));
        // Only DEPLOYMENT_CERT_ID and EXTERNAL_REALM_ADMIN_ID are checked for null before
        // wrapping, so a null in either column stays null on the Trust.
        String id = trimOneSpace(rs.getString(index++));
        data.setDeploymentCertId(id == null ? null : new IMSGUID(id));
        data.setDeploymentUUID(trimOneSpace(rs.getString(index++)));
        // JDBC getBoolean returns false for SQL NULL, so a null ENABLED or ALLOW_OUTBOUND_CD reads
        // as false.
        data.setEnabled(rs.getBoolean(index++));
        data.setAllowOutboundCD(rs.getBoolean(index++));
        // SB_1 holds the security block as text. setTrustToRow writes getSecBlock().toString(), so
        // that text form and this constructor's input must use the same format.
        data.setSecBlock(new TrustSecurityBlock(trimOneSpace(rs.getString(index++))));
        id = trimOneSpace(rs.getString(index++));
        data.setExternalRealmAdmin(id == null ? null : new IMSGUID(id));
        return (data);
    }

    /**
     * Binds the 15 trust columns other than ID and ROW_VERSION, starting at placeholder 1, and
     * returns the next free index, 16. Callers then bind ID and, for inserts, ROW_VERSION. The
     * order here is the contract shared by the INSERT in addTrust and the UPDATE in updateTrust.
     */
    private int setTrustToRow(Trust data, PreparedStatement stmt)
    throws SQLException {
        int index = 1;
        stmt.setString(index++, GUID.getId(data.getSecurityDomain()));
        stmt.setString(index++, GUID.getId(data.getRemotePrincipalSDGuid()));
        stmt.setString(index++, data.getNotes());
        stmt.setString(index++, data.getLastModifiedBy());
        // normalize pairs with denormalize in getTrustFromRow.
        stmt.setTimestamp(index++, TimestampHelper.normalize(data.getLastModifiedOn()));
        stmt.setInt(index++, data.getType());
        stmt.setString(index++, data.getName());
        stmt.setString(index++, data.getPrimaryName());
        stmt.setString(index++, data.getExternalRealmName());
        stmt.setString(index++, GUID.getId(data.getDeploymentCertId()));
        stmt.setString(index++, data.getDeploymentUUID());
        stmt.setBoolean(index++, data.isEnabled());
        stmt.setBoolean(index++, data.isAllowOutboundCD());
        // A missing security block is written as SQL NULL.
        stmt.setString(index++, data.getSecBlock() == null ? null : data.getSecBlock().toString());
        stmt.setString(index++, GUID.getId(data.getExternalRealmAdmin()));        
        return (index);
    }

    /**
     * Reads ID, ROW_VERSION, TRUST_ID and DOMAIN_NAME by position 1 to 4; DOMAIN_NAME becomes the
     * domain's name.
     */
    private TrustDomain getTrustDomainFromRow(ResultSet rs)
            throws SQLException {
        TrustDomain data = new TrustDomain();
        int index = 1;
        data.setKey(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setRowVersion(rs.getInt(index++));
        data.setTrustGuid(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setName(trimOneSpace(rs.getString(index++)));
        return (data);
    }

    /**
     * Reads six columns by position: ID, ROW_VERSION, TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE and
     * LOCATION. lookupTrustInstance and searchTrustInstancesByTrust both select them in that
     * order.
     */
    private TrustInstance getTrustInstanceFromRow(ResultSet rs)
            throws SQLException {
        TrustInstance data = new TrustInstance();
        int index = 1;
        data.setKey(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setRowVersion(rs.getInt(index++));
        data.setTrustGuid(new IMSGUID(trimOneSpace(rs.getString(index++))));
        data.setName(trimOneSpace(rs.getString(index++)));
        data.setType(rs.getInt(index++));
        data.setLocation(trimOneSpace(rs.getString(index++)));
        return (data);
    }

    /**
     * Binds TRUST_ID, INSTANCE_NAME, INSTANCE_TYPE and LOCATION at placeholders 1 to 4 and returns
     * 5. addTrustInstance uses 5 for ID and updateTrustInstance uses it for WHERE ID.
     * getTrustGuid() must not be null, or the getId call throws NullPointerException.
     */
    private int setTrustInstanceToRow(TrustInstance data, PreparedStatement stmt)
            throws SQLException {
        int index = 1;
        //the primary key will be provided later.
        stmt.setString(index++, data.getTrustGuid().getId());
        stmt.setString(index++, data.getName());
        stmt.setInt(index++, data.getType());
        stmt.setString(index++, data.getLocation());
        return (index);
    }

    /**
     * Inserts one domain row with a freshly generated id and version 1. The version on data is set
     * to 1 before the insert, so it changes even if the insert fails. The new id is only returned
     * and is not stored on data.
     */
    public GUID addTrustDomain(TrustDomain data)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        Connection con = null;
        PreparedStatement stmt = null;
        GUID id = new IMSGUID(); //generating the primary key
        data.setRowVersion(1);
        String query = "INSERT INTO IMS_TRUST_DOMAINS"
            + " (ID, ROW_VERSION,"
            + " TRUST_ID, DOMAIN_NAME)"
            + " VALUES(?,?,?,?)";

    try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            // Unlike the trust and instance inserts, ID and ROW_VERSION come first here, matching
            // this column list.
            int index = 1;
            //setting the domain to the row including the ID
            stmt.setString(index++, id.getId());
            stmt.setInt(index++, data.getRowVersion());
            stmt.setString(index++, data.getTrustGuid().getId());
            stmt.setString(index++, data.getName());

            //execute the statement and if the result is not 1 throw an exception
            int status = stmt.executeUpdate();
            if (status != 1) {
                String message = "executeUpdate for " + query
                + " did not return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {
            // A new SQLErrorHelper is built from this method's connection instead of using the
            // inherited errorHelper. The code mapping matches the trust methods, with the domain
            // name as the duplicate argument.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 1: 
                    throw new DuplicateDataException(e.getMessage(), "TRUST_DOMAIN_DUPLICATE", new String[] { data.getName() });                
                case 2:
                    throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY", null);
                case 4:
                     throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.CREATE_TRUST_DOMAIN, data.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return (id);
    }

    /**
     * Inserts one instance row; the generated key and version 1 are copied onto data only after
     * the insert succeeds.
     */
    public GUID addTrustInstance(TrustInstance data)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        Connection con = null;
        PreparedStatement stmt = null;
        GUID instanceId = new IMSGUID(); //generating the primary key
        int rowVersion = 1;
        String query = "INSERT INTO IMS_TRUST_INSTANCES" 
            + " (TRUST_ID,"
            + " INSTANCE_NAME, INSTANCE_TYPE,"
            + " LOCATION,"
            + " ID, ROW_VERSION)"
            + " VALUES(?,?,?,?,?,?)";

        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            
            //setting the data to the row including the ID
            int fieldNum = setTrustInstanceToRow(data, stmt);

            stmt.setString(fieldNum++, instanceId.getId());            
            stmt.setInt(fieldNum++, rowVersion);            

            //execute the statement and if the result is not 1 throw an exception
            int status = stmt.executeUpdate();
            if (status != 1) {
                String message = "executeUpdate for " + query
                + " did not return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {
            // Same mapping as addTrustDomain, with the instance name as the duplicate argument and
            // CREATE_TRUST_INSTANCE as the logged action.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 1: 
                    throw new DuplicateDataException(e.getMessage(), "TRUST_INSTANCE_DUPLICATE", new String[] { data.getName() });                
                case 2:
                    throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY", null);
                case 4:
                     throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.CREATE_TRUST_INSTANCE, data.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseStatement(stmt);
            releaseConnection(con);
        }

        data.setKey(instanceId);
        data.setRowVersion(rowVersion);
        return (instanceId);
    }

    /**
     * Same mark-then-delete sequence as deleteTrust, against IMS_TRUST_DOMAINS. The ID match
     * ignores the version, so no version check is made before deleting.
     */
    public void deleteTrustDomain(GUID id) throws DataNotFoundException,
            ConcurrentUpdateException, UnexpectedDataStoreException {
        Connection con = null;
        int status;
        String message;
        String trustId = id.getId();
        final String updQuery = "UPDATE " + "IMS_TRUST_DOMAINS" + " SET ROW_VERSION = -1 WHERE ID = ?";

        try {            
            con = getConnection();
            status = executeSimpleUpdateDelete(updQuery, con, trustId);
            // Zero rows marked means no domain row has this id.
            if (status == 0) {
                // The datarow doesn't exist at all.
                throw new DataNotFoundException("record with id = " +
                        trustId + " doesn't exist!", "DATA_NOT_FOUND_1", new Object[]{trustId});
            } 
            final String deleteQuery = "DELETE FROM IMS_TRUST_DOMAINS WHERE ID  = ?";
            status = executeSimpleUpdateDelete(deleteQuery, con, trustId);
            // After the mark found the row, any count other than 1 from the DELETE is reported as
            // a store failure.
            if (status != 1) {
                    // Failed to delete data from IMS_TRUST_DOMAINS table
                    message = "executeUpdate for " + deleteQuery + " doesn't return 1 while the trust is locked already";
                    trace.log(Level.ERROR, message);
                    throw new UnexpectedDataStoreException(message);                    
            }                
        } catch (SQLException e) {            
            // Code 2 becomes ConcurrentUpdateException; every other code is logged under
            // DELETE_TRUST_DOMAIN and wrapped.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 2: 
                    throw new ConcurrentUpdateException
                            (e.getMessage(), "CONCURRENT_UPDATE_FKEY");                       
                default:
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_TRUST_DOMAIN, id.getId());
                    throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseConnection(con);
        }
    }
    
    /**
     * Same mark-then-delete sequence as deleteTrust, against IMS_TRUST_INSTANCES.
     */
    public void deleteTrustInstance(GUID id) throws DataNotFoundException,
            ConcurrentUpdateException, UnexpectedDataStoreException {
        Connection con = null;
        int status;
        String message;
        String trustId = id.getId();
        final String updQuery = "UPDATE " + "IMS_TRUST_INSTANCES" + " SET ROW_VERSION = -1 WHERE ID = ?";

        try {            
            con = getConnection();
            status = executeSimpleUpdateDelete(updQuery, con, trustId);
            // Zero rows marked means no instance row has this id.
            if (status == 0) {
                // The datarow doesn't exist at all.
                throw new DataNotFoundException("record with id = " +
                        trustId + " doesn't exist!", "DATA_NOT_FOUND_1", new Object[]{trustId});
            } 
            final String deleteQuery = "DELETE FROM IMS_TRUST_INSTANCES WHERE ID  = ?";
            status = executeSimpleUpdateDelete(deleteQuery, con, trustId);
            if (status != 1) {
                    // Failed to delete data from IMS_TRUST_INSTANCES table
                    message = "executeUpdate for " + deleteQuery + " doesn't return 1 while the trust is locked already";
                    trace.log(Level.ERROR, message);
                    throw new UnexpectedDataStoreException(message);                    
            }                
        } catch (SQLException e) {            
            // Code 2 becomes ConcurrentUpdateException; every other code is logged under
            // DELETE_TRUST_INSTANCE and wrapped.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 2: 
                    throw new ConcurrentUpdateException
                            (e.getMessage(), "CONCURRENT_UPDATE_FKEY");                       
                default:
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_TRUST_INSTANCE, id.getId());
                    throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseConnection(con);
        }
    }
    
    public TrustDomain lookupTrustDomain(GUID id) throws DataNotFoundException,
    UnexpectedDataStoreException {
        TrustDomain domain = new TrustDomain();
        domain.setKey(id);
        
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trustId = id.getId();
        String message;

        // The column order must match getTrustDomainFromRow's positional reads.
        final String query = "SELECT ID, ROW_VERSION,"
                + " TRUST_ID,"
                + " DOMAIN_NAME"
                + " FROM IMS_TRUST_DOMAINS WHERE ID = ?";
        
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, trustId);
            rs = stmt.executeQuery();
            // Only the first row is read; a missing id becomes DataNotFoundException with the id
            // as its argument.
            if (rs.next()) { //if there is any record in result set
                //getting the domain from the row               
                return (getTrustDomainFromRow(rs));
            } else {
                message = "record with id = " + trustId + " doesn't exist!";
                trace.log(Level.ERROR, message);
                throw new DataNotFoundException(message, "DATA_NOT_FOUND_1", new Object[]{trustId});
            }
        } catch (SQLException e) { // database problem
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST_DOMAIN, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
    }

    public TrustInstance lookupTrustInstance(GUID id) throws DataNotFoundException,
    UnexpectedDataStoreException {
        TrustInstance instance = new TrustInstance();
        instance.setKey(id);
        
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trustId = id.getId();
        String message;

        // The column order must match getTrustInstanceFromRow's positional reads.
        final String query = "SELECT ID, ROW_VERSION,"
                + " TRUST_ID,"
                + " INSTANCE_NAME, INSTANCE_TYPE,"
                + " LOCATION"
                + " FROM IMS_TRUST_INSTANCES WHERE ID = ?";
        
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, trustId);
            rs = stmt.executeQuery();
            // Only the first row is read; a missing id becomes DataNotFoundException with the id
            // as its argument.
            if (rs.next()) { //if there is any record in result set
                //getting the instance from the row               
                return (getTrustInstanceFromRow(rs));
            } else {
                message = "record with id = " + trustId + " doesn't exist!";
                trace.log(Level.ERROR, message);
                throw new DataNotFoundException(message, "DATA_NOT_FOUND_1", new Object[]{trustId});
            }
        } catch (SQLException e) { // database problem
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST_INSTANCE, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
    }    

    /**
     * {@inheritDoc}
     */
    public void updateTrustDomain(TrustDomain data) throws ConcurrentUpdateException, 
            DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        PreparedStatement stmt = null;
        Connection con = null;
        
        try {            
            // The version bump on IMS_TRUST_DOMAINS runs first, on this same connection. A stale
            // or missing row stops the method with an exception before the data update is
            // prepared.
            con = getConnection();            
            // FIRST LOCK THE RECORD - FOR CONCURRENCY PURPOSES 
            lockAndUpdateTrustRowVersion(data.getKey(), data.getRowVersion(), "IMS_TRUST_DOMAINS", con);            
            //after locking the record successfully we just update it.
            final String query = "UPDATE IMS_TRUST_DOMAINS SET TRUST_ID = ?, DOMAIN_NAME = ? WHERE ID = ?";           
            // Only TRUST_ID and DOMAIN_NAME are rewritten. The row keeps the version written by
            // the lock step, one above the version on data.
            stmt = con.prepareStatement(query);
            int index = 1;
            stmt.setString(index++, data.getTrustGuid().getId());
            stmt.setString(index++, data.getName());
            stmt.setString(index++, data.getKey().getId());
            
            int status = stmt.executeUpdate();
            if (status != 1) {
                String message = "executeUpdate for " + query
                + " didn't return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {
            // Same code-to-exception mapping as addTrustDomain, logged under UPDATE_TRUST_DOMAIN
            // with the domain name.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 1: 
                    throw new DuplicateDataException(e.getMessage(), "TRUST_DOMAIN_DUPLICATE", new String[] { data.getName() });                
                case 2:
                    throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY");
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.UPDATE_TRUST_DOMAIN, data.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {            
            releaseStatement(stmt);
            releaseConnection(con);
        }        
    }

    /**
     * {@inheritDoc}
     */
    public void updateTrustInstance(TrustInstance data) throws ConcurrentUpdateException, 
            DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        PreparedStatement stmt = null;
        Connection con = null;
        
        try {            
            // The version bump on IMS_TRUST_INSTANCES runs first, so a stale or missing row throws
            // before any column is rewritten.
            con = getConnection();            
            // FIRST LOCK THE RECORD - FOR CONCURRENCY PURPOSES 
            lockAndUpdateTrustRowVersion(data.getKey(), data.getRowVersion(), "IMS_TRUST_INSTANCES", con);            
            //after locking the record successfully we just update it.
            final String query = "UPDATE IMS_TRUST_INSTANCES SET TRUST_ID = ?,"
                + " INSTANCE_NAME = ?, INSTANCE_TYPE = ?, LOCATION = ? WHERE ID = ?";           
            stmt = con.prepareStatement(query);
            // setTrustInstanceToRow fills the four SET columns in the order listed and returns 5,
            // the placeholder for WHERE ID.
            int index = setTrustInstanceToRow(data, stmt);
            stmt.setString(index++, data.getKey().getId());
            
            int status = stmt.executeUpdate();
            if (status != 1) {
                String message = "executeUpdate for " + query
                + " didn't return 1.";
                trace.log(Level.ERROR, message);
                throw new UnexpectedDataStoreException(message);
            }
        } catch (SQLException e) {
            // Same mapping as addTrustInstance, logged under UPDATE_TRUST_INSTANCE with the
            // instance name.
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {
                case 1: 
                    throw new DuplicateDataException(e.getMessage(), "TRUST_INSTANCE_DUPLICATE", new String[] { data.getName() });                
                case 2:
                    throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY");
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(e, SystemActionKey.UPDATE_TRUST_INSTANCE, data.getName());
                throw new UnexpectedDataStoreException(e);
            }            
        } finally {            
            releaseStatement(stmt);
            releaseConnection(con);
        }        
    }
    
    /**
     * Returns every domain row of a trust, with no limit and no ORDER BY. An id that owns no
     * domains gives an empty list, not an exception.
     */
    public List<TrustDomain> searchTrustDomainsByTrust(GUID id) 
            throws UnexpectedDataStoreException {
        
        List<TrustDomain> list = new ArrayList<TrustDomain>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trustId = id.getId();

        final String query = "SELECT ID, ROW_VERSION,"
                + " TRUST_ID,"
                + " DOMAIN_NAME"
                + " FROM IMS_TRUST_DOMAINS WHERE TRUST_ID = ?";
        
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, trustId);
            rs = stmt.executeQuery();            
            while (rs.next()) {                
                list.add(getTrustDomainFromRow(rs));
            }
        } catch (SQLException e) {            
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST_DOMAIN, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return list;
    }

    /**
     * Returns every instance row of a trust, with no limit and no ORDER BY. An id that owns no
     * instances gives an empty list.
     */
    public List<TrustInstance> searchTrustInstancesByTrust(GUID id) 
            throws UnexpectedDataStoreException {
        
        List<TrustInstance> list = new ArrayList<TrustInstance>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trustId = id.getId();

        final String query = "SELECT ID, ROW_VERSION,"
                + " TRUST_ID,"
                + " INSTANCE_NAME, INSTANCE_TYPE,"
                + " LOCATION"
                + " FROM IMS_TRUST_INSTANCES WHERE TRUST_ID = ?";
        
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, trustId);
            rs = stmt.executeQuery();            
            while (rs.next()) {                
                list.add(getTrustInstanceFromRow(rs));
            }
        } catch (SQLException e) {            
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST_INSTANCE, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return list;
    }
    
    /**
     * Removes all domains of a trust by marking and then deleting them by TRUST_ID. Row counts are
     * not checked, so a trust with no domains completes normally. Every SQL error, whatever its
     * code, is logged and wrapped.
     */
    public void deleteTrustDomainsByTrust(GUID id) 
            throws UnexpectedDataStoreException {
        Connection con = null;        
        String trustId = id.getId();
        final String updQuery = "UPDATE " + "IMS_TRUST_DOMAINS" + " SET ROW_VERSION = -1 WHERE TRUST_ID = ?";
        final String deleteQuery = "DELETE FROM IMS_TRUST_DOMAINS WHERE TRUST_ID  = ?";

        try {            
            con = getConnection();
            // The -1 mark reaches all of the trust's domains before any of them is deleted.
            executeSimpleUpdateDelete(updQuery, con, trustId);
            executeSimpleUpdateDelete(deleteQuery, con, trustId);
        } catch (SQLException e) {            
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {                                      
                default:
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_TRUST_DOMAIN, id.getId());
                    throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseConnection(con);
        }
    }
    
    /**
     * Removes all instances of a trust with the same unchecked mark-then-delete by TRUST_ID, so
     * zero matching rows is not an error.
     */
    public void deleteTrustInstancesByTrust(GUID id) 
            throws UnexpectedDataStoreException {
        Connection con = null;        
        String trustId = id.getId();
        final String updQuery = "UPDATE " + "IMS_TRUST_INSTANCES" + " SET ROW_VERSION = -1 WHERE TRUST_ID = ?";
        final String deleteQuery = "DELETE FROM IMS_TRUST_INSTANCES WHERE TRUST_ID  = ?";

        try {            
            con = getConnection();
            // The -1 mark reaches all of the trust's instances before any of them is deleted.
            executeSimpleUpdateDelete(updQuery, con, trustId);
            executeSimpleUpdateDelete(deleteQuery, con, trustId);
        } catch (SQLException e) {            
            switch (new SQLErrorHelper(con).analyzeSQLException(e)) {                                      
                default:
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_TRUST_INSTANCE, id.getId());
                    throw new UnexpectedDataStoreException(e);
            }            
        } finally {
            releaseConnection(con);
        }
    }
    
    /**
     * Finds the id of the trust that owns a domain name. Only the first joined row is used, and
     * the method returns null, not an exception, when no domain has that name.
     */
    public GUID lookupByDomainName(String domainName)
        throws DataNotFoundException, UnexpectedDataStoreException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query;

        IMSGUID trustId = null;
        
        // Because of the inner join, a domain row whose TRUST_ID matches no trust is not found.
        query = "SELECT IMS_TRUSTS.ID"
            + " FROM IMS_TRUSTS, IMS_TRUST_DOMAINS"
            + " WHERE IMS_TRUSTS.ID = IMS_TRUST_DOMAINS.TRUST_ID"
            + " AND DOMAIN_NAME = ?";

        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, query);
        }
        try {
            con = getConnection();
            stmt = con.prepareStatement(query);
            stmt.setString(1, domainName);
            rs = stmt.executeQuery();
    
            if (rs.next()) { // if there is any record in result set
                // getting the trust id from the row
                trustId = new IMSGUID(trimOneSpace(rs.getString(1)));
            } 
        } catch (SQLException e) { // database problem
            // Logged with the domain name as the context value.
            logUnexpectedSQLException(e, SystemActionKey.READ_TRUST, domainName);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(con);
        }
        return (trustId);
    }   
}
