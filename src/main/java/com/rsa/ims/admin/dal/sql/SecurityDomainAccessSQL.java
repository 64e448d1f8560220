/*
 * Implements SQL storage for security domains. Domain rows live in IMS_SECURITY_DOMAIN, each
 * domain's ancestor closure in IMS_SEC_DOMAIN_HIERARCHY, and identity source links in
 * IMS_SECDOM_IDSRC_DEPENDENCY. Top-level domains (realms) store SYSTEM as PARENT_ID and their own
 * ID as TOPLEVEL_ID. add writes a self row plus one row per ancestor into the hierarchy table, so
 * selecting SUBSD_ID for one SD_ID yields that domain and all its descendants; delete and the
 * scoped searches rely on this. Every SecurityDomain returned by a read is built by getDTO, so
 * those SELECTs keep one nine-column order, and update checks and bumps the row version before
 * writing. Most public methods take and release their own connection, while private helpers that
 * receive a Connection leave closing it to the caller.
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
import com.rsa.ims.admin.dal.SecurityDomainAccessReplication;
import com.rsa.ims.admin.dal.SecurityDomainIdSrcLinks;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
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
 * Reads and writes security domains through JDBC on connections from getConnection, and also
 * answers getNameFromGUID from the same table as the name resolver.
 */
