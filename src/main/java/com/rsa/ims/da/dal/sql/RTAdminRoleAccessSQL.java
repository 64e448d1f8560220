/*
 * Reads runtime administrative authorization data over JDBC: the permissions a principal holds for
 * an action on one or two resources, the principal's admin roles with their identity sources,
 * sub-domains and permissions, and the security domains the principal may administer. Each public
 * method takes a connection from the Spring data source, runs prepared statements, maps rows into
 * RTPermission, RTAdminRole or SecurityDomainsResult objects, and releases result sets, statements
 * and the connection in finally blocks. A SQLException is written to the audit log and rethrown as
 * UnexpectedDataStoreException. Lists of role or permission ids are queried in batches of 50,
 * using IN lists of placeholders.
 */
package com.rsa.ims.da.dal.sql;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IMSPermissionType;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.da.dal.RTAdminRole;
import com.rsa.ims.da.dal.RTAdminRoleAccess;
import com.rsa.ims.da.dal.RTPermission;
import com.rsa.ims.da.dal.SecurityDomainsResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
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
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Extends Spring's JdbcDaoSupport, so getConnection and releaseConnection work against whatever
 * DataSource this DAO is configured with.
 */
public class RTAdminRoleAccessSQL extends JdbcDaoSupport implements RTAdminRoleAccess {

  private static TraceLog trace = TraceLog.getTraceLogger(RTAdminRoleAccessSQL.class);

  protected AuditLog auditLog = AuditLogFactory.getLog(RTAdminRoleAccessSQL.class);

