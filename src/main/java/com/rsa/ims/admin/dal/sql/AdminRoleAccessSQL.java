/*
 * Stores and reads administrative roles in a relational database through JDBC. Each role is one
 * IMS_ADMIN_ROLE row. Link tables hold its identity sources, security domains, permissions with
 * their attribute exclusions, condition-referenced attributes and principal assignments. Public
 * methods each take a connection, run the main statement, then pass that connection to private
 * helpers that write or read the link tables in dependency order. Updates first check and bump the
 * row version, then diff the stored role against the new one and issue only the needed inserts and
 * deletes. Multi-role reads fill child collections through SQLBatchHandler, which runs IN-list
 * queries of up to 50 keys against DTOs held in a shared map.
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
import com.rsa.ims.admin.dal.AdminRoleAccessReplication;
import com.rsa.ims.admin.dal.AdminRolePrincipalLinkDTO;
import com.rsa.ims.admin.dal.Permission;
import com.rsa.ims.admin.search.FilterAdminRole;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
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
import java.util.Map;
import java.util.Set;

/**
 * JDBC implementation of AdminRoleAccess and AdminRoleAccessReplication. Public methods obtain a
 * connection with getConnection and release it in finally. Private helpers take the caller's
 * connection and release only their own statements and result sets. A SQLException is first passed
 * to errorHelper.analyzeSQLException, and the returned code picks a domain exception. Codes the
 * method does not handle are logged through logUnexpectedSQLException and rethrown as
 * UnexpectedDataStoreException.
 */
