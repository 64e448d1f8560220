/*
 * Stores admin roles in relational tables over JDBC and reads them back: a role row in
 * IMS_ADMIN_ROLE plus link rows for identity sources, security domains, permissions with their
 * attribute exclusions, condition attributes and assigned principals. Public operations take a
 * connection from the base class and pass it to private helpers, which run their own prepared
 * statements on it and release only those statements. The connection and top-level statements are
 * released in finally blocks. Writes keep ROW_VERSION as an optimistic lock: creation sets 1,
 * updates compare and increment it, and deletion marks it -1 before removing dependent rows. SQL
 * failures are reduced by errorHelper to numeric codes and turned into the data store exceptions
 * the interface declares, while init loads permission types from IMS_ADMIN_ACTION_RESOURCES.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IMSPermissionType;
import com.rsa.ims.admin.dal.AdminRoleAccess;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;
import com.rsa.ims.admin.dal.Permission;
import com.rsa.ims.admin.search.FilterAdminRole;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The sql implementaion of admin role data access interface.
 */
public class AdminRoleAccessSQL extends GenericAccessSQL implements AdminRoleAccess
{

    /**
     * Lookup from the field names a search filter may use to the column expressions handed to
     * FilterAdminRole; filled once in the static block below and only read afterwards.
     */
    private static HashMap<String, String> mapping = null;

    /**
     * Shared trace logger; the error paths write the failing SQL text or the offending id here
     * before throwing.
     */
    private static TraceLog trace                = TraceLog.getTraceLogger(AdminRoleAccessSQL.class);

    /**
     * Column names of IMS_ADMIN_ROLE; mapAdminRole reads search results by these names, and
     * several of them double as filter field keys in mapping.
     */
    public static final String ID                   = "ID";
    public static final String ROW_VERSION          = "ROW_VERSION";
    public static final String LAST_UPDATED_BY      = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON      = "LAST_UPDATED_ON";
    public static final String NAME                 = "NAME";
    public static final String OWNER_ID             = "OWNER_ID";
    public static final String CAN_DELEGATE         = "CAN_DELEGATE";
    public static final String DESCRIPTION          = "DESCRIPTION";
    public static final String USER_CONDITION       = "USER_CONDITION";
    public static final String GROUP_CONDITION      = "GROUP_CONDITION";
    public static final String SUPER_ADMIN          = "SUPER_ADMIN";


    /*
     * Defines mapping between our search fields and we allow to search on and
     * the database fields representing these search fields.
     */
    static
    {
        // Keys are filter field names, values the column the filter is told to use; a field with
        // no entry here, such as ID or ROW_VERSION, has no mapping for the filter search.
        mapping = new HashMap<String, String>();
        mapping.put(NAME, NAME);
        mapping.put(DESCRIPTION, DESCRIPTION);
        mapping.put(OWNER_ID, OWNER_ID);
        mapping.put(CAN_DELEGATE, CAN_DELEGATE);
        mapping.put(LAST_UPDATED_BY, LAST_UPDATED_BY);
        mapping.put(LAST_UPDATED_ON, LAST_UPDATED_ON);
        // These two point at columns of the link tables IMS_ADMIN_ROLE_SD and IMS_ADMIN_ROLE_IS
        // rather than at columns of the role table itself.
        mapping.put("DOMAIN_SCOPE", "IMS_ADMIN_ROLE_SD.SD_ID");
        mapping.put("IS_SCOPE", "IMS_ADMIN_ROLE_IS.IS_ID");
    }

    /**
     * Creates a new concrete implementaion of AdminRoleAccess.
     */
    public AdminRoleAccessSQL()
    {
    }

    /**
     * Reads the permission type table once through loadPermissionTypes; a SQLException there
     * reaches the caller of init as UnexpectedDataStoreException.
     */
    public void init()
    {
        this.loadPermissionTypes();
    }

    /**
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#addAdminRole(AdminRoleAccessDTO).
     */
    public GUID addAdminRole(AdminRoleAccessDTO adminRole)
	            throws UnexpectedDataStoreException, DuplicateDataException,
	            InvalidArgumentException
	    {
	        Connection connection = null;
	        PreparedStatement ps = null;

	        // The caller's DTO is changed in place: it receives a fresh id and version 1, and that
	        // same id is returned, so any id already on the DTO is replaced.
	        adminRole.setId(new IMSGUID());
	        adminRole.setRowVersion(1);
	
	        // SUPER_ADMIN is not among the inserted columns; the placeholders 1 to 10 below are
	        // bound in the order of this column list.
	        String sqlAdminRoleInsert = 
	        "INSERT INTO "
	        		+ "IMS_ADMIN_ROLE"
	        		+ " (ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION)"
	        		+ " VALUES(?,?,?,?,?,?,?,?,?,?)";
	
	        try
	        {
	            // The same connection is handed to the three link-table helpers below; they
	            // release only their own statements, and the finally block here releases the
	            // connection.
	            connection = super.getConnection();
	            ps = connection.prepareStatement(sqlAdminRoleInsert);
	            ps.setString(1, adminRole.getId().getId());
	            ps.setInt(2, adminRole.getRowVersion());
	            ps.setString(3, adminRole.getLastModifiedBy());
	            ps.setTimestamp(4, TimestampHelper.normalize(adminRole.getLastModifiedOn()));
	            ps.setString(5, adminRole.getName());
	            // The owner must be set, since its id string is written as OWNER_ID.
	            ps.setString(6, adminRole.getOwner().getId());
	            ps.setBoolean(7, adminRole.isDelegable());
	            ps.setString(8, adminRole.getDescription());
	            ps.setString(9, adminRole.getPrincipalRestriction());
	            ps.setString(10, adminRole.getGroupRestriction());
	
	            // Exactly one inserted row is expected; any other count is reported as an
	            // unexpected store error.
	            int rowCt = ps.executeUpdate();
	            if (rowCt != 1)
	            {
	                String msg = "executeUpdate for " + sqlAdminRoleInsert + " did not return 1.";
	                trace.log(Level.ERROR, msg);
	                throw new UnexpectedDataStoreException(msg);
	            }
	
	            // The role row is written first so the link rows that follow carry its id; the
	            // identity source and security domain helpers return at once on a null or empty
	            // set, while insertPermissions iterates whatever set it receives.
	            setIdentitySourcesForRole(adminRole.getId(), adminRole.getIdentitySources(), connection);
	
	            setSecurityDomainsForRole(adminRole.getId(), adminRole.getSecurityDomains(), connection);
	
	            // Each Permission in the DTO receives a new id inside insertPermissions, so after
	            // this call the caller's permissions hold the stored ids.
	            insertPermissions(adminRole.getId(), adminRole.getPermissions(), connection);
	
	            // Attribute links are written when either the user condition or the group
	            // condition is non-null. false is passed because a new role has no earlier links
	            // to clear.
	            if (adminRole.getPrincipalRestriction() != null || adminRole.getGroupRestriction() != null) {
	                insertAttLinks(adminRole.getId().getId(), adminRole.getConditionReferencedAttributes(), false, connection);
	            }
	        }
	        catch (SQLException e)
	        {
	            // Code 1 becomes a duplicate-name error carrying the role name, codes 2 and 4
	            // become invalid-argument errors with the keys shown, and any other code is logged
	            // as a failed CREATE_ADMIN_ROLE and rethrown wrapped. Exceptions raised by the
	            // helpers are not SQLExceptions and pass through unchanged.
	            switch (errorHelper.analyzeSQLException(e))
	            {
	            case 1:
	                throw new DuplicateDataException(e.getMessage(), "ADMIN_ROLE_DUPLICATE",
	                        new String[] { adminRole.getName() });
	
	            case 2:
	                throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY", null);
	
	            case 4:
	                throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
	
	            default:
	                super.logUnexpectedSQLException(e, SystemActionKey.CREATE_ADMIN_ROLE, adminRole.getName());
	                throw new UnexpectedDataStoreException(e);
	            }
	        } finally
	        {
	            // Statement first, then connection; both run whether the method returns or throws.
	            super.releaseStatement(ps);
	            super.releaseConnection(connection);
	        }
	
	        // Returns the id assigned at the start, the same object the DTO now holds.
	        return adminRole.getId();
	    }
    /**
     * Writes one IMS_ADMIN_ROLE_ATTS row per attribute GUID for the role id. With shouldClearIt
     * true every existing row for the role is deleted first, so the call replaces the set; with
     * false it only appends. The delete runs before the empty check, so clearing with a null or
     * empty set leaves the role with no rows.
     */
    private void insertAttLinks(String idString, Set attributes, boolean shouldClearIt, Connection connection) {

        String query = "INSERT INTO IMS_ADMIN_ROLE_ATTS"
                    + " (ADMIN_ROLE_ID, ATTRIBUTE_ID) "
                    + "VALUES"
                    + " (?,?)";

        PreparedStatement ps = null;
        try {
        	if(shouldClearIt) {
        		String deleteString = "DELETE FROM IMS_ADMIN_ROLE_ATTS WHERE ADMIN_ROLE_ID  = ?";
        		executeSimpleUpdateDelete(deleteString, connection, idString);
        	}
            if (attributes == null || attributes.size() == 0) return;
            Iterator iter = attributes.iterator();
            // One statement serves all rows: the role id is bound once at index 1 and only index 2
            // changes per attribute, so each executeUpdate writes a separate row.
            ps = connection.prepareStatement(query);
            ps.setString(1, idString);
            while (iter.hasNext()) {
                GUID attGUID = ((GUID)iter.next());
                ps.setString(2, attGUID.getId());
                int rowCt = ps.executeUpdate();

                if (rowCt != 1) {
                    // should never happen.
                    String msg = "executeUpdate for " + query + " doesn't return 1.";
                    trace.log(Level.ERROR, msg);
                    throw new UnexpectedDataStoreException(msg);
                }
            }

        } catch (SQLException ex) {
			// Delete and insert failures both land here; this helper does not consult errorHelper,
			// so any SQL failure is logged under UPDATE_ADMIN_ROLE and wrapped as unexpected, also
			// when reached from addAdminRole.
			super.logUnexpectedSQLException(ex, SystemActionKey.UPDATE_ADMIN_ROLE, idString);
			throw new UnexpectedDataStoreException(ex);
        } finally {
            super.releaseStatement(ps);
        }
    }