public class SecurityDomainAccessSQL 
  extends GenericAccessSQL
   implements SecurityDomainNameResolver, SecurityDomainAccess, SecurityDomainAccessReplication {
    /**
     * Read once from the ims.logging.fileonly system property; when true, delete skips writing the
     * IMS_LOG_DELETED_SD rows for removed domains.
     */
    private static final boolean FILE_LOGGING_ONLY;
    private static final String TABLE = "IMS_SECURITY_DOMAIN";
    /**
     * ID of the root row that top-level domains name as PARENT_ID; most statements here add ID !=
     * 'SYSTEM' so that row is not read, updated or deleted as a domain.
     */
    private static final String SYSTEM = "SYSTEM";
    /**
     * Maps filter attribute names to SD1-qualified columns for the self-joined query in the
     * three-argument searchSecurityDomain, where bare names would be ambiguous between the SD1 and
     * SD2 aliases.
     */
    private static Map<String, String> mapping = null;
    /**
     * Same filter attribute names mapped to bare columns, for searchTopLevelSecurityDomain, which
     * reads IMS_SECURITY_DOMAIN without an alias.
     */
    private static Map<String, String> toplevelMap = null;
    private static final TraceLog TRACE_LOG;

    static {
        FILE_LOGGING_ONLY = Boolean.getBoolean("ims.logging.fileonly");
        mapping = null;
        toplevelMap = null;
        mapping = new HashMap<String, String>(6);
        mapping.put("name", "SD1.NAME");
        mapping.put("description", "SD1.DESCRIPTION");
        mapping.put("LAST_UPDATED_BY", "SD1.LAST_UPDATED_BY");
        mapping.put("LAST_UPDATED_ON", "SD1.LAST_UPDATED_ON");
        mapping.put("ID", "SD1.ID");
        mapping.put("parent_id", "SD1.PARENT_ID");
        mapping.put("toplevel_id", "SD1.TOPLEVEL_ID");
        toplevelMap = new HashMap<String, String>(6);
        toplevelMap.put("name", "NAME");
        toplevelMap.put("description", "DESCRIPTION");
        toplevelMap.put("LAST_UPDATED_BY", "LAST_UPDATED_BY");
        toplevelMap.put("LAST_UPDATED_ON", "LAST_UPDATED_ON");
        toplevelMap.put("ID", "ID");
        toplevelMap.put("parent_id", "PARENT_ID");
        toplevelMap.put("toplevel_id", "TOPLEVEL_ID");
        TRACE_LOG = TraceLog.getTraceLogger(SecurityDomainAccessSQL.class);
    }

	    /**
	     * Returns the TOPLEVEL_ID of the given domain, the realm at the root of its tree; for a
	     * realm this is its own key, because add stores its own ID there. An unknown ID or the ID
	     * 'SYSTEM' matches no row and raises DataNotFoundException. SQL failures are logged and
	     * rethrown as UnexpectedDataStoreException.
	     */
	    public GUID getSecurityDomainRootId(GUID sdGuid)
	      throws DataNotFoundException, UnexpectedDataStoreException {
	    	        String sql = "SELECT TOPLEVEL_ID FROM IMS_SECURITY_DOMAIN WHERE ID = ? AND ID != 'SYSTEM'";
	    	        GUID topLevelGuid = null;
	    	        Connection conn = null;
	    	        PreparedStatement ps = null;
	    	        ResultSet rs = null;
	    	        try {
	    	            conn = getConnection();
	    	            ps = conn.prepareStatement(sql);
	    	            ps.setString(1, sdGuid.getId());
	    	            rs = ps.executeQuery();
	    	            if (!rs.next()) {
	    	                if (TRACE_LOG.isEnabled(Level.WARN)) {
	    	                    TRACE_LOG.log(Level.WARN, "Did not find security domain:" + sdGuid.getId());
	    	                }
	    	                throw new DataNotFoundException("Did not find security domain:" + sdGuid.getId(), "DATA_NOT_FOUND_1", new Object[] { sdGuid.getId() });
	    	            }
	    	            topLevelGuid = new IMSGUID(rs.getString(1));
	    	        } catch (SQLException exc) {
	    	            if (TRACE_LOG.isEnabled(Level.ERROR)) {
	    	                TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
	    	            }
	    	            logUnexpectedSQLException(exc, SystemActionKey.READ_SECURITY_DOMAIN, sdGuid.getId());
	    	            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
	    	        } finally {
	    	            closeDBResources(conn, ps, rs);
	    	        }
	    	        return topLevelGuid;
	    	    }

    /**
     * Lists the identity sources linked to a domain, deduplicated and ordered by
     * IDENTITYSOURCE_ID. An unlinked or unknown domain gives an empty list rather than an
     * exception. deleteTopLevelSecurityDomain and processAllSecurityDomainIdSrcLinks walk this
     * list.
     */
    public Collection<GUID> getIdentitySources(GUID sdGuid) throws UnexpectedDataStoreException {
                Connection conn = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            ArrayList<GUID> retList = new ArrayList<GUID>();
            String sql = "SELECT DISTINCT IDENTITYSOURCE_ID FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID =? ORDER BY IDENTITYSOURCE_ID";
            try {
                conn = getConnection();
                ps = conn.prepareStatement(sql);
                ps.setString(1, sdGuid.getId());
                rs = ps.executeQuery();
                while (rs.next()) {
                    retList.add(new IMSGUID(rs.getString(1)));
                }
            }
            catch (SQLException exc) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
                }
                logUnexpectedSQLException(exc, SystemActionKey.READ_REALM, sdGuid.getId());
                throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
            }
            finally {
                closeDBResources(conn, ps, rs);
            }
            return retList;
        }

	    /**
	     * Finds the security domain an identity source is linked to. Only the first row of the
	     * result is used, and the query has no ORDER BY. No link raises DataNotFoundException.
	     */
	    public GUID getSecurityDomainIdentitySrcRelation(GUID identitySrc)
	      throws DataNotFoundException, UnexpectedDataStoreException {
	    	        Connection conn = null;
	    	        PreparedStatement ps = null;
	    	        ResultSet rs = null;
	    	        String sql = "SELECT SECURITYDOMAIN_ID FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE IDENTITYSOURCE_ID =?";
	    	        try 
	    	        {
	    	            conn = getConnection();
	    	            ps = conn.prepareStatement(sql);
	    	            ps.setString(1, identitySrc.getId());
	    	
	    	            rs = ps.executeQuery();
	    	
	    	            if (!rs.next()) 
	    	            {
	    	                if (TRACE_LOG.isEnabled(Level.WARN)) 
	    	                    TRACE_LOG.log(Level.WARN, "Did not find domain with identitysrc:" + identitySrc.getId());
	    	                throw new DataNotFoundException("Did not find security domain with identitysrc:" + identitySrc.getId(), "DATA_NOT_FOUND_1", new Object[] { identitySrc.getId() });
	    	            }
	    	            return new IMSGUID(rs.getString(1));
	    	        } 
	    	        catch (SQLException exc) 
	    	        {
	    	            if (TRACE_LOG.isEnabled(Level.ERROR))
	    	                TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
	    	            SystemActionKey action = SystemActionKey.READ_IDENTITY_SOURCE;
	    	            logUnexpectedSQLException(exc, action, identitySrc.getId());
	    	            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
	    	        } 
	    	        finally 
	    	        {
	    	            closeDBResources(conn, ps, rs);
	    	        }
	    	    }



    /**
     * Inserts a new domain under parentSecDomKey, or as a realm when secDom.isTopLevel(), and
     * returns the generated key. Up to three inserts run on one connection: the domain row, the
     * hierarchy self row, and for a subdomain one hierarchy row per ancestor. secDom is changed in
     * place. For a subdomain the caller must already have set its top-level id and must pass a
     * non-null parent key.
     */
    public GUID add(GUID parentSecDomKey, SecurityDomain secDom)
            throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            Date currentTime = new Date(System.currentTimeMillis());
            ps = conn
                    .prepareStatement("INSERT INTO IMS_SECURITY_DOMAIN(ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, PARENT_ID, DESCRIPTION, TOPLEVEL_ID) VALUES (?,?,?,?,?,?,?,?)");
            // A fresh key is generated on every call, so any key already on secDom is replaced,
            // and the returned key is the one stored.
            secDom.setKey(new IMSGUID());
            ps.setString(1, secDom.getKey().getId());
            // New rows start at ROW_VERSION 1; the optimistic lock in update compares against this
            // value and increments it.
            ps.setInt(2, 1);
            ps.setString(3, secDom.getUpdatedBy());
            ps.setTimestamp(4, TimestampHelper.normalize(currentTime));
            ps.setString(5, secDom.getName());
            // A realm is its own top-level domain and hangs under the SYSTEM row; setting the
            // top-level id here makes the TOPLEVEL_ID bound below equal to the new key.
            if (secDom.isTopLevel()) {
                secDom.setTopLevelId(secDom.getKey());
                ps.setString(6, "SYSTEM");
            }
            else {
                // For a subdomain, the parent id is passed through checkArgument against SYSTEM
                // before it is stored as PARENT_ID.
                ps.setString(6, checkArgument(parentSecDomKey.getId(), "SYSTEM"));
            }
            String description = secDom.getDescription();
            // An empty description is stored as NULL, the same rule update applies, so getDTO
            // returns null rather than an empty string for both.
            if (null != description && 0 != description.length()) {
                ps.setString(7, secDom.getDescription());
            }
            else {
                ps.setString(7, null);
            }
            // For a subdomain, this needs a top-level id already set on secDom by the caller; a
            // realm got its own key just above.
            ps.setString(8, secDom.getTopLevelId().getId());
            ps.execute();
            releaseStatement(ps);
            ps = null;
            // Every domain gets a row pairing it with itself, so a hierarchy lookup on SD_ID = X
            // always includes X. getRelations, delete and the subtree search rely on this row.
            String sql = "INSERT INTO IMS_SEC_DOMAIN_HIERARCHY(SD_ID, SUBSD_ID) VALUES (?,?)";
            ps = conn.prepareStatement(sql);
            ps.setString(1, secDom.getKey().getId());
            ps.setString(2, secDom.getKey().getId());
            // Exactly one row must be inserted; any other count is treated as a store failure.
            if (ps.executeUpdate() != 1) {
                String msg = "insert cnt for executeUpdate for " + sql + " is not 1";
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, msg);
                }
                throw new UnexpectedDataStoreException(msg);
            }
            releaseStatement(ps);
            ps = null;
            if (!secDom.isTopLevel()) {
                // Copies the parent's ancestor set: each row whose SUBSD_ID is the parent, the
                // parent's self row included, yields a row (that ancestor, new domain). Example:
                // realm R has (R,R). Adding C under R adds (C,C), then (R,C). Adding G under C
                // adds (G,G), then (R,G) and (C,G), so SD_ID R now lists R, C and G.
                String childSQL = "INSERT INTO IMS_SEC_DOMAIN_HIERARCHY(SD_ID, SUBSD_ID)  select SD_ID, ? from IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID = ?";
                ps = conn.prepareStatement(childSQL);
                ps.setString(1, secDom.getKey().getId());
                ps.setString(2, parentSecDomKey.getId());
                ps.execute();
                releaseStatement(ps);
                ps = null;
            }
        }
        catch (SQLException e) {
            // Analyzer codes are handled as follows here. Code 1 becomes DuplicateDataException,
            // code 4 becomes InvalidArgumentException with DATA_TOO_LONG, and any other code is
            // logged and wrapped in UnexpectedDataStoreException.
            switch (errorHelper.analyzeSQLException(e)) {
            case 1: {
                // The message key is chosen by whether parentSecDomKey is null. The key named in
                // the exception is the one generated at the start of this call.
                String errKey = (null == parentSecDomKey) ? "SECURITY_DOMAIN_DUPLICATE_TOPLEVEL_NAME"
                        : "SECURITY_DOMAIN_DUPLICATE_SUBDOMAIN_NAME";
                throw new DuplicateDataException("SecurityDomain: " + secDom.getKey().getId(), errKey, null);
            }
            case 4: {
                throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
            }
            default: {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + e.getMessage(), e);
                }
                SystemActionKey action = (null == parentSecDomKey) ? SystemActionKey.CREATE_REALM
                        : SystemActionKey.CREATE_SECURITY_DOMAIN;
                logUnexpectedSQLException(e, action, (parentSecDomKey != null) ? parentSecDomKey.getId() : null,
                        secDom.getName());
                throw new UnexpectedDataStoreException(e);
            }
            }
        }
        finally {
            try {
                closeDBResources(conn, ps, null);
            }
            catch (Exception e2) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
        // Reached only when all inserts succeeded; the key was assigned at the start of the try
        // block.
        return secDom.getKey();
    }

    /**
     * Writes a changed name and description for an existing domain, and always refreshes
     * LAST_UPDATED_BY and LAST_UPDATED_ON. The caller's row version must match the stored one. The
     * version is bumped first; then the stored row is read to decide which columns to include.
     * PARENT_ID and TOPLEVEL_ID are not in the statement, so update cannot move a domain.
     */
    public void update(SecurityDomain delta)
            throws ConcurrentUpdateException, DataNotFoundException,
            UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            // Optimistic lock step, run before anything else is written. It fails with
            // ConcurrentUpdateException when the stored version differs from delta's, or with
            // DataNotFoundException when the row is absent. Example: delta at version 3 and stored
            // version 3 leaves version 4 in the row.
            lockAndUpdateRowVersion(delta.getKey(), (int) delta.getRowVersion(), "IMS_SECURITY_DOMAIN", conn);
            // Reads the stored values through lookup, which opens its own connection, to compare
            // them with delta. lookup raises DataNotFoundException for a missing or SYSTEM id.
            SecurityDomain oldVersion = lookup(delta.getKey());
            StringBuffer sql = new StringBuffer(
                    "UPDATE IMS_SECURITY_DOMAIN SET LAST_UPDATED_BY = ?,LAST_UPDATED_ON = ?");
            // Flags for a name change and a description change. They decide which SET clauses are
            // appended and, later, which parameters are bound, so both steps must test them in the
            // same order.
            boolean[] dif = { false, false };
            if (!delta.getName().equals(oldVersion.getName())) {
                sql.append(",NAME = ?");
                dif[0] = true;
            }
            // The descriptions count as changed when they are different references and either one
            // is null or they are not equal. Two nulls count as unchanged. An empty string against
            // null counts as changed and is then written as NULL.
            if (delta.getDescription() != oldVersion.getDescription() && (null == delta.getDescription()
                    || null == oldVersion.getDescription()
                    || !delta.getDescription().equals(oldVersion.getDescription()))) {
                sql.append(",DESCRIPTION = ?");
                dif[1] = true;
            }
            // ID is always the last placeholder and is bound at whatever position idx has reached.
            sql.append(" WHERE ID = ? AND ID != 'SYSTEM'");
            // Parameters 1 and 2 are fixed; idx walks the optional ones. Example: if only the name
            // changed, the SQL gets ",NAME = ?", the name is bound at 3 and the id at 4. If both
            // changed, the name goes to 3, the description to 4 and the id to 5.
            int idx = 3;
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, delta.getUpdatedBy());
            Date now = new Date(System.currentTimeMillis());
            stmt.setTimestamp(2, TimestampHelper.normalize(now));
            if (dif[0]) {
                stmt.setString(idx, delta.getName());
                ++idx;
            }
            if (dif[1]) {
                String description = delta.getDescription();
                if (null != description && 0 != description.length()) {
                    stmt.setString(idx, delta.getDescription());
                }
                else {
                    stmt.setString(idx, null);
                }
                ++idx;
            }
            stmt.setString(idx, delta.getKey().getId());
            // Anything other than exactly one updated row is reported as
            // UnexpectedDataStoreException.
            if (stmt.executeUpdate() != 1) {
                String msg = "executeUpdate for " + stmt + " doesn't return 1.";
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, msg);
                }
                throw new UnexpectedDataStoreException(msg);
            }
        }
        catch (SQLException exc) {
            // Same code mapping as add, except that the duplicate-name key is chosen from
            // delta.isTopLevel().
            switch (errorHelper.analyzeSQLException(exc)) {
            case 1: {
                String errKey = delta.isTopLevel() ? "SECURITY_DOMAIN_DUPLICATE_TOPLEVEL_NAME"
                        : "SECURITY_DOMAIN_DUPLICATE_SUBDOMAIN_NAME";
                throw new DuplicateDataException("SecurityDomain: " + delta.getKey().getId(), errKey, null);
            }
            case 4: {
                throw new InvalidArgumentException(exc.getMessage(), "DATA_TOO_LONG");
            }
            default: {
                logUnexpectedSQLException(exc, SystemActionKey.UPDATE_SECURITY_DOMAIN, delta.getName());
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(), exc);
                }
                throw new UnexpectedDataStoreException(exc);
            }
            }
        }
        finally {
            try {
                closeDBResources(conn, stmt, null);
            }
            catch (Exception e2) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
    }


    /**
     * Links each identity source to domain sd with one INSERT per element. A single statement is
     * reused, and its first parameter stays bound to sd. A null or empty array returns before any
     * connection is taken. If one insert fails, this method does not remove the rows already
     * inserted for earlier elements.
     */
    @ReplicatedMethod(flushCache=true)
    public void linkIdentitySources(GUID sd, GUID[] identSrcGuids)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        String addSql = "INSERT INTO IMS_SECDOM_IDSRC_DEPENDENCY(SECURITYDOMAIN_ID, IDENTITYSOURCE_ID) VALUES(?,?)";
        PreparedStatement ps = null;
        Connection conn = null;
        if (null == identSrcGuids || 0 == identSrcGuids.length) {
            return;
        }
        try {
            conn = getConnection();
            ps = conn.prepareStatement(addSql);
            ps.setString(1, sd.getId());
            for (int i = 0; i < identSrcGuids.length; ++i) {
                ps.setString(2, identSrcGuids[i].getId());
                ps.executeUpdate();
            }
        }
        catch (SQLException exc) {
            // Code 1 is reported as the identity source already belonging to another realm, and
            // code 2 as an identity source that does not exist; any other code is logged and
            // wrapped.
            switch (errorHelper.analyzeSQLException(exc)) {
            case 1: {
                throw new DuplicateDataException("Identity source already related to another realm.",
                        "SECURITY_DOMAIN_IDENTSRC_DUP", null);
            }
            case 2: {
                throw new InvalidArgumentException("Identity source does not exist.",
                        "SECURITY_DOMAIN_INVALID_IDENTSRC");
            }
            default: {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(),
                            exc);
                }
                final String[] params = new String[identSrcGuids.length + 1];
                params[0] = sd.getId();
                for (int i = 0; i < identSrcGuids.length; ++i) {
                    params[i + 1] = identSrcGuids[i].getId();
                }
                logUnexpectedSQLException(exc, SystemActionKey.LINK_IDENTITY_SOURCES, sd.getId());
                throw new UnexpectedDataStoreException(exc);
            }
            }
        }
        finally {
            try {
                closeDBResources(conn, ps, null);
            }
            catch (Exception e2) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
    }

    /**
     * Removes the link between sd and each given identity source. For each one it also deletes the
     * IMS_ADMIN_ROLE_IS rows and the IMS_SECURITY_DOMAIN_MAPPINGS rows. Those two cleanups are
     * keyed by the identity source alone, not by sd, and each runs on its own connection. Null or
     * empty input returns immediately.
     */
    @ReplicatedMethod(flushCache=true)
    public void unlinkIdentitySources(GUID sd, GUID[] identSrcGuids)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        PreparedStatement ps = null;
        Connection conn = null;
        String delSql = "DELETE FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID = ? AND IDENTITYSOURCE_ID = ?";
        if (null == identSrcGuids || 0 == identSrcGuids.length) {
            return;
        }
        try {
            conn = getConnection();
            ps = conn.prepareStatement(delSql);
            ps.setString(1, sd.getId());
            for (int i = 0; i < identSrcGuids.length; ++i) {
                ps.setString(2, identSrcGuids[i].getId());
                ps.executeUpdate();
                // Runs after the link row for this element is deleted. An
                // UnexpectedDataStoreException from either helper is not an SQLException, so it
                // passes the catch below unchanged and stops the loop, leaving later elements
                // untouched.
                deleteIdentitySourceToAdminRole(identSrcGuids[i]);
                deleteSecurityDomainMappings(identSrcGuids[i]);
            }
        }
        catch (SQLException exc) {
            logUnexpectedSQLException(exc, SystemActionKey.UNLINK_IDENTITY_SOURCES, sd.getId());
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(), exc);
            }
            throw new UnexpectedDataStoreException(exc);
        }
        finally {
            try {
                closeDBResources(conn, ps, null);
            }
            catch (Exception e2) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
    }
    
	    /**
	     * Deletes every mapping row for an identity source, across all security domains. A null
	     * argument is ignored. unlinkIdentitySources calls it once per identity source.
	     */
	    private void deleteSecurityDomainMappings(GUID identSrc) {
	    	        String sql = "DELETE FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE IDENTITYSOURCE_ID  = ?";
	    	        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
	    	            TRACE_LOG.log(Level.VERBOSE, sql.toString());
	    	        }
	    	        PreparedStatement ps = null;
	    	        Connection conn = null;
	    	        if (null == identSrc) {
	    	            return;
	    	        }
	
	    	        try {
	    	            conn = getConnection();
	    	            ps = conn.prepareStatement(sql);
	    	            ps.setString(1, identSrc.getId());
	    	
	    	            // Note: we ignore the return value here.  We're not 
	    	            // assuming some mapping might exist to be deleted.
	    	            ps.executeUpdate();
	    	        } 
	    	        catch (SQLException exc) 
	    	        {
	    	            logUnexpectedSQLException(exc, SystemActionKey.DELETE_SECURITY_DOMAIN_MAPPING, identSrc.getId());
	    	            if (TRACE_LOG.isEnabled(Level.ERROR)) 
	    	                TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(), exc);
	    	
	    	            throw new UnexpectedDataStoreException(exc);
	    	        } 
	    	        finally 
	    	        {
	    	            try 
	    	            {
	    	                closeDBResources(conn, ps, null);
	    	            } 
	    	            catch (Exception e) 
	    	            {
	    	                if (TRACE_LOG.isEnabled(Level.ERROR))
	    	                    TRACE_LOG.log(Level.ERROR, "failed to close the connection", e);
	    	            }
	    	        }
	    	    }
	    
	    /**
	     * Deletes, on a connection of its own, the admin-role rows that reference an identity
	     * source; null is ignored. Used by unlinkIdentitySources and deleteTopLevelSecurityDomain.
	     */
	    private void deleteIdentitySourceToAdminRole(GUID identSrc)
            throws UnexpectedDataStoreException {
        String sql = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE IS_ID  = ?";
        PreparedStatement ps = null;
        Connection conn = null;
        if (null == identSrc) {
            return;
        }
        try {
            conn = getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, identSrc.getId());
            ps.executeUpdate();
        } catch (SQLException exc) {
            logUnexpectedSQLException(exc, SystemActionKey.UNLINK_IDENTITY_SOURCES, identSrc.getId());
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(), exc);
            }
            throw new UnexpectedDataStoreException(exc);
        } finally {
            try {
                closeDBResources(conn, ps, null);
            } catch (Exception e2) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
    }

    /**
     * Loads one domain by key, including its parent's name. SYSTEM and unknown ids raise
     * DataNotFoundException.
     */
    public SecurityDomain lookup(GUID guid) 
      throws DataNotFoundException, UnexpectedDataStoreException {
        Connection sqlConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Self-join in which SD2 supplies the parent row through SD1.PARENT_ID = SD2.ID. For a
        // realm, the second branch lets a top-level row with SD1's name, SD1 itself, satisfy the
        // join, so a realm still produces a row; getDTO ignores SD2.NAME for it.
        String sql = "SELECT SD1.ID,SD1.ROW_VERSION,SD1.LAST_UPDATED_BY,SD1.LAST_UPDATED_ON,SD1.NAME,SD1.PARENT_ID,SD1.DESCRIPTION,SD1.TOPLEVEL_ID,SD2.NAME FROM IMS_SECURITY_DOMAIN SD1, IMS_SECURITY_DOMAIN SD2 WHERE SD1.ID = ? AND SD1.ID != 'SYSTEM' AND ((SD1.PARENT_ID = SD2.ID) OR (SD2.PARENT_ID = 'SYSTEM' AND SD2.NAME = SD1.NAME))";
        try {
            sqlConn = getConnection();
            ps = sqlConn.prepareStatement(sql);
            ps.setString(1, guid.getId());
            // Returns on the first row; any further join rows are ignored.
            for (rs = ps.executeQuery(); rs.next();) {
                return getDTO(rs);
            }
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.WARN)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.WARN,
                        "Did not find security domain:" + guid.getId());
            }
            throw new DataNotFoundException("Did not find security domain:" + guid.getId(), "DATA_NOT_FOUND_1",
                    new Object[] { guid.getId() });
        } catch (SQLException exc) {
            logUnexpectedSQLException(exc, SystemActionKey.READ_SECURITY_DOMAIN, guid.getId());
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        }
        finally {
            closeDBResources(sqlConn, ps, rs);
        }
    }


    /**
     * Returns the key of parentId and of every domain below it, read from the hierarchy table on a
     * connection opened and released here.
     */
    public Collection<GUID> getRelations(GUID parentId)
            throws UnexpectedDataStoreException {
        Connection sqlConn = null;
        try {
            sqlConn = getConnection();
            return getRelations(sqlConn, parentId);
        } finally {
            closeDBResources(sqlConn, null, null);
        }
    }

    /**
     * Returns the NAME of a domain; an unknown id or 'SYSTEM' raises DataNotFoundException. getFQN
     * and delete call it once per domain, and each call opens a fresh connection.
     */
    public String getSecurityDomainName(GUID key)
            throws UnexpectedDataStoreException, DataNotFoundException {
        String sql = "SELECT NAME FROM ". concat("IMS_SECURITY_DOMAIN").concat(" WHERE ID = ? AND ID != 'SYSTEM'");
        Connection sqlConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String domainName = null;
        try {
            sqlConn = getConnection();
            ps = sqlConn.prepareStatement(sql);
            ps.setString(1, key.getId());
            rs = ps.executeQuery();
            if (!rs.next()) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.WARN)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.WARN,
                            "Did not find security domain:" + key.getId());
                }
                throw new DataNotFoundException("Did not find security domain:" + key.getId(), "DATA_NOT_FOUND_1",
                        new Object[] { key.getId() });
            }
            domainName = rs.getString(1);
        } catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            SystemActionKey action = SystemActionKey.READ_SECURITY_DOMAIN;
            logUnexpectedSQLException(exc, action, key.getId());
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            closeDBResources(sqlConn, ps, rs);
        }
        return domainName;
    }

    /**
     * Same lookup as getSecurityDomainName, keyed by a plain id string instead of a GUID; this is
     * the name resolver entry point.
     */
    public String getNameFromGUID(final String key)
            throws UnexpectedDataStoreException, DataNotFoundException {
        String sql = "SELECT NAME FROM ". concat("IMS_SECURITY_DOMAIN").concat(" WHERE ID = ? AND ID != 'SYSTEM'");
        Connection sqlConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String domainName = null;
        try {
            sqlConn = getConnection();
            ps = sqlConn.prepareStatement(sql);
            ps.setString(1, key);
            rs = ps.executeQuery();
            if (!rs.next()) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.WARN)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.WARN,
                            "Did not find security domain:" + key);
                }
                throw new DataNotFoundException("Did not find security domain:" + key, "DATA_NOT_FOUND_1",
                        new Object[] { key });
            }
            domainName = rs.getString(1);
        } catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            final SystemActionKey action = SystemActionKey.READ_SECURITY_DOMAIN;
            logUnexpectedSQLException(exc, action, key);
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            closeDBResources(sqlConn, ps, rs);
        }
        return domainName;
    }

    /**
     * Builds the dotted path from the realm down to guid. Example: G under C under realm R gives
     * "G", then "C.G", then "R.C.G", and the loop stops when getSecurityDomainParent returns null
     * for R. Parent lookups use the caller's connection; names come through getSecurityDomainName
     * on separate connections.
     */
    private String getFQN(Connection conn, GUID guid)
            throws UnexpectedDataStoreException, DataNotFoundException {
        StringBuffer fqn = new StringBuffer(getSecurityDomainName(guid));
        GUID parent = getSecurityDomainParent(conn, guid);
        while (null != parent) {
            fqn.insert(0, getSecurityDomainName(parent) + ".");
            parent = getSecurityDomainParent(conn, parent);
        }
        return fqn.toString();
    }

    /**
     * Returns the parent key of a domain, using the caller's connection. It returns null when
     * checkArgument yields null for the stored PARENT_ID, which is how getFQN finds the top. Only
     * the statement and result set are released, and the connection stays open.
     */
    private GUID getSecurityDomainParent(Connection sqlConn, GUID key)
            throws UnexpectedDataStoreException, DataNotFoundException {
        String sql = "SELECT PARENT_ID FROM IMS_SECURITY_DOMAIN WHERE ID = ? AND ID != 'SYSTEM'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = sqlConn.prepareStatement(sql);
            ps.setString(1, key.getId());
            rs = ps.executeQuery();
            if (!rs.next()) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.WARN)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.WARN,
                            "Did not find security domain:" + key.getId());
                }
                throw new DataNotFoundException("Did not find security domain:" + key.getId(), "DATA_NOT_FOUND_1",
                        new Object[] { key.getId() });
            }
            String parentId = checkArgument(rs.getString(1), "SYSTEM");
            if (null == parentId) {
                return null;
            }
            return new IMSGUID(parentId);
        } catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            logUnexpectedSQLException(exc, SystemActionKey.READ_SECURITY_DOMAIN, key.getId());
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
        }
    }

    /**
     * Deletes a domain and its whole subtree on the caller's connection and returns the keys
     * removed, read before deleting. The three DELETEs must run in order: mappings, then domain
     * rows, then hierarchy rows. The first two select their targets from the hierarchy rows that
     * the last one removes.
     */
    private Collection<GUID> delete(Connection conn, GUID guid)
            throws UnexpectedDataStoreException, ObjectInUseException {
        PreparedStatement ps = null;
        Collection<GUID> delList = null;
        try {
            delList = getRelations(conn, guid);
            // Audit rows are written before the DELETEs, because getFQN and getSecurityDomainName
            // can only read rows that still exist.
            if (!SecurityDomainAccessSQL.FILE_LOGGING_ONLY) {
                for (GUID key : delList) {
                    // The full name is computed before the insert is prepared. A
                    // DataNotFoundException from getFQN is wrapped by the catch-all below.
                    String fqn = getFQN(conn, key);
                    ps = conn.prepareStatement("INSERT INTO IMS_LOG_DELETED_SD(ID,NAME,FQN) VALUES (?,?,?)");
                    try {
                        ps.setString(1, key.getId());
                        ps.setString(2, getSecurityDomainName(key));
                        ps.setString(3, fqn);
                        ps.executeUpdate();
                    }
                    finally {
                        releaseStatement(ps);
                    }
                }
            }
            String deleteMappingsSql = "DELETE FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE SECURITYDOMAIN_ID IN(SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID=?)";
            ps = conn.prepareStatement(deleteMappingsSql);
            try {
                ps.setString(1, guid.getId());
                ps.execute();
            }
            finally {
                releaseStatement(ps);
            }
            // Removes the domain rows of the whole subtree, except SYSTEM. If the database refuses
            // and the analyzer returns code 2, the failure becomes ObjectInUseException.
            String deleteObjSql = "DELETE FROM IMS_SECURITY_DOMAIN WHERE ID != 'SYSTEM' AND ID IN (SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID=?)";
            ps = conn.prepareStatement(deleteObjSql);
            try {
                ps.setString(1, guid.getId());
                ps.execute();
            }
            finally {
                releaseStatement(ps);
            }
            // Removes every hierarchy row that names a subtree member as SUBSD_ID. This includes
            // each member's self row and the rows linking it to ancestors above guid.
            String deleteRelationSql = "DELETE FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID IN(SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID=?)";
            ps = conn.prepareStatement(deleteRelationSql);
            ps.setString(1, guid.getId());
            ps.execute();
        }
        catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "delete of SecurityDomain " + guid.toString() + " failed", exc);
            }
            switch (errorHelper.analyzeSQLException(exc)) {
            case 2: {
                throw new ObjectInUseException("Unable to delete Security Domain because it is still in use.",
                        "SECURITY_DOMAIN_DEPENDENCY_VIOLATION", null);
            }
            default: {
                logUnexpectedSQLException(exc, SystemActionKey.DELETE_SECURITY_DOMAIN, guid.getId());
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(),
                            exc);
                }
                throw new UnexpectedDataStoreException(exc);
            }
            }
        } 
        catch (Exception e) 
        {
            // Any non-SQL exception from the try block is wrapped in SystemException here,
            // including an UnexpectedDataStoreException or DataNotFoundException raised by the
            // lookups.
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, "delete of SecurityDomain " + guid.toString() + " failed", e);

            throw new SystemException(e);

        } 
        finally {
            try {
                // Only the last statement is closed here; the connection belongs to the caller.
                closeDBResources(null, ps, null);
            }
            catch (Exception e2) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
                }
            }
        }
        return delList;
    }

    /**
     * Public entry for deleting a subtree. It opens a connection, delegates to delete(Connection,
     * GUID) and always releases the connection. getConnection is called before the try, so if it
     * fails there is nothing to close.
     */
    public Collection<GUID> delete(GUID guid)
            throws UnexpectedDataStoreException, ObjectInUseException {
        Connection conn = getConnection();
        Collection<GUID> delList = null;
        try {
            delList = delete(conn, guid);
        }
        finally {
            try {
                closeDBResources(conn, null, null);
            }
            catch (Exception e) {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e);
                }
            }
        }
        return delList;
    }

    /**
     * Deletes a realm in this order: the admin-role rows of each linked identity source, then the
     * realm's identity source links and its own mappings, then the whole subtree through
     * delete(Connection, GUID). getIdentitySources and the admin-role deletes use their own
     * connections; the other statements use conn.
     */
    public Collection<GUID> deleteTopLevelSecurityDomain(GUID guid)
            throws UnexpectedDataStoreException, ObjectInUseException {
        Connection conn = getConnection();
        PreparedStatement ps = null;
        Collection<GUID> delList = null;
        try {
            delList = getRelations(conn, guid);
            Collection<GUID> identSrcs = getIdentitySources(guid);
            Iterator<GUID> itr = identSrcs.iterator();
            while (itr.hasNext()) {
                GUID identSrc = itr.next();
                deleteIdentitySourceToAdminRole(identSrc);
            }
            String deleteIdentSql = "DELETE FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE SECURITYDOMAIN_ID = ?";
            ps = conn.prepareStatement(deleteIdentSql);
            ps.setString(1, guid.getId());
            ps.execute();
            releaseStatement(ps);
            String deleteMappingsSql = "DELETE FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE SECURITYDOMAIN_ID = ?";
            ps = conn.prepareStatement(deleteMappingsSql);
            ps.setString(1, guid.getId());
            ps.execute();
            // Replaces the list read at the start with the one delete reads itself; the returned
            // keys are those removed by this final step.
            delList = delete(conn, guid);
        }
        catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "delete of SecurityDomain ident srcs," + guid.toString() + " failed", exc);
            }
            switch (errorHelper.analyzeSQLException(exc)) {
            case 2: {
                throw new ObjectInUseException("Unable to delete Realm because it's still in use.",
                        "SECURITY_DOMAIN_DEPENDENCY_VIOLATION", null);
            }
            default: {
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Unknown SQL Exception" + exc.getMessage(),
                            exc);
                }
                logUnexpectedSQLException(exc, SystemActionKey.DELETE_REALM, guid.getId());
                throw new UnexpectedDataStoreException(exc);
            }
            }
        } 
        catch (ObjectInUseException e) {
            // These two are rethrown unchanged so that the catch-all below does not wrap them in
            // SystemException.
            throw e;
        }
        catch (UnexpectedDataStoreException e) {
            throw e;
        }
        catch (Exception e) 
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, "delete of topLevelSecurityDomain " + guid.toString() + " failed", e);

            throw new SystemException(e);

        } 
        finally {
            try {
                closeDBResources(conn, ps, null);
            }
            catch (Exception e2) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "failed to close the connection", e2);
            }
        }
        return delList;
    }

    /**
     * Returns the realms matching filter, or all realms when filter is null. SYSTEM is excluded
     * through an added NOT filter, and " AND ID = TOPLEVEL_ID" keeps only rows that are their own
     * top level.
     */
    public Collection<SecurityDomain> searchTopLevelSecurityDomain(Filter filter)
            throws UnexpectedDataStoreException {

        String topLevelSql = " AND ID = TOPLEVEL_ID";

        ArrayList<SecurityDomain> retList = new ArrayList<SecurityDomain>();
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // NAME is selected twice so that the columns line up with getDTO, which reads column 9 as
        // the parent name; getDTO ignores that value for realms.
        String sql = "SELECT ID,ROW_VERSION,LAST_UPDATED_BY,LAST_UPDATED_ON,NAME,PARENT_ID,DESCRIPTION,TOPLEVEL_ID,NAME FROM IMS_SECURITY_DOMAIN";
        Filter newFilter = Filter.not(Filter.equal("ID", "SYSTEM"));
        if (filter != null) {
            newFilter = Filter.and(filter, newFilter);
        }
        // toplevelMap is used because this SQL has no table aliases.
        FilterSQL fs = new FilterSQL(newFilter, "IMS_SECURITY_DOMAIN", SecurityDomainAccessSQL.toplevelMap);
        try {
            ps = fs.toPreparedStatement(conn, sql.toString(), topLevelSql);
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.VERBOSE)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.VERBOSE, ps.toString());
            }
            for (rs = ps.executeQuery(); rs.next();) {
                retList.add(getDTO(rs));
            }
        }
        catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            logUnexpectedSQLException(exc, SystemActionKey.READ_REALM,
                    FilterPrinter.toString(newFilter));
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            closeDBResources(conn, ps, rs);
        }
        return retList;
    }

    /**
     * Searches within a domain tree. With a base key, scope "sub" returns the base and all its
     * descendants, and any other scope returns only its direct children. Without a base key, "sub"
     * searches every domain and any other scope only the realms. scope must not be null, because
     * equals is called on it.
     */
    public Collection<SecurityDomain> searchSecurityDomain(Filter filter, GUID baseGuid, String scope)
            throws UnexpectedDataStoreException {
        String topLevelSql = " AND (SD1.ID = SD1.TOPLEVEL_ID)";
        StringBuffer sqlBuf = new StringBuffer(200);
        sqlBuf.append(" AND (SD1.ID IN (SELECT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID =");
        if (null == baseGuid) {
            if (scope.equals("sub")) {
                return searchSecurityDomain(filter, null);
            }
            return searchSecurityDomain(filter, topLevelSql);
        }
        else {
            sqlBuf.append("?");
            ArrayList<String> scopeArgs = new ArrayList<String>();
            scopeArgs.add(baseGuid.getId());
            if (scope.equals("sub")) {
                // Subtree scope closes the subquery after its single placeholder, so only the base
                // id is bound.
                sqlBuf.append("))");
            }
            else {
                // One-level scope: subtree members other than the base whose PARENT_ID is the
                // base. Example with base B: the clause ends "SD_ID =? AND SUBSD_ID != ?)) AND
                // (SD1.PARENT_ID = ?)", and the arguments bound in order are B, B and
                // checkArgument(B, SYSTEM).
                sqlBuf.append(" AND SUBSD_ID != ?)) AND (SD1.PARENT_ID = ?) ");
                scopeArgs.add(baseGuid.getId());
                scopeArgs.add(checkArgument(baseGuid.getId(), "SYSTEM"));
            }
            return searchSecurityDomain(filter, sqlBuf.toString(), scopeArgs);
        }
    }

    /**
     * Lists every domain of one realm with its key, name and parent key. The realm itself is
     * included, because its TOPLEVEL_ID is its own ID.
     */
    public Collection<SecurityDomainRelation> getTopLevelSecurityDomainRelations(GUID topLevelKey)
            throws UnexpectedDataStoreException {
        ArrayList<SecurityDomainRelation> retList = new ArrayList<SecurityDomainRelation>();
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Filtering on TOPLEVEL_ID returns the realm and all its descendants in one query, without
        // the hierarchy table.
        String sql = "SELECT ID, NAME, PARENT_ID FROM IMS_SECURITY_DOMAIN WHERE TOPLEVEL_ID = ? AND ID != 'SYSTEM'";
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, topLevelKey.getId());
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.VERBOSE)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.VERBOSE, ps.toString());
            }
            ps.execute();
            for (rs = ps.executeQuery(); rs.next();) {
                SecurityDomainRelation sds = new SecurityDomainRelation();
                sds.setGuid(new IMSGUID(rs.getString(1)));
                sds.setName(rs.getString(2));
                // A null from checkArgument leaves the relation without a parent, matching how
                // getDTO treats realms.
                String parent = checkArgument(rs.getString(3), "SYSTEM");
                if (null == parent) {
                    sds.setParent(null);
                }
                else {
                    sds.setParent(new IMSGUID(parent));
                }
                retList.add(sds);
            }
        }
        catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            logUnexpectedSQLException(exc, SystemActionKey.READ_REALM, topLevelKey.getId());
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            closeDBResources(conn, ps, rs);
        }
        return retList;
    }

	    /**
	     * Calls back once for each pair of a realm and an identity source linked to it, passing a
	     * one-element array; a realm without identity sources produces no calls. Each realm's
	     * identity source list is read before its callbacks run, and an exception from the
	     * callback stops the walk.
	     */
	    public void processAllSecurityDomainIdSrcLinks(IMSCallback<SecurityDomainIdSrcLinks> callback) {
	        Collection<SecurityDomain> realmGUIDs = searchTopLevelSecurityDomain(Filter.empty());
	
	        // process each realm
	        for(SecurityDomain securityDomain : realmGUIDs){
	            Collection<GUID> identitySources = getIdentitySources(securityDomain.getKey());
	            for(GUID idSrcGUID : identitySources) {
	                SecurityDomainIdSrcLinks securityDomainIdSrcLinks = new SecurityDomainIdSrcLinks(
	                        securityDomain.getKey(), new GUID[]{idSrcGUID});
	                callback.perform(securityDomainIdSrcLinks);
	            }
	        }
	    }
    
	    /**
	     * Calls back once per realm, pairing every realm with the given identity source. Whether
	     * that identity source is linked to the realm is not checked.
	     */
	    public void processSingleIdSrcSecurityDomainLinks(IMSCallback<SecurityDomainIdSrcLinks> callback, IdentitySource ids) {
    	
	        Collection<SecurityDomain> realmGUIDs = searchTopLevelSecurityDomain(Filter.empty());
	       
	        // process each realm
	        for (SecurityDomain securityDomain : realmGUIDs) {
	            SecurityDomainIdSrcLinks securityDomainIdSrcLinks = new SecurityDomainIdSrcLinks(
		                    securityDomain.getKey(), new GUID[]{ids.getGuid()});
		            callback.perform(securityDomainIdSrcLinks);
	        }
	    }
    
    /**
     * Search with no scope arguments, for scope SQL that has no placeholders, or none at all when
     * scopeSql is null.
     */
    private Collection<SecurityDomain> searchSecurityDomain(Filter filter, String scopeSql)
            throws UnexpectedDataStoreException {
        return searchSecurityDomain(filter, scopeSql, new ArrayList<String>());
    }

    
	    /**
	     * Runs the self-joined search: the caller's filter ANDed with ID != SYSTEM, then the join
	     * condition, then the optional scope clause, with scopeArgs bound by FilterSQL. getDTO
	     * turns each row into a SecurityDomain.
	     */
	    private Collection<SecurityDomain> searchSecurityDomain(Filter filter, String scopeSql, ArrayList<String> scopeArgs) 
	      throws UnexpectedDataStoreException {
	        ArrayList<SecurityDomain> retList = new ArrayList<SecurityDomain>();
	        Connection conn = getConnection();
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        String sql = "SELECT SD1.ID,SD1.ROW_VERSION,SD1.LAST_UPDATED_BY,SD1.LAST_UPDATED_ON,SD1.NAME,SD1.PARENT_ID,SD1.DESCRIPTION,SD1.TOPLEVEL_ID,SD2.NAME FROM IMS_SECURITY_DOMAIN SD1, IMS_SECURITY_DOMAIN SD2";
	        Filter newFilter = Filter.not(Filter.equal("ID", "SYSTEM"));
	        if (filter != null) {
	            newFilter = Filter.and(filter, newFilter);
	        }
	        // The empty table name and the SD1-qualified mapping make the filter's columns refer
	        // to the SD1 alias.
	        FilterSQL fs = new FilterSQL(newFilter, "", SecurityDomainAccessSQL.mapping);
	        // Joins each row to its parent row; a realm instead joins to itself through SD2.ID =
	        // SD1.ID, so the join does not drop realms.
	        StringBuffer nameSql = new StringBuffer(" AND ((SD1.PARENT_ID = SD2.ID) OR (SD2.PARENT_ID = 'SYSTEM' AND SD2.ID = SD1.ID))");
	        if (scopeSql != null) {
	            nameSql.append(scopeSql);
	        }
	        try {
	            ps = fs.toPreparedStatement(conn, sql, nameSql.toString(), scopeArgs);
	            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.VERBOSE)) {
	                SecurityDomainAccessSQL.TRACE_LOG.log(Level.VERBOSE, ps.toString());
	            }
	            for (rs = ps.executeQuery(); rs.next();) {
	                retList.add(getDTO(rs));
	            }
	        }
	        catch (SQLException exc) {
	            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
	                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
	            }
	            SystemActionKey action = SystemActionKey.READ_SECURITY_DOMAIN;
	            logUnexpectedSQLException(exc, action, FilterPrinter.toString(newFilter), scopeSql);
	            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
	        } finally {
	            closeDBResources(conn, ps, rs);
	        }
	        return retList;
	    }

    /**
     * Reads SUBSD_ID for SD_ID = parentId. Because add writes a self row and ancestor rows, this
     * is parentId plus all its descendants; for example, R gives R, C and G. The connection
     * belongs to the caller and is not closed.
     */
    private Collection<GUID> getRelations(Connection conn, GUID parentId)
            throws UnexpectedDataStoreException {
        String sql = "SELECT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID =?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<GUID> retList = new ArrayList<GUID>();
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, parentId.getId());
            // The loop body is empty: each pass adds the current row in the update clause, which
            // runs only after rs.next() has returned true.
            for (rs = ps.executeQuery(); rs.next(); retList.add(new IMSGUID(rs.getString("SUBSD_ID")))) {
            }
        }
        catch (SQLException exc) {
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, "Data access exception, " + exc.getMessage(), exc);
            }
            logUnexpectedSQLException(exc, SystemActionKey.READ_SECURITY_DOMAIN, parentId.getId());
            throw new UnexpectedDataStoreException("Data access exception, " + exc.getMessage(), exc);
        } finally {
            closeDBResources(null, ps, rs);
        }
        return retList;
    }

    /**
     * Builds a SecurityDomain from a row in this fixed column order: ID, ROW_VERSION,
     * LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, PARENT_ID, DESCRIPTION, TOPLEVEL_ID, parent name.
     * Every query whose rows come here must keep this order.
     */
    private SecurityDomain getDTO(ResultSet rs) throws SQLException {
        SecurityDomain sd = new SecurityDomain();
        IMSGUID guid = new IMSGUID(rs.getString(1));
        sd.setKey(guid);
        sd.setRowVersion(rs.getInt(2));
        sd.setUpdatedBy(rs.getString(3));
        // Paired with the TimestampHelper.normalize call that add and update use when writing
        // LAST_UPDATED_ON.
        sd.setUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(4)));
        sd.setName(rs.getString(5));
        // A null result from checkArgument marks a realm: parent id and parent name are cleared
        // and topLevel is set. Otherwise column 9 is taken as the parent's name.
        String parentId = checkArgument(rs.getString(6), "SYSTEM");
        sd.setTopLevelId(new IMSGUID(rs.getString(8)));
        if (parentId == null) {
            sd.setTopLevel(true);
            sd.setParentId(null);
            sd.setParentName(null);
        }
        else {
            sd.setTopLevel(false);
            sd.setParentId(new IMSGUID(parentId));
            sd.setParentName(rs.getString(9));
        }
        sd.setDescription(rs.getString(7));
        return sd;
    }

    /**
     * Optimistic lock step on the caller's connection. It bumps ROW_VERSION from rowVersion to
     * rowVersion + 1, but only where the stored value still equals rowVersion. When no row
     * matches, a second query tells the cases apart: an existing row gives
     * ConcurrentUpdateException, and a missing row gives DataNotFoundException. Example: the
     * caller holds 3 and the table has 4, so the UPDATE matches nothing, the SELECT finds the row,
     * and a concurrent update is reported.
     */
    private boolean lockAndUpdateRowVersion(GUID id, int rowVersion, String tableName, Connection conn)
      throws UnexpectedDataStoreException,
      ConcurrentUpdateException, DataNotFoundException {
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        String sql = "UPDATE " + tableName + " SET ROW_VERSION = ? WHERE ID = ? AND ROW_VERSION = ?";
        String strId = id.getId();
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, rowVersion + 1);
            stmt.setString(2, strId);
            stmt.setInt(3, rowVersion);
            final int count = stmt.executeUpdate();
            if (count != 1) {
                if (count == 0) {
                    sql = "SELECT ROW_VERSION FROM " + tableName + " WHERE ID = ?";
                    stmt2 = conn.prepareStatement(sql);
                    stmt2.setString(1, strId);
                    rs = stmt2.executeQuery();
                    if (rs.next()) {
                        final String msg = "Row version doen't match, table name = " + tableName + " Id = " + strId;
                        if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                            SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, msg);
                        }
                        throw new ConcurrentUpdateException(msg, "CONCURRENT_UPDATE_FKEY", null);
                    }
                    final String msg = String.valueOf(tableName) + ": record with id = " + strId + " doesn't exist!";
                    if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                        SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, msg);
                    }
                    throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { strId });
                }
                // More than one matched row means the ID is not unique in tableName, and that is
                // reported as a store failure.
                final String msg = "executeUpdate for " + sql + " doesn't return 1.";
                if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                    SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, msg);
                }
                throw new UnexpectedDataStoreException(msg);
            }
        }
        catch (final SQLException sqle) {
            // Only SQLExceptions are caught, so the ConcurrentUpdateException and
            // DataNotFoundException thrown above reach the caller unchanged.
            if (SecurityDomainAccessSQL.TRACE_LOG.isEnabled(Level.ERROR)) {
                SecurityDomainAccessSQL.TRACE_LOG.log(Level.ERROR, sqle);
            }
            logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_SECURITY_DOMAIN, id.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally {
            releaseStatement(stmt);
            releaseStatement(stmt2);
            releaseResultSet(rs);
        }
        return false;
    }

    /**
     * Releases a result set, then its statement, then the connection, dependents first. Callers
     * pass null for anything they did not open or do not own.
     */
    private void closeDBResources(Connection sqlConn, Statement stmt, ResultSet rs) {
        releaseResultSet(rs);
        releaseStatement(stmt);
        releaseConnection(sqlConn);
    }

}