  /**
   * Fixed admin role id checked in getDomains; a principal holding it is given every security
   * domain, the same as a super admin.
   */
  public final String CROSS_REALM_ADMIN_ROLE_ID = "000000000000000000001000e0031001";

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.da.dal.RTAdminRoleAccess#getRunTimePermissions(com.rsa.common.GUID, java.lang.String,
   * com.rsa.ims.da.ResourceData[])
   */
  public List<RTPermission> getRunTimePermissions(GUID principalId, String actionName, ResourceData[] resourceDatas)
      throws UnexpectedDataStoreException {

    // One entry is added per matching row, in row order, and the list is returned even when it is
    // empty.
    ArrayList<RTPermission> permissions = new ArrayList<RTPermission>();
    // permissions keyed by id, used to fetch their exclusions
    HashMap<String, RTPermission> permissionWithExclusions = new HashMap<String, RTPermission>();
    ResultSet resultSet = null;
    PreparedStatement stmt = null;
    Connection con = null;

    // resourceDatas must hold at least one element, because index 0 is read unconditionally; when
    // it holds more than one, index 1 supplies the second resource.
    boolean single = (resourceDatas.length == 1) ? true : false;
    PermissionType permissionType = IMSPermissionType.getPermissionType(actionName, resourceDatas[0]
        .getAdminResource(), single ? null : resourceDatas[1].getAdminResource());
    // Exclusion attributes are only loaded when a permission type was found and it allows
    // exclusion; an unknown action/resource combination loads none.
    boolean fetItemsToBeExcluded = (permissionType == null) ? false : permissionType.isAllowExclusion();
    try {
      // query to fetch all permission for a given principal on any resource and Identity source
      StringBuffer query = new StringBuffer(
          "SELECT ID, PERM_CONDITION FROM IMS_ADMIN_PERMISSION WHERE ACTION_NAME IN (?, 'ALL')");
      // Every optional clause appended here needs a matching setString at the same position in the
      // binding block below, or later values shift onto the wrong placeholders.
      if (resourceDatas[0].getAdminResource() != null)
        query.append(" AND RES1_NAME IN (?, 'ALL') ");
      if (!single && resourceDatas[1].getAdminResource() != null)
        query.append(" AND RES2_NAME in (?, 'ALL') ");
      // The finished WHERE clause reads: action matches, resources match, role belongs to the
      // principal, AND (role is super admin OR the role is scoped to the target). The parenthesis
      // opened on the next clause is closed just before the connection is taken.
      query.append(" AND ADMIN_ROLE_ID IN (SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?)");

      // query to fetch all super admin role(s)
      query.append(" AND (ADMIN_ROLE_ID IN (SELECT ID FROM IMS_ADMIN_ROLE WHERE SUPER_ADMIN = '1')");

      // construct the scope for security domains and identity sources
      int len = ((permissionType != null) && permissionType.isLimitDomainAndISScopeRestriction()) ? 1
          : resourceDatas.length;
      // len is 1 when the permission type limits the domain and identity source restriction, so
      // only the first resource is scoped; otherwise every resource is. For example, two resources
      // with an unrestricted type give len 2, and the loop visits index 1 and then index 0.
      boolean[] isPrincipalOrGroup = new boolean[len];

      // determine if scope restrictions on domain/IS are to be enforced for this action
      boolean enforceScope = true;
      // Scope is enforced only if every resource considered has a security domain and each
      // principal or group resource also has an identity source. A single gap turns off the OR
      // branch, and then only super admin roles can match.
      for (int i = len - 1; i >= 0; i--) {
        isPrincipalOrGroup[i] = "PRINCIPAL".equals(resourceDatas[i].getAdminResource())
            || "GROUP".equals(resourceDatas[i].getAdminResource());
        if (resourceDatas[i].getSecurityDomain() == null) {
          enforceScope = false;
          break;
        }
        if (isPrincipalOrGroup[i] && resourceDatas[i].getIdentitySource() == null) {
          enforceScope = false;
          break;
        }
      }

      if (enforceScope) {
        // build admin role scope management where clause
        StringBuffer scopeWhereClause = new StringBuffer();

        // Matches roles assigned to any domain whose hierarchy entry lists the resource's domain
        // as a sub-domain, so a role assigned to a parent domain also covers the child.
        final String AR_IN_SD_WHERE_STR = " AND ADMIN_ROLE_ID IN (SELECT DISTINCT ADMIN_ROLE_ID FROM IMS_ADMIN_ROLE_SD WHERE "
            + "SD_ID IN (SELECT SD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SUBSD_ID = ?))";
        final String AR_IN_IS_WHERE_STR = " AND ADMIN_ROLE_ID IN (SELECT DISTINCT ADMIN_ROLE_ID FROM IMS_ADMIN_ROLE_IS WHERE " + "IS_ID = ?)";

        // iterate to append admin role scope execution query
        for (int i = len - 1; i >= 0; i--) {
          // With enforceScope true, every resource considered has a domain, so a domain clause is
          // appended for each of them; the identity source clause is added only for principal or
          // group resources.
          if (resourceDatas[i].getSecurityDomain() != null)
            scopeWhereClause.append(AR_IN_SD_WHERE_STR);
          if (isPrincipalOrGroup[i] && resourceDatas[i].getIdentitySource() != null)
            scopeWhereClause.append(AR_IN_IS_WHERE_STR);
        }
        // substring(5) drops the leading " AND " (five characters) of the first clause so it can
        // follow "OR (" directly. For example, one domain clause plus one identity source clause
        // gives " OR (ADMIN_ROLE_ID IN (...domain...) AND ADMIN_ROLE_ID IN (...source...))".
        query.append(" OR (").append(scopeWhereClause.substring(5)).append(")");
      }

      // now complete the query
      query.append(")");
      con = getConnection();
      if (trace.isEnabled(Level.VERBOSE))
        trace.log(Level.VERBOSE, "Executing the following SQL in getRunTimePermissions", query.toString(), "", "");
      // Placeholders are bound in append order: action, first resource, second resource,
      // principal, then for each scoped resource from the last index down to 0, its domain before
      // its identity source.
      stmt = con.prepareStatement(query.toString());

      // bind parameters to statement
      int index = 1;
      stmt.setString(index++, actionName);
      if (resourceDatas[0].getAdminResource() != null)
        stmt.setString(index++, resourceDatas[0].getAdminResource());
      if (!single && resourceDatas[1].getAdminResource() != null)
        stmt.setString(index++, resourceDatas[1].getAdminResource());
      stmt.setString(index++, principalId.getId());

      // bind parameters to statement
      if (enforceScope) {
        // iterate to bind parameters for each admin role scope execution query
        for (int i = len - 1; i >= 0; i--) {
          // These conditions and this loop direction must stay identical to those of the
          // clause-building loop above, so each id lands on the placeholder of its own clause.
          if (resourceDatas[i].getSecurityDomain() != null)
            stmt.setString(index++, resourceDatas[i].getSecurityDomain().getId());
          if (isPrincipalOrGroup[i] && resourceDatas[i].getIdentitySource() != null)
            stmt.setString(index++, resourceDatas[i].getIdentitySource().getId());
        }
      }
      resultSet = stmt.executeQuery();
      RTPermission permission;
      // Only the condition column goes onto the permission; the ID column is kept solely as the
      // key for loading exclusions.
      while (resultSet.next()) {
        permission = new RTPermission();
        permission.setCondition(resultSet.getString(2));
        permissions.add(permission);
        if (fetItemsToBeExcluded)
          permissionWithExclusions.put(resultSet.getString(1), permission);
      }

      // Runs on the same still-open connection before the finally block releases it, which is why
      // the connection is passed in rather than fetched again.
      if (fetItemsToBeExcluded)
        fetchAttributeExclusions(permissionWithExclusions, con);
    } catch (SQLException e) {
      auditLog.logSystemEvent(SystemActionKey.READ_ADMIN_ROLE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
          principalId.getId(), actionName);
      throw new UnexpectedDataStoreException(e);
    } finally {
      releaseResultSet(resultSet);
      releaseStatement(stmt);
      releaseConnection(con);
    }
    return permissions;
  }

  /**
   * Loads every admin role of the principal, then, for each batch of up to 50 role ids, runs four
   * queries: identity sources, sub-domains of the assigned security domains, permission
   * attributes, and permissions. The rows are attached to the role objects.
   */
  public List<RTAdminRole> getPrincipalRunTimeRoles(GUID id) throws UnexpectedDataStoreException {
    ArrayList<RTAdminRole> roles = new ArrayList<RTAdminRole>();
    // Lets rows from the batch queries, which carry only the role id, find the RTAdminRole built
    // from the first query.
    HashMap<String, RTAdminRole> map = new HashMap<String, RTAdminRole>();

    PreparedStatement stmt = null;
    PreparedStatement lastStmt = null;
    PreparedStatement firstStmt = null;
    PreparedStatement sdLastStmt = null;
    PreparedStatement sdFirstStmt = null;
    PreparedStatement pAttrLastStmt = null;
    PreparedStatement pAttrFrstStmt = null;
    PreparedStatement perLastStmt = null;
    PreparedStatement perFirStmt = null;
    StringBuffer whereClause = null;
    Connection conn = null;

    try {
      conn = getConnection();
      final String SQL = "SELECT ID, SUPER_ADMIN FROM IMS_ADMIN_ROLE WHERE ID IN (SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?)";
      stmt = conn.prepareStatement(SQL);
      stmt.setString(1, id.getId());
      // This result set is closed in its own finally block; the rs variable is then reused for
      // each batch query, and each of those is closed the same way.
      ResultSet rs = stmt.executeQuery();
      try {
        while (rs.next()) {
          RTAdminRole ar = new RTAdminRole();
          ar.setId(rs.getString(1));
          // Read with getBoolean, so the stored flag is true only when the driver converts its
          // value to true.
          ar.setSuperAdmin(rs.getBoolean(2));
          roles.add(ar);
          map.put(ar.getId(), ar);
        }
      } finally {
        releaseResultSet(rs);
      }

      int batchSize = 50;
      int size = roles.size();
      // Rounds up: 120 roles give 3 batches, and the last holds ((120-1)%50)+1 = 20 ids; 50 roles
      // give 1 batch of 50; 0 roles give no batches, so no further query runs and an empty list is
      // returned.
      int batchCount = (size + batchSize - 1) / batchSize;
      for (int i = 0; i < batchCount; i++) {
        int bizBatchCount = batchSize;

        if (i == batchCount - 1) {
          // Last Batch
          bizBatchCount = ((size - 1) % batchSize) + 1;
        }
        // query construction for all the roles
        if (i == 0 || i == (batchCount - 1)) { // first
          // batch or last batch
          whereClause = new StringBuffer("(");
          // The placeholder list is rebuilt only for the first and last batch. Middle batches are
          // full batches of 50 like the first, so they reuse its list and statements. A batch of 3
          // produces "(?,?,?)".
          for (int j = 0; j < bizBatchCount - 1; j++) {
            whereClause.append("?,");
          }
          whereClause.append("?)");
        }
        PreparedStatement tempStmt = null;

        // Start index of this batch in roles; batch 2 of 50 starts at role 100.
        int offset = (batchSize * i);
        final String GET_TRUST_STORES = "SELECT ADMIN_ROLE_ID, IS_ID FROM IMS_ADMIN_ROLE_IS WHERE ADMIN_ROLE_ID IN ";
        // With a single batch, that batch is also the last, so it uses lastStmt and firstStmt
        // stays null; the same pattern applies to the other three queries.
        if (i == (batchCount - 1)) { // If Last Batch
          lastStmt = conn.prepareStatement(GET_TRUST_STORES + whereClause);
          tempStmt = lastStmt;
        } else if (i == 0 && batchCount > 1) {
          firstStmt = conn.prepareStatement(GET_TRUST_STORES + whereClause);
          tempStmt = firstStmt;
        } else {
          tempStmt = firstStmt;
        }
        for (int j = 0; j < bizBatchCount; j++) {
          // Parameters are numbered from 1, so the j-th role of the batch fills placeholder j+1.
          tempStmt.setString((j + 1), roles.get(j + offset).getId());
        } // Ends for j
        rs = tempStmt.executeQuery();
        try {
          while (rs.next()) {
            // The role is always found, because only ids taken from roles were bound; the set is
            // created on first use.
            RTAdminRole ar = map.get(rs.getString(1));
            Set<String> identitySources = ar.getIdentitySources();
            if (identitySources == null) {
              identitySources = new HashSet<String>();
              ar.setIdentitySources(identitySources);
            }
            identitySources.add(rs.getString(2));
          } // Ends while
        } finally {
          releaseResultSet(rs);
        }

        // Joins the hierarchy table, so each role's set receives the SUBSD_ID values listed under
        // its assigned domains rather than the assigned domain ids themselves.
        final String GET_SDs = "SELECT IMS_ADMIN_ROLE_SD.ADMIN_ROLE_ID, IMS_SEC_DOMAIN_HIERARCHY.SUBSD_ID "
            + "FROM IMS_ADMIN_ROLE_SD, IMS_SEC_DOMAIN_HIERARCHY "
            + "WHERE IMS_SEC_DOMAIN_HIERARCHY.SD_ID = IMS_ADMIN_ROLE_SD.SD_ID "
            + "AND IMS_ADMIN_ROLE_SD.ADMIN_ROLE_ID IN ";
        if (i == (batchCount - 1)) { // If Last Batch
          sdLastStmt = conn.prepareStatement(GET_SDs + whereClause);
          tempStmt = sdLastStmt;
        } else if (i == 0 && batchCount > 1) {
          sdFirstStmt = conn.prepareStatement(GET_SDs + whereClause);
          tempStmt = sdFirstStmt;
        } else {
          tempStmt = sdFirstStmt;
        }
        for (int j = 0; j < bizBatchCount; j++) {
          tempStmt.setString((j + 1), roles.get(j + offset).getId());
        } // Ends for j
        rs = tempStmt.executeQuery();
        try {
          while (rs.next()) {
            RTAdminRole ar = map.get(rs.getString(1));
            Set<String> sds = ar.getSecurityDomains();
            if (sds == null) {
              sds = new HashSet<String>();
              ar.setSecurityDomains(sds);
            }
            sds.add(rs.getString(2));
          } // Ends while
        } finally {
          releaseResultSet(rs);
        }

        // Construct a map of all the attributes and put them into their
        // respective permissions
        HashMap<String, Set<String>> permissionAttrsMap = new HashMap<String, Set<String>>();
        // The nested subquery needs the extra closing parenthesis appended when it is prepared.
        // The map is rebuilt per batch and must be filled before the permission query below, which
        // reads it by permission id.
        final String GET_ATTR = "SELECT PERMISSION_ID, ATTRIBUTE_ID "
            + "FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID IN " + "(SELECT ID FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID IN ";
        if (i == (batchCount - 1)) { // If Last Batch
          pAttrLastStmt = conn.prepareStatement(GET_ATTR + whereClause + ")");
          tempStmt = pAttrLastStmt;
        } else if (i == 0 && batchCount > 1) {
          pAttrFrstStmt = conn.prepareStatement(GET_ATTR + whereClause + ")");
          tempStmt = pAttrFrstStmt;
        } else {
          tempStmt = pAttrFrstStmt;
        }
        for (int j = 0; j < bizBatchCount; j++) {
          tempStmt.setString((j + 1), roles.get(j + offset).getId());
        } // Ends for j
        rs = tempStmt.executeQuery();
        try {
          while (rs.next()) {
            String temp = rs.getString(1);
            Set<String> attrs = permissionAttrsMap.get(temp);
            if (attrs == null) {
              attrs = new HashSet<String>();
              permissionAttrsMap.put(temp, attrs);
            }
            attrs.add(rs.getString(2));
          } // Ends while
        } finally {
          releaseResultSet(rs);
        }

        // Construct the permission for all the roles
        final String GET_PERMISSION = "SELECT ADMIN_ROLE_ID, PERM_CONDITION, ID, ACTION_NAME,"
            + " RES1_NAME, RES2_NAME FROM IMS_ADMIN_PERMISSION WHERE ADMIN_ROLE_ID IN ";
        if (i == (batchCount - 1)) { // If Last Batch
          perLastStmt = conn.prepareStatement(GET_PERMISSION + whereClause);
          tempStmt = perLastStmt;
        } else if (i == 0 && batchCount > 1) {
          perFirStmt = conn.prepareStatement(GET_PERMISSION + whereClause);
          tempStmt = perFirStmt;
        } else {
          tempStmt = perFirStmt;
        }
        for (int j = 0; j < bizBatchCount; j++) {
          tempStmt.setString((j + 1), roles.get(j + offset).getId());
        } // Ends for j
        rs = tempStmt.executeQuery();
        try {
          while (rs.next()) {
            RTAdminRole ar = map.get(rs.getString(1));
            RTPermission p = new RTPermission();
            String temp = rs.getString(2);
            // A null, empty or whitespace-only condition is left unset on the permission.
            if (temp != null && temp.trim().length() > 0)
              p.setCondition(temp);
            // Null when the permission has no attribute rows in this batch's map.
            p.setAttrs(permissionAttrsMap.get(rs.getString(3)));
            // The action and both resource names are passed along with the permission, so the role
            // can file it under them.
            ar.addPermission(rs.getString(4), rs.getString(5), rs.getString(6), p);
          } // Ends while
        } finally {
          releaseResultSet(rs);
        }
      } // Ends for i
    } catch (SQLException e) {
      auditLog.logSystemEvent(SystemActionKey.READ_ADMIN_ROLE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
          id.getId());
      throw new UnexpectedDataStoreException(e);
    } finally {
      // Every statement is closed, including those never prepared, which are null and skipped by
      // releaseStatement; the connection is released last.
      releaseStatement(stmt);
      releaseStatement(lastStmt);
      releaseStatement(firstStmt);
      releaseStatement(sdLastStmt);
      releaseStatement(sdFirstStmt);
      releaseStatement(pAttrLastStmt);
      releaseStatement(pAttrFrstStmt);
      releaseStatement(perLastStmt);
      releaseStatement(perFirStmt);
      releaseConnection(conn);
    }
    return roles;
  } // Ends getPrincipalRuntimeRoles

  /**
   * Reports whether the principal is a super admin or holds the cross-realm role, then gathers the
   * domain ids that apply: all domains for either flag, otherwise the domains reachable through
   * the principal's roles.
   */
  public SecurityDomainsResult getDomains(GUID subject, String actionName) throws UnexpectedDataStoreException {
    Connection conn = null;
    ResultSet rs = null;
    ResultSet superAdminRS = null;
    ResultSet xraAdminRS = null;

    PreparedStatement pStmt = null;
    PreparedStatement superAdminPStmt = null;
    PreparedStatement xraAdminPStmt = null;

    String principalId = subject.getId();
    Set<GUID> domains = new HashSet<GUID>();
    SecurityDomainsResult domainsResult = new SecurityDomainsResult();
    try {
      conn = getConnection();
      // find if the principal is super admin
      final String superAdminQuery = "SELECT SUPER_ADMIN FROM IMS_ADMIN_ROLE WHERE SUPER_ADMIN = '1' AND ID IN (SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?)";
      superAdminPStmt = conn.prepareStatement(superAdminQuery);

      superAdminPStmt.setString(1, principalId);
      superAdminRS = superAdminPStmt.executeQuery();
      // Any returned row is enough; its value is not read.
      if (superAdminRS.next())
        domainsResult.setSuperAdmin(true);
      else
        domainsResult.setSuperAdmin(false);

      // find if the principal has CROSS_REALM_ADMIN_ROLE_ID admin role
      final String xrAdminRoleQuery = "SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ? AND ADMIN_ROLE_ID = ?";
      xraAdminPStmt = conn.prepareStatement(xrAdminRoleQuery);

      xraAdminPStmt.setString(1, principalId);
      xraAdminPStmt.setString(2, CROSS_REALM_ADMIN_ROLE_ID);
      xraAdminRS = xraAdminPStmt.executeQuery();
      // Only a role with exactly this id counts.
      if (xraAdminRS.next())
        domainsResult.setXRAdmin(true);
      else
        domainsResult.setXRAdmin(false);

      // For either flag, actionName is ignored and every row of the domain table is returned.
      if (domainsResult.isSuperAdmin() || domainsResult.isXRAdmin()) {
        // return all the domains in this case
        pStmt = conn.prepareStatement("SELECT ID FROM IMS_SECURITY_DOMAIN");
      } else {
        // when actionName is null return all the domains reachable
        // through the principal's admin roles
        if (actionName == null) {
          // Returns the sub-domains that the hierarchy lists under each domain assigned to any of
          // the principal's roles.
          final String dQuery = "SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID IN "
              + "(SELECT SD_ID FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID IN "
              + "(SELECT ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?))";
          pStmt = conn.prepareStatement(dQuery);
          pStmt.setString(1, principalId);
        } else { // when actionName is not null return the domains specific
          // to the action
          final String dQuery = "SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID IN "
              + "(SELECT SD_ID FROM IMS_ADMIN_ROLE_SD WHERE ADMIN_ROLE_ID IN "
              + "(SELECT IMS_PRINCIPAL_ADMIN_ROLE.ADMIN_ROLE_ID FROM IMS_PRINCIPAL_ADMIN_ROLE,"
              + " IMS_ADMIN_PERMISSION WHERE IMS_PRINCIPAL_ADMIN_ROLE.PRINCIPAL_ID = ?"
              + " AND IMS_PRINCIPAL_ADMIN_ROLE.ADMIN_ROLE_ID =  IMS_ADMIN_PERMISSION.ADMIN_ROLE_ID"
              + " AND (IMS_ADMIN_PERMISSION.RES1_NAME = ? OR IMS_ADMIN_PERMISSION.RES2_NAME = ?)))";
          // Only roles holding at least one permission whose first or second resource name equals
          // the given value contribute domains; that value is bound to both placeholders.
          pStmt = conn.prepareStatement(dQuery);

          pStmt.setString(1, principalId);
          pStmt.setString(2, actionName);
          pStmt.setString(3, actionName);
        }
      }
      rs = pStmt.executeQuery();
      while (rs.next()) {
        // The HashSet collapses the same domain id reached through several roles into one entry.
        domains.add(new IMSGUID(rs.getString(1)));
      }
      domainsResult.setDomains(domains);
    } catch (SQLException e) {
      auditLog.logSystemEvent(SystemActionKey.READ_SECURITY_DOMAIN, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
          subject.getId(), actionName);
      throw new UnexpectedDataStoreException(e);
    } finally {
      // Result sets are closed before their statements, and the connection last; null entries are
      // skipped.
      releaseResultSet(rs);
      releaseResultSet(superAdminRS);
      releaseResultSet(xraAdminRS);
      releaseStatement(pStmt);
      releaseStatement(superAdminPStmt);
      releaseStatement(xraAdminPStmt);
      releaseConnection(conn);
    }

    return domainsResult;
  }

  /**
   * Add items to be excluded from permissions
   * @param permissionWithExclusions
   * @param con
   */
  private void fetchAttributeExclusions(HashMap<String, RTPermission> permissionWithExclusions, Connection con) {
    PreparedStatement pStmtLast = null;
    PreparedStatement pStmtFirst = null;
    try {
      int length = 50;
      // The key order is fixed once here, so each offset indexes the same ids across every batch.
      String[] pIds = permissionWithExclusions.keySet().toArray(new String[] {});
      int size = pIds.length;
      int batchCount = (size + length - 1) / length;
      for (int i = 0; i < batchCount; i++) {
        int bizBatchCount = length;

        if (i == batchCount - 1) {
          // Last Batch
          bizBatchCount = ((size - 1) % length) + 1;
        }
        // Query constructions
        PreparedStatement pStmt = null;
        StringBuffer query = null;
        if (i == 0 || i == (batchCount - 1)) {
          // First batch or last batch
          query = new StringBuffer(
              "SELECT PERMISSION_ID, ATTRIBUTE_ID FROM IMS_ADMIN_PERM_ATTS WHERE PERMISSION_ID IN (");
          for (int j = 0; j < bizBatchCount - 1; j++) {
            query.append("?,");
          }
          query.append("?)");
        }

        // Initialization
        if (i == (batchCount - 1)) { // If Last Batch
          releaseStatement(pStmtLast);
          pStmtLast = con.prepareStatement(query.toString());
          pStmt = pStmtLast;
        } else if (i == 0 && batchCount > 1) {
          releaseStatement(pStmtFirst);
          pStmtFirst = con.prepareStatement(query.toString());
          pStmt = pStmtFirst;
        } else {
          // middle batches have the same size as the first one
          pStmt = pStmtFirst;
        }

        // Parameters binding
        int offset = length * i;
        for (int j = 0; j < bizBatchCount; j++) {
          // Fills placeholders 1..bizBatchCount with this batch's slice of pIds; with 75 ids, the
          // second batch binds pIds[50] to pIds[74].
          pStmt.setString((j + 1), pIds[j + offset]);
        } // Ends for j

        // Creating exclusions
        ResultSet rs = pStmt.executeQuery();
        try {
          while (rs.next()) {
            // The id always maps to a permission, because only keys of this map were bound.
            RTPermission permission = permissionWithExclusions.get(rs.getString(1));
            if (permission.getAttrs() == null)
              permission.setAttrs(new HashSet<String>());
            permission.getAttrs().add(rs.getString(2));
          } // Ends while
        } finally {
          releaseResultSet(rs);
        }
      } // Ends for i
    } catch (SQLException e) {
      // No principal or action is passed here, so the audit entry lacks that context; the caller's
      // catch block does not see this SQLException, because it arrives wrapped.
      auditLog.logSystemEvent(SystemActionKey.READ_ADMIN_ROLE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
      throw new UnexpectedDataStoreException(e);
    } finally {
      // Only the statements are closed; the connection belongs to the caller, which releases it.
      releaseStatement(pStmtFirst);
      releaseStatement(pStmtLast);
    }
  }

  /**
   * Close failures are traced at warning level and swallowed, so cleanup in a finally block never
   * replaces an exception already being thrown.
   */
  void releaseStatement(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException e) {
        trace.log(Level.WARN, "Error while closing statement", e);
      }
    }
  }// Ends ReleaseStatement

  /**
   * Same contract as releaseStatement: null is ignored, and a failure to close is logged, not
   * thrown.
   */
  void releaseResultSet(ResultSet rs) {
    if (rs != null) {
      try {
        rs.close();
      } catch (SQLException e) {
        trace.log(Level.WARN, "Error while closing result set", e);
      }
    }
  }// Ends ReleaseResultSet
}