    /**
     * inserts identity soucres into feed link table
     */
    private void setIdentitySourcesForRole(
                    GUID id, Set<GUID> identitySources, Connection connection)
	            throws UnexpectedDataStoreException, InvalidArgumentException
	    {
	        // Insert-only helper for a new role with no earlier links; nothing reaches the
	        // database when the set is null or empty.
	        if (identitySources == null || identitySources.size() == 0)
	        {
	            return;
	        }
	
	        PreparedStatement ps = null;
	
	        String sqlString = "INSERT INTO IMS_ADMIN_ROLE_IS"
	        				+" (ADMIN_ROLE_ID, IS_ID)"
	        				+" VALUES(?,?)";
	        
	        // Elements are cast to IMSGUID, so the set must hold that type; is lives outside the
	        // try so the error branch can name the source whose insert failed.
	        Iterator iter = identitySources.iterator();
	        IMSGUID is = null;
	        try
	        {
	            ps = connection.prepareStatement(sqlString);
	            ps.setString(1, id.getId());
	            while (iter.hasNext())
	            {
	                is = (IMSGUID) iter.next();
	                ps.setString(2, is.getId());
	                if (ps.executeUpdate() != 1)
	                {
	                    throw new UnexpectedDataStoreException("executeUpdate for " 
	                            + sqlString + " didn't return 1.");
	                }
	            }
	        } catch (SQLException e)
	        {
	            // Code 2 is reported as an invalid identity source scope naming the source being
	            // inserted; other codes are logged with the role id and wrapped.
	            switch (errorHelper.analyzeSQLException(e))
	            {
	            case 2:
	                throw new InvalidArgumentException(e.getMessage(),
	                        "ADMIN_ROLE_INVALID_IS_SCOPE", new String[] { is.getId() });
	
	            default:
	                super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE,
	                        id.getId());
	                throw new UnexpectedDataStoreException(e);
	            }
	        } finally
	        {
	            super.releaseStatement(ps);
	        }
	
	    }

    /**
     * insert role sd id pairs into sd linking table
     */
    private void setSecurityDomainsForRole(
                    GUID id, Set<GUID> securityDomains, Connection connection)
	            throws UnexpectedDataStoreException, InvalidArgumentException
	    {
	        // Mirrors the identity source insert for IMS_ADMIN_ROLE_SD: one row per domain with
	        // the role id bound once, and nothing done for a null or empty set.
	        if (securityDomains == null || securityDomains.size() == 0)
	            return;
	        PreparedStatement ps = null;
	
	        String sqlString = "INSERT INTO IMS_ADMIN_ROLE_SD"
					+" (ADMIN_ROLE_ID, SD_ID)"
					+" VALUES(?,?)";
	
	        Iterator iter = securityDomains.iterator();
	        IMSGUID sd = null;
	
	        try
	        {
	            ps = connection.prepareStatement(sqlString);
	
	            ps.setString(1, id.getId());
	
	            while (iter.hasNext())
	            {
	                // sd keeps the domain currently being inserted so a code 2 failure can be
	                // reported against it.
	                sd = (IMSGUID) iter.next();
	                ps.setString(2, sd.getId());
	                int rowCt = ps.executeUpdate();
	                if (rowCt != 1)
	                {
	                    // should never happen: constraint should raise exception.
	                    throw new UnexpectedDataStoreException("executeUpdate for " 
	                        + sqlString + " doesn't return 1.");
	                    
	                }
	            }
	        } catch (SQLException e)
	        {
	            switch (errorHelper.analyzeSQLException(e))
	            {
	            // Code 2 becomes an invalid domain scope error naming that domain.
	            case 2:
	                throw new InvalidArgumentException(e.getMessage(),
	                        "ADMIN_ROLE_INVALID_DOMAIN_SCOPE", 
	                        new String[] { sd.getId() });
	
	            default:
	                super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, id.getId());
	                throw new UnexpectedDataStoreException(e);
	            }
	        } finally
	        {
	            super.releaseStatement(ps);
	        }
	    }

    /**
     * Writes IMS_ADMIN_PERM_ATTS rows for permissions that already have ids and rows in
     * IMS_ADMIN_PERMISSION. All permission and attribute pairs go into one JDBC batch sent by a
     * single executeBatch; two permissions with three and one attributes queue four rows.
     */
    private void setAttributeIdsForPermission(List<Permission> perms, Connection connection)
                    throws UnexpectedDataStoreException, InvalidArgumentException {
        if (perms == null || perms.size() == 0) return;
        PreparedStatement ps = null;

        String sqlString =  "INSERT INTO IMS_ADMIN_PERM_ATTS"
                    +" (PERMISSION_ID, ATTRIBUTE_ID) VALUES(?,?)";

        try {
            Iterator iter = perms.iterator();
            ps = connection.prepareStatement(sqlString);
            while (iter.hasNext()) {
                Permission perm = (Permission)iter.next();
                // Both parameters are rebound for every pair because the permission id changes
                // between outer iterations; a permission with an empty attribute set queues
                // nothing.
                Iterator attIter = perm.getAttributes().iterator();
                while(attIter.hasNext()) {
                    ps.setString(1, perm.getId().getId());
                    ps.setString(2, ((GUID)attIter.next()).getId());
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        } catch (SQLException e) {
            switch (errorHelper.analyzeSQLException(e))
            {                
            case 2:
                throw new InvalidArgumentException(e.getMessage(),
                        "CONCURRENT_UPDATE_FKEY",
                        null);

            default:
                // Logged without an id because the batch can span several permissions.
                super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE);
                throw new UnexpectedDataStoreException(e);
            }
        } finally {
            super.releaseStatement(ps);
        }
    }
    /**
     * insert permission rows together with resources
     */
    private void insertPermissions(GUID id, Set<Permission> permissions,
                    Connection connection) throws UnexpectedDataStoreException,
                    InvalidArgumentException {
        // Inserts one IMS_ADMIN_PERMISSION row per permission for role id, giving each Permission
        // object a fresh id, then writes attribute exclusion rows for those that carry any. Serves
        // both new roles and permissions added by an update. The set must be non-null; an empty
        // set still prepares the statement and reaches executeBatch with nothing queued.
        PreparedStatement ps = null;

        String sqlString =  "INSERT INTO IMS_ADMIN_PERMISSION"
                    +" (ID, ADMIN_ROLE_ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION)"
                    +" VALUES(?,?,?,?,?,?)";

        Iterator iter = permissions.iterator();
        Permission p = null;
        List attPerms = new ArrayList();
        try
        {
            ps = connection.prepareStatement(sqlString);
            while (iter.hasNext())
            {
                p = (Permission) iter.next();
                // The new id is stored on the caller's Permission so the attribute rows written
                // below and the caller both see it.
                p.setId(new IMSGUID()); // set permission id
                ps.setString(1, p.getId().getId());
                ps.setString(2, id.getId());
                ps.setString(3, p.getAction());
                ps.setString(4, p.getRes1Name());
                ps.setString(5, p.getRes2Name());
                ps.setString(6, p.getCondition());
                // Attribute rows are kept only for permission types that allow exclusion and only
                // when the set is non-empty; other permissions are stored without any, whatever
                // attributes they hold.
                if(p.getPermissionType().isAllowExclusion() 
                  && p.getAttributes() != null
                  && p.getAttributes().size() > 0) {
                    attPerms.add(p);
                }

                ps.addBatch();
            }

            // Permission rows are sent before their attribute rows, because the
            // IMS_ADMIN_PERM_ATTS rows carry the permission ids just assigned.
            ps.executeBatch();
            setAttributeIdsForPermission(attPerms, connection);

        } catch (SQLException e)
        {
            switch (errorHelper.analyzeSQLException(e))
            {
            // Code 2 becomes CONCURRENT_UPDATE_FKEY; an InvalidArgumentException from
            // setAttributeIdsForPermission is not a SQLException and passes through unchanged.
            case 2:
                throw new InvalidArgumentException(e.getMessage(),
                        "CONCURRENT_UPDATE_FKEY");

            default:
                super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, id.getId());
                throw new UnexpectedDataStoreException(e);
            }
        } finally
        {
            super.releaseStatement(ps);
        }
    }
    
    /**
     * Optimistic lock: raises ROW_VERSION by one only where it still equals the caller's value, so
     * rowVersion 3 sets 4 on a row holding 3. When no row matches, a second query tells a stale
     * version (row present, ConcurrentUpdateException) from a missing row (DataNotFoundException).
     * tableName is joined into the SQL text; the only caller here passes the literal
     * IMS_ADMIN_ROLE.
     */
    private boolean lockAndUpdateRoleRowVersion(GUID id, int rowVersion, 
                    String tableName, Connection connection) 
                    throws UnexpectedDataStoreException,
                    ConcurrentUpdateException, DataNotFoundException
    {
        PreparedStatement ps = null;
        PreparedStatement psTmp = null;

        String sql = "UPDATE " + tableName 
                    + " SET ROW_VERSION = ? WHERE ID = ?"
                    + " AND ROW_VERSION = ?";
        String idString = id.getId();
        try
        {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, rowVersion + 1);
            ps.setString(2, idString);
            ps.setInt(3, rowVersion);

            int updateCt = ps.executeUpdate();
            // Zero updated rows means the WHERE did not match: the stored version differs,
            // including the -1 that deleteRole writes, or the row is gone.
            if (updateCt == 0)
            {
                // either row version don't match or record has been deleted
                String sqlTmp = "SELECT ROW_VERSION FROM " + tableName + " WHERE ID = ?";

                psTmp = connection.prepareStatement(sqlTmp);
                psTmp.setString(1, idString);

                ResultSet rs = psTmp.executeQuery();

                if (rs.next())
                {
                    String str = "Row version doen't match, table name = " 
                                  + tableName + " Id = " + idString;
                    trace.log(Level.ERROR, str);
                    throw new ConcurrentUpdateException(str,
                            "CONCURRENT_UPDATE_FKEY", null);

                } else
                {
                    String str = tableName + ": record with id = " 
                                  + idString + " doesn't exist!";
                    trace.log(Level.ERROR, str);
                    throw new DataNotFoundException(str,
                            "DATA_NOT_FOUND_1", new Object[] { idString });
                }
            } else if (updateCt != 1)
            {
                String str = "executeUpdate for " + sql + " doesn't return 1.";
                trace.log(Level.ERROR, str);
                throw new UnexpectedDataStoreException(str);
            }
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE,
                    id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseStatement(ps);
            super.releaseStatement(psTmp);
        }
        return false;
    }
    

    /**
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#lookupRole(GUID).
     */
	public AdminRoleAccessDTO lookupRole(GUID roleId)
            throws DataNotFoundException, UnexpectedDataStoreException
    {
        // Reads the role row by id on its own connection, then fills identity sources, security
        // domains and permissions with per-role queries on that same connection. The returned DTO
        // holds the passed GUID object as its id rather than one rebuilt from the row.
        AdminRoleAccessDTO adminRoleDTO = new AdminRoleAccessDTO();
        adminRoleDTO.setId(roleId);

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String id = roleId.getId();
        String sql =
         "SELECT ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID,"
	                +" CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN"
	                +" FROM IMS_ADMIN_ROLE"
	                +" WHERE ID = ?";

        try
        {
            con = super.getConnection();
            ps = con.prepareStatement(sql);

            ps.setString(1, id);

            rs = ps.executeQuery();
            // No row means the id is unknown, reported as DataNotFoundException with the id as
            // argument.
            if (rs.next())
            {
                // Columns are read by position, so the numbers must follow the SELECT list above:
                // 1 is ROW_VERSION through 10 SUPER_ADMIN.
                adminRoleDTO.setRowVersion(rs.getInt(1));
                adminRoleDTO.setLastModifiedBy(GenericAccessSQL.trimOneSpace(rs.getString(2)));
                adminRoleDTO.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(3)));
                adminRoleDTO.setName(GenericAccessSQL.trimOneSpace(rs.getString(4)));
                adminRoleDTO.setOwner(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(5))));
                adminRoleDTO.setDelegable(rs.getBoolean(6));
                adminRoleDTO.setDescription(GenericAccessSQL.trimOneSpace(rs.getString(7)));
                adminRoleDTO.setPrincipalRestriction(GenericAccessSQL.trimOneSpace(rs.getString(8)));
                adminRoleDTO.setGroupRestriction(GenericAccessSQL.trimOneSpace(rs.getString(9)));
                adminRoleDTO.setSuperAdmin(rs.getBoolean(10));
                // The three link loaders run while rs is still open, on the same connection.
                adminRoleDTO.setIdentitySources(getIdentitySourceIdsForRole(roleId, con));
                adminRoleDTO.setSecurityDomains(getSecurityDomainIdsForRole(roleId, con));
                adminRoleDTO.setPermissions(getPermissions(roleId, con));

            } else
            {
                String msg = "record with id = " + id + " doesn't exist!";
                trace.log(Level.ERROR, msg);
                throw new DataNotFoundException(msg,
                        "DATA_NOT_FOUND_1", new Object[] { id });
            }
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, roleId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }

        return adminRoleDTO;
    }

    /**
     * helper method to get identity sources
     */
	private Set<GUID> getIdentitySourceIdsForRole(
	                    GUID id, Connection connection)
	            throws UnexpectedDataStoreException
	    {
	        // Returns a new mutable set of the role's identity source GUIDs, empty when id is null
	        // or no links exist; the caller's connection is used and left open.
	        Set identitysources = new HashSet();
	
	        if (id == null)
	            return identitysources;
	
	        ResultSet rs = null;
	        PreparedStatement ps = null;
	        String sqlString = "SELECT IS_ID FROM IMS_ADMIN_ROLE_IS"
	        			+" WHERE ADMIN_ROLE_ID = ?";
	
	        try
	        {
	            ps = connection.prepareStatement(sqlString);
	            ps.setString(1, id.getId());
	            rs = ps.executeQuery();
	            while (rs.next())
	            {
	                identitysources.add(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
	            }
	        } catch (SQLException e)
	        {
	            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, id.getId());
	            throw new UnexpectedDataStoreException(e);
	        } finally
	        {
	            super.releaseResultSet(rs);
	            super.releaseStatement(ps);
	        }
	
	        return identitysources;
	    }

    /**
     * Bulk variant for search results: roles maps role id strings to DTOs whose identity source
     * sets mapAdminRole already created, and each link row returned is added to the DTO it names.
     * Role ids are queried 50 at a time through SQLBatchHandler.
     */
    private void getIdentitySourceIdsForRole(HashMap roles, Connection connection)
	            throws UnexpectedDataStoreException
	    {

	        if (roles == null || roles.size() == 0)
	            return;

        new SQLBatchHandler(50, "SELECT ADMIN_ROLE_ID, IS_ID FROM IMS_ADMIN_ROLE_IS" 
            + " WHERE ADMIN_ROLE_ID IN ")
        {
            

            public void handleResult(ResultSet rs) throws SQLException
            {
                // The role id is trimmed the same way as the strings used as map keys in
                // searchAdminRole, so the lookup finds the DTO built from that row.
                String roleid = GenericAccessSQL.trimOneSpace(rs.getString(1));
                IMSGUID guid = new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(2)));
                ((AdminRoleAccessDTO) roles.get(roleid)).getIdentitySources().add(guid);
            }
            

        }.executeBatch(roles.keySet(), connection);


    }

    /**
     * Helper method to get security domain ids
     */
    private Set<GUID> getSecurityDomainIdsForRole(GUID id, Connection connection)
                    throws UnexpectedDataStoreException
    {
        // Same shape as the identity source reader but against IMS_ADMIN_ROLE_SD; a null id yields
        // an empty set without any query.
        Set securityDomains = new HashSet();

        if (id == null) return securityDomains;

        PreparedStatement ps = null;
        ResultSet rs = null;

        String sqlString =  "SELECT SD_ID FROM IMS_ADMIN_ROLE_SD"
                    +" WHERE ADMIN_ROLE_ID = ?";

        try
        {

            ps = connection.prepareStatement(sqlString);
            ps.setString(1, id.getId());
            rs = ps.executeQuery();
            while (rs.next())
            {
                IMSGUID guid = new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1)));
                securityDomains.add(guid);
            }
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
        }

        return securityDomains;
    }

    /**
     * Bulk security domain loader for search results, batched 50 role ids per query; each SD_ID is
     * added to the set of the DTO named by ADMIN_ROLE_ID.
     */
    private void getSecurityDomainIdsForRole(HashMap roles, Connection connection)
	            throws UnexpectedDataStoreException
	    {
	        if (roles == null || roles.size() == 0)
	            return;

        new SQLBatchHandler(50, "SELECT ADMIN_ROLE_ID, SD_ID FROM IMS_ADMIN_ROLE_SD" 
            + " WHERE ADMIN_ROLE_ID IN ")
        {
            
            public void handleResult(ResultSet rs) throws SQLException
            {
                String roleId = GenericAccessSQL.trimOneSpace(rs.getString(1));
                IMSGUID guid = new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(2)));
                ((AdminRoleAccessDTO) roles.get(roleId)).getSecurityDomains().add(guid);
            }

        }.executeBatch(roles.keySet(), connection);
	
	    }
    
    /**
     * Fills the attribute sets of permissions keyed by permission id string, 50 ids per query.
     * Each permission must already hold a non-null attribute set, since rows are added to it; a
     * null or empty map returns at once.
     */
    private void getAttributeExclusions(HashMap<String, Permission> perms, Connection connection)
                    throws UnexpectedDataStoreException {
        if (perms == null || perms.size() == 0) return;

        String  sqlString = "SELECT PERMISSION_ID, ATTRIBUTE_ID FROM IMS_ADMIN_PERM_ATTS"
                    + " WHERE PERMISSION_ID IN";


        new SQLBatchHandler(50, sqlString) {
            
            public void handleResult(ResultSet rs) throws SQLException {
                String permissionId = GenericAccessSQL.trimOneSpace(rs.getString(1));
                ((Permission)perms.get(permissionId)).getAttributes().add(
                                new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(2))));
            }
        }.executeBatch(perms.keySet(), connection);
    }

    /**
     * Loads a role's permissions on the caller's connection. Each permission gets a fresh empty
     * attribute set; those whose type allows exclusion are also collected by id and filled
     * afterwards by one batched lookup, so other types come back with no attributes even if rows
     * exist for them.
     */
    private Set<Permission> getPermissions(GUID id, Connection connection)
                    throws UnexpectedDataStoreException
    {
        Set permissions = new HashSet();
        HashMap toFetchExclusions = new HashMap();

        if (id == null) return permissions;

        PreparedStatement ps = null;
        ResultSet rs = null;

        String sqlString = "SELECT ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION" 
            + " FROM IMS_ADMIN_PERMISSION"
            + " WHERE ADMIN_ROLE_ID = ?";

        try
        {

            ps = connection.prepareStatement(sqlString);
            ps.setString(1, id.getId());
            rs = ps.executeQuery();
            while (rs.next())
            {
                Permission p = new Permission();
                p.setId(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
                p.setAction(GenericAccessSQL.trimOneSpace(rs.getString(2)));
                p.setRes1Name(GenericAccessSQL.trimOneSpace(rs.getString(3)));
                p.setRes2Name(GenericAccessSQL.trimOneSpace(rs.getString(4)));
                p.setCondition(GenericAccessSQL.trimOneSpace(rs.getString(5)));
                if(p.getPermissionType().isAllowExclusion()) {
                    toFetchExclusions.put(p.getId().getId(), p);
                    p.setAttributes(new HashSet());
                } else {
                    p.setAttributes(new HashSet());
                }
                permissions.add(p);
            }
            // Runs after the loop so the attributes of all exclusion-capable permissions are
            // fetched together instead of with one query each.
            getAttributeExclusions(toFetchExclusions, connection);
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
        }

        return permissions;

    }

    /**
     * Bulk permission loader for search results: one batched query over the role ids adds each
     * permission to its role's set, then the attribute exclusions of exclusion-capable permissions
     * across all roles are loaded in one more batched pass.
     */
    private void getPermissions(final HashMap roles, Connection connection)
	            throws UnexpectedDataStoreException
    {
	        if (roles == null || roles.size() == 0)
	            return;

        final HashMap fetchExclusion = new HashMap();

        String sqlString = 
			 "SELECT ID, ADMIN_ROLE_ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION" 
	        +" FROM IMS_ADMIN_PERMISSION"
	        +" WHERE ADMIN_ROLE_ID IN ";

        new SQLBatchHandler(50, sqlString)
        {

            public void handleResult(ResultSet rs) throws SQLException
            {
                String adminRoleId = GenericAccessSQL.trimOneSpace(rs.getString(2));
                AdminRoleAccessDTO dto = (AdminRoleAccessDTO) roles.get(adminRoleId);
                Permission p = new Permission();
                p.setId(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
                p.setAction(GenericAccessSQL.trimOneSpace(rs.getString(3)));
                p.setRes1Name(GenericAccessSQL.trimOneSpace(rs.getString(4)));
                p.setRes2Name(GenericAccessSQL.trimOneSpace(rs.getString(5)));
                p.setCondition(GenericAccessSQL.trimOneSpace(rs.getString(6)));
                // The attribute set must exist here, because getAttributeExclusions adds to it
                // after the batch finishes.
                p.setAttributes(new HashSet());
                dto.getPermissions().add(p);
                if(p.getPermissionType().isAllowExclusion()) 
                    fetchExclusion.put(p.getId().getId(), p);
            }
        }.executeBatch(roles.keySet(), connection);

        getAttributeExclusions(fetchExclusion, connection);
    }
    
    /**
     * Runs a query whose text ends just before an IN list once per group of at most batchSize
     * keys, appending a placeholder tuple and calling handleResult for each returned row.
     * Subclasses supply only handleResult. As an inner class it uses the outer object's release
     * helpers and audit log.
     */
    private abstract class SQLBatchHandler
    {
        private String sqlStatement;

        private int batchSize;

        public SQLBatchHandler(int batchSize, String sqlStatement)
        {
            this.batchSize = batchSize;
            this.sqlStatement = sqlStatement;
        }

        public abstract void handleResult(ResultSet rs) throws SQLException;

        /**
         * Keys are cast to String, so a key of another type throws ClassCastException unless a
         * subclass overrides this.
         */
        public String getKey(Object o)
        {
            return (String) o;
        }

        public void executeBatch(Set keys, Connection connection)
        throws UnexpectedDataStoreException
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            // Ceiling of keys divided by batchSize: 120 keys with batch 50 give (120+49)/50 = 3
            // rounds; 0 keys give 0 rounds, so nothing is prepared or run.
            int iterations = (keys.size() + batchSize -1) / batchSize;  // ceil
            try
            {
                Iterator iter = keys.iterator();
                // The last round's length is ((size-1) % batchSize) + 1: for 120 keys and batch 50
                // that is 119 % 50 + 1 = 20, and for exactly 100 keys it is a full 50.
                for (int i = 0; i < iterations; ++i)
                {
                    // the number of items in each batch except for maybe the last one
                    int batchLen = batchSize;
                    // the last batch may need to contain less items
                    if (i == iterations-1) batchLen = ((keys.size()-1) % batchSize) + 1;

                    // Prepare a statement for the first batch and again for the last one.
                    if (i == 0 && iterations > 1 || i == iterations -1)
                    {
                        // A statement is prepared only where the placeholder count can change: at
                        // round 0 when there is more than one round, with a full batchSize tuple,
                        // and at the last round, which may be shorter. Middle rounds reuse the
                        // round 0 statement, whose tuple has the same length. With a single round
                        // only the last-round condition holds, so 30 keys give one tuple of 30
                        // marks.
                        StringBuffer tuple = new StringBuffer(batchLen);
                        tuple.append("(");
                        for (int j = 0; j < batchLen - 1; ++j)
                        {
                            tuple.append("?,");
                        }
                        tuple.append("?)");
                        // The previous statement is released before being replaced; in round 0 ps
                        // is still null at this point.
                        AdminRoleAccessSQL.this.releaseStatement(ps);
                        ps = connection.prepareStatement(sqlStatement + tuple);
                    }
                    // Bind the variables and execute all queries in the batch.
                    int j = 1;
                    // Binds up to batchLen keys from the iterator shared across rounds, so across
                    // all rounds every key is bound exactly once.
                    while (iter.hasNext() && j <= batchLen)
                    {
                        ps.setString(j++, getKey(iter.next()));
                    }
                    rs = ps.executeQuery();
                    // Loop through all returned rows
                    while (rs.next())
                    {
                        handleResult(rs);
                    }
                    // Each round's ResultSet is closed before the next executeQuery, and rs is
                    // cleared so the finally block does not release it a second time.
                    AdminRoleAccessSQL.this.releaseResultSet(rs);
                    rs = null;
                }
            } catch (SQLException e)
            {
                // Failures are audited as UPDATE_ADMIN_ROLE whichever loader is running, the read
                // paths included.
                AdminRoleAccessSQL.this.auditLog.logSystemEvent(SystemActionKey.UPDATE_ADMIN_ROLE,
                                Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e);

                throw new UnexpectedDataStoreException(e);
            } finally
            {
                AdminRoleAccessSQL.this.releaseResultSet(rs);
                AdminRoleAccessSQL.this.releaseStatement(ps);
            }

        }

    }

    /**
     * Deletes the role specified by <code>roleId<code>.
     *
     * @param roleId The role id.
     * @throws DataNotFoundException Role cannot be found.
     * @throws ConcurrentUpdateException Concurrently updated.
     * @throws UnexpectedDataStoreException Generic error.
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#deleteRole(GUID).
     */
    public void deleteRole(GUID roleId) throws 
                DataNotFoundException, ConcurrentUpdateException,
	            UnexpectedDataStoreException
    {
        // Removes a role and what references it on one connection: the role row is marked, then
        // permission attributes, permissions, identity source and security domain links, principal
        // assignments and condition attribute links are deleted, and the role row last. The
        // permission attribute delete finds its rows through IMS_ADMIN_PERMISSION, so it must run
        // before the permission delete.
        Connection connection = null;
        String idString = roleId.getId();

        try
        {
            connection = super.getConnection();

            // Mark the role row before removing its dependent rows.
            String sql = "UPDATE IMS_ADMIN_ROLE SET ROW_VERSION = -1 WHERE ID = ?";

            // Setting ROW_VERSION to -1 doubles as the existence check, with 0 rows meaning no
            // such role, and makes a concurrent lockAndUpdateRoleRowVersion holding a positive
            // version miss and report a concurrent update.
            int rowCt = this.executeSimpleUpdateDelete(sql, connection, idString);
            
            if (rowCt == 0)
            {
                // no such role
                throw new DataNotFoundException("record with id = " + idString + " doesn't exist!",
                        "DATA_NOT_FOUND_1", new Object[] { idString });
            }

            // Delete permission attributes
            String deletePermAttsStr = "DELETE FROM IMS_ADMIN_PERM_ATTS"
			            			+" WHERE PERMISSION_ID IN"
			            			+"(SELECT ID FROM IMS_ADMIN_PERMISSION"
			            			+" WHERE ADMIN_ROLE_ID = ?)";
            
            // The helper's counts are not checked here, so a role with no permissions, links or
            // assignments passes through these deletes unchanged.
            executeSimpleUpdateDelete(deletePermAttsStr, connection, idString);
            
            // Delete permissions
            String deletePermsStr = "DELETE FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID  = ?";
            executeSimpleUpdateDelete(deletePermsStr, connection, idString);
            
            // Delete role's link with the identity source
            String deleteRoleISString = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID  = ?";
            executeSimpleUpdateDelete(deleteRoleISString, connection, idString);
            
            // Delete role's link with the security domain
            String deleteRoleSDString = "DELETE FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID  = ?";
            executeSimpleUpdateDelete(deleteRoleSDString, connection, idString);
            
            // Delete user's link with the role
            String deleteRPrsString = "DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE ADMIN_ROLE_ID  = ?";
            executeSimpleUpdateDelete(deleteRPrsString, connection, idString);
            
            // Delete attributes linked with the role
            String deleteAdminRoleAttsStr = "DELETE FROM IMS_ADMIN_ROLE_ATTS WHERE ADMIN_ROLE_ID  = ?";
            executeSimpleUpdateDelete(deleteAdminRoleAttsStr, connection, idString);
            
            // Delete the role
            String deleteAdminRoleStr = "DELETE FROM IMS_ADMIN_ROLE WHERE ID  = ?";
             // The row was found and marked above, so anything other than one deleted row is
             // treated as a store failure.
             rowCt = executeSimpleUpdateDelete(deleteAdminRoleStr, connection, idString);

            if (rowCt != 1)
            {
                // should never happen.
                String msg = "executeUpdate for " + deleteAdminRoleStr 
                    + " doesn't return 1 while the role is locked already";

                trace.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);
            }
        } catch (SQLException e)
        {
            // Code 2 here becomes ConcurrentUpdateException rather than an invalid-argument error.
            switch (errorHelper.analyzeSQLException(e))
            {
            case 2:
                throw new ConcurrentUpdateException(e.getMessage(), 
                        "CONCURRENT_UPDATE_FKEY");

            default:
                super.logUnexpectedSQLException(e, SystemActionKey.DELETE_ADMIN_ROLE, roleId.getId());
                throw new UnexpectedDataStoreException(e);
            }
        } finally
        {
            super.releaseConnection(connection);
        }

    }
    
    /**
     * Runs a statement with a single placeholder bound to idString and returns the affected row
     * count. SQLException is left to the caller so each caller can map it; the statement is
     * released either way, the connection is not.
     */
    private int executeSimpleUpdateDelete(String sqlStatement, Connection connection, String idString) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sqlStatement);
            ps.setString(1,idString);
            return ps.executeUpdate();
        } finally {
            super.releaseStatement(ps);
        }
    }
    
    /**
     * Null-safe equality: the same reference or two nulls are equal, a null first argument against
     * a non-null second is not, otherwise a.equals(b) decides.
     */
    private static boolean isSameValue(Object a, Object b) {
        if (a == b) return true;
        if (a == null) return false;
        return a.equals(b);
    }

    /**
     * updates the give role
     *
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#updateRole(AdminRoleAccessDTO).
     */
    public void updateRole(AdminRoleAccessDTO adminRole) throws 
                DataNotFoundException,
                DuplicateDataException, UnexpectedDataStoreException,
                ConcurrentUpdateException, InvalidArgumentException
    {
        // Updates a role in steps on one connection: version check and increment, read of the
        // stored state, rewrite of the role row, then diff-based updates of identity sources,
        // security domains, permissions and condition attribute links. The DTO's rowVersion must
        // be the value read earlier; the stored version ends one higher, which the DTO here does
        // not receive.
        PreparedStatement ps = null;
        Connection con = null;

        try
        {
            con = super.getConnection();
            
        //STEP 1 : UPDATE THE ROW_VERSION IN THE MASTER TABLE
            
            GUID id = adminRole.getId();
            int rowVersion = adminRole.getRowVersion();
            
            // Runs first so a stale or missing role fails with ConcurrentUpdateException or
            // DataNotFoundException before the role row and its links are written.
            this.lockAndUpdateRoleRowVersion(id, rowVersion, "IMS_ADMIN_ROLE", con);
            
            
            // Retrieve a copy of the old admin role,
            // this is what is currently in the table
            AdminRoleAccessDTO oldAdminRole = lookupRole(adminRole.getId());
            
            // Have the user or group restrictions changed?
            boolean attsChanged = !(isSameValue(adminRole.getPrincipalRestriction(), oldAdminRole.getPrincipalRestriction()) 
                            && isSameValue(adminRole.getGroupRestriction(), oldAdminRole.getGroupRestriction()));
            
        //STEP 2 : UPDATE THE MAIN TABLE ENTRY
            
            String sqlString = "UPDATE IMS_ADMIN_ROLE"
					+" SET LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, NAME = ?, OWNER_ID = ?,"
					+" CAN_DELEGATE = ?, DESCRIPTION = ?, USER_CONDITION = ?, GROUP_CONDITION = ?"
					+" WHERE ID = ?";
            
            // ROW_VERSION is left out because step 1 already advanced it, and SUPER_ADMIN is not
            // written; placeholders 1 to 8 are the SET values and 9 is the role id.
            ps = con.prepareStatement(sqlString);

            ps.setString(1, adminRole.getLastModifiedBy());
            ps.setTimestamp(2, TimestampHelper.normalize(adminRole.getLastModifiedOn()));
            ps.setString(3, adminRole.getName());
            ps.setString(4, adminRole.getOwner().getId());
            ps.setBoolean(5, adminRole.isDelegable());
            ps.setString(6, adminRole.getDescription());
            ps.setString(7, adminRole.getPrincipalRestriction());
            ps.setString(8, adminRole.getGroupRestriction());
            ps.setString(9, adminRole.getId().getId());

            // One updated row is expected for the id just locked; any other count is a store
            // error.
            int rowCt = ps.executeUpdate();
            if (rowCt != 1)
            {
                String msg = "executeUpdate for " + sqlString + " didn't return 1.";
                trace.log(Level.ERROR, msg);
                throw new UnexpectedDataStoreException(msg);
            }
            
            // Each diff helper inserts links present only in the new set and deletes links present
            // only in the old one, comparing with contains, so element equality decides what
            // counts as unchanged.
            updateIdentitySourcesForRole(adminRole.getId(), adminRole.getIdentitySources(), 
                            oldAdminRole.getIdentitySources(), con);
            
            updateSecurityDomainsForRole(adminRole.getId(), adminRole.getSecurityDomains(),
                            oldAdminRole.getSecurityDomains(), con);
            
            // Old and new permissions are matched by permission type, not by id.
            updatePermissions(adminRole.getId(), adminRole.getPermissions(), oldAdminRole.getPermissions(), con);
            
            // Attribute links are rewritten only when the user or group condition changed,
            // compared null-safely. prevLinkExists makes insertAttLinks delete the old rows first
            // when the stored role had a non-empty user or group condition; an old user condition
            // with a null new one clears the rows and inserts whatever attributes the new
            // conditions reference.
            if(attsChanged) {
                boolean prevLinkExists = 
	                (oldAdminRole.getPrincipalRestriction() != null && oldAdminRole.getPrincipalRestriction().length() > 0)
	                || (oldAdminRole.getGroupRestriction() != null && oldAdminRole.getGroupRestriction().length() > 0);
	            insertAttLinks(adminRole.getId().getId(), adminRole.getConditionReferencedAttributes(),
	                            prevLinkExists, con);
            
            }

        }
        catch (SQLException e)
        {
            // Same code mapping as addAdminRole, logged as UPDATE_ADMIN_ROLE with the role name.
            switch (errorHelper.analyzeSQLException(e))
	        {
	        case 1:
	            throw new DuplicateDataException(e.getMessage(), 
	                    "ADMIN_ROLE_DUPLICATE",
	                    new String[] { adminRole.getName() });

	        case 2:
	            throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY");
	
	        case 4:
	            throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
	
	        default:
	            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, adminRole.getName());
	            throw new UnexpectedDataStoreException(e);
	        }

	        } finally
	        {
	            super.releaseStatement(ps);
	            super.releaseConnection(con);
	       }
	    }
    
	/**
	 * Diffs permissions by type: old permissions go into a map keyed by PermissionType, each new
	 * permission either updates the old one of its type and removes it from the map or is queued
	 * for insertion, and whatever stays in the map is deleted. Old {A,B} and new {B',C} update B
	 * from B', insert C and delete A. If two old permissions share a type, only the one iterated
	 * last stays in the map.
	 */
	private void updatePermissions(GUID id, Set newPerms, Set oldPerms, Connection connection) throws UnexpectedDataStoreException, InvalidArgumentException {
	
		HashMap oldPermsHash = new HashMap();
		for (Iterator iter = oldPerms.iterator(); iter.hasNext();)
		{
			Permission oldPerm = (Permission) iter.next();
			oldPermsHash.put(oldPerm.getPermissionType(), oldPerm);
			
		}

		Iterator iterator = newPerms.iterator();
		Set permsToBeAdded = new HashSet();
		while (iterator.hasNext()) {
			Permission perm = (Permission) iterator.next();

			if (!oldPermsHash.containsKey(perm.getPermissionType())) {
				permsToBeAdded.add(perm);
			} else {
				this.updatePermission(perm, (Permission) oldPermsHash.get(perm
						.getPermissionType()), connection);
				oldPermsHash.remove(perm.getPermissionType());
			}
		}
    
        // Inserts run before deletes; the queued permissions receive fresh ids inside
        // insertPermissions.
        insertPermissions(id, permsToBeAdded, connection);
    
        Iterator oit = oldPermsHash.values().iterator();
        while(oit.hasNext())
        {
            this.deletePermission(((Permission)(oit.next())).getId().getId(), connection );
            
        }
    
    }
	
	/**
	 * Brings the stored permission of a type in line with the new one. The new Permission takes
	 * over the old id, so its row is changed in place; action and resource columns are not
	 * touched.
	 */
	private void updatePermission(Permission perm, Permission oldperm, Connection connection) throws UnexpectedDataStoreException, InvalidArgumentException {

		// Equal permissions need no write and return before the id is copied.
		if (perm.equals(oldperm))
			return;
	
		perm.setId(oldperm.getId());
		PreparedStatement ps = null;
		String sqlString = null;
	
        // PERM_CONDITION is rewritten only when it differs null-safely; the row must still exist
        // under the old id, or the count check fails.
        if (!isSameValue(perm.getCondition(), oldperm.getCondition())) {
            try {

                sqlString = "UPDATE IMS_ADMIN_PERMISSION" + " SET PERM_CONDITION = ?"
                                + " WHERE ID = ?";

                ps = connection.prepareStatement(sqlString);

                ps.setString(1, perm.getCondition());
                ps.setString(2, perm.getId().getId());

                int rowCt = ps.executeUpdate();
                if (rowCt != 1) {
                    String msg = "executeUpdate for " + sqlString + " doesn't return 1.";
                    trace.log(Level.ERROR, msg);
                    throw new UnexpectedDataStoreException(msg);
                }
            } catch (SQLException e) {
                super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE,
                                perm.getAction(), oldperm.getAction());
                throw new UnexpectedDataStoreException(e);
            } finally {
                super.releaseStatement(ps);
            }
        }

        // Attribute rows are diffed only for types that allow exclusion and only when the two sets
        // are not equal.
        if (oldperm.getPermissionType().isAllowExclusion()
                && !isSameValue(perm.getAttributes(), oldperm.getAttributes()))
            updateAttributeIdsForPermission(perm.getId(), perm.getAttributes(), oldperm
                            .getAttributes(), connection);
	
	
	}
    
    /**
     * Deletes a permission's attribute rows before the permission row itself, both keyed by the
     * same id string; counts are not checked, so an absent permission is removed silently.
     */
    private void deletePermission(String id, Connection connection) throws UnexpectedDataStoreException {
        String queryString = "DELETE FROM IMS_ADMIN_PERM_ATTS"
            + " WHERE PERMISSION_ID = ?";
        try {
            executeSimpleUpdateDelete(queryString, connection, id);

            queryString = "DELETE FROM IMS_ADMIN_PERMISSION"
                    + " WHERE ID  = ?";
            executeSimpleUpdateDelete(queryString, connection, id);
        } catch (SQLException e) {
            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, id);
            throw new UnexpectedDataStoreException(e);
        }
    }
	
	/**
	 * Applies the difference between two identity source sets: inserts links for entries only in
	 * newIS, then deletes links for entries only in oldIS. Old {A,B} and new {B,C} insert C and
	 * delete A, and equal sets run no SQL. Both sets must be non-null.
	 */
	private void updateIdentitySourcesForRole(GUID id, Set newIS, Set oldIS,
	        			Connection connection) 
	                throws InvalidArgumentException, UnexpectedDataStoreException
	{
	
	    PreparedStatement psis = null; // inserts new identity source links
	    PreparedStatement psremove = null; // removes dropped identity source links
	
	    Iterator iterator = newIS.iterator();
	    String addQry = null;
	    String removeQry = null;
	
	    String isId = null;
	    
	    try {
	        // No column list: the values bind the role id first and the source id second, so the
	        // table's column order must match that.
	        addQry = "INSERT INTO IMS_ADMIN_ROLE_IS VALUES(?, ?)";
            while (iterator.hasNext()) {
                Object isCurr = iterator.next();
                if (!oldIS.contains(isCurr)) {
                    // Prepared on the first source that needs adding, with the role id bound once;
                    // when nothing is added no statement is created, and the finally block
                    // releases whichever statements exist.
                    if (psis == null) {
                        psis = connection.prepareStatement(addQry);
                        psis.setString(1, id.getId());
                    }
                    isId = ((IMSGUID) isCurr).getId();
	                psis.setString(2, isId);
	                if (psis.executeUpdate() != 1) {
	                    String msg = "executeUpdate for " + addQry + " doesn't return 1";
	                    trace.log(Level.ERROR, msg);
	                    throw new UnexpectedDataStoreException(msg);
	                }
	            }
	        }
	        iterator = oldIS.iterator();
	        removeQry = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID = ? AND IS_ID = ?";
	        while (iterator.hasNext()) {
	            Object isCurr = iterator.next();
	            if (!newIS.contains(isCurr)) {
	                if (psremove == null) {
	                    psremove = connection.prepareStatement(removeQry);
	                    psremove.setString(1, id.getId());
	                }
	              
	                psremove.setString(2, ((IMSGUID) isCurr).getId());
	                // Delete counts are not checked, so a link that is already gone is passed
	                // over.
	                psremove.executeUpdate();
		        }
			}
		}
	    catch (SQLException e)
	    {
	        switch (errorHelper.analyzeSQLException(e))
	        {
	        // isId holds the last source queued for insert, so a code 2 raised during the deletes
	        // names that source, or null if nothing was inserted.
	        case 2:
	            throw new InvalidArgumentException(e.getMessage(), "ADMIN_ROLE_INVALID_IS_SCOPE",
	                    new String[] { isId });
	
	        default:
	            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, id.getId());
	            throw new UnexpectedDataStoreException(e);
	        }
		}
	    finally
	    {
	        super.releaseStatement(psis);
	        super.releaseStatement(psremove);
	    }
	}
	
	/**
	 * Same insert-then-delete diff as the identity source version, over IMS_ADMIN_ROLE_SD; sdId
	 * names the domain for the invalid scope error.
	 */
	private void updateSecurityDomainsForRole(GUID id, Set newDomains, Set oldDomains,
	        			Connection connection) throws InvalidArgumentException, UnexpectedDataStoreException
	{

	    PreparedStatement psAdd = null; // inserts new security domain links
	    PreparedStatement psDel = null; // removes dropped security domain links

	    Iterator iterator = newDomains.iterator();
	    String addQry;
	    String removeQry;
	    String sdId = null;

	    try {
	        // Positional values: role id first, then the domain id.
	        addQry = "INSERT INTO IMS_ADMIN_ROLE_SD VALUES(?, ?)";
            while (iterator.hasNext()) {
                Object sdCurr = iterator.next();
                // only domains not linked yet
                if (!oldDomains.contains(sdCurr))
                {
                    if (psAdd == null) {
                        psAdd = connection.prepareStatement(addQry);
                        psAdd.setString(1, id.getId());
                    }
                    sdId = ((IMSGUID) sdCurr).getId();
                    psAdd.setString(2, sdId);
	                if (psAdd.executeUpdate() != 1) {
	                    String msg = "executeUpdate for " + addQry + " doesn't return 1";
	                    trace.log(Level.ERROR, msg);
	                    throw new UnexpectedDataStoreException(msg);
	                }
	            }
	        }
	        iterator = oldDomains.iterator();
	        removeQry = "DELETE FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID = ? AND SD_ID = ?";
	        while (iterator.hasNext()) {
	            Object sdCurr = iterator.next();
	            if (!newDomains.contains(sdCurr)) {
	                if (psDel == null) {
	                    psDel = connection.prepareStatement(removeQry);
	                    psDel.setString(1, id.getId());
	                }

	                psDel.setString(2, ((IMSGUID) sdCurr).getId());
	                // Removal counts are not checked here either.
	                psDel.executeUpdate();
	            }
	        }

	    } catch (SQLException e) {
	        switch (errorHelper.analyzeSQLException(e)) {
	        case 2:
	            throw new InvalidArgumentException(e.getMessage(), "ADMIN_ROLE_INVALID_DOMAIN_SCOPE",
	                    new String[] { sdId });

	        default:
	            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, id.getId());
	            throw new UnexpectedDataStoreException(e);
	        }
	    } finally {
	        super.releaseStatement(psAdd);
	        super.releaseStatement(psDel);
	    }
	}

	/**
	 * Diffs a permission's attribute ids: inserts IMS_ADMIN_PERM_ATTS rows for attributes only in
	 * newAtt and deletes rows for attributes only in oldAtt. Each statement is prepared when first
	 * needed, with the permission id bound once. Elements are cast to IMSGUID.
	 */
	private void updateAttributeIdsForPermission(GUID permissionid, Set newAtt, Set oldAtt,
	        			Connection connection) throws UnexpectedDataStoreException, InvalidArgumentException
	{

	    PreparedStatement psAdd = null; // inserts new attribute links
	    PreparedStatement psDel = null; // removes dropped attribute links

	    Iterator iterator = newAtt.iterator();
	    String addQry = null;
	    String removeQry = null;
	    
	    try {
	        // Positional values: permission id first, then the attribute id.
	        addQry = "INSERT INTO IMS_ADMIN_PERM_ATTS VALUES(?, ?)";
            while (iterator.hasNext()) {
                Object attCurr = iterator.next();
                // only attributes not linked yet
                if (!oldAtt.contains(attCurr))
                {
                    if (psAdd == null) {
                        psAdd = connection.prepareStatement(addQry);
                        psAdd.setString(1, permissionid.getId());
                    }
                    
                    psAdd.setString(2, ((IMSGUID)attCurr).getId());
	                if (psAdd.executeUpdate() != 1) {
	                    String msg = "executeUpdate for " + addQry + " doesn't return 1";
	                    trace.log(Level.ERROR, msg);
	                    throw new UnexpectedDataStoreException(msg);
	                }
	            }
	        }
	        iterator = oldAtt.iterator();
	        removeQry = "DELETE FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID = ? AND ATTRIBUTE_ID = ?";
	        while (iterator.hasNext()) {
	            Object attCurr = iterator.next();
	            if (!newAtt.contains(attCurr)) {
	                if (psDel == null) {
	                    psDel = connection.prepareStatement(removeQry);
	                    psDel.setString(1, permissionid.getId());
	                }

	                psDel.setString(2, ((IMSGUID)attCurr).getId());
	                psDel.executeUpdate();
	            }
	        }

	    } catch (SQLException e) {
	        switch (errorHelper.analyzeSQLException(e)) {

	        // Code 2 is reported as CONCURRENT_UPDATE_FKEY, as for the permission inserts.
	        case 2:
	            throw new InvalidArgumentException(e.getMessage(), "CONCURRENT_UPDATE_FKEY");

	        default:
	            super.logUnexpectedSQLException(e, SystemActionKey.UPDATE_ADMIN_ROLE, permissionid.getId());
	            throw new UnexpectedDataStoreException(e);
	        }
	    } finally {
	        super.releaseStatement(psAdd);
	        super.releaseStatement(psDel);
	    }
	}

    /**
     * This method creates a link between the principal and admin role.
     *
     * @param guidRoleId role id
     * @param guidPrincipalId principal id
     * @throws DataNotFoundException The given principal or role could not be found.
     * @throws DuplicateDataException Duplicate link detected.
     * @throws UnexpectedDataStoreException Generic error.
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#linkRolePrincipal(GUID, GUID).
     */
    public void linkRolePrincipal(GUID guidRoleId, GUID guidPrincipalId) throws DataNotFoundException,
	            DuplicateDataException, UnexpectedDataStoreException
    {
        // Assigns a role to a principal by inserting one IMS_PRINCIPAL_ADMIN_ROLE row. Code 1 is
        // reported as a duplicate assignment and code 2 as a missing target; both carry the typed
        // GUIDs of role and principal.
        PreparedStatement ps = null;
        Connection connection = null;

        try
        {
            connection = super.getConnection();
            // No column list: the principal id is bound first and the role id second, the reverse
            // of the parameter order, so the table's columns must run principal then role.
            String sqlString = "INSERT INTO IMS_PRINCIPAL_ADMIN_ROLE"
                    					+" VALUES (?, ?)";

            // The inner try only releases the statement; SQL errors still reach the outer catch
            // for mapping.
            try
            {
                ps = connection.prepareStatement(sqlString);

                ps.setString(1, guidPrincipalId.getId());
                ps.setString(2, guidRoleId.getId());
                int rowCt = ps.executeUpdate();
                if (rowCt != 1)
                {
                    String msg = "executeUpdate for " + sqlString + " doesn't return 1.";
                    trace.log(Level.ERROR, msg);
                    throw new UnexpectedDataStoreException(msg);
                }
            } finally
            {
                super.releaseStatement(ps);
            }
        } catch (SQLException e)
        {
            switch (errorHelper.analyzeSQLException(e))
            {
            case 1:
                throw new DuplicateDataException(e.getMessage(), "ADMIN_ROLE_DUPLICATE_PRINCIPAL_ASSIGNMENT",
                        new String[] { guidRoleId.getTypedGuid(), guidPrincipalId.getTypedGuid() });

            case 2:
                throw new DataNotFoundException(e.getMessage(), "ADMIN_ROLE_ASSIGNMENT_MISSING_TARGET",
                        new String[] { guidRoleId.getTypedGuid(), guidPrincipalId.getTypedGuid() });

            default:
                super.logUnexpectedSQLException(e, SystemActionKey.LINK_PRINCIPAL_ADMIN_ROLE, guidRoleId
                                .getId(), guidPrincipalId.getId());
                throw new UnexpectedDataStoreException(e);
            }
        } finally
        {
            super.releaseConnection(connection);
        }

    }

    /**
     * This method removes a link between the given role and principal.
     *
     * @param guidRoleId role id
     * @param guidPrincipalId principal id
     * @throws DataNotFoundException The link does not exist.
     * @throws UnexpectedDataStoreException Generic error.
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#unlinkRolePrincipal(GUID, GUID).
     */
    public void unlinkRolePrincipal(GUID guidRoleId, GUID guidPrincipalId) throws DataNotFoundException,
                UnexpectedDataStoreException
    {
        // Removes one role-principal link. Zero deleted rows means no such assignment and is
        // reported as DataNotFoundException; any SQLException is reported as unexpected whatever
        // its cause.
        PreparedStatement ps = null;
        Connection connection = null;

        try
        {
            connection = super.getConnection();
            String sqlString = "DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE"
                        			+" WHERE PRINCIPAL_ID = ?"
                        			+" AND ADMIN_ROLE_ID = ?";

            ps = connection.prepareStatement(sqlString);

            ps.setString(1, guidPrincipalId.getId());
            ps.setString(2, guidRoleId.getId());
            int rowCt = ps.executeUpdate();
            if (rowCt != 1)
            {
                String msg = "executeUpdate for " + sqlString + " doesn't return 1.";
                trace.log(Level.ERROR, msg);
                throw new DataNotFoundException(msg,
                                "ADMIN_ROLE_INVALID_UNASSIGNMENT", 
                                new String[] { guidRoleId.getTypedGuid(),
                                guidPrincipalId.getTypedGuid() });
            }

        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, guidRoleId
                            .getId(), guidPrincipalId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseStatement(ps);
            super.releaseConnection(connection);
        }

    }
    
    /**
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#getUserRoles(GUID).
     */
    public List getUserRoles(GUID principalId) throws UnexpectedDataStoreException
    {
        // Returns the ids of the roles assigned to the principal in the order the database returns
        // them; an unassigned principal yields an empty list.
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String id = principalId.getId();
        List roleList = new ArrayList();

        String sql = "SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE"
						+" WHERE PRINCIPAL_ID = ?";

        try
        {
            con = super.getConnection();

            ps = con.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();

            while (rs.next())
            {
                roleList.add(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
            }

        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, principalId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }

        return roleList;

    }

    /**
     * Counts the principal's role assignments with COUNT(*), which yields one row even for zero
     * matches; the missing-row branch throws an UnexpectedDataStoreException, which is not a
     * SQLException and bypasses the catch.
     */
    public int countUserRoles(GUID principalId) throws UnexpectedDataStoreException
    {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String id = principalId.getId();
        int count = 0;

        String sql = "SELECT COUNT(*) FROM IMS_PRINCIPAL_ADMIN_ROLE"
            			+" WHERE PRINCIPAL_ID = ?";

        try
        {
            con = super.getConnection();

            ps = con.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();

            if (rs.next())
            {
                count = rs.getInt(1);
            } else
            {
                throw new UnexpectedDataStoreException("ResultSet.next() returns false!");
            }
            return count;
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, principalId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }
    }

    /**
     * @see com.rsa.ims.admin.dal.AdminRoleAccess#getRoleUsers(GUID).
     */
    public List<GUID> getRoleUsers(GUID guidRoleId) throws UnexpectedDataStoreException
    {
        // Reverse of getUserRoles: the principal ids linked to the role, empty when none;
        // deleteAdminRoleInSecurityDomain calls it before deleting each role.
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String id = guidRoleId.getId();
        List<GUID> userList = new ArrayList<GUID>();

        String sql =  "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_ADMIN_ROLE"
					+" WHERE ADMIN_ROLE_ID = ?";

        try
        {
            con = super.getConnection();

            ps = con.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();

            while (rs.next())
            {
                userList.add(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
            }

        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, guidRoleId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }

        return userList;
    }
    
	// Serach admin role
	public List<GUID> searchAdminRole(GUID domain, PermissionType[] permissionTypes, boolean subDomain) throws
	        UnexpectedDataStoreException
	{
	
		// Finds ids of roles linked to a security domain, or to domains found through
		// IMS_SEC_DOMAIN_HIERARCHY, optionally limited to roles holding a permission of one of the
		// given types. SQL text and the params list grow together, so placeholder i is bound from
		// params.get(i-1).
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
        List<GUID> rids = new ArrayList<GUID>();
        List<String> params = new ArrayList<String>();
	    
	  	conn = super.getConnection();
	  	
	    try
	    {
	    	StringBuilder tmpstr = new StringBuilder("SELECT role.ID FROM IMS_ADMIN_ROLE role,"
							+ " IMS_ADMIN_ROLE_SD rolesd,"
							+ " IMS_ADMIN_PERMISSION perm"
							+ "    WHERE role.ID = rolesd.ADMIN_ROLE_ID AND"
							+ "          role.ID = perm.ADMIN_ROLE_ID AND"
							+ "          rolesd.SD_ID");
	
	    	// With subDomain the given id is matched against SUBSD_ID and the role's domain must
	    	// be one of the SD_ID values listed for it; otherwise the role must link to the given
	    	// domain itself.
	    	if (subDomain)
	    		tmpstr.append(" in (SELECT SD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID = ?)");
	    	else
	    		tmpstr.append(" = ?");
	    	params.add(domain.getId());
	
	    	// Filter class target the Permission Type.
	    	// If exists, it will search the permissions by using the permission type and subdomain.
	    	if (permissionTypes != null && permissionTypes.length > 0)
	    	{
	    		// Each type adds one parenthesised group joined by OR. For two types, the first
	    		// with resources r1 and r2 and the second with r3 only, the clause is ((ACTION=?
	    		// AND RES1=? AND RES2=?) OR (ACTION=? AND RES1=? AND RES2 IS NULL)) and the params
	    		// after the domain id are action1, r1, r2, action2, r3, six in all.
	    		tmpstr.append(" AND (");
				for (int i = 0; i < permissionTypes.length; i++)
	            {
	                String[] resNames = permissionTypes[i].getAdminResources();

	                if (i > 0)
						tmpstr.append(" OR ");
				
					tmpstr.append("(perm.ACTION_NAME = ? AND perm.RES1_NAME = ?");
					params.add(permissionTypes[i].getAction());
					params.add(resNames[0]);
				
					// A type with one resource must match a NULL RES2_NAME; resources after the
					// second are not used.
					if (resNames.length > 1)
					{
						tmpstr.append(" AND perm.RES2_NAME = ?)");
						params.add(resNames[1]);
					}
					else
						tmpstr.append(" AND perm.RES2_NAME IS NULL)");
				}
				
	            tmpstr.append(")");
	        }

			pstmt = conn.prepareStatement(tmpstr.toString());
			for (int i = 0; i < params.size(); i++)
			{
				pstmt.setString(i + 1, params.get(i));
			}
			rs = pstmt.executeQuery();

			// Store the admin role in the list.
			while (rs.next())
            {
			    // The query has no DISTINCT, so a role id appears once per matching combination of
			    // domain link and permission row.
			    rids.add(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1))));
			}
		}
		catch (SQLException e)
		{
			super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, domain.getId());
			throw new UnexpectedDataStoreException(e);
		}
		finally
		{
			super.releaseResultSet(rs);
			super.releaseStatement(pstmt);
			super.releaseConnection(conn);
		}
	 	
		return rids;
	}
    
	/**
	 * This method searches adminrole and returns a list of AdminRoleDAOs meeting the search criteria
	 * 
	 * @param filter
	 *            search argument
	 * @param summaryDataOnly
	 *            true if only summary data is desired
	 * @param maxRows
	 *            maximum number of roles returned
	 * @return list of AdminRoleDAO
	 * @throws UnexpectedDataStoreException
	 */
    public List<AdminRoleAccessDTO> searchAdminRole(
                    Filter filter, boolean summaryDataOnly, int maxRows)
	            throws UnexpectedDataStoreException
    {
        // Runs a filtered search over IMS_ADMIN_ROLE and returns at most maxRows roles. With
        // summaryDataOnly each DTO is flagged and keeps empty link sets; otherwise roles are
        // gathered in a map keyed by id string and their identity sources, domains and permissions
        // are loaded in batches after the scan.
        List<AdminRoleAccessDTO> adminRolesList = new ArrayList<AdminRoleAccessDTO>();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap roles = new HashMap();

        String query = "SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY,"
	                		+" LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION,"
	                		+" USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN"
	                		+" FROM IMS_ADMIN_ROLE";

        // The filter receives the role table name and the static field mapping and produces the
        // full prepared statement from the base query.
        FilterAdminRole adminRoleFilter = new FilterAdminRole(filter,
                        "IMS_ADMIN_ROLE", mapping);
        int rowCount = 0;
        try
        {
            con = super.getConnection();

            ps = adminRoleFilter.toPreparedStatement(con, query, "");
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, query + adminRoleFilter.toString());
            }
	
            rs = ps.executeQuery();
            
            // rowCount grows only after next() succeeds, so the loop stops once the row past
            // maxRows is fetched: for maxRows 2 and five matches, rows 1 and 2 are kept and row 3
            // ends it. maxRows of 0 or less returns an empty list.
            while (rs.next() && ++rowCount <= maxRows)
            {
	            AdminRoleAccessDTO adminRole = getFromRow(rs);
	            adminRolesList.add(adminRole);
	
	            if (summaryDataOnly)
	            {
	                adminRole.setSummaryDataOnly(true);
	            } else
	            {
	                roles.put(adminRole.getId().getId(), adminRole);  
	                // save a list for other authz component objects
                }
            }

			// load the linked data of all full roles in bulk
			if (!summaryDataOnly)
			{
                // These run after the scan on the same connection; their order does not matter,
                // since each fills a different set of the mapped DTOs.
                getIdentitySourceIdsForRole(roles, con);
                getSecurityDomainIdsForRole(roles, con);
                getPermissions(roles, con);
			}
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }

        return adminRolesList;
    }

    /**
     * Extracts an AdminRoleDAO from a Result Set.
     */
    private AdminRoleAccessDTO getFromRow(ResultSet rs)
	            throws SQLException
	    {
	        AdminRoleAccessDTO dao = new AdminRoleAccessDTO();
	        mapAdminRole(dao, rs);
	        return dao;
	    }

    /**
     * Reads columns by name through the constants, which must appear in the search's SELECT list,
     * and gives the DTO new empty domain, identity source and permission sets that the bulk
     * loaders later add to.
     */
    private void mapAdminRole(AdminRoleAccessDTO dao, ResultSet rs)
            		throws SQLException
    {
        dao.setId(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(ID))));
        dao.setRowVersion(rs.getInt(ROW_VERSION));
        dao.setLastModifiedBy(GenericAccessSQL.trimOneSpace(rs.getString(LAST_UPDATED_BY)));
        dao.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(LAST_UPDATED_ON)));
        dao.setName(GenericAccessSQL.trimOneSpace(rs.getString(NAME)));
        dao.setOwner(new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(OWNER_ID))));
        dao.setDelegable(rs.getBoolean(CAN_DELEGATE));
        dao.setDescription(GenericAccessSQL.trimOneSpace(rs.getString(DESCRIPTION)));
        dao.setPrincipalRestriction(GenericAccessSQL.trimOneSpace(rs.getString(USER_CONDITION)));
        dao.setGroupRestriction(GenericAccessSQL.trimOneSpace(rs.getString(GROUP_CONDITION)));
        dao.setSuperAdmin(rs.getBoolean(SUPER_ADMIN));
        dao.setSecurityDomains(new HashSet());
        dao.setIdentitySources(new HashSet());
        dao.setPermissions(new HashSet());

    }

    /**
     * Deletes the roles whose owner is among the SUBSD_ID entries the hierarchy lists for sdId and
     * returns the principals that were assigned to them. Each role's users are read before
     * deleteRole runs, because deleteRole removes the IMS_PRINCIPAL_ADMIN_ROLE rows. Both calls
     * take their own connections while this method keeps its id cursor open.
     */
    public Set deleteAdminRoleInSecurityDomain(final GUID sdId) throws
	            ConcurrentUpdateException, UnexpectedDataStoreException
    {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        Set deletedUsers = new HashSet();
        
        String searchAdminRole = "SELECT ID FROM IMS_ADMIN_ROLE"
                    				+" WHERE OWNER_ID IN"
                    				+" (SELECT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID = ?)";

        try
        {
            con = super.getConnection();

            ps = con.prepareStatement(searchAdminRole);
            ps.setString(1, sdId.getId());
            rs = ps.executeQuery();
            while (rs.next())
            {
                try {
                    final IMSGUID guid = new IMSGUID(GenericAccessSQL.trimOneSpace(rs.getString(1)));
                    
                    deletedUsers.addAll(getRoleUsers(guid));
                    // A ConcurrentUpdateException from deleteRole is not caught here, so it ends
                    // the loop and reaches the caller with earlier roles already deleted.
                    deleteRole(guid);
                    
                } catch (DataNotFoundException e) {
                    // the role has been deleted already, just keep going
                }
            }
        } catch (SQLException e)
        {
            super.logUnexpectedSQLException(e, SystemActionKey.DELETE_ADMIN_ROLE, sdId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally
        {
            super.releaseResultSet(rs);
            super.releaseStatement(ps);
            super.releaseConnection(con);
        }
        
        return deletedUsers;

    }
    
    /**
     * Reads every row of IMS_ADMIN_ACTION_RESOURCES and passes its name, action, two resource
     * names and three flags to IMSPermissionType.createPermissionType; the returned type is used
     * here only for logging. At INFO level the row count is logged next to the number of types
     * PermissionType reports, so a mismatch shows in the trace.
     */
    private void loadPermissionTypes() throws UnexpectedDataStoreException {
        String sql =  "SELECT NAME, ACTION_NAME, RES1_NAME, RES2_NAME, ALLOW_EXCLUSION,"
					+" REALM_SCOPE_ONLY, SD_IS_SCOPE_APPLY_RES1_ONLY"
					+" FROM IMS_ADMIN_ACTION_RESOURCES";
        
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        
        try {
            con = super.getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            int count = 0;
            while(rs.next()) {
                count++;
                // Positions follow the SELECT list: strings 1 to 4 are trimmed, and booleans 5 to
                // 7 are ALLOW_EXCLUSION, REALM_SCOPE_ONLY and SD_IS_SCOPE_APPLY_RES1_ONLY.
                PermissionType type = IMSPermissionType.createPermissionType(
                            GenericAccessSQL.trimOneSpace(rs.getString(1)), 
                            GenericAccessSQL.trimOneSpace(rs.getString(2)), 
                            GenericAccessSQL.trimOneSpace(rs.getString(3)), 
                            GenericAccessSQL.trimOneSpace(rs.getString(4)), 
                            rs.getBoolean(5), 
                            rs.getBoolean(6), 
                            rs.getBoolean(7));
                if (trace.isEnabled(Level.INFO))
                {
                    trace.log(Level.INFO, "Loaded Type: " + type);
                }
            }
            
            if (trace.isEnabled(Level.INFO))
            {
                trace.log(Level.INFO, "DB Count = " + count);
                trace.log(Level.INFO, "Memorty Count = " 
                                + PermissionType.getAllPermissionTypesasArray().length);
            }
        } catch (SQLException e) {
            super.logUnexpectedSQLException(e, SystemActionKey.INITIALIZE_PERMISSIONS);
            throw new UnexpectedDataStoreException(e);
        } finally {
            super.releaseResultSet(rs);
            super.releaseStatement(stmt);
            super.releaseConnection(con);
        }
    }
}