public class AdminRoleAccessSQL extends GenericAccessSQL
  implements AdminRoleAccess, AdminRoleAccessReplication
{
  /**
   * Maps the field names a search Filter may use to column references for FilterAdminRole in
   * searchAdminRole. DOMAIN_SCOPE and IS_SCOPE point into the link tables IMS_ADMIN_ROLE_SD and
   * IMS_ADMIN_ROLE_IS. Every other key maps to an IMS_ADMIN_ROLE column of the same name.
   */
  private static HashMap<String,String> mapping = null;

  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AdminRoleAccessSQL.class);
  /**
   * Public names of the IMS_ADMIN_ROLE columns; the SQL strings in this class spell the column
   * names inline rather than using these constants.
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
   * Runs once at class load, before any instance can build a FilterAdminRole. After that the map
   * is only read, in the shown code.
   */
  static
  {
    mapping = new java.util.HashMap();
    mapping.put("NAME", "NAME");
    mapping.put("DESCRIPTION", "DESCRIPTION");
    mapping.put("OWNER_ID", "OWNER_ID");
    mapping.put("CAN_DELEGATE", "CAN_DELEGATE");
    mapping.put("LAST_UPDATED_BY", "LAST_UPDATED_BY");
    mapping.put("LAST_UPDATED_ON", "LAST_UPDATED_ON");
    mapping.put("DOMAIN_SCOPE", "IMS_ADMIN_ROLE_SD.SD_ID");
    mapping.put("IS_SCOPE", "IMS_ADMIN_ROLE_IS.IS_ID");
  }

  /**
   * Loads the permission type table from the database. It opens its own connection, and an SQL
   * failure surfaces as UnexpectedDataStoreException from this call.
   */
  public void init()
  {
    loadPermissionTypes();
  }

  /**
   * Writes a new role and its links, then returns the ID it generated. The IMS_ADMIN_ROLE row is
   * inserted first, and the link rows written afterwards carry its ID in ADMIN_ROLE_ID. The
   * link-table helpers raise their own InvalidArgumentException keys for bad scope IDs. Errors
   * from the role insert itself are mapped here: code 1 becomes DuplicateDataException naming the
   * role, and codes 2 and 4 become InvalidArgumentException.
   */
  public GUID addAdminRole(AdminRoleAccessDTO role) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    // The caller's DTO is changed before the insert runs. It keeps the new ID and row version 1
    // even if a later step throws.
    role.setId(new IMSGUID());
    role.setRowVersion(1);

    String addSQL = "INSERT INTO IMS_ADMIN_ROLE" +
      " (ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON," +
      " NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION)" +
  " VALUES(?,?,?,?,?,?,?,?,?,?)";
    String sql = addSQL;
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, role.getId().getId());
      stmt.setInt(2, role.getRowVersion());
      stmt.setString(3, role.getLastModifiedBy());
      stmt.setTimestamp(4, TimestampHelper.normalize(role.getLastModifiedOn()));
      stmt.setString(5, role.getName());
      // OWNER_ID goes through checkArgument with "SYSTEM". lookupRole and getFromRow apply the
      // same call when they read the column back into an IMSGUID.
      stmt.setString(6, checkArgument(role.getOwner().getId(), "SYSTEM"));
      stmt.setBoolean(7, role.isDelegable());
      stmt.setString(8, role.getDescription());
      stmt.setString(9, role.getPrincipalRestriction());
      stmt.setString(10, role.getGroupRestriction());


      // executeUpdate returns the number of affected rows. Any count other than exactly 1 for this
      // single-row insert is reported as a data-store failure.
      if (stmt.executeUpdate() != 1)
      {
        String msg = "executeUpdate for " + sql + " did not return 1." ;
        TRACE_LOG.log(Level.ERROR, msg);
        throw new UnexpectedDataStoreException(msg);
      }

      // All link writes share this connection. The identity-source and security-domain helpers
      // return at once for a null or empty set, so a role may be stored with no scope rows.
      setIdentitySourcesForRole(role.getId(), role.getIdentitySources(), conn);
      setSecurityDomainsForRole(role.getId(), role.getSecurityDomains(), conn);
      insertPermissions(role.getId(), role.getPermissions(), conn);
      // Attribute links are inserted when either the user or the group restriction is non-null.
      if (role.getPrincipalRestriction() != null || role.getGroupRestriction() != null)
        insertAttLinks(role.getId().getId(), role.getConditionReferencedAttributes(), false, conn);
    }
    catch (SQLException sqle) {
      // Codes not listed fall through the switch to the generic log-and-wrap path below.
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 1:
        throw new DuplicateDataException(sqle.getMessage(), "ADMIN_ROLE_DUPLICATE", new String[] { role.getName() });
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      case 4:
        throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.CREATE_ADMIN_ROLE, role.getName());
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseStatement(stmt);
      releaseConnection(conn);
    }
    return role.getId();
  }

  /**
   * Writes one IMS_ADMIN_ROLE_ATTS row for each attribute ID of the role. With cleanupFirst, all
   * the role's existing rows are deleted first, which lets updateRole replace the whole set. A
   * null or empty attIds writes nothing, so cleanup plus an empty set just clears the links.
   * Failures are logged under UPDATE_ADMIN_ROLE even when the call comes from addAdminRole.
   */
  private void insertAttLinks(String id, Set<GUID> attIds, boolean cleanupFirst, Connection conn) {
    String sql = "INSERT INTO IMS_ADMIN_ROLE_ATTS (ADMIN_ROLE_ID, ATTRIBUTE_ID) VALUES (?,?)";
    PreparedStatement stmt = null;
    try {
      if (cleanupFirst) {
        String delSql = "DELETE FROM IMS_ADMIN_ROLE_ATTS WHERE ADMIN_ROLE_ID  = ?";
        executeSimpleUpdateDelete(delSql, conn, id);
      }
      if (attIds != null && attIds.size() != 0) {
        stmt = conn.prepareStatement(sql);
        // The role ID is bound once. JDBC keeps a parameter value until it is set again, so only
        // parameter 2 changes inside the loop.
        stmt.setString(1, id);
        for (GUID guid : attIds) {
          stmt.setString(2, guid.getId());
          if (stmt.executeUpdate() != 1) {
            String msg = "executeUpdate for " + sql + " doesn't return 1.";
            TRACE_LOG.log(Level.ERROR, msg);
            throw new UnexpectedDataStoreException(msg);
          }
        }
      }
    } catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { id });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseStatement(stmt);
    }
  }

  /**
   * Inserts one IMS_ADMIN_ROLE_IS row for each identity source. Each element is cast to IMSGUID,
   * so the set must hold IMSGUID instances or a ClassCastException is thrown. The variable is is
   * declared outside the loop so the error path can name the ID being inserted when code 2 comes
   * back. For example, a failure on the third ID reports that ID under
   * ADMIN_ROLE_INVALID_IS_SCOPE.
   */
  private void setIdentitySourcesForRole(GUID roleId, Set<GUID> identitySourceIds, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    if ((identitySourceIds == null) || (identitySourceIds.size() == 0))
      return;
    PreparedStatement stmt = null;
    String sql = "INSERT INTO IMS_ADMIN_ROLE_IS (ADMIN_ROLE_ID, IS_ID) VALUES(?,?)";
    Iterator<GUID> it = identitySourceIds.iterator();
    IMSGUID is = null;
    try {
      stmt = conn.prepareStatement(sql);

      stmt.setString(1, roleId.getId());
      while (it.hasNext()) {
        is = (IMSGUID)it.next();
        stmt.setString(2, is.getId());
        if (stmt.executeUpdate() != 1)
          throw new UnexpectedDataStoreException(new StringBuilder().append("executeUpdate for ").append(sql).append(" didn't return 1.").toString());
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "ADMIN_ROLE_INVALID_IS_SCOPE", new Object[] { GUID.getId(is) });
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
    }
  }

  /**
   * Same pattern as setIdentitySourcesForRole, but for IMS_ADMIN_ROLE_SD. Code 2 becomes
   * ADMIN_ROLE_INVALID_DOMAIN_SCOPE naming the domain ID being inserted; there is no cast, so any
   * GUID works.
   */
  private void setSecurityDomainsForRole(GUID roleId, Set<GUID> securityDomainIds, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    if ((securityDomainIds == null) || (securityDomainIds.size() == 0))
      return;
    PreparedStatement stmt = null;

    String sql = "INSERT INTO IMS_ADMIN_ROLE_SD (ADMIN_ROLE_ID, SD_ID) VALUES(?,?)";

    Iterator<GUID> it = securityDomainIds.iterator();
    GUID domain = null;
    try {
      stmt = conn.prepareStatement(sql);

      stmt.setString(1, roleId.getId());
      while (it.hasNext()) {
        domain = it.next();
        stmt.setString(2, domain.getId());
        if (stmt.executeUpdate() != 1)
          throw new UnexpectedDataStoreException(new StringBuilder().append("executeUpdate for ").append(sql).append(" doesn't return 1.").toString());
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "ADMIN_ROLE_INVALID_DOMAIN_SCOPE", new Object[] { GUID.getId(domain) });
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
    }
  }

  /**
   * Adds one IMS_ADMIN_PERM_ATTS row for each pair of permission and attribute, all sent in a
   * single executeBatch. It relies on insertPermissions having already given each permission its
   * ID and inserted its row. For example, two permissions with 3 and 1 attributes queue 4 rows.
   * The per-row counts returned by the batch are not checked.
   */
  private void setAttributeIdsForPermission(List<Permission> permissions, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    if ((permissions == null) || (permissions.size() == 0))
      return;
    PreparedStatement stmt = null;

    String sql = "INSERT INTO IMS_ADMIN_PERM_ATTS (PERMISSION_ID, ATTRIBUTE_ID) VALUES(?,?)";
    try {
      Iterator<Permission> it = permissions.iterator();
      stmt = conn.prepareStatement(sql);

      while (it.hasNext()) {
        Permission perm = it.next();
        Iterator<GUID> attr = perm.getAttributes().iterator();
        while (attr.hasNext())
        {
          stmt.setString(1, perm.getId().getId());
          stmt.setString(2, attr.next().getId());
          stmt.addBatch();
        }
      }

      stmt.executeBatch();
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE);
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
    }
  }

  /**
   * Inserts the permission rows in one batch. Every permission receives a new IMSGUID, replacing
   * any ID it already had, so the objects in the caller's set end up carrying the stored IDs. The
   * attribute rows are written only after executeBatch, so the PERMISSION_ID values they reference
   * already exist.
   */
  private void insertPermissions(GUID roleId, Set<Permission> permissions, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    PreparedStatement stmt = null;

    String insertPermSQL = "INSERT INTO IMS_ADMIN_PERMISSION (ID, ADMIN_ROLE_ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION) VALUES(?,?,?,?,?,?)";
    String sql = insertPermSQL;

    Iterator<Permission> it = permissions.iterator();
    Permission p = null;
    ArrayList<Permission> addAttr = new ArrayList<>();
    try {
      stmt = conn.prepareStatement(sql);

      while (it.hasNext()) {
        p = it.next();
        p.setId(new IMSGUID());
        stmt.setString(1, p.getId().getId());
        stmt.setString(2, roleId.getId());
        stmt.setString(3, p.getAction());
        stmt.setString(4, p.getRes1Name());
        // RES2_NAME is passed through checkArgument with "NULL". getPermissions and
        // loadPermissionTypes apply the same call when they read the column.
        stmt.setString(5, checkArgument(p.getRes2Name(), "NULL"));
        stmt.setString(6, p.getCondition());
        // Attribute sets are kept only for permission types that allow exclusion. Attributes on
        // other permission types are silently not stored.
        if ((p.getPermissionType().isAllowExclusion()) && (p.getAttributes() != null) && (p.getAttributes().size() > 0))
          addAttr.add(p);
        stmt.addBatch();
      }

      stmt.executeBatch();
      setAttributeIdsForPermission(addAttr, conn);
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
    }
  }

  /**
   * Optimistic version check: the row is bumped to rowVersion + 1 only if it still holds
   * rowVersion. For example, rowVersion 3 runs SET ROW_VERSION = 4 WHERE ID = ? AND ROW_VERSION =
   * 3. If no row changes, a follow-up SELECT tells the two cases apart: a row that exists means
   * ConcurrentUpdateException, and no row means DataNotFoundException. Every path that does not
   * throw returns false.
   */
  private boolean lockAndUpdateRoleRowVersion(GUID id, int rowVersion, String tableName, Connection conn)
    throws UnexpectedDataStoreException, ConcurrentUpdateException, DataNotFoundException
  {
    PreparedStatement stmt = null;
    PreparedStatement stmt2 = null;
    String sql = "UPDATE " + tableName + " SET ROW_VERSION = ? WHERE ID = ? AND ROW_VERSION = ?";

    String strId = id.getId();
    try
    {
      stmt = conn.prepareStatement(sql);
      stmt.setInt(1, rowVersion + 1);
      stmt.setString(2, strId);
      stmt.setInt(3, rowVersion);
      int count = stmt.executeUpdate();
      if (count == 0) {
        sql = "SELECT ROW_VERSION FROM " + tableName + " WHERE ID = ?";
        stmt2 = conn.prepareStatement(sql);
        stmt2.setString(1, strId);
        ResultSet rs = stmt2.executeQuery();
        if (rs.next()) {
          String msg = "Row version doen't match, table name = " + tableName + " Id = " + strId;
          TRACE_LOG.log(Level.ERROR, msg);
          throw new ConcurrentUpdateException(msg, "CONCURRENT_UPDATE_FKEY", null);
        }
        String msg = tableName + ": record with id = " + strId + " doesn't exist!";
        TRACE_LOG.log(Level.ERROR, msg);
        throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { strId });
      }

      // More than one matching row would mean duplicate IDs, which is treated as a data-store
      // failure.
      if (count != 1) {
        String msg = "executeUpdate for " + sql + " doesn't return 1.";
        TRACE_LOG.log(Level.ERROR, msg);
        throw new UnexpectedDataStoreException(msg);
      }

      return false;
    }
    catch (SQLException sqle)
    {
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { id.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
      releaseStatement(stmt2);
    }
  }

  /**
   * Loads one role with all its links on a single connection: the main row, then identity sources,
   * security domains and permissions. If no row exists, it throws DataNotFoundException.
   * updateRole calls it to obtain the stored state it diffs against.
   */
  public AdminRoleAccessDTO lookupRole(GUID roleId)
    throws DataNotFoundException, UnexpectedDataStoreException
  {
    AdminRoleAccessDTO role = new AdminRoleAccessDTO();
    role.setId(roleId);

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String strId = roleId.getId();

    String lookupRoleSQL = "SELECT ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE WHERE ID = ?";

    String sql = lookupRoleSQL;
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, strId);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        String msg = "record with id = " + strId + " doesn't exist!";
        TRACE_LOG.log(Level.ERROR, msg);
        throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1", new Object[] { strId });
      }
      // Columns are read by position, so the order here must match the SELECT list above.
      role.setRowVersion(rs.getInt(1));
      role.setLastModifiedBy(rs.getString(2));
      role.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(3)));
      role.setName(rs.getString(4));
      role.setOwner(new IMSGUID(checkArgument(rs.getString(5), "SYSTEM")));
      role.setDelegable(rs.getBoolean(6));
      role.setDescription(rs.getString(7));
      role.setPrincipalRestriction(rs.getString(8));
      role.setGroupRestriction(rs.getString(9));
      // SUPER_ADMIN is selected, but the insert and update statements in this class leave it out.
      // Its value is whatever the row already holds.
      role.setSuperAdmin(rs.getBoolean(10));

      role.setIdentitySources(getIdentitySourceIdsForRole(roleId, conn));
      role.setSecurityDomains(getSecurityDomainIdsForRole(roleId, conn));

      role.setPermissions(getPermissions(roleId, conn));
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
      releaseConnection(conn);
    }
    return role;
  }

  /**
   * Returns a new mutable set of the role's identity-source IDs. A null roleId yields an empty set
   * without querying.
   */
  private Set<GUID> getIdentitySourceIdsForRole(GUID roleId, Connection conn)
    throws UnexpectedDataStoreException
  {
    Set hs = new HashSet();
    if (roleId == null) {
      return hs;
    }
    ResultSet rs = null;
    PreparedStatement stmt = null;

    String sql = "SELECT IS_ID FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID = ?";
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId.getId());

      rs = stmt.executeQuery();
      while (rs.next()) {
        hs.add(new IMSGUID(rs.getString(1)));
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
    }
    return hs;
  }

  /**
   * Batch form used by searchAdminRole. The map is keyed by role ID string, and its key set drives
   * the IN lists. Each result row is added to the existing identity-source set of the matching
   * DTO. getFromRow supplies these sets as empty HashSets, and the lookup cannot miss because
   * every queried key comes from the map.
   */
  private void getIdentitySourceIdsForRole(final Map<String, AdminRoleAccessDTO> roles, Connection conn)
    throws UnexpectedDataStoreException
  {
    if ((roles == null) || (roles.size() == 0)) {
      return;
    }

    String getSDSQL = "SELECT ADMIN_ROLE_ID, IS_ID FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID IN ";

    SQLBatchHandler batchHandler = new SQLBatchHandler(50, getSDSQL)
    {
      public void handleResult(ResultSet rs) throws SQLException
      {
        String roleID = rs.getString(1);
        GUID isID = new IMSGUID(rs.getString(2));
        AdminRoleAccessDTO role = roles.get(roleID);
        Set iSources = role.getIdentitySources();
        iSources.add(isID);
      }
    };
    batchHandler.executeBatch(roles.keySet(), conn);
  }

  /**
   * Same as the identity-source form, but for IMS_ADMIN_ROLE_SD. A null roleId gives an empty
   * mutable set, and otherwise the set holds one IMSGUID per row.
   */
  private Set<GUID> getSecurityDomainIdsForRole(GUID roleId, Connection conn)
    throws UnexpectedDataStoreException
  {
    Set hs = new HashSet();
    if (roleId == null)
      return hs;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sql = "SELECT SD_ID FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID = ?";
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId.getId());

      rs = stmt.executeQuery();
      while (rs.next()) {
        hs.add(new IMSGUID(rs.getString(1)));
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
    }
    return hs;
  }

  /**
   * Batch form for security domains: each SD_ID row is added to the domain set of the DTO whose ID
   * is in ADMIN_ROLE_ID.
   */
  private void getSecurityDomainIdsForRole(final Map<String, AdminRoleAccessDTO> roles, Connection conn)
    throws UnexpectedDataStoreException
  {
    if ((roles == null) || (roles.size() == 0)) {
      return;
    }

    String getSDSQL = "SELECT ADMIN_ROLE_ID, SD_ID FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID IN ";

    SQLBatchHandler batchHandler = new SQLBatchHandler(50, getSDSQL)
    {
      public void handleResult(ResultSet rs) throws SQLException
      {
        String roleID = rs.getString(1);
        GUID sdID = new IMSGUID(rs.getString(2));
        AdminRoleAccessDTO role = roles.get(roleID);
        Set domains = role.getSecurityDomains();
        domains.add(sdID);
      }
    };
    batchHandler.executeBatch(roles.keySet(), conn);
  }

  /**
   * Fills the attribute sets of permissions keyed by permission ID string. Callers must first give
   * each permission an empty mutable set, because handleResult adds to it in place. A null or
   * empty map returns without a query. The prefix ends in IN, and executeBatch appends the
   * placeholder list directly, producing IN(?,...).
   */
  private void getAttributeExclusions(final HashMap<String, Permission> perms, Connection conn)
    throws UnexpectedDataStoreException
  {
    if ((perms == null) || (perms.size() == 0))
      return;
    String getAttrSQL = "SELECT PERMISSION_ID, ATTRIBUTE_ID" +
      " FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID IN";

    SQLBatchHandler batchHandler = new SQLBatchHandler(50, "SELECT PERMISSION_ID, ATTRIBUTE_ID FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID IN")
    {
      public void handleResult(ResultSet rs) throws SQLException
      {
        String pid = rs.getString(1);
        Permission p = perms.get(pid);
        Set hs = p.getAttributes();
        hs.add(new IMSGUID(rs.getString(2)));
      }
    };
    batchHandler.executeBatch(perms.keySet(), conn);
  }

  /**
   * Reads a role's permissions one row at a time and gives each an empty attribute set.
   * Permissions whose type allows exclusion are queued in fetchExclusion by ID string. After the
   * loop, one batched lookup fills all the queued sets. Permissions of other types keep an empty
   * set even if attribute rows exist for them.
   */
  private Set<Permission> getPermissions(GUID roleId, Connection conn)
    throws UnexpectedDataStoreException
  {
    Set result = new HashSet();
    HashMap fetchExclusion = new HashMap();
    if (roleId == null)
      return result;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String getPermSQL = "SELECT ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID = ?";

    String sql = getPermSQL;
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, roleId.getId());

      rs = stmt.executeQuery();
      while (rs.next()) {
        Permission p = new Permission();
        p.setId(new IMSGUID(rs.getString(1)));
        p.setAction(rs.getString(2));
        p.setRes1Name(rs.getString(3));
        p.setRes2Name(checkArgument(rs.getString(4), "NULL"));
        p.setCondition(rs.getString(5));
        // Both branches assign an empty set. The branch only decides whether the permission is
        // queued for the attribute lookup.
        if (p.getPermissionType().isAllowExclusion()) {
          fetchExclusion.put(p.getId().getId(), p);
          p.setAttributes(new HashSet());
        } else {
          p.setAttributes(new HashSet());
        }
        result.add(p);
      }
      getAttributeExclusions(fetchExclusion, conn);
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
    }
    return result;
  }

  /**
   * Batch form used by searchAdminRole. Each permission row is added to the permission set of its
   * role's DTO. getAttributeExclusions runs only after every batch has finished, so fetchExclusion
   * holds all qualifying permissions across all roles. fetchExclusion is final so the anonymous
   * handler can capture it.
   */
  private void getPermissions(final Map<String, AdminRoleAccessDTO> roles, Connection conn)
    throws UnexpectedDataStoreException
  {
    if ((roles == null) || (roles.size() == 0))
      return;
    final HashMap fetchExclusion = new HashMap();
    String getPermSQL = "SELECT ID, ADMIN_ROLE_ID, ACTION_NAME, RES1_NAME, RES2_NAME, PERM_CONDITION FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID IN ";

    SQLBatchHandler batchSQL = new SQLBatchHandler(50, getPermSQL)
    {
      public void handleResult(ResultSet rs) throws SQLException
      {
        String roleId = rs.getString(2);

        AdminRoleAccessDTO role = roles.get(roleId);

        Permission p = new Permission();
        p.setId(new IMSGUID(rs.getString(1)));
        p.setAction(rs.getString(3));
        p.setRes1Name(rs.getString(4));
        p.setRes2Name(AdminRoleAccessSQL.this.checkArgument(rs.getString(5), "NULL"));
        p.setCondition(rs.getString(6));
        p.setAttributes(new HashSet());

        Set perms = role.getPermissions();
        perms.add(p);
        if (p.getPermissionType().isAllowExclusion())
          fetchExclusion.put(p.getId().getId(), p);
      }
    };
    batchSQL.executeBatch(roles.keySet(), conn);

    getAttributeExclusions(fetchExclusion, conn);
  }

  /**
   * Removes a role and every row that references it. Versions start at 1 in addAdminRole and only
   * increase here. Setting ROW_VERSION to -1 therefore makes any version a caller read earlier
   * stale, so lockAndUpdateRoleRowVersion would report a concurrent update once this change is
   * visible. A zero count from this first UPDATE means the role does not exist. Code 2 from any
   * step becomes ConcurrentUpdateException.
   */
  public void deleteRole(GUID roleId)
    throws DataNotFoundException, ConcurrentUpdateException, UnexpectedDataStoreException
  {
    Connection conn = null;
    String strId = roleId.getId();
    try {
      conn = getConnection();

      String sql = "UPDATE IMS_ADMIN_ROLE SET ROW_VERSION = -1 WHERE ID = ?";
      if (executeSimpleUpdateDelete(sql, conn, strId) == 0) {
        throw new DataNotFoundException(new StringBuilder().append("record with id = ").append(strId).append(" doesn't exist!").toString(), "DATA_NOT_FOUND_1", new Object[] { strId });
      }
      // This must run before the IMS_ADMIN_PERMISSION delete below. Its subquery finds the
      // permission IDs through that table and would match nothing once those rows are gone.
      sql = "DELETE FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID IN(SELECT ID FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID = ?)";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE ADMIN_ROLE_ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_ROLE_ATTS WHERE ADMIN_ROLE_ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_ROLE WHERE ID  = ?";

      // Earlier steps proved the row exists. A count other than 1 here is reported as a data-store
      // failure, not as not-found.
      if (executeSimpleUpdateDelete(sql, conn, strId) != 1) {
        String msg = "executeUpdate for " + sql + " doesn't return 1 while the role is locked already";
        TRACE_LOG.log(Level.ERROR, msg);
        throw new UnexpectedDataStoreException(msg);
      }
    } catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new ConcurrentUpdateException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.DELETE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseConnection(conn);
    }
  }

  /**
   * Binds the single id to parameter 1, runs the statement and returns the affected row count,
   * closing the statement in every case. A SQLException propagates so each caller can map it in
   * its own context.
   */
  private int executeSimpleUpdateDelete(String sql, Connection conn, String id)
    throws SQLException
  {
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
   * Updates a role in this order: check and bump the version, read the stored copy, rewrite the
   * main row, diff the link tables, then refresh the attribute links if a restriction changed. A
   * stale row version fails in the first step, before anything else is written. Error codes map as
   * in addAdminRole: 1 becomes DuplicateDataException, and 2 and 4 become
   * InvalidArgumentException.
   */
  public void updateRole(AdminRoleAccessDTO role)
    throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException
  {
    PreparedStatement stmt = null;
    Connection conn = null;

    try {
      conn = getConnection();
      // The returned boolean is ignored. Only the exceptions matter here, and this is the only
      // change this method makes to ROW_VERSION.
      lockAndUpdateRoleRowVersion(role.getId(), role.getRowVersion(), "IMS_ADMIN_ROLE", conn);

      // lookupRole obtains its own connection through getConnection and does not use conn.
      AdminRoleAccessDTO oldRole = lookupRole(role.getId());
      // isSameValue treats two nulls as equal. For example, user restriction "a" to "a" and group
      // null to null is unchanged, while group null to "g" counts as a change.
      boolean changedRestriction = (!isSameValue(role.getPrincipalRestriction(), oldRole.getPrincipalRestriction())) || (!isSameValue(role.getGroupRestriction(), oldRole.getGroupRestriction()));

      String updateSQL = "UPDATE IMS_ADMIN_ROLE" +
        " SET LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?," +
        " NAME = ?, OWNER_ID = ?, CAN_DELEGATE = ?," +
        " DESCRIPTION = ?," +
        " USER_CONDITION = ?, " +
        "GROUP_CONDITION = ? " +
        "WHERE ID = ?";

      stmt = conn.prepareStatement("UPDATE IMS_ADMIN_ROLE SET LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, NAME = ?, OWNER_ID = ?, CAN_DELEGATE = ?, DESCRIPTION = ?, USER_CONDITION = ?, GROUP_CONDITION = ? WHERE ID = ?");
      stmt.setString(1, role.getLastModifiedBy());
      stmt.setTimestamp(2, TimestampHelper.normalize(role.getLastModifiedOn()));
      stmt.setString(3, role.getName());
      stmt.setString(4, checkArgument(role.getOwner().getId(), "SYSTEM"));
      stmt.setBoolean(5, role.isDelegable());
      stmt.setString(6, role.getDescription());
      stmt.setString(7, role.getPrincipalRestriction());
      stmt.setString(8, role.getGroupRestriction());
      stmt.setString(9, role.getId().getId());

      // Exactly one row must change, since the ID was just confirmed by the version check.
      if (stmt.executeUpdate() != 1) {
        String msg = "executeUpdate for UPDATE IMS_ADMIN_ROLE SET LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, NAME = ?, OWNER_ID = ?, CAN_DELEGATE = ?, DESCRIPTION = ?, USER_CONDITION = ?, GROUP_CONDITION = ? WHERE ID = ? didn't return 1.";
        TRACE_LOG.log(Level.ERROR, msg);
        throw new UnexpectedDataStoreException(msg);
      }

      // Each helper diffs the new set against the stored one and writes only the differences.
      updateIdentitySourcesForRole(role.getId(), role.getIdentitySources(), oldRole.getIdentitySources(), conn);
      updateSecurityDomainsForRole(role.getId(), role.getSecurityDomains(), oldRole.getSecurityDomains(), conn);
      updatePermissions(role.getId(), role.getPermissions(), oldRole.getPermissions(), conn);
      if (changedRestriction) {
        // Existing attribute links are deleted only if the old role had a non-empty restriction.
        // For example, old user "a" gives clean true, while old null and "" gives clean false, so
        // the insert runs without a delete.
        boolean clean = ((oldRole.getPrincipalRestriction() != null) && (oldRole.getPrincipalRestriction().length() > 0)) || ((oldRole.getGroupRestriction() != null) && (oldRole.getGroupRestriction().length() > 0));

        insertAttLinks(role.getId().getId(), role.getConditionReferencedAttributes(), clean, conn);
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 1:
        throw new DuplicateDataException(sqle.getMessage(), "ADMIN_ROLE_DUPLICATE", new String[] { role.getName() });
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      case 4:
        throw new InvalidArgumentException(sqle.getMessage(), "DATA_TOO_LONG");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { role.getName() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt);
      releaseConnection(conn);
    }
  }

  /**
   * Matches old and new permissions by PermissionType. A matched pair is updated in place, a new
   * type is inserted, and an old type absent from the new set is deleted. For example, old {A, B}
   * and new {B, C} updates B, inserts C and deletes A.
   */
  private void updatePermissions(GUID roleId, Set<Permission> newSet, Set<Permission> oldSet, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    HashMap<PermissionType, Permission> hm = new HashMap<>();
    for (Permission p : oldSet) {
      hm.put(p.getPermissionType(), p);
    }
    Set newPerms = new HashSet();
    for (Permission p : newSet) {
      if (!hm.containsKey(p.getPermissionType()))
        newPerms.add(p);
      else {
        updatePermission(p, hm.get(p.getPermissionType()), conn);

        // Removing matched types leaves in hm exactly the old permissions with no counterpart,
        // which the loop below deletes.
        hm.remove(p.getPermissionType());
      }
    }
    // insertPermissions gives the added permissions fresh IDs. It is also called when newPerms is
    // empty, which prepares and runs an empty batch.
    insertPermissions(roleId, newPerms, conn);

    for (Permission p : hm.values()) {
      String strId = p.getId().getId();
      deletePermission(strId, conn);
    }
  }

  /**
   * Rewrites one stored permission that the new one matched by type. Only PERM_CONDITION and the
   * attribute links are written. The action and resource columns are left unchanged, since the
   * pair shares a permission type. Equal objects return at once without any SQL.
   */
  private void updatePermission(Permission newP, Permission oldP, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    if (newP.equals(oldP)) {
      return;
    }
    // The caller's new permission takes the stored ID, so the UPDATE below and the attribute diff
    // target the existing row.
    newP.setId(oldP.getId());
    PreparedStatement stmt = null;
    String sql = null;

    if (!isSameValue(newP.getCondition(), oldP.getCondition()))
    {
      try {
        sql = "UPDATE IMS_ADMIN_PERMISSION SET PERM_CONDITION = ? WHERE ID = ?";

        stmt = conn.prepareStatement(sql);

        stmt.setString(1, newP.getCondition());
        stmt.setString(2, newP.getId().getId());
        if (stmt.executeUpdate() != 1) {
          String msg = "executeUpdate for " + sql + " doesn't return 1.";
          TRACE_LOG.log(Level.ERROR, msg);
          throw new UnexpectedDataStoreException(msg);
        }
      } catch (SQLException sqle) {
        logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { newP.getAction(), oldP.getAction() });

        throw new UnexpectedDataStoreException(sqle);
      }
      finally {
        releaseStatement(stmt);
      }
    }

    // Attribute links are diffed only when the old type allows exclusion and the two sets are not
    // equal by equals.
    if ((oldP.getPermissionType().isAllowExclusion()) && !isSameValue(newP.getAttributes(), oldP.getAttributes()))
    {
      updateAttributeIdsForPermission(newP.getId(), newP.getAttributes(), oldP.getAttributes(), conn);
    }
  }

  /**
   * Deletes the permission's attribute rows before the permission row. Row counts are ignored, so
   * a permission that is already gone raises nothing.
   */
  private void deletePermission(String strId, Connection conn)
    throws UnexpectedDataStoreException
  {
    try
    {
      String sql = "DELETE FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID = ?";

      executeSimpleUpdateDelete(sql, conn, strId);

      sql = "DELETE FROM IMS_ADMIN_PERMISSION WHERE ID  = ?";

      executeSimpleUpdateDelete(sql, conn, strId);
    }
    catch (SQLException sqle)
    {
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { strId });

      throw new UnexpectedDataStoreException(sqle);
    }
  }

  /**
   * Diffs identity sources: IDs only in newSet are inserted and IDs only in oldSet are deleted.
   * For example, old {a, b} and new {b, c} inserts c and deletes a. Each statement is prepared
   * only when first needed. Because the INSERT names no columns, its values follow the table's
   * declared column order. newIS holds the ID of the most recent insert so code 2 can name it.
   * Delete counts are not checked.
   */
  private void updateIdentitySourcesForRole(GUID roleId, Set<GUID> newSet, Set<GUID> oldSet, Connection conn)
    throws InvalidArgumentException, UnexpectedDataStoreException
  {
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    String sql = null;
    String newIS = null;
    try
    {
      sql = "INSERT INTO IMS_ADMIN_ROLE_IS VALUES(?, ?)";

      for (GUID o : newSet)
      {
        if (oldSet.contains(o)) {
          continue;
        }

        if (stmt1 == null) {
          stmt1 = conn.prepareStatement(sql);
          stmt1.setString(1, roleId.getId());
        }
        newIS = o.getId();
        stmt1.setString(2, newIS);
        if (stmt1.executeUpdate() != 1) {
          String msg = "executeUpdate for " + sql + " doesn't return 1";
          TRACE_LOG.log(Level.ERROR, msg);
          throw new UnexpectedDataStoreException(msg);
        }
      }
      sql = "DELETE FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID = ? AND IS_ID = ?";

      for (GUID o : oldSet)
      {
        if (newSet.contains(o)) {
          continue;
        }

        if (stmt2 == null) {
          stmt2 = conn.prepareStatement(sql);
          stmt2.setString(1, roleId.getId());
        }
        stmt2.setString(2, o.getId());
        stmt2.executeUpdate();
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "ADMIN_ROLE_INVALID_IS_SCOPE", new Object[] { newIS });
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt1);
      releaseStatement(stmt2);
    }
  }

  /**
   * Same diff as updateIdentitySourcesForRole, but for IMS_ADMIN_ROLE_SD. Code 2 becomes
   * ADMIN_ROLE_INVALID_DOMAIN_SCOPE with newDomain, the domain ID of the most recent insert.
   */
  private void updateSecurityDomainsForRole(GUID roleId, Set<GUID> newSet, Set<GUID> oldSet, Connection conn)
    throws InvalidArgumentException, UnexpectedDataStoreException
  {
    PreparedStatement stmt1 = null;
    PreparedStatement stmt2 = null;
    String sql = null;
    String newDomain = null;
    try {
      sql = "INSERT INTO IMS_ADMIN_ROLE_SD VALUES(?, ?)";

      for (GUID o : newSet) {
        if (oldSet.contains(o))
          continue;
        if (stmt1 == null) {
          stmt1 = conn.prepareStatement(sql);
          stmt1.setString(1, roleId.getId());
        }
        newDomain = o.getId();
        stmt1.setString(2, newDomain);
        if (stmt1.executeUpdate() != 1) {
          String msg = new StringBuilder().append("executeUpdate for ").append(sql).append(" doesn't return 1").toString();
          TRACE_LOG.log(Level.ERROR, msg);
          throw new UnexpectedDataStoreException(msg);
        }
      }
      sql = "DELETE FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID = ? AND SD_ID = ?";

      for (GUID o : oldSet) {
        if (newSet.contains(o))
          continue;
        if (stmt2 == null) {
          stmt2 = conn.prepareStatement(sql);
          stmt2.setString(1, roleId.getId());
        }
        stmt2.setString(2, o.getId());
        stmt2.executeUpdate();
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "ADMIN_ROLE_INVALID_DOMAIN_SCOPE", new Object[] { newDomain });
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(stmt1);
      releaseStatement(stmt2);
    }
  }

  /**
   * Same insert-then-delete diff for one permission's attribute IDs in IMS_ADMIN_PERM_ATTS. Code 2
   * becomes InvalidArgumentException with CONCURRENT_UPDATE_FKEY.
   */
  private void updateAttributeIdsForPermission(GUID permissionId, Set<GUID> newSet, Set<GUID> oldSet, Connection conn)
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    PreparedStatement insertStmt = null;
    PreparedStatement deleteStmt = null;
    String sql = null;
    try {
      sql = "INSERT INTO IMS_ADMIN_PERM_ATTS VALUES(?, ?)";

      for (GUID o : newSet) {
        if (oldSet.contains(o))
          continue;
        if (insertStmt == null) {
          insertStmt = conn.prepareStatement(sql);
          insertStmt.setString(1, permissionId.getId());
        }
        insertStmt.setString(2, o.getId());
        if (insertStmt.executeUpdate() != 1) {
          String msg = new StringBuilder().append("executeUpdate for ").append(sql).append(" doesn't return 1").toString();
          TRACE_LOG.log(Level.ERROR, msg);
          throw new UnexpectedDataStoreException(msg);
        }
      }
      sql = "DELETE FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID = ? AND ATTRIBUTE_ID = ?";

      for (GUID o : oldSet) {
        if (newSet.contains(o))
          continue;
        if (deleteStmt == null) {
          deleteStmt = conn.prepareStatement(sql);
          deleteStmt.setString(1, permissionId.getId());
        }
        deleteStmt.setString(2, o.getId());
        deleteStmt.executeUpdate();
      }
    }
    catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 2:
        throw new InvalidArgumentException(sqle.getMessage(), "CONCURRENT_UPDATE_FKEY");
      }
      logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ADMIN_ROLE, new Object[] { permissionId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseStatement(insertStmt);
      releaseStatement(deleteStmt);
    }
  }

  /**
   * Null-safe equality. Two nulls, or the same reference, give true. A null first argument with a
   * non-null second gives false. Otherwise the result comes from o1.equals(o2).
   */
  private static boolean isSameValue(Object o1, Object o2)
  {
    if (o1 == o2) return true;
    if (o1 == null) return false;
    return o1.equals(o2);
  }

  /**
   * Assigns a role to a principal by inserting one IMS_PRINCIPAL_ADMIN_ROLE row. The inner finally
   * closes the statement before the outer catch maps the error. Code 1 becomes
   * DuplicateDataException and code 2 becomes DataNotFoundException, both naming the typed GUIDs.
   */
  @ReplicatedMethod
  public void linkRolePrincipal(GUID roleId, GUID pId)
    throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException
  {
    PreparedStatement stmt = null;
    Connection conn = null;
    try {
      conn = getConnection();
      // No column list is given, so the values follow the table's declared column order: principal
      // ID first, then role ID. unlinkRolePrincipal and processAllAdminRolePrincipalLinks read the
      // same two columns.
      String sql = "INSERT INTO IMS_PRINCIPAL_ADMIN_ROLE VALUES (?, ?)";
      try
      {
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, pId.getId());
        stmt.setString(2, roleId.getId());
        if (stmt.executeUpdate() != 1)
        {
          String msg = new StringBuilder().append("executeUpdate for ").append(sql).append(" doesn't return 1.").toString();
          TRACE_LOG.log(Level.ERROR, msg);
          throw new UnexpectedDataStoreException(msg);
        }
      } finally {
        releaseStatement(stmt);
      }
    } catch (SQLException sqle) {
      switch (this.errorHelper.analyzeSQLException(sqle)) {
      case 1:
        throw new DuplicateDataException(sqle.getMessage(), "ADMIN_ROLE_DUPLICATE_PRINCIPAL_ASSIGNMENT", new String[] { roleId.getTypedGuid(), pId.getTypedGuid() });
      case 2:
        throw new DataNotFoundException(sqle.getMessage(), "ADMIN_ROLE_ASSIGNMENT_MISSING_TARGET", new Object[] { roleId.getTypedGuid(), pId.getTypedGuid() });
      }
      logUnexpectedSQLException(sqle, SystemActionKey.LINK_PRINCIPAL_ADMIN_ROLE, new Object[] { roleId.getId(), pId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseConnection(conn);
    }
  }

  /**
   * Removes one assignment. Any affected-row count other than 1 becomes DataNotFoundException with
   * ADMIN_ROLE_INVALID_UNASSIGNMENT, so removing a pair that is not linked fails instead of
   * passing silently.
   */
  @ReplicatedMethod
  public void unlinkRolePrincipal(GUID roleId, GUID pId)
    throws DataNotFoundException, UnexpectedDataStoreException
  {
    PreparedStatement stmt = null;
    Connection conn = null;
    try {
      conn = getConnection();
      String sql = "DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ? AND ADMIN_ROLE_ID = ?";

      stmt = conn.prepareStatement(sql);
      stmt.setString(1, pId.getId());
      stmt.setString(2, roleId.getId());
      if (stmt.executeUpdate() != 1) {
        String msg = new StringBuilder().append("executeUpdate for ").append(sql).append(" doesn't return 1.").toString();
        TRACE_LOG.log(Level.ERROR, msg);
        throw new DataNotFoundException(msg, "ADMIN_ROLE_INVALID_UNASSIGNMENT", new Object[] { roleId.getTypedGuid(), pId.getTypedGuid() });
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, new Object[] { roleId.getId(), pId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseStatement(stmt);
      releaseConnection(conn);
    }
  }

  /**
   * Lists the role IDs assigned to a principal in the order the database returns them, since there
   * is no ORDER BY. The list is empty when there are none.
   */
  public List<GUID> getUserRoles(GUID principalId)
    throws UnexpectedDataStoreException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String strId = principalId.getId();
    ArrayList roles = new ArrayList();

    String sql = "SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?";
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, strId);

      rs = stmt.executeQuery();
      while (rs.next())
        roles.add(new IMSGUID(rs.getString(1)));
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { principalId.getId() });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
      releaseConnection(conn);
    }
    return roles;
  }

  /**
   * A COUNT(*) query without GROUP BY returns exactly one row, so the else branch only guards
   * against a driver that returns none.
   */
  public int countUserRoles(GUID principalId) throws UnexpectedDataStoreException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String strId = principalId.getId();
    int roles = 0;

    String sql = "SELECT COUNT(*) FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?";
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, strId);

      rs = stmt.executeQuery();
      if (rs.next())
        roles = rs.getInt(1);
      else
        throw new UnexpectedDataStoreException("ResultSet.next() returns false!");
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { principalId.getId() });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
      releaseConnection(conn);
    }
    return roles;
  }

  /**
   * Lists the principals assigned to a role. deleteAdminRoleInSecurityDomain calls it before
   * deleteRole removes those assignment rows.
   */
  public List<GUID> getRoleUsers(GUID roleId)
    throws UnexpectedDataStoreException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String strId = roleId.getId();
    ArrayList principals = new ArrayList();

    String sql = "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE ADMIN_ROLE_ID = ?";
    try {
      conn = getConnection();
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, strId);

      rs = stmt.executeQuery();
      while (rs.next())
        principals.add(new IMSGUID(rs.getString(1)));
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { roleId.getId() });
      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
      releaseConnection(conn);
    }
    return principals;
  }

  /**
   * Finds roles that are scoped to a domain and hold at least one of the given permissions. Each
   * role is joined to its domain rows and permission rows. A null or empty permissions array drops
   * the permission clause, so any permission row matches. There is no DISTINCT, so a role ID is
   * returned once for each matching combination of domain row and permission row.
   */
  public List<GUID> searchAdminRole(GUID domainId, PermissionType[] permissions, boolean includeParents)
    throws UnexpectedDataStoreException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Connection conn = getConnection();
    try {
      List args = new ArrayList();
      StringBuilder buffer = new StringBuilder("SELECT role.ID ");
      buffer.append("FROM IMS_ADMIN_ROLE role, ");
      buffer.append("IMS_ADMIN_ROLE_SD rolesd, ");
      buffer.append("IMS_ADMIN_PERMISSION perm ");
      buffer.append("WHERE role.ID = rolesd.ADMIN_ROLE_ID AND role.ID = perm.ADMIN_ROLE_ID ");
      buffer.append("AND rolesd.SD_ID");
      // With includeParents, rolesd.SD_ID may be any SD_ID that IMS_SEC_DOMAIN_HIERARCHY lists
      // with SUBSD_ID equal to domainId. Otherwise it must equal domainId itself.
      if (includeParents) {
        buffer.append(" in (SELECT SD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID = ?)");
      }
      else {
        buffer.append(" = ?");
      }
      args.add(domainId.getId());
      if ((permissions != null) && (permissions.length > 0)) {
        buffer.append(" AND (");

        // Builds one OR term for each permission. For example, [P1 with resources {r1}, P2 with
        // {r1, r2}] gives the args domain, a1, r1, a2, r1, r2. P1's term compares RES2_NAME to the
        // literal 'NULL'.
        for (int i = 0; i < permissions.length; i++) {
          String[] resources = permissions[i].getAdminResources();

          if (i > 0) {
            buffer.append(" OR ");
          }
          buffer.append("(perm.ACTION_NAME = ? AND perm.RES1_NAME = ?");
          args.add(permissions[i].getAction());
          args.add(resources[0]);

          if (resources.length > 1) {
            buffer.append(" AND perm.RES2_NAME = ?)");
            args.add(checkArgument(resources[1], "NULL"));
          }
          else {
            // This compares against the string 'NULL', not SQL NULL. It matches permission rows
            // whose RES2_NAME column holds that string.
            buffer.append(" AND perm.RES2_NAME = 'NULL')");
          }
        }
        buffer.append(")");
      }
      stmt = conn.prepareStatement(buffer.toString());
      // args holds only strings, in the order their placeholders were appended. Index i binds
      // args[i - 1], because JDBC parameters start at 1.
      for (int i = 1; i <= args.size(); i++) {
        stmt.setString(i, (String)args.get(i - 1));
      }
      rs = stmt.executeQuery();
      ArrayList roles = new ArrayList();
      while (rs.next()) {
        roles.add(new IMSGUID(rs.getString(1)));
      }
      return roles;
    } catch (SQLException e) {
      logUnexpectedSQLException(e, SystemActionKey.READ_ADMIN_ROLE, new Object[] { domainId.getId() });
      throw new UnexpectedDataStoreException(e);
    } finally {
      releaseResultSet(rs);
      releaseStatement(stmt);
      releaseConnection(conn);
    }
  }

  /**
   * Runs a filtered role search, returning at most limit roles. With summaryDataOnly, each DTO has
   * empty link sets and is flagged as summary. Otherwise the roles are also collected in a map by
   * ID. Three batched loaders then fill identity sources, domains and permissions into those same
   * DTO objects, which retList also references.
   */
  public List<AdminRoleAccessDTO> searchAdminRole(Filter filter, boolean summaryDataOnly, int limit)
    throws UnexpectedDataStoreException
  {
    ArrayList retList = new ArrayList();
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    HashMap roles = new HashMap();

    String sql = "SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE";

    // FilterAdminRole receives the table name and the mapping. It builds the statement from the
    // base SELECT passed to toPreparedStatement.
    FilterAdminRole fs = new FilterAdminRole(filter, "IMS_ADMIN_ROLE", mapping);
    int idx = 0;
    try {
      conn = getConnection();
      ps = fs.toPreparedStatement(conn, "SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE", "");

      if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
        TRACE_LOG.log(Level.VERBOSE, new StringBuilder().append("SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE").append(fs.toString()).toString());
      }

      rs = ps.executeQuery();
      // rs.next() runs before the limit test. With limit 2 and 5 rows, rows 1 and 2 are taken, and
      // on row 3 idx becomes 3 and the loop ends. A limit of 0 or less returns no roles.
      while ((rs.next()) && (++idx <= limit)) {
        AdminRoleAccessDTO role = getFromRow(rs);
        retList.add(role);
        if (summaryDataOnly)
        {
          role.setSummaryDataOnly(true);
        }
        else
          roles.put(role.getId().getId(), role);
      }
      // Runs once after all rows are read, so each loader issues batched IN queries over every
      // collected role.
      if (!summaryDataOnly) {
        getIdentitySourceIdsForRole(roles, conn);
        getSecurityDomainIdsForRole(roles, conn);
        getPermissions(roles, conn);
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { FilterPrinter.toString(filter) });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(ps);
      releaseConnection(conn);
    }
    return retList;
  }

  /**
   * Builds a role from the current row by column name. The link data is not loaded.
   */
  private AdminRoleAccessDTO getFromRow(ResultSet rs) throws SQLException {
    AdminRoleAccessDTO role = new AdminRoleAccessDTO();
    role.setId(new IMSGUID(rs.getString("ID")));
    role.setRowVersion(rs.getInt("ROW_VERSION"));
    role.setLastModifiedBy(rs.getString("LAST_UPDATED_BY"));
    role.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp("LAST_UPDATED_ON")));
    role.setName(rs.getString("NAME"));
    role.setOwner(new IMSGUID(checkArgument(rs.getString("OWNER_ID"), "SYSTEM")));
    role.setDelegable(rs.getBoolean("CAN_DELEGATE"));
    role.setDescription(rs.getString("DESCRIPTION"));
    role.setPrincipalRestriction(rs.getString("USER_CONDITION"));
    role.setGroupRestriction(rs.getString("GROUP_CONDITION"));
    role.setSuperAdmin(rs.getBoolean("SUPER_ADMIN"));

    // Empty mutable sets are required because the batch loaders add to these sets in place, not
    // replace them.
    role.setSecurityDomains(new HashSet());
    role.setIdentitySources(new HashSet());
    role.setPermissions(new HashSet());
    return role;
  }

  /**
   * Deletes every role whose OWNER_ID is among the SUBSD_ID values that IMS_SEC_DOMAIN_HIERARCHY
   * lists for domainId. It returns the IDs of principals that were assigned to any of those roles,
   * with duplicates merged by the HashSet. A role that deleteRole reports as missing is skipped.
   * getRoleUsers and deleteRole each use their own connection while this result set stays open.
   */
  public Set<GUID> deleteAdminRoleInSecurityDomain(GUID domainId) throws ConcurrentUpdateException, UnexpectedDataStoreException {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    HashSet linkedUsers = new HashSet();

    String sql = "SELECT ID FROM IMS_ADMIN_ROLE WHERE OWNER_ID IN (SELECT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID = ?)";
    try
    {
      conn = getConnection();

      ps = conn.prepareStatement(sql);
      ps.setString(1, domainId.getId());

      rs = ps.executeQuery();
      while (rs.next())
        try {
          GUID roleID = new IMSGUID(rs.getString(1));
          // Principals are read before deleteRole, which deletes the IMS_PRINCIPAL_ADMIN_ROLE rows
          // they come from.
          linkedUsers.addAll(getRoleUsers(roleID));
          deleteRole(roleID);
        } catch (DataNotFoundException notFound) {
          // role is already gone; continue with the next one
        }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.DELETE_ADMIN_ROLE, new Object[] { domainId.getId() });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally {
      releaseResultSet(rs);
      releaseStatement(ps);
      releaseConnection(conn);
    }
    return linkedUsers;
  }

  /**
   * Reads every row of IMS_ADMIN_ACTION_RESOURCES and passes the eight columns to
   * IMSPermissionType.createPermissionType. With INFO tracing on, it then logs the database row
   * count next to the length of PermissionType.getAllPermissionTypesasArray(). Failures are logged
   * under INITIALIZE_PERMISSIONS and rethrown as UnexpectedDataStoreException.
   */
  private void loadPermissionTypes() throws UnexpectedDataStoreException {
    String getTypesSQL = "SELECT NAME, ACTION_NAME, RES1_NAME, RES2_NAME, ALLOW_EXCLUSION, REALM_SCOPE_ONLY, SD_IS_SCOPE_APPLY_RES1_ONLY, GLOBAL_SCOPE FROM IMS_ADMIN_ACTION_RESOURCES";

    Connection connection = null;
    ResultSet result = null;
    Statement getTypes = null;
    try {
      connection = getConnection();
      getTypes = connection.createStatement();
      result = getTypes.executeQuery(getTypesSQL);
      int count = 0;
      while (result.next()) {
        count++;

        // RES2_NAME goes through checkArgument with "NULL", as it does for permission rows. The
        // returned type is used here only for the trace line.
        PermissionType type = IMSPermissionType.createPermissionType(result.getString(1), result.getString(2), result.getString(3), checkArgument(result.getString(4), "NULL"), result.getBoolean(5), result.getBoolean(6), result.getBoolean(7), result.getBoolean(8));

        if (TRACE_LOG.isEnabled(Level.INFO))
          TRACE_LOG.log(Level.INFO, new StringBuilder().append("Loaded Type: ").append(type).toString());
      }
      if (TRACE_LOG.isEnabled(Level.INFO)) {
        TRACE_LOG.log(Level.INFO, new StringBuilder().append("DB Count = ").append(count).toString());
        TRACE_LOG.log(Level.INFO, new StringBuilder().append("Memorty Count = ").append(PermissionType.getAllPermissionTypesasArray().length).toString());
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.INITIALIZE_PERMISSIONS);
      throw new UnexpectedDataStoreException(sqle);
    } finally {
      releaseResultSet(result);
      releaseStatement(getTypes);
      releaseConnection(connection);
    }
  }

  /**
   * Streams every role to the callback as a row-only DTO from getFromRow: its link sets are empty,
   * and unlike the filtered search, summaryDataOnly is not set. The callback runs while the result
   * set and connection are still open.
   */
  public void processAllAdminRollDTO(IMSCallback<AdminRoleAccessDTO> callback) {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    String sql = "SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE";
    try
    {
      conn = getConnection();

      ps = conn.prepareStatement("SELECT DISTINCT IMS_ADMIN_ROLE.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, OWNER_ID, CAN_DELEGATE, DESCRIPTION, USER_CONDITION, GROUP_CONDITION, SUPER_ADMIN FROM IMS_ADMIN_ROLE");

      rs = ps.executeQuery();
      while (rs.next()) {
        AdminRoleAccessDTO role = getFromRow(rs);
        callback.perform(role);
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { sql });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseResultSet(rs);
      releaseStatement(ps);
      releaseConnection(conn);
    }
  }

  /**
   * Streams every principal-to-role assignment to the callback, one DTO per row. Column 1 is the
   * principal and column 2 is the role.
   */
  public void processAllAdminRolePrincipalLinks(IMSCallback<AdminRolePrincipalLinkDTO> callback)
  {
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    String sql = "SELECT  PRINCIPAL_ID, ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE";
    try
    {
      conn = getConnection();

      ps = conn.prepareStatement("SELECT  PRINCIPAL_ID, ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE");

      rs = ps.executeQuery();
      while (rs.next()) {
        AdminRolePrincipalLinkDTO rolePrincipalLink = new AdminRolePrincipalLinkDTO();
        rolePrincipalLink.setAdminRoleGUID(new IMSGUID(rs.getString(2)));
        rolePrincipalLink.setPrincipalGUID(new IMSGUID(rs.getString(1)));
        callback.perform(rolePrincipalLink);
      }
    }
    catch (SQLException sqle) {
      logUnexpectedSQLException(sqle, SystemActionKey.READ_ADMIN_ROLE, new Object[] { sql });

      throw new UnexpectedDataStoreException(sqle);
    }
    finally
    {
      releaseResultSet(rs);
      releaseStatement(ps);
      releaseConnection(conn);
    }
  }

  /**
   * Runs IN-list queries over a set of string keys in groups of batchSize. Each result row is
   * passed to the subclass's handleResult. It is a non-static inner class so it can use the outer
   * instance's release methods.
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

    public abstract void handleResult(ResultSet paramResultSet) throws SQLException;

    public String getKey(Object obj) {
      return (String)obj;
    }

    /**
     * Splits the keys into ceil(n / batchSize) queries and binds them from one iterator, so each
     * batch continues where the previous one stopped. An empty key set gives a count of 0 and runs
     * no query. Failures are audited under UPDATE_ADMIN_ROLE even when the call is a read.
     */
    public void executeBatch(Set<String> keys, Connection conn) throws UnexpectedDataStoreException
    {
      PreparedStatement batchStmt = null;
      ResultSet rs = null;

      // Integer ceiling division. For n = 120 and a batch size of 50, (120 + 49) / 50 = 3 batches.
      // For n = 100, 149 / 50 = 2 batches.
      int count = (keys.size() + this.batchSize - 1) / this.batchSize;
      try {
        Iterator<String> keyIdIter = keys.iterator();
        for (int batchIndex = 0; batchIndex < count; batchIndex++) {
          int thisBatchSize = this.batchSize;
          if (batchIndex == count - 1) {
            // Size of the last batch. For n = 120, (119 % 50) + 1 = 20. For n = 100, (99 % 50) + 1
            // = 50, so the last batch is never empty.
            thisBatchSize = (keys.size() - 1) % this.batchSize + 1;
          }
          // full-size batches share one statement; the last batch may need fewer placeholders
          if (((batchIndex == 0) && (count > 1)) || (batchIndex == count - 1))
          {
            // Builds a list of thisBatchSize placeholders; for example, 3 gives "(?,?,?)". The
            // constructor argument is only the buffer's starting capacity. The previous statement
            // is released before a new one replaces it.
            StringBuffer sqlb = new StringBuffer(thisBatchSize);
            sqlb.append("(");
            for (int i = 0; i < thisBatchSize - 1; i++) {
              sqlb.append("?,");
            }
            sqlb.append("?)");
            AdminRoleAccessSQL.this.releaseStatement(batchStmt);
            batchStmt = conn.prepareStatement(this.sqlStatement + sqlb);
          }

          // The first iteration prepares a statement in every case: through the first condition
          // when count > 1, or as the last batch when count is 1.
          if (batchStmt != null) {
            int i = 1;
            while ((keyIdIter.hasNext()) && (i <= thisBatchSize)) {
              batchStmt.setString(i++, keyIdIter.next());
            }
            rs = batchStmt.executeQuery();
            while (rs.next())
              handleResult(rs);
            // The result set is closed after each batch and rs is cleared, so the finally block
            // does not close it a second time.
            AdminRoleAccessSQL.this.releaseResultSet(rs);
            rs = null;
          }
        }
      }
      catch (SQLException sqle) {
        GenericAccessSQL.AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_ADMIN_ROLE, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, sqle, new String[0]);

        throw new UnexpectedDataStoreException(sqle);
      }
      finally {
        AdminRoleAccessSQL.this.releaseResultSet(rs);
        AdminRoleAccessSQL.this.releaseStatement(batchStmt);
      }
    }
  }
}
