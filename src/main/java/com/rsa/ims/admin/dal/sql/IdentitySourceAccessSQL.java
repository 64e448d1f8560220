package com.rsa.ims.admin.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.IdentitySourceAccessReplication;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.logging.IdentitySourceNameResolver;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.SecDomainMappingDTO;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.ldap.DN;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The class should be used to write and read data about identity sources to the database.
 * 
 */
public class IdentitySourceAccessSQL extends GenericAccessSQL implements IdentitySourceNameResolver,
        IdentitySourceAccess, IdentitySourceAccessReplication {
    /**
     * Shared by all instances. The SQL text of add and update is logged at VERBOSE, and missing
     * rows are logged at WARN before the exception is thrown.
     */
    private static TraceLog trace = TraceLog.getTraceLogger(IdentitySourceAccessSQL.class);


    /**
     * Inserts a new row under a freshly made IMSGUID and returns that id. The insert binds 40
     * values in the order of the column list, and the four groups of ten question marks give
     * exactly 40 placeholders. A column added to the list needs one more placeholder and its
     * setter in the same position. The domain columns follow in a second statement on the same
     * connection.
     */
    @Override
    public GUID add(IdentitySource identitySource) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        PreparedStatement ps = null;
        Connection connection = getConnection();

        int columnIndex;
        try {
            // The id is made here rather than by the database, so it can be bound as the first
            // parameter and reused for the domain column update.
            IMSGUID guid = new IMSGUID();

            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO IMS_IDENTITY_SOURCE(");
            sql.append("ID");
            sql.append(",");
            sql.append("LAST_UPDATED_BY");
            sql.append(",");
            sql.append("LAST_UPDATED_ON");
            sql.append(",");
            sql.append("NAME");
            sql.append(",");
            sql.append("SRC_TYPE");
            sql.append(",");
            sql.append("DESCRIPTION");
            sql.append(",");
            sql.append("INTERNAL_STORE");
            sql.append(",");
            sql.append("PRINCIPAL_BASE_DN");
            sql.append(",");
            sql.append("PRINCIPAL_FILTER");
            sql.append(",");
            sql.append("PRINCIPAL_SEARCH_SCOPE");
            sql.append(",");
            sql.append("PRINCIPAL_MAP_RDN");
            sql.append(",");
            sql.append("PRINCIPAL_OBJECTCLASS");
            sql.append(",");
            sql.append("PRINCIPAL_REQ_ATTR");
            sql.append(",");
            sql.append("PRINCIPAL_REQ_ATTR_VAL");
            sql.append(",");
            sql.append("PRINCIPAL_FIXED_ATTR");
            sql.append(",");
            sql.append("PRINCIPAL_FIXED_ATTR_VAL");
            sql.append(",");
            sql.append("PRINCIPAL_MAP_EXUID");
            sql.append(",");
            sql.append("PRINCIPAL_PASSWORD_DISABLED");
            sql.append(",");
            sql.append("LDAP_USER_MOVE_ENABLED");
            sql.append(",");
            sql.append("GROUP_BASE_DN");
            sql.append(",");
            sql.append("GROUP_FILTER");
            sql.append(",");
            sql.append("GROUP_SEARCH_SCOPE");
            sql.append(",");
            sql.append("GROUP_MAP_RDN");
            sql.append(",");
            sql.append("GROUP_OBJECTCLASS");
            sql.append(",");
            sql.append("GROUP_REQ_ATTR");
            sql.append(",");
            sql.append("GROUP_REQ_ATTR_VAL");
            sql.append(",");
            sql.append("GROUP_FIXED_ATTR");
            sql.append(",");
            sql.append("GROUP_FIXED_ATTR_VAL");
            sql.append(",");
            sql.append("GROUP_MAP_MEMBER");
            sql.append(",");
            sql.append("GROUP_MEMBEROF_ENABLED");
            sql.append(",");
            sql.append("GROUP_MAP_MEMBEROF");
            sql.append(",");
            sql.append("GROUP_TYPE_DEFAULT");
            sql.append(",");
            sql.append("RUNTIME_SOURCE");
            sql.append(",");
            sql.append("RUNTIME_ONLY");
            sql.append(",");
            sql.append("SEARCH_LIMIT");
            sql.append(",");
            sql.append("CHECK_SCHEMA");
            sql.append(",");
            sql.append("USE_NATIVE_ENABLE");
            sql.append(",");
            sql.append("USER_POOL_NAME");
            sql.append(",");
            sql.append("GROUP_POOL_NAME");
            sql.append(",");
            sql.append("BIND_POOL_NAME");
            sql.append(") VALUES (");
            sql.append("?,?,?,?,?,?,?,?,?,?,");
            sql.append("?,?,?,?,?,?,?,?,?,?,");
            sql.append("?,?,?,?,?,?,?,?,?,?,");
            sql.append("?,?,?,?,?,?,?,?,?,?)");

            // The check skips the log call entirely when VERBOSE is off.
            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, sql.toString());
            }
            ps = connection.prepareStatement(sql.toString());

            // JDBC parameters are 1-based. columnIndex advances by one per setter and ends at 41
            // after the 40th value.
            columnIndex = 1;
            ps.setString(columnIndex++, guid.getId());
            ps.setString(columnIndex++, identitySource.getLastModifiedBy());
            ps.setTimestamp(columnIndex++, TimestampHelper.normalize(identitySource.getLastModifiedOn()));
            ps.setString(columnIndex++, identitySource.getName());
            ps.setInt(columnIndex++, identitySource.getSrcType());
            ps.setString(columnIndex++, identitySource.getDescription());
            ps.setBoolean(columnIndex++, identitySource.isInternal());
            ps.setString(columnIndex++, identitySource.getPrincipalBaseDN());
            ps.setString(columnIndex++, identitySource.getPrincipalFilter());
            ps.setInt(columnIndex++, identitySource.getPrincipalSearchScope());
            ps.setString(columnIndex++, identitySource.getPrincipalMapRDN());
            ps.setString(columnIndex++, identitySource.getPrincipalObjectclass());
            ps.setString(columnIndex++, identitySource.getPrincipalRequiredAttribute());
            ps.setString(columnIndex++, identitySource.getPrincipalRequiredAttributeValue());
            ps.setString(columnIndex++, identitySource.getPrincipalFixedAttribute());
            ps.setString(columnIndex++, identitySource.getPrincipalFixedAttributeValue());
            ps.setString(columnIndex++, identitySource.getPrincipalMapExuid());
            ps.setBoolean(columnIndex++, identitySource.isPrincipalPasswordDisabled());
            ps.setBoolean(columnIndex++, identitySource.isLdapUserMoveEnabled());
            ps.setString(columnIndex++, identitySource.getGroupBaseDN());
            ps.setString(columnIndex++, identitySource.getGroupFilter());
            ps.setInt(columnIndex++, identitySource.getGroupSearchScope());
            ps.setString(columnIndex++, identitySource.getGroupMapRDN());
            ps.setString(columnIndex++, identitySource.getGroupObjectclass());
            ps.setString(columnIndex++, identitySource.getGroupRequiredAttribute());
            ps.setString(columnIndex++, identitySource.getGroupRequiredAttributeValue());
            ps.setString(columnIndex++, identitySource.getGroupFixedAttribute());
            ps.setString(columnIndex++, identitySource.getGroupFixedAttributeValue());
            ps.setString(columnIndex++, identitySource.getGroupMapMember());
            ps.setBoolean(columnIndex++, identitySource.isGroupMemberOfEnabled());
            ps.setString(columnIndex++, identitySource.getGroupMapMemberOf());
            ps.setString(columnIndex++, identitySource.getDefaultADGroupType());
            // The runtime source is stored as the id of the other identity source. With none set,
            // the column is written as SQL null.
            String adRuntimeSrc = null == identitySource.getRuntimeSource() ? null : identitySource.getRuntimeSource().getId();
            ps.setString(columnIndex++, adRuntimeSrc);
            ps.setBoolean(columnIndex++, identitySource.isRuntimeOnly());
            ps.setInt(columnIndex++, identitySource.getSearchLimit());
            ps.setBoolean(columnIndex++, identitySource.isCheckSchema());
            ps.setBoolean(columnIndex++, identitySource.isNativeEnable());
            ps.setString(columnIndex++, identitySource.getUserPoolName());
            ps.setString(columnIndex++, identitySource.getGroupPoolName());
            ps.setString(columnIndex++, identitySource.getBindPoolName());

            ps.executeUpdate();
            // DOMAIN_NAME, DOMAIN_ALIAS and USE_NATIVE_LOCKOUT are not in the insert above, so the
            // new row holds them only after this second statement. Its SQLException goes to the
            // same catch as the insert.
            updateDomainColumns(connection, guid, identitySource);

            /* only set guid after update succeeds */
            identitySource.setGuid(guid);

        } catch (SQLException ex) {
            // handleException throws in every branch (duplicate, too long, or unexpected). On
            // failure, control never reaches the return below, and the caller's object keeps the
            // guid it had.
            handleException(SystemActionKey.CREATE_IDENTITY_SOURCE, ex, identitySource.getName());
        } finally {
            // Statement and connection are released on success and on failure alike.
            releaseStatement(ps);
            releaseConnection(connection);
        }
        // Reached only on success, so this is the guid just set from the generated id.
        return identitySource.getGuid();
    }


    /**
     * Rewrites every mapped column of the row whose ID is the source's guid, then its domain
     * columns. There are 39 SET parameters plus the ID in the WHERE clause, 40 in all, bound in
     * the order of the SET list. The source must already carry a guid. The row count is not read,
     * so an id with no row changes nothing and raises no error here.
     */
    @Override
    public void update(IdentitySource source) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        PreparedStatement ps = null;
        Connection connection = getConnection();

        int columnIndex;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE IMS_IDENTITY_SOURCE SET ");
            sql.append("LAST_UPDATED_BY = ?");
            sql.append(",");
            sql.append("LAST_UPDATED_ON = ?");
            sql.append(",");
            sql.append("NAME = ?");
            sql.append(",");
            sql.append("SRC_TYPE = ?");
            sql.append(",");
            sql.append("DESCRIPTION = ?");
            sql.append(",");
            sql.append("INTERNAL_STORE = ?");
            sql.append(",");
            sql.append("PRINCIPAL_BASE_DN = ? ");
            sql.append(",");
            sql.append("PRINCIPAL_FILTER = ?");
            sql.append(",");
            sql.append("PRINCIPAL_SEARCH_SCOPE = ?");
            sql.append(",");
            sql.append("PRINCIPAL_MAP_RDN = ?");
            sql.append(",");
            sql.append("PRINCIPAL_OBJECTCLASS = ?");
            sql.append(",");
            sql.append("PRINCIPAL_REQ_ATTR = ?");
            sql.append(",");
            sql.append("PRINCIPAL_REQ_ATTR_VAL = ?");
            sql.append(",");
            sql.append("PRINCIPAL_FIXED_ATTR = ?");
            sql.append(",");
            sql.append("PRINCIPAL_FIXED_ATTR_VAL = ?");
            sql.append(",");
            sql.append("PRINCIPAL_MAP_EXUID = ?");
            sql.append(",");
            sql.append("PRINCIPAL_PASSWORD_DISABLED = ?");
            sql.append(",");
            sql.append("LDAP_USER_MOVE_ENABLED = ?");
            sql.append(",");
            sql.append("GROUP_BASE_DN = ?");
            sql.append(",");
            sql.append("GROUP_FILTER = ?");
            sql.append(",");
            sql.append("GROUP_SEARCH_SCOPE = ?");
            sql.append(",");
            sql.append("GROUP_MAP_RDN = ?");
            sql.append(",");
            sql.append("GROUP_OBJECTCLASS = ?");
            sql.append(",");
            sql.append("GROUP_REQ_ATTR = ?");
            sql.append(",");
            sql.append("GROUP_REQ_ATTR_VAL = ?");
            sql.append(",");
            sql.append("GROUP_FIXED_ATTR = ?");
            sql.append(",");
            sql.append("GROUP_FIXED_ATTR_VAL = ?");
            sql.append(",");
            sql.append("GROUP_MAP_MEMBER = ?");
            sql.append(",");
            sql.append("GROUP_MEMBEROF_ENABLED = ?");
            sql.append(",");
            sql.append("GROUP_MAP_MEMBEROF = ?");
            sql.append(",");
            sql.append("GROUP_TYPE_DEFAULT = ?");
            sql.append(",");
            sql.append("RUNTIME_SOURCE = ?");
            sql.append(",");
            sql.append("RUNTIME_ONLY = ?");
            sql.append(",");
            sql.append("SEARCH_LIMIT = ?");
            sql.append(",");
            sql.append("CHECK_SCHEMA = ?");
            sql.append(",");
            sql.append("USE_NATIVE_ENABLE = ?");
            sql.append(",");
            sql.append("USER_POOL_NAME = ?");
            sql.append(",");
            sql.append("GROUP_POOL_NAME = ?");
            sql.append(",");
            sql.append("BIND_POOL_NAME = ?");
            // The WHERE parameter comes last, so the guid is bound after all 39 column values.
            sql.append(" WHERE ID = ?");

            if (trace.isEnabled(Level.VERBOSE)) {
                trace.log(Level.VERBOSE, sql.toString());
            }
            
            ps = connection.prepareStatement(sql.toString());

            columnIndex = 1;
            ps.setString(columnIndex++, source.getLastModifiedBy());
            ps.setTimestamp(columnIndex++, TimestampHelper.normalize(source.getLastModifiedOn()));
            ps.setString(columnIndex++, source.getName());
            ps.setInt(columnIndex++, source.getSrcType());
            ps.setString(columnIndex++, source.getDescription());
            ps.setBoolean(columnIndex++, source.isInternal());
            ps.setString(columnIndex++, source.getPrincipalBaseDN());
            ps.setString(columnIndex++, source.getPrincipalFilter());
            ps.setInt(columnIndex++, source.getPrincipalSearchScope());
            ps.setString(columnIndex++, source.getPrincipalMapRDN());
            ps.setString(columnIndex++, source.getPrincipalObjectclass());
            ps.setString(columnIndex++, source.getPrincipalRequiredAttribute());
            ps.setString(columnIndex++, source.getPrincipalRequiredAttributeValue());
            ps.setString(columnIndex++, source.getPrincipalFixedAttribute());
            ps.setString(columnIndex++, source.getPrincipalFixedAttributeValue());
            ps.setString(columnIndex++, source.getPrincipalMapExuid());
            ps.setBoolean(columnIndex++, source.isPrincipalPasswordDisabled());
            ps.setBoolean(columnIndex++, source.isLdapUserMoveEnabled());
            ps.setString(columnIndex++, source.getGroupBaseDN());
            ps.setString(columnIndex++, source.getGroupFilter());
            ps.setInt(columnIndex++, source.getGroupSearchScope());
            ps.setString(columnIndex++, source.getGroupMapRDN());
            ps.setString(columnIndex++, source.getGroupObjectclass());
            ps.setString(columnIndex++, source.getGroupRequiredAttribute());
            ps.setString(columnIndex++, source.getGroupRequiredAttributeValue());
            ps.setString(columnIndex++, source.getGroupFixedAttribute());
            ps.setString(columnIndex++, source.getGroupFixedAttributeValue());
            ps.setString(columnIndex++, source.getGroupMapMember());
            ps.setBoolean(columnIndex++, source.isGroupMemberOfEnabled());
            ps.setString(columnIndex++, source.getGroupMapMemberOf());
            ps.setString(columnIndex++, source.getDefaultADGroupType());
            // As in add, an absent runtime source is written as SQL null and a present one by its
            // id.
            String adRuntimeSrc = null == source.getRuntimeSource() ? null : source.getRuntimeSource().getId();
            ps.setString(columnIndex++, adRuntimeSrc);
            ps.setBoolean(columnIndex++, source.isRuntimeOnly());
            ps.setInt(columnIndex++, source.getSearchLimit());
            ps.setBoolean(columnIndex++, source.isCheckSchema());
            ps.setBoolean(columnIndex++, source.isNativeEnable());
            ps.setString(columnIndex++, source.getUserPoolName());
            ps.setString(columnIndex++, source.getGroupPoolName());
            ps.setString(columnIndex++, source.getBindPoolName());
            // Bound as parameter 40, matching the WHERE ID placeholder.
            ps.setString(columnIndex++, source.getGuid().getId());
            ps.executeUpdate();
            // Same second step as in add. The domain columns are written under the guid the row
            // already has.
            updateDomainColumns(connection, source.getGuid(), source);
        } catch (SQLException ex) {
            // Duplicate names and values too long for a column surface as the checked exceptions
            // of the signature. Other errors are logged under the update action and rethrown as
            // UnexpectedDataStoreException.
            handleException(SystemActionKey.UPDATE_IDENTITY_SOURCE, ex, source.getName());
        } finally {
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }


    /**
     * Both statements use one connection and run in this order, because the copy into
     * IMS_LOG_DELETED_IS selects from the very row that the second statement deletes. With no row
     * for the id, the copy inserts nothing and the delete affects nothing, without error.
     */
    @Override
    public void delete(GUID identitySourceGuid) throws UnexpectedDataStoreException, ObjectInUseException {
        // insert into deleted IS table
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        Connection connection = getConnection();
        try {
            ps = connection
                    .prepareStatement("INSERT INTO IMS_LOG_DELETED_IS SELECT ID,NAME FROM IMS_IDENTITY_SOURCE WHERE ID = ?");
            ps.setString(1, identitySourceGuid.getId());
            ps.executeUpdate();
            // now delete it.
            ps1 = connection.prepareStatement("DELETE FROM IMS_IDENTITY_SOURCE WHERE ID = ?");
            ps1.setString(1, identitySourceGuid.getId());
            ps1.executeUpdate();
        } catch (SQLException ex) {
            // The analyzer's code 2 becomes ObjectInUseException with key
            // IDENTITY_SOURCE_CANNOT_BE_DELETED. Every other code is logged under the delete
            // action and rethrown as UnexpectedDataStoreException.
            switch (errorHelper.analyzeSQLException(ex)) {
                case 2:
                    throw new ObjectInUseException(
                            "Cannot delete an identity source with registered users and groups",
                            "IDENTITY_SOURCE_CANNOT_BE_DELETED");
                default:
                    logUnexpectedSQLException(ex, SystemActionKey.DELETE_IDENTITY_SOURCE, identitySourceGuid.getId());
                    throw new UnexpectedDataStoreException(ex);
            }
        } finally {
            releaseStatement(ps);
            releaseStatement(ps1);
            releaseConnection(connection);
        }
    }


    /**
     * Loads one source through the shared joined query. When the source belongs to several
     * security domains, the query gives one row per domain, and only the first row returned is
     * kept. With no ORDER BY, the database decides which domain that is.
     */
    @Override
    public IdentitySource lookup(GUID identitySourceGuid) throws DataNotFoundException, UnexpectedDataStoreException {
        IdentitySource[] sources = searchIdentitySources(null, identitySourceGuid);
        if (sources.length > 0) {
            return sources[0];
        } else {
            // The guid is passed as the message parameter besides being concatenated into the
            // text.
            throw new DataNotFoundException("Identity Source not found:" + identitySourceGuid.getId(),
                    "DATA_NOT_FOUND_1", new Object[] { identitySourceGuid });
        }
    }

    /*
     * Description: return true if there is at least one ident source in DB that has the id in parameter as RUNTIME_SOURCE
     */
    @Override
    public boolean isRuntimeIdentitySourceInUse(GUID identitySourceGuid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int resultcount = 0;
        Connection connection = getConnection();
        try {
            StringBuilder sql = new StringBuilder();

            // COUNT(*) returns one row, so resultcount stays 0 only when no source names this id.
            // A null RUNTIME_SOURCE never equals the bound id.
            sql.append("SELECT COUNT(*) FROM IMS_IDENTITY_SOURCE WHERE RUNTIME_SOURCE = ? ");
            ps = connection.prepareStatement(sql.toString());

            ps.setString(1, identitySourceGuid.getId());

            rs = ps.executeQuery();

            if (rs.next()) {
                resultcount = rs.getInt(1);
            }
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, identitySourceGuid.getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
        // For example, a count of 2 gives true and a count of 0 gives false.
        return (resultcount > 0) ? true : false;
    }

    /*
     * Description: returns the ids of all identity sources that have the id in parameter as RUNTIME_SOURCE
     */
    @Override
    public Collection<GUID> getAllLinkedAdministrativeIdentitySources(GUID identitySourceGuid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = getConnection();
        Collection<GUID> identitySourcesLinkedToAdmIDS = new ArrayList<GUID>();
        try {

            StringBuilder sql = new StringBuilder();

            // Each matching row gives one id, in the order the database returns them. An id with
            // no linked sources gives an empty list, never null.
            sql.append("SELECT T1.ID FROM IMS_IDENTITY_SOURCE T1 WHERE T1.RUNTIME_SOURCE = ? ");
            ps = connection.prepareStatement(sql.toString());

            ps.setString(1, identitySourceGuid.getId());

            rs = ps.executeQuery();

            while (rs.next()) {
                int columnIndex = 1;
                identitySourcesLinkedToAdmIDS.add(new IMSGUID(trimOneSpace(rs.getString(columnIndex++))));
            }

        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, identitySourceGuid.getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
        return identitySourcesLinkedToAdmIDS;
    }


    /**
     * Both filters null: every identity source, including those in no security domain, with one
     * element per source and domain pair.
     */
    @Override
    public IdentitySource[] getIdentitySources() throws UnexpectedDataStoreException {
        return searchIdentitySources(null, null);
    }


    /**
     * Only sources linked to this domain through IMS_SECDOM_IDSRC_DEPENDENCY. The WHERE on T2.ID
     * drops the rows the outer join left without a domain.
     */
    @Override
    public IdentitySource[] getIdentitySourcesForSecurityDomain(GUID securityDomain) throws UnexpectedDataStoreException {
        return searchIdentitySources(securityDomain, null);
    }

    /*
     * searches for identity source(s) and their related domains depending on the GUIDs specified: - none - security domain only - identity source only - both
     */
    private IdentitySource[] searchIdentitySources(GUID securityDomain, GUID identitySource) throws UnexpectedDataStoreException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<IdentitySource> sources = new ArrayList<IdentitySource>();
        Connection connection = getConnection();
        try {
            StringBuilder sql = new StringBuilder();

            // The select list is the 40 identity source columns, in the same order as the insert
            // in add, followed by the security domain's ID and NAME as columns 41 and 42. The
            // reading loop below walks them with one running index, so the select list and the
            // loop must change together.
            sql.append("SELECT T1.ID,T1.LAST_UPDATED_BY,T1.LAST_UPDATED_ON,T1.NAME,T1.SRC_TYPE,T1.DESCRIPTION,");
            sql.append("T1.INTERNAL_STORE,T1.PRINCIPAL_BASE_DN,T1.PRINCIPAL_FILTER,T1.PRINCIPAL_SEARCH_SCOPE,T1.PRINCIPAL_MAP_RDN,");
            sql.append("T1.PRINCIPAL_OBJECTCLASS,T1.PRINCIPAL_REQ_ATTR,T1.PRINCIPAL_REQ_ATTR_VAL,T1.PRINCIPAL_FIXED_ATTR,");
            sql.append("T1.PRINCIPAL_FIXED_ATTR_VAL,T1.PRINCIPAL_MAP_EXUID,T1.PRINCIPAL_PASSWORD_DISABLED,T1.LDAP_USER_MOVE_ENABLED,");
            sql.append("T1.GROUP_BASE_DN,T1.GROUP_FILTER,T1.GROUP_SEARCH_SCOPE,T1.GROUP_MAP_RDN,T1.GROUP_OBJECTCLASS,");
            sql.append("T1.GROUP_REQ_ATTR,T1.GROUP_REQ_ATTR_VAL,T1.GROUP_FIXED_ATTR,T1.GROUP_FIXED_ATTR_VAL,");
            sql.append("T1.GROUP_MAP_MEMBER,T1.GROUP_MEMBEROF_ENABLED,T1.GROUP_MAP_MEMBEROF,");
            sql.append("T1.GROUP_TYPE_DEFAULT,");
            sql.append("T1.RUNTIME_SOURCE,T1.RUNTIME_ONLY,T1.SEARCH_LIMIT,T1.CHECK_SCHEMA,T1.USE_NATIVE_ENABLE,");
            sql.append("T1.USER_POOL_NAME,T1.GROUP_POOL_NAME,T1.BIND_POOL_NAME,");
            sql.append("T2.ID,T2.NAME");
            sql.append(" FROM IMS_IDENTITY_SOURCE T1 ");
            // Outer joins keep sources that have no security domain; such rows carry null in T2.ID
            // and T2.NAME. A source linked to two domains comes back as two rows.
            sql.append(" LEFT OUTER JOIN IMS_SECDOM_IDSRC_DEPENDENCY T3 ON T3.IDENTITYSOURCE_ID = T1.ID ");
            sql.append(" LEFT OUTER JOIN IMS_SECURITY_DOMAIN T2 ON T3.SECURITYDOMAIN_ID = T2.ID ");

            // Four cases. Both ids give at most the rows of that pair; neither gives all rows; the
            // domain alone gives the rows of that domain; the source alone gives one row per
            // domain of that source, or one row with a null domain.
            if (null != securityDomain && null != identitySource) {
                sql.append(" WHERE T2.ID = ? AND T1.ID = ? ");
                ps = connection.prepareStatement(sql.toString());
                ps.setString(1, securityDomain.getId());
                ps.setString(2, identitySource.getId());

            } else if (null == securityDomain && null == identitySource) {

                // No parameters to bind when neither filter is given.
                ps = connection.prepareStatement(sql.toString());

            } else if (null != securityDomain) {

                sql.append(" WHERE T2.ID = ? ");
                ps = connection.prepareStatement(sql.toString());
                ps.setString(1, securityDomain.getId());

            } else {
                sql.append(" WHERE T1.ID = ? ");
                ps = connection.prepareStatement(sql.toString());
                ps.setString(1, identitySource.getId());
            }

            rs = ps.executeQuery();

            IdentitySource source;

            // Each row builds a new IdentitySource. A source in two domains therefore yields two
            // objects with the same guid that differ only in domain guid and name.
            while (rs.next()) {
                int columnIndex = 1;
                source = new IdentitySource();
                source.setGuid(new IMSGUID(trimOneSpace(rs.getString(columnIndex++))));
                source.setLastModifiedBy(trimOneSpace(rs.getString(columnIndex++)));
                source.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(columnIndex++)));
                source.setName(trimOneSpace(rs.getString(columnIndex++)));
                source.setSrcType(rs.getInt(columnIndex++));
                source.setDescription(trimOneSpace(rs.getString(columnIndex++)));
                source.setInternal(rs.getBoolean(columnIndex++));
                source.setPrincipalBaseDN(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalFilter(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalSearchScope(rs.getInt(columnIndex++));
                source.setPrincipalMapRDN(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalObjectclass(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalRequiredAttribute(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalRequiredAttributeValue(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalFixedAttribute(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalFixedAttributeValue(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalMapExuid(trimOneSpace(rs.getString(columnIndex++)));
                source.setPrincipalPasswordDisabled(rs.getBoolean(columnIndex++));
                source.setLdapUserMoveEnabled(rs.getBoolean(columnIndex++));
                source.setGroupBaseDN(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupFilter(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupSearchScope(rs.getInt(columnIndex++));
                source.setGroupMapRDN(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupObjectclass(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupRequiredAttribute(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupRequiredAttributeValue(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupFixedAttribute(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupFixedAttributeValue(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupMapMember(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupMemberOfEnabled(rs.getBoolean(columnIndex++));
                source.setGroupMapMemberOf(trimOneSpace(rs.getString(columnIndex++)));
                source.setDefaultADGroupType(trimOneSpace(rs.getString(columnIndex++)));
                // An absent runtime source comes back as null rather than as an IMSGUID.
                String adRuntimeSrc = trimOneSpace(rs.getString(columnIndex++));
                source.setRuntimeSource((null == adRuntimeSrc ? null : new IMSGUID(adRuntimeSrc)));
                source.setRuntimeOnly(rs.getBoolean(columnIndex++));
                source.setSearchLimit(rs.getInt(columnIndex++));
                source.setCheckSchema(rs.getBoolean(columnIndex++));
                source.setNativeEnable(rs.getBoolean(columnIndex++));
                source.setUserPoolName(trimOneSpace(rs.getString(columnIndex++)));
                source.setGroupPoolName(trimOneSpace(rs.getString(columnIndex++)));
                source.setBindPoolName(trimOneSpace(rs.getString(columnIndex++)));
                // A null domain id marks a row the outer join produced without a domain. The
                // domain name column is then skipped and both domain fields are cleared.
                String secDomId = trimOneSpace(rs.getString(columnIndex++));
                if (null != secDomId) {
                    source.setSecurityDomainGuid(new IMSGUID(secDomId));
                    source.setSecurityDomainName(trimOneSpace(rs.getString(columnIndex++)));
                } else {
                    columnIndex++;
                    source.setSecurityDomainGuid(null);
                    source.setSecurityDomainName(null);
                }
                sources.add(source);
            }

        } catch (SQLException ex) {
            // Either filter may be null, so each is logged as null or as its id.
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE,
                    null == securityDomain ? null : securityDomain.getId(),
                    null == identitySource ? null : identitySource.getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }

        // Runs after the connection above is released and takes its own. The domain name, alias
        // and native lockout columns are not in the joined select, so they are filled here on the
        // objects just built.
        readDomainColumns(sources);
        return sources.toArray(new IdentitySource[sources.size()]);
    }


    /**
     * Resolves the name of one source from its id string. The DataNotFoundException thrown inside
     * the try is not an SQLException, so it passes the catch unchanged while finally still
     * releases the resources.
     */
    @Override
    public String getNameFromGUID(String identitySourceGuid) throws UnexpectedDataStoreException, DataNotFoundException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String name = null;

        Connection connection = getConnection();
        try {

            ps = connection.prepareStatement("SELECT NAME FROM IMS_IDENTITY_SOURCE  WHERE ID = ?");
            // The id is bound exactly as the caller gives it, as a plain string.
            ps.setString(1, identitySourceGuid);
            rs = ps.executeQuery();

            if (rs.next()) {
                name = trimOneSpace(rs.getString(1));
            } else {
                // The warning is logged before the exception, so the missing id appears in the
                // trace.
                if (trace.isEnabled(Level.WARN)) {
                    trace.log(Level.WARN, "Did not find identity source:" + identitySourceGuid);
                }
                throw new DataNotFoundException("Did not find identity source:" + identitySourceGuid, "DATA_NOT_FOUND_1",
                        new Object[] { identitySourceGuid });
            }
            return name;
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, identitySourceGuid);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }


    /**
     * Gives the id of the source flagged as internal store. When several rows carry the flag, only
     * the first the database returns is used. When none does, the method throws
     * UnexpectedDataStoreException rather than returning null.
     */
    @Override
    public GUID getInternalIdentitySourceGuid() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        Connection connection = getConnection();
        IMSGUID guid = null;
        try {
            ps = connection.prepareStatement("SELECT ID FROM IMS_IDENTITY_SOURCE  WHERE INTERNAL_STORE = 1");
            rs = ps.executeQuery();

            if (rs.next()) {
                guid = new IMSGUID(trimOneSpace(rs.getString(1)));
            } else {
                if (trace.isEnabled(Level.WARN)) {
                    trace.log(Level.WARN, "Did not find internal identity source:");
                }
                throw new UnexpectedDataStoreException("Did not find internal identity source:");
            }
            return guid;
        } catch (SQLException ex) {
            // null is passed as the only log parameter since the query has no argument.
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, null);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }


    /**
     * Maps an SQLException from a write to the exceptions the callers declare. Analyzer code 1
     * gives DuplicateDataException with key IDENTITY_SOURCE_DUPLICATE, and code 4 gives
     * InvalidArgumentException with key DATA_TOO_LONG. Any other code is logged with the action
     * and parameters and rethrown as UnexpectedDataStoreException. It never returns normally, and
     * callers rely on that to skip the rest of their work.
     */
    private void handleException(SystemActionKey systemActionKey, SQLException ex, String... params) throws DuplicateDataException,
    InvalidArgumentException {
        switch (errorHelper.analyzeSQLException(ex)) {
            case 1:
                throw new DuplicateDataException(ex.getMessage(), "IDENTITY_SOURCE_DUPLICATE");
            case 4:
                throw new InvalidArgumentException(ex.getMessage(), "DATA_TOO_LONG");
            default:
                logUnexpectedSQLException(ex, systemActionKey, params);
                throw new UnexpectedDataStoreException(ex);
        }
    }

    /**
     * Writes the columns the identity source row holds beside those of the insert and update
     * statements: the domain name and alias, and the native lockout flag.
     */
    private void updateDomainColumns(Connection connection, GUID guid, IdentitySource source) throws SQLException {
        // Uses the caller's connection and leaves it open, releasing only its own statement. The
        // SQLException goes to the caller, so in add and update it is mapped like a failure of the
        // main statement.
        PreparedStatement ps = connection.prepareStatement(
                "UPDATE IMS_IDENTITY_SOURCE SET DOMAIN_NAME = ?, DOMAIN_ALIAS = ?, USE_NATIVE_LOCKOUT = ? WHERE ID = ?");
        try {
            ps.setString(1, source.getDomainName());
            ps.setString(2, source.getAlias());
            ps.setBoolean(3, source.isNativeLockout());
            ps.setString(4, guid.getId());
            ps.executeUpdate();
        } finally {
            releaseStatement(ps);
        }
    }

    /**
     * Reads the domain name and alias, and the native lockout flag, of the given sources.
     */
    private void readDomainColumns(Collection<IdentitySource> sources) throws UnexpectedDataStoreException {
        // With nothing to fill, no connection is taken.
        if (sources.isEmpty()) {
            return;
        }
        // Groups the objects by id string, because the joined query can give several objects for
        // one source, one per security domain, and a row read below then fills every copy. For
        // example, two objects for id A, in domains X and Y, share one list, and both get A's
        // domain name.
        Map<String, List<IdentitySource>> byId = new HashMap<String, List<IdentitySource>>();
        for (IdentitySource source : sources) {
            List<IdentitySource> same = byId.get(source.getGuid().getId());
            if (same == null) {
                same = new ArrayList<IdentitySource>();
                byId.put(source.getGuid().getId(), same);
            }
            same.add(source);
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = getConnection();
        try {
            // The whole table is read, and rows whose id is not in the map are passed over, so one
            // query serves any number of sources.
            ps = connection.prepareStatement("SELECT ID, DOMAIN_NAME, DOMAIN_ALIAS, USE_NATIVE_LOCKOUT FROM IMS_IDENTITY_SOURCE");
            rs = ps.executeQuery();
            while (rs.next()) {
                // The id is trimmed the same way as when the objects were built, so the keys
                // match.
                List<IdentitySource> same = byId.get(trimOneSpace(rs.getString(1)));
                if (same != null) {
                    for (IdentitySource source : same) {
                        source.setDomainName(trimOneSpace(rs.getString(2)));
                        source.setAlias(trimOneSpace(rs.getString(3)));
                        source.setNativeLockout(rs.getBoolean(4));
                    }
                }
            }
        } catch (SQLException ex) {
            // No parameters are logged since the query has none.
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }

    /**
     * Replaces all the security domain mappings of the identity source by the given ones.
     */
    @Override
    public void updateSecurityDomainMappings(GUID targetSourceGuid, SecDomainMappingDTO[] mapping, String updatedBy, Date updatedOn)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        // Deletes every mapping row of the source, base DN rows included, then inserts one row per
        // non-null element. The same prepared statement is reused with new parameters each time,
        // and an empty array leaves the source with no mappings. A duplicate is rethrown as
        // InvalidArgumentException with key IDENTITY_SOURCE_DUPLICATE_SECDOM_MAPPING; the too-long
        // case passes through as InvalidArgumentException, and other errors as
        // UnexpectedDataStoreException.
        Connection connection = getConnection();
        PreparedStatement del = null;
        PreparedStatement ins = null;
        try {
            del = connection.prepareStatement("DELETE FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE IDENTITYSOURCE_ID = ?");
            del.setString(1, targetSourceGuid.getId());
            del.executeUpdate();
            ins = connection.prepareStatement(INSERT_MAPPING);
            for (SecDomainMappingDTO dto : mapping) {
                if (dto != null) {
                    setMapping(ins, targetSourceGuid, dto, updatedBy, updatedOn);
                    ins.executeUpdate();
                }
            }
        } catch (SQLException ex) {
            // handleException always throws, so this block only changes the kind of exception
            // raised for a duplicate.
            try {
                handleException(SystemActionKey.UPDATE_IDENTITY_SOURCE, ex, targetSourceGuid.getId());
            } catch (DuplicateDataException e) {
                throw new InvalidArgumentException(e.getMessage(), "IDENTITY_SOURCE_DUPLICATE_SECDOM_MAPPING");
            }
        } finally {
            releaseStatement(del);
            releaseStatement(ins);
            releaseConnection(connection);
        }
    }

    /**
     * Replaces the base DN mapping of the identity source by the given one.
     */
    @Override
    public void updateBaseDnMapping(GUID idSourceGuid, SecDomainMappingDTO baseDNMapping, String updatedBy, Date updatedOn) {
        // Deletes only the rows flagged as base DN, then inserts the given mapping. The flag
        // written comes from the DTO, so a DTO whose isBaseDn is not TRUE is stored as an ordinary
        // mapping. Failures do not pass through handleException, so a duplicate row becomes
        // UnexpectedDataStoreException here.
        Connection connection = getConnection();
        PreparedStatement del = null;
        PreparedStatement ins = null;
        try {
            del = connection.prepareStatement("DELETE FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE IDENTITYSOURCE_ID = ? AND BASE_DN_FLAG = ?");
            del.setString(1, idSourceGuid.getId());
            // Rows with the flag false are the OU mappings and stay in place.
            del.setBoolean(2, true);
            del.executeUpdate();
            ins = connection.prepareStatement(INSERT_MAPPING);
            setMapping(ins, idSourceGuid, baseDNMapping, updatedBy, updatedOn);
            ins.executeUpdate();
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.UPDATE_IDENTITY_SOURCE, idSourceGuid.getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseStatement(del);
            releaseStatement(ins);
            releaseConnection(connection);
        }
    }

    /**
     * Eight placeholders, filled by setMapping in this column order.
     */
    private static final String INSERT_MAPPING = "INSERT INTO IMS_SECURITY_DOMAIN_MAPPINGS (IDENTITYSOURCE_ID, EXUID, RDN, REVERSE_RDN, "
            + "SECURITYDOMAIN_ID, BASE_DN_FLAG, LAST_UPDATED_BY, LAST_UPDATED_ON) VALUES (?,?,?,?,?,?,?,?)";

    /**
     * Binds all eight parameters of INSERT_MAPPING. Every parameter is set on each call, so no
     * value of a previous row is left over when the statement is reused in a loop. A null domain
     * guid is written as SQL null, and a null isBaseDn counts as false.
     */
    private void setMapping(PreparedStatement ps, GUID idSourceGuid, SecDomainMappingDTO dto, String updatedBy, Date updatedOn)
            throws SQLException {
        ps.setString(1, idSourceGuid.getId());
        ps.setString(2, dto.getExUid());
        ps.setString(3, dto.getRdnString());
        ps.setString(4, dto.getReverseRdnString());
        ps.setString(5, dto.getSecDomainGuid() == null ? null : dto.getSecDomainGuid().getId());
        ps.setBoolean(6, Boolean.TRUE.equals(dto.getIsBaseDn()));
        ps.setString(7, updatedBy);
        ps.setTimestamp(8, TimestampHelper.normalize(updatedOn));
    }

    /**
     * Gives the mapping of the deepest mapped OU that holds the given OU (given relative to the
     * principal base DN, or as the base DN itself), else the base DN mapping, else null.
     */
    @Override
    public SecDomainMappingDTO getMappedSecurityDomain(IdentitySource idSource, DN dn)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        // Compared in lower case on both sides, so case differences between the given DN and a
        // stored RDN do not matter.
        String ou = dn.toString().toLowerCase();
        SecDomainMappingDTO best = null;
        SecDomainMappingDTO base = null;
        for (SecDomainMappingDTO mapping : getSecurityDomainMappings(idSource.getGuid())) {
            // A mapping with no RDN is compared as an empty string.
            String rdn = mapping.getRdnString() == null ? "" : mapping.getRdnString().toLowerCase();
            // A base DN mapping is kept as the fallback, the last one seen if there are several,
            // and wins at once on an exact match.
            if (Boolean.TRUE.equals(mapping.getIsBaseDn())) {
                base = mapping;
                if (ou.equals(rdn)) {
                    return mapping;
                }
            } else if ((ou.equals(rdn) || ou.endsWith("," + rdn))
                    && (best == null || rdn.length() > best.getRdnString().length())) {
                // An OU mapping matches when it equals the given OU or is a suffix of it after a
                // comma, and the longest matching RDN is kept as the deepest. For example, with
                // ou=sales,ou=emea and mappings ou=emea and ou=sales,ou=emea, both match, and the
                // second wins at 16 characters against 7. A mapping ou=les does not match, since
                // no comma precedes it.
                best = mapping;
            }
        }
        // With no OU match, the base DN mapping is returned, which is null when the source has
        // none.
        return best != null ? best : base;
    }

    /**
     * Reads all mapping rows of one source in the order the database returns them; an unknown id
     * gives an empty list. Unlike the source columns, the strings here are stored on the DTO as
     * read, without trimOneSpace.
     */
    @Override
    public List<SecDomainMappingDTO> getSecurityDomainMappings(GUID idSourceGuid) {
        List<SecDomainMappingDTO> mappings = new ArrayList<SecDomainMappingDTO>();
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("SELECT EXUID, RDN, REVERSE_RDN, SECURITYDOMAIN_ID, BASE_DN_FLAG "
                    + "FROM IMS_SECURITY_DOMAIN_MAPPINGS WHERE IDENTITYSOURCE_ID = ?");
            ps.setString(1, idSourceGuid.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
                SecDomainMappingDTO dto = new SecDomainMappingDTO();
                dto.setExUid(rs.getString(1));
                dto.setRdnString(rs.getString(2));
                dto.setReverseRdnString(rs.getString(3));
                String secDomain = rs.getString(4);
                dto.setSecDomainGuid(secDomain == null ? null : new IMSGUID(secDomain));
                // A null BASE_DN_FLAG reads as false through getBoolean.
                dto.setIsBaseDn(Boolean.valueOf(rs.getBoolean(5)));
                mappings.add(dto);
            }
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, idSourceGuid.getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
        return mappings;
    }

    /**
     * Gives the identity source whose domain name or alias is the given name (case is ignored).
     */
    @Override
    public GUID lookupByDomain(String domainName) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {
        // A null name is rejected before any connection is taken.
        if (domainName == null) {
            throw new InvalidArgumentException("Invalid domain/alias specified for identity source lookup", "INSUFFICIENT_DATA");
        }
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Both sides are compared upper-cased, so CORP, corp and Corp all find a source whose
            // domain or alias is stored as Corp. If several rows match, only the first returned is
            // used.
            ps = connection.prepareStatement("SELECT ID FROM IMS_IDENTITY_SOURCE WHERE UPPER(DOMAIN_NAME) = ? OR UPPER(DOMAIN_ALIAS) = ?");
            ps.setString(1, domainName.toUpperCase());
            ps.setString(2, domainName.toUpperCase());
            rs = ps.executeQuery();
            if (rs.next()) {
                return new IMSGUID(trimOneSpace(rs.getString(1)));
            }
            // Thrown inside the try but not an SQLException, so it reaches the caller unchanged.
            throw new DataNotFoundException("Did not find identity source for domain:" + domainName, "DATA_NOT_FOUND_1",
                    new Object[] { domainName });
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, domainName);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }

    /**
     * Tells whether another identity source than the given one has the domain or the alias as
     * its domain name or alias (case is ignored).
     */
    @Override
    public boolean isDomainAndAliasInUse(String domain, String domainAlias, GUID identitySourceGuid)
            throws InvalidArgumentException, UnexpectedDataStoreException {
        if (domain == null) {
            throw new InvalidArgumentException("Invalid domain specified for identity source", "INSUFFICIENT_DATA");
        }
        // A missing alias is checked as the domain itself, so the query then tests one name
        // against both columns twice.
        String alias = domainAlias == null ? domain : domainAlias;
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Counts other rows whose domain or alias equals either given name. For example, with
            // domain corp and alias c, a different source whose alias is stored as CORP counts and
            // gives true, while the source's own row is excluded by ID <> ?.
            ps = connection.prepareStatement("SELECT COUNT(*) FROM IMS_IDENTITY_SOURCE WHERE ID <> ? AND "
                    + "(UPPER(DOMAIN_NAME) = ? OR UPPER(DOMAIN_ALIAS) = ? OR UPPER(DOMAIN_NAME) = ? OR UPPER(DOMAIN_ALIAS) = ?)");
            ps.setString(1, identitySourceGuid == null ? "" : identitySourceGuid.getId());
            ps.setString(2, domain.toUpperCase());
            ps.setString(3, domain.toUpperCase());
            ps.setString(4, alias.toUpperCase());
            ps.setString(5, alias.toUpperCase());
            rs = ps.executeQuery();
            // COUNT(*) gives one row, so the result is true exactly when that count is above zero.
            return rs.next() && rs.getInt(1) > 0;
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE, domain, domainAlias);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
    }

    /**
     * Searches the identity sources; the filter names the columns of IMS_IDENTITY_SOURCE.
     */
    @Override
    public Collection<IdentitySource> search(Filter filter) throws UnexpectedDataStoreException {
        // Works in two passes. The filter selects only ids, and after the connection is released
        // each id is loaded through the joined query on its own connection. An id whose row is
        // gone by then is skipped, and a source in several domains is returned with its first row
        // only.
        List<GUID> ids = new ArrayList<GUID>();
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            FilterSQL filterSQL = new FilterSQL(filter, "IMS_IDENTITY_SOURCE", Collections.<String, String>emptyMap());
            ps = filterSQL.toPreparedStatement(connection, "SELECT ID FROM IMS_IDENTITY_SOURCE");
            rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(new IMSGUID(trimOneSpace(rs.getString(1))));
            }
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
        // Sized for the ids found; the result may be shorter when sources vanish in between.
        List<IdentitySource> found = new ArrayList<IdentitySource>(ids.size());
        for (GUID id : ids) {
            IdentitySource[] sources = searchIdentitySources(null, id);
            if (sources.length > 0) {
                found.add(sources[0]);
            }
        }
        return found;
    }

    /**
     * Clears the runtime source of the identity sources that name the given one as their runtime
     * source, and gives them as they now stand.
     */
    @Override
    public IdentitySource[] removeRuntimeSourceReferences(IdentitySource obsoltedIdentitySource) throws UnexpectedDataStoreException {
        // The linked ids are collected before the update, because afterwards no row names the
        // obsolete source and this query would return nothing.
        Collection<GUID> linked = getAllLinkedAdministrativeIdentitySources(obsoltedIdentitySource.getGuid());
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            // Clears the link on every referring row in one statement.
            ps = connection.prepareStatement("UPDATE IMS_IDENTITY_SOURCE SET RUNTIME_SOURCE = NULL WHERE RUNTIME_SOURCE = ?");
            ps.setString(1, obsoltedIdentitySource.getGuid().getId());
            ps.executeUpdate();
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.UPDATE_IDENTITY_SOURCE, obsoltedIdentitySource.getGuid().getId());
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseStatement(ps);
            releaseConnection(connection);
        }
        // Each referring source is read again after the update, so the returned objects show a
        // null runtime source. For example, if sources B and C named A, the result holds B and C
        // with no runtime source. A source with several domains is returned once, with its first
        // row.
        List<IdentitySource> updated = new ArrayList<IdentitySource>(linked.size());
        for (GUID id : linked) {
            IdentitySource[] sources = searchIdentitySources(null, id);
            if (sources.length > 0) {
                updated.add(sources[0]);
            }
        }
        return updated.toArray(new IdentitySource[updated.size()]);
    }

    /**
     * The preferred order of the identity sources; all rows of the preference table carry the
     * same row version, 0 when none is stored.
     */
    @Override
    public IdentitySourcePreference getIdentitySourcePreferences() throws UnexpectedDataStoreException {
        // Rows come back sorted by PREF_ORDER, so the list keeps the stored order. Each row
        // overwrites row version, last modifier and time, so the values of the last row stand.
        // With no rows, they keep the values of a new IdentitySourcePreference and the list is
        // empty.
        IdentitySourcePreference pref = new IdentitySourcePreference();
        LinkedList<GUID> order = new LinkedList<GUID>();
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement("SELECT IDENTITY_SRC_ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON "
                    + "FROM IMS_IS_PREFERENCE ORDER BY PREF_ORDER");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Each id is trimmed and wrapped as an IMSGUID in row order.
                order.add(new IMSGUID(trimOneSpace(rs.getString(1))));
                pref.setRowVersion(rs.getLong(2));
                pref.setLastModifiedBy(rs.getString(3));
                pref.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(4)));
            }
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_IDENTITY_SOURCE);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseResultSet(rs);
            releaseStatement(ps);
            releaseConnection(connection);
        }
        // The list is set only after reading finishes; an SQL failure throws before this point.
        pref.setIsPrefList(order);
        return pref;
    }

    /**
     * Stores the new order when the stored row version is the one of the preference given, and
     * moves the row version on.
     */
    @Override
    public void updateIdentitySourcePreferences(IdentitySourcePreference pref) throws UnexpectedDataStoreException, ConcurrentUpdateException {
        // Optimistic check: the caller must hold the version last read. For example, with stored
        // version 4, a preference read earlier carrying 4 passes and the rows are written with 5.
        // A second caller still carrying 4 then gets ConcurrentUpdateException.
        long stored = getIdentitySourcePreferences().getRowVersion();
        if (stored != pref.getRowVersion()) {
            throw new ConcurrentUpdateException("Identity source preferences were changed by another update", "CONCURRENT_UPDATE");
        }
        Connection connection = getConnection();
        PreparedStatement del = null;
        PreparedStatement ins = null;
        try {
            // The whole table is replaced: all rows go first, then one row is inserted per id of
            // the new list.
            del = connection.prepareStatement("DELETE FROM IMS_IS_PREFERENCE");
            del.executeUpdate();
            ins = connection.prepareStatement("INSERT INTO IMS_IS_PREFERENCE (PREF_ORDER, IDENTITY_SRC_ID, ROW_VERSION, "
                    + "LAST_UPDATED_BY, LAST_UPDATED_ON) VALUES (?,?,?,?,?)");
            // PREF_ORDER is numbered from 0 in list order, which is the order
            // getIdentitySourcePreferences sorts by.
            int index = 0;
            for (GUID id : pref.getIsPrefList()) {
                ins.setInt(1, index++);
                ins.setString(2, id.getId());
                // Every row carries the same new version, so any row read back gives the version
                // of the whole table.
                ins.setLong(3, stored + 1);
                ins.setString(4, pref.getLastModifiedBy());
                // A missing modification time is replaced by the current time.
                ins.setTimestamp(5, TimestampHelper.normalize(pref.getLastModifiedOn() == null ? new Date() : pref.getLastModifiedOn()));
                ins.executeUpdate();
            }
            // The caller's object moves to the new version only after all inserts ran, so it can
            // be used for a next update. With an empty list, no row holds the version, and the
            // next read gives the default again.
            pref.setRowVersion(stored + 1);
        } catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.UPDATE_IDENTITY_SOURCE);
            throw new UnexpectedDataStoreException(ex);
        } finally {
            releaseStatement(del);
            releaseStatement(ins);
            releaseConnection(connection);
        }
    }

    /**
     * Loads all sources first, then calls the callback once per element of the joined result. A
     * source in two security domains is therefore handed over twice, once per domain. The callback
     * runs after the connection is released.
     */
    @Override
    public void processAllIdentitySources(IMSCallback<IdentitySource> callback) {
        for (IdentitySource source : getIdentitySources()) {
            callback.perform(source);
        }
    }

    /**
     * Hands the stored identity source preference (the whole order) to the callback.
     */
    @Override
    public void processAllIdentitySourcePref(IMSCallback<IdentitySourcePreference> callback) {
        // Reads the preferences once and makes a single callback, even when no order is stored.
        callback.perform(getIdentitySourcePreferences());
    }

    /**
     * Hands the stored state of the given identity source to the callback; nothing when it is
     * no longer stored.
     */
    @Override
    public void processSingleIdentitySource(IMSCallback<IdentitySource> callback, IdentitySource identitySource) {
        // Looked up by the guid only; the passed object serves for its guid and is not itself
        // handed to the callback. With several domains, the first row is used.
        IdentitySource[] sources = searchIdentitySources(null, identitySource.getGuid());
        if (sources.length > 0) {
            callback.perform(sources[0]);
        }
    }
}
