/*
 * Stores attribute definitions, their identity-source schema-name mappings and the attribute
 * categories in relational tables, and answers lookups over them. Every public method takes a
 * connection from the inherited getConnection, runs one or more SQL statements and releases the
 * result set, statement and connection in a finally block. Rows of the logical attribute table,
 * joined to the category table, are turned into AttributeDefinition objects by
 * extractAttributeDTO, so every SELECT that feeds it must use ATTRIBUTE_COLUMN_LIST in that order.
 * Writes check input with validate first, and map SQL errors to domain exceptions through
 * errorHelper.analyzeSQLException. Pick lists are stored as one newline-joined string by
 * formatPickList and split back into pairs by parsePickList.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.dal.AttributeDefinitionAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SQL implementation of Attribute accessor.
 */
public final class AttributeDefinitionAccessSQL extends GenericAccessSQL implements
        AttributeDefinitionAccess {

    /**
     * Column-name map handed to FilterSQL in searchAttributes. Its only entry pairs the filter
     * name CATEGORY with IMS_CATEGORIES.CATEGORY, the category name column reached through the
     * left join. It is filled once in the static block and never changed afterwards.
     */
    private static Map<String, String> mapping = new HashMap<String, String>();

    // Columns read by extractAttributeDTO, in this order.
    private static final String ATTRIBUTE_COLUMN_LIST = " IMS_ATT_LOGICAL.ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, SECURITY_DOMAIN_ID, NAME,"
            + " RES_NAME, DATA_TYPE, EXT_PROVIDER, CORE_ATTR, DELEGABLE, CATEGORY, REQUIRED,"
            + " EXPORTABLE, EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, PICK_LIST, NOTES,TOOL_TIP ";

    /**
     * Maximum schema name length that can be used.
     */
    private static final int MAX_SCHEMA_NAME_LENGTH = 255;
    static {
        // Qualifying CATEGORY with its table keeps it apart from the IMS_ATT_LOGICAL table that is
        // also handed to FilterSQL.
        mapping.put("CATEGORY", "IMS_CATEGORIES.CATEGORY");
    }

    /**
     * SQL string to insert a new Attribute entry into database.
     */
    private static final String INSERT_ATTRIBUTE_SQL = "INSERT INTO IMS_ATT_LOGICAL "
            + "(ID, ROW_VERSION, LAST_UPDATED_BY,LAST_UPDATED_ON, SECURITY_DOMAIN_ID, NAME,"
            + " RES_NAME, DATA_TYPE, EXT_PROVIDER, CORE_ATTR, DELEGABLE,CATEGORY_ID,REQUIRED, EXPORTABLE,"
            + " EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, PICK_LIST, NOTES,TOOL_TIP) " + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Inserts a new non-core attribute and returns the GUID it assigns. The caller's object is
     * changed in place: it gets a fresh IMSGUID and row version 1 before any database work, so
     * those values stay on the object even if the insert later fails.
     */
    public GUID addAttribute(AttributeDefinition attribute) throws UnexpectedDataStoreException,
            DuplicateDataException, InvalidArgumentException {
        Connection conn = null;
        PreparedStatement insertAttributeStatement = null;
        int argIndex = 1;

        // Runs before the core check, so a nameless or over-long attribute is rejected with a
        // validation error even when it is also marked core.
        validate(attribute);

        // Core attributes can only be read here, through getCoreAttributes; this method refuses to
        // create them.
        if (attribute.isCoreAttribute()) {
            throw new InvalidArgumentException("Can't add core attributes.",
                    "COREMGT_CORE_ATTRIBUTES_IMMUTABLE");
        }

        attribute.setGuid(new IMSGUID());
        attribute.setRowVersion(1);

        try {
            conn = getConnection();

            insertAttributeStatement = conn.prepareStatement(INSERT_ATTRIBUTE_SQL);

            // The binds follow the column order of INSERT_ATTRIBUTE_SQL one for one; argIndex
            // advances after each call, so adding or moving a column means changing the SQL and
            // these calls together.
            insertAttributeStatement.setString(argIndex++, attribute.getGuid().getId());
            insertAttributeStatement.setInt(argIndex++, attribute.getRowVersion());
            insertAttributeStatement.setString(argIndex++, attribute.getLastUpdatedBy());
            insertAttributeStatement.setTimestamp(argIndex++, TimestampHelper.normalize(attribute.getLastUpdatedOn()));
            // The security domain is dereferenced with no null check, so an attribute without one
            // fails with a NullPointerException rather than a domain exception.
            insertAttributeStatement.setString(argIndex++, attribute.getSecurityDomain().getId());
            insertAttributeStatement.setString(argIndex++, attribute.getName());
            insertAttributeStatement.setString(argIndex++, attribute.getDomainObjectType());
            insertAttributeStatement.setInt(argIndex++, attribute.getDataType());
            insertAttributeStatement.setString(argIndex++, attribute.getExternalAttributeProvider());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isCoreAttribute());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isDelegatable());
            // Looks up the category ID by name on its own connection. A null or unknown category
            // gives a null ID, because no row matches, so CATEGORY_ID is stored as null.
            insertAttributeStatement.setString(argIndex++, getCategoryID(attribute.getCategory()));
            insertAttributeStatement.setBoolean(argIndex++, attribute.isRequired());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isExportable());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isExternalAttribute());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isReadOnly());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isMultiValue());
            insertAttributeStatement.setBoolean(argIndex++, attribute.isIntrinsic());
            // Pick-list pairs are joined into one string here. A list whose joined text is longer
            // than 256 characters throws InvalidArgumentException before the insert runs.
            insertAttributeStatement.setString(argIndex++, formatPickList(attribute.getPickList()));
            insertAttributeStatement.setString(argIndex++, attribute.getNotes());
            insertAttributeStatement.setString(argIndex++, attribute.getToolTip());

            // A single-row insert must report exactly one row; any other count is logged and
            // raised as an unexpected data-store error.
            if (insertAttributeStatement.executeUpdate() != 1) {
                String msg = "execute insert for " + INSERT_ATTRIBUTE_SQL + " didn't return 1.";
                logUnexpectedSQLUpdateResult(SystemActionKey.CREATE_ATTRIBUTE, attribute.getName(),
                        attribute.getDomainObjectType());
                throw new UnexpectedDataStoreException(msg);
            }
        } catch (SQLException e) {
            // Translates the helper's code: 1 becomes a duplicate-attribute error, 2 an
            // unsupported resource type, 4 a data-too-long error, and anything else is logged and
            // wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException(attribute.getName(), "COREMGT_DUPLICATE_ATTRIBUTE", new String[] {
                            attribute.getName()});
                case 2:
                    throw new InvalidArgumentException("Attribute Definitions not supported for this resource type.",
                            "COREMGT_INVALID_ATTRIBUTE_RESOURCE_TYPE");
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_ATTRIBUTE, attribute.getName(),
                            attribute.getDomainObjectType());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseStatement(insertAttributeStatement);
            releaseConnection(conn);
        }

        return attribute.getGuid();
    }

    /**
     * SQL string to update an existing attribute entry in database. The row version is
     * incremented by the statement itself.
     */
    private static final String UPDATE_ATTRIBUTE_SQL = "UPDATE IMS_ATT_LOGICAL"
            + " SET ROW_VERSION = ROW_VERSION + 1, LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?,"
            + " NAME = ?, EXT_PROVIDER = ?, EXPORTABLE = ?, READ_ONLY = ?, DELEGABLE = ?,PICK_LIST = ?,REQUIRED=?,CATEGORY_ID=?,"
            + " NOTES = ? , TOOL_TIP = ? WHERE ID = ? AND ROW_VERSION = ?";

    /**
     * Saves the editable fields of an existing attribute, using ROW_VERSION as an optimistic lock.
     * Resource name, data type, security domain and the core, external, multi-value and intrinsic
     * flags are not part of the UPDATE, so they cannot be changed here.
     */
    public void updateAttribute(AttributeDefinition attribute) throws DuplicateDataException,
            ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException {
        Connection conn = null;
        PreparedStatement updateAttributeStatement = null;
        int argIndex = 1;

        // Validation runs outside the try block, so its InvalidArgumentException reaches the
        // caller before a connection is opened.
        validate(attribute);

        try {
            conn = getConnection();

            updateAttributeStatement = conn.prepareStatement(UPDATE_ATTRIBUTE_SQL);

            updateAttributeStatement.setString(argIndex++, attribute.getLastUpdatedBy());
            updateAttributeStatement.setTimestamp(argIndex++, TimestampHelper.normalize(attribute.getLastUpdatedOn()));
            updateAttributeStatement.setString(argIndex++, attribute.getName());
            updateAttributeStatement.setString(argIndex++, attribute.getExternalAttributeProvider());
            updateAttributeStatement.setBoolean(argIndex++, attribute.isExportable());
            updateAttributeStatement.setBoolean(argIndex++, attribute.isReadOnly());
            updateAttributeStatement.setBoolean(argIndex++, attribute.isDelegatable());
            updateAttributeStatement.setString(argIndex++, formatPickList(attribute.getPickList()));
            updateAttributeStatement.setBoolean(argIndex++, attribute.isRequired());
            updateAttributeStatement.setString(argIndex++, getCategoryID(attribute.getCategory()));
            updateAttributeStatement.setString(argIndex++, attribute.getNotes());
            updateAttributeStatement.setString(argIndex++, attribute.getToolTip());
            // The last two binds feed the WHERE clause: the row is matched by ID and by the
            // version the caller last read.
            updateAttributeStatement.setString(argIndex++, attribute.getGuid().getId());
            updateAttributeStatement.setInt(argIndex++, attribute.getRowVersion());

            // Zero rows means the version moved on or the ID no longer exists; both are reported
            // as a concurrent update. This exception is not an SQLException, so the catch below
            // does not touch it.
            if (updateAttributeStatement.executeUpdate() != 1) {
                throw new ConcurrentUpdateException("Concurrent Update on Attribute Definition.",
                        "CONCURRENT_UPDATE_ROW_VERSION");
            } else {
                // Mirrors the SQL's ROW_VERSION + 1 on the object, so a caller holding version 3
                // ends up with 4 and can update again without reloading.
                attribute.setRowVersion(attribute.getRowVersion() + 1);
            }
        } catch (SQLException e) {
            // Only codes 1 and 4 throw directly. Code 2 with the named foreign key goes to
            // cantSwitchOffDelegatable, which always throws. Any other code 2 and the default
            // break out to the logging and wrapping below.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException(e.getMessage(), "COREMGT_DUPLICATE_ATTRIBUTE", new String[] {
                            attribute.getName()});
                case 2:
                    // The constraint name is matched inside the driver's message text, so this
                    // branch depends on the database putting that name in the message.
                    if (e.getMessage().contains("FK_IMS_ATTLOG_ID_ADMROLE")) {
                        cantSwitchOffDelegatable(attribute);
                    }
                    break;
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    break;
            }
            // Reached for every SQL error that no case above turned into a domain exception.
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_ATTRIBUTE, attribute.getName());
            throw new UnexpectedDataStoreException(e);

        } finally {
            releaseStatement(updateAttributeStatement);
            releaseConnection(conn);

        }
    }

    /**
     * SQL String to check if an attribute is used in at least one Administrative Role
     */
    private static final String DELEGABLE_REF_CHECK_SQL = "SELECT NAME FROM IMS_ADMIN_ROLE R,"
            + " IMS_ADMIN_ROLE_ATTS LINK" + " WHERE  R.ID = LINK.ADMIN_ROLE_ID" + " AND LINK.ATTRIBUTE_ID = ?";

    /**
     * Throw exception informing that the delegable flag can't be cleared as the attribute is used
     * in Administrative Roles
     * 
     * @param attribute
     *            the Attribute being updated
     * @throws InvalidArgumentException
     */
    private void cantSwitchOffDelegatable(AttributeDefinition attribute) throws InvalidArgumentException {
        // Reports why clearing the delegable flag failed. It lists the names of the administrative
        // roles linked to the attribute and always ends by throwing, either the role-naming
        // InvalidArgumentException or, if the lookup itself fails, an
        // UnexpectedDataStoreException.
        Connection conn = null;
        PreparedStatement psStmt = null;
        ResultSet rs = null;
        // Collects each linked role name. An empty list still leads to the same exception, just
        // with no names as arguments.
        List<String> refingRoleList = new ArrayList<String>();

        try {
            conn = getConnection();
            psStmt = conn.prepareStatement(DELEGABLE_REF_CHECK_SQL);
            // Runs on a new connection taken from the pool, separate from the one the failed
            // update used.
            psStmt.setString(1, attribute.getGuid().getId());
            rs = psStmt.executeQuery();
            while (rs.next()) {
                refingRoleList.add(rs.getString(1));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_ATTRIBUTE, attribute.getName());
            throw new UnexpectedDataStoreException(e);

        } finally {
            releaseResultSet(rs);
            releaseStatement(psStmt);
            releaseConnection(conn);
        }
        // Throw exception outside of the finally block.
        throw new InvalidArgumentException(
                "Can't change Attribte Delegability.", "COREMGT_CANT_CHANGE_ATTR_DELEGABILTY",
                refingRoleList.toArray(new String[refingRoleList.size()]));

    }

    /**
     * Builds one AttributeDefinition from the current row. Columns are read strictly by position
     * from 1 upward, matching ATTRIBUTE_COLUMN_LIST, so the list and these reads must change
     * together.
     */
    private AttributeDefinition extractAttributeDTO(ResultSet rs) throws SQLException {
        AttributeDefinition attribute = new AttributeDefinition();
        int columnNbr = 1;
        // String columns pass through the inherited trimOneSpace before use. The category at the
        // CATEGORY position is the one column that does not.
        attribute.setGuid(new IMSGUID(trimOneSpace(rs.getString(columnNbr++))));
        attribute.setRowVersion(rs.getInt(columnNbr++));
        attribute.setLastUpdatedBy(trimOneSpace(rs.getString(columnNbr++)));
        attribute.setLastUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(columnNbr++)));
        // A null security domain column leaves the object's security domain unset instead of
        // wrapping null in an IMSGUID.
        String securityDomainUUID = trimOneSpace(rs.getString(columnNbr++));
        if (securityDomainUUID != null) {
            attribute.setSecurityDomain(new IMSGUID(securityDomainUUID));
        }
        attribute.setName(trimOneSpace(rs.getString(columnNbr++)));
        attribute.setDomainObjectType(trimOneSpace(rs.getString(columnNbr++)));
        // DATA_TYPE is stored as an integer and narrowed to char for the setter; it is written
        // back with setInt, so the two stay symmetric.
        attribute.setDataType((char) rs.getInt(columnNbr++));
        attribute.setExternalAttributeProvider(trimOneSpace(rs.getString(columnNbr++)));
        boolean isCoreAttribute = rs.getBoolean(columnNbr++);
        attribute.setDelegatable(rs.getBoolean(columnNbr++));
        // CATEGORY comes from the left-joined category table, so an attribute with no category, or
        // with a dangling CATEGORY_ID, reads as null here.
        attribute.setCategory(rs.getString(columnNbr++));
        attribute.setRequired(rs.getBoolean(columnNbr++));

        attribute.setExportable(rs.getBoolean(columnNbr++));
        boolean isExternalAttr = rs.getBoolean(columnNbr++);
        attribute.setReadOnly(rs.getBoolean(columnNbr++));
        attribute.setMultiValue(rs.getBoolean(columnNbr++));
        attribute.setIntrinsic(rs.getBoolean(columnNbr++));
        // A stored pick list that cannot be split into whole name/value pairs comes back as null
        // instead of raising an error.
        attribute.setPickList(parsePickList(trimOneSpace(rs.getString(columnNbr++))));
        attribute.setNotes(trimOneSpace(rs.getString(columnNbr++)));
        attribute.setToolTip((trimOneSpace(rs.getString(columnNbr++))));
        // Logical type: 2 = core, 4 = external, 3 = plain logical attribute.
        if (isCoreAttribute) {
            attribute.setLogicalType((byte) 2);
        } else if (isExternalAttr) {
            attribute.setLogicalType((byte) 4);
        } else {
            attribute.setLogicalType((byte) 3);
        }

        return attribute;
    }

    /**
     * SQL string to get attributes by guid
     */
    // Note: Should rely on list in ATTRIBUTE_COLUMN_LIST to make management easier.
    private static final String SELECT_ATTRIBUTE_BY_GUID_SQL = "SELECT" + ATTRIBUTE_COLUMN_LIST
    +"FROM IMS_ATT_LOGICAL LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
            + " WHERE IMS_ATT_LOGICAL.ID = ?";

    /**
     * Fetches one attribute by GUID with its category name. If no row matches, it throws
     * DataNotFoundException with the ID as the message argument. Only the first row is read.
     */
    public AttributeDefinition lookupAttribute(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException {
        AttributeDefinition attribute = null;
        Connection conn = null;
        PreparedStatement selectAttributeStatement = null;
        ResultSet rs = null;

        String guidStr = guid.getId();

        try {
            conn = getConnection();
            selectAttributeStatement = conn.prepareStatement(SELECT_ATTRIBUTE_BY_GUID_SQL);

            // find attribute specified by query
            selectAttributeStatement.setString(1, guidStr);
            rs = selectAttributeStatement.executeQuery();
            // The not-found exception is thrown inside the try, but it is not an SQLException, so
            // it passes the catch unchanged and still goes through the finally cleanup.
            if (rs.next()) {
                attribute = extractAttributeDTO(rs);
            } else {
                throw new DataNotFoundException("AttributeDefinition with id = " + guidStr + " doesn't exist!",
                        "DATA_NOT_FOUND_1", new Object[] {guidStr});
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE, guidStr);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(selectAttributeStatement);
            releaseConnection(conn);
        }
        return attribute;
    }

    /**
     * The CORE_ATTR = '0' condition means a core attribute is never deleted: the statement affects
     * zero rows and the method reports it as not found.
     */
    private static final String DELETE_ATTRIBUTE_SQL = "DELETE FROM IMS_ATT_LOGICAL WHERE ID = ? AND CORE_ATTR = '0'";

    /**
     * Removes an attribute and its identity-source mappings. The mappings go first, through a
     * separate statement on the same connection, so that mapping rows do not block the logical
     * delete. A core or missing ID ends in DataNotFoundException. An SQL error coded 2 by the
     * helper is reported as the attribute being in use.
     */
    public void deleteAttribute(GUID attributeId) throws DataNotFoundException, UnexpectedDataStoreException,
            ObjectInUseException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();

            // Delete the Identity Source mappings for this attribute first.
            stmt = conn.prepareStatement("DELETE FROM IMS_ATT_PHYSICAL WHERE ATTRIBUTE_ID = ?");
            stmt.setString(1, attributeId.getId());
            stmt.executeUpdate();
            // The first statement is released here because the same variable is reused for the
            // second one, which the finally block then releases.
            releaseStatement(stmt);

            // Delete the attribute.
            stmt = conn.prepareStatement(DELETE_ATTRIBUTE_SQL);
            stmt.setString(1, attributeId.getId());
            // Only the logical delete's count is checked; deleting zero mapping rows in the first
            // step is normal.
            int deletedCount = stmt.executeUpdate();
            if (deletedCount != 1) {
                throw new DataNotFoundException("Attribute not found.", "DATA_NOT_FOUND_1",
                        new String[] {attributeId.getId()});
            }

        } catch (SQLException e) {
            switch (errorHelper.analyzeSQLException(e)) {
                case 2:
                    throw new ObjectInUseException(e.getMessage(), "COREMGT_ATTRIBUTE_BEING_USED", null);
                default:
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_ATTRIBUTE, attributeId.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Searches attributes in one security domain, optionally narrowed by resource name and by the
     * caller's filter. The domain is mandatory and is checked before any SQL work. The filter is
     * extended with AND terms and turned into a prepared statement by FilterSQL over the shared
     * column list and left join.
     */
    public AttributeDefinition[] searchAttributes(GUID securityDomainID, Filter filter, String resourceName)
            throws InvalidArgumentException, UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement searchAttributesStmt = null;      
        
        ResultSet rs = null;
        LinkedList<AttributeDefinition> attributes = new LinkedList<AttributeDefinition>();

        // security domain is a required field
        if (securityDomainID == null) {
            throw new InvalidArgumentException("Search missing security domain", "SEARCH_MISSING_SECURITY_DOMAIN");
        }

        // The domain and resource terms are ANDed onto the caller's filter, so a caller filter can
        // narrow the result but never reach outside the given domain.
        filter = Filter.and(filter, Filter.equal("IMS_ATT_LOGICAL.SECURITY_DOMAIN_ID", securityDomainID.getId()));

        if (resourceName != null) {
            filter = Filter.and(filter, Filter.equal("IMS_ATT_LOGICAL.RES_NAME", resourceName));
        }

        // The table name and the CATEGORY mapping tell FilterSQL how to qualify column names in
        // the generated WHERE clause.
        FilterSQL filterSQL = new FilterSQL(filter, "IMS_ATT_LOGICAL", mapping);

        try {
            conn = getConnection();
            
            String strsql="SELECT"+ATTRIBUTE_COLUMN_LIST
            + " FROM IMS_ATT_LOGICAL LEFT JOIN IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID";
          
            
            // The base SELECT has no WHERE clause; FilterSQL appends the conditions and binds
            // their values.
            searchAttributesStmt =filterSQL.toPreparedStatement(conn,strsql);
            rs = searchAttributesStmt.executeQuery();
            while (rs.next()) {
                attributes.add(extractAttributeDTO(rs));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE, securityDomainID.getId(), FilterPrinter
                    .toString(filter), resourceName);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(searchAttributesStmt);
            releaseConnection(conn);
        }

        // Results are gathered in a list and copied into an exactly sized array, so no match gives
        // a zero-length array, not null.
        AttributeDefinition[] definitions = new AttributeDefinition[attributes.size()];
        attributes.toArray(definitions);

        return definitions;
    }

    /**
     * SQL string to get all non-intrinsic attributes for a certain identity source
     */
    private static final String ALL_ATTRIBUTES_FOR_IDENTITYSRC_SQL = "SELECT"
            + ATTRIBUTE_COLUMN_LIST
            + "FROM IMS_ATT_PHYSICAL,IMS_ATT_LOGICAL LEFT JOIN " +
            " IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID  "
            + " WHERE IDENTITY_SRC_ID = ? AND IMS_ATT_LOGICAL.ID = ATTRIBUTE_ID AND INTRINSIC = '0'";

    /**
     * Returns the non-intrinsic attributes mapped to one identity source. The query pairs
     * IMS_ATT_PHYSICAL rows with their logical attributes, so each attribute appears once for
     * every mapping row that source has for it.
     */
    public AttributeDefinition[] getAttributesForIdentitySource(GUID identitySrcGUID)
            throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement getAllAttributesForIdentitySrcStmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> attributes = new LinkedList<AttributeDefinition>();

        try {
            conn = getConnection();
            getAllAttributesForIdentitySrcStmt = conn.prepareStatement(ALL_ATTRIBUTES_FOR_IDENTITYSRC_SQL);
            getAllAttributesForIdentitySrcStmt.setString(1, identitySrcGUID.getId());
            rs = getAllAttributesForIdentitySrcStmt.executeQuery();

            while (rs.next()) {
                attributes.add(extractAttributeDTO(rs));

            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE_MAPPING, identitySrcGUID.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getAllAttributesForIdentitySrcStmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] definitions = new AttributeDefinition[attributes.size()];
        attributes.toArray(definitions);

        return definitions;
    }

    /**
     * Uses the unqualified SECURITY_DOMAIN_ID column; only IMS_ATT_LOGICAL is meant to supply it
     * in this join.
     */
    private static final String ALL_ATTRIBUTES_FOR_SECURITYDOMAIN_SQL = "SELECT"
            + ATTRIBUTE_COLUMN_LIST +
            "FROM IMS_ATT_LOGICAL LEFT JOIN  IMS_CATEGORIES " +
            "ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID "
            + " WHERE SECURITY_DOMAIN_ID = ?";

    /**
     * Returns every attribute in one security domain, core, intrinsic and external alike, with its
     * category name; an empty domain gives a zero-length array.
     */
    public AttributeDefinition[] getAttributesForSecurityDomain(GUID securityDomainId)
            throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> attributes = new LinkedList<AttributeDefinition>();

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(ALL_ATTRIBUTES_FOR_SECURITYDOMAIN_SQL);
            stmt.setString(1, securityDomainId.getId());
            rs = stmt.executeQuery();

            while (rs.next()) {
                attributes.add(extractAttributeDTO(rs));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE, securityDomainId.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] definitions = new AttributeDefinition[attributes.size()];
        attributes.toArray(definitions);

        return definitions;
    }

    /**
     * SQL string to get all core attributes in the system
     */
    private static final String ALL_CORE_ATTRIBUTES_SQL = "SELECT" + ATTRIBUTE_COLUMN_LIST
            + "FROM IMS_ATT_LOGICAL LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
    		+ "  WHERE CORE_ATTR = '1' ";

    /**
     * Returns the core attributes of all security domains. The SQL takes no parameters, so a plain
     * Statement is used instead of a prepared one.
     */
    public AttributeDefinition[] getCoreAttributes() throws UnexpectedDataStoreException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> attributes = new LinkedList<AttributeDefinition>();

        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(ALL_CORE_ATTRIBUTES_SQL);
            while (rs.next()) {
                attributes.add(extractAttributeDTO(rs));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] definitions = new AttributeDefinition[attributes.size()];
        attributes.toArray(definitions);

        return definitions;
    }

    /**
     * SQL string to get all intrinsic attributes of a certain security domain.
     */
    private static final String INTRINSIC_ATTRIBUTES_BY_RESOURCE_SQL = "SELECT" + ATTRIBUTE_COLUMN_LIST
            + "FROM IMS_ATT_LOGICAL LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
        + "  WHERE INTRINSIC = '1' AND SECURITY_DOMAIN_ID = ? ";

    /**
     * Returns the intrinsic attributes of one security domain; the statement variable name is
     * reused from the identity-source query, but the SQL filters on INTRINSIC and
     * SECURITY_DOMAIN_ID.
     */
    public AttributeDefinition[] getIntrinsicAttributes(GUID securityDomainId) throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement getAllAttributesForIdentitySrcStmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> attributes = new LinkedList<AttributeDefinition>();

        try {
            conn = getConnection();
            getAllAttributesForIdentitySrcStmt = conn.prepareStatement(INTRINSIC_ATTRIBUTES_BY_RESOURCE_SQL);
            
            getAllAttributesForIdentitySrcStmt.setString(1,securityDomainId.getId());
            rs = getAllAttributesForIdentitySrcStmt.executeQuery();
            while (rs.next()) {
                attributes.add(extractAttributeDTO(rs));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE,securityDomainId.getId() );
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getAllAttributesForIdentitySrcStmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] definitions = new AttributeDefinition[attributes.size()];
        attributes.toArray(definitions);

        return definitions;
    }

    /**
     * SQL string to insert an Identity Source mapping into DB
     */
    private static final String INSERT_ID_SOURCE_MAPPING = "INSERT INTO IMS_ATT_PHYSICAL "
            + "(ATTRIBUTE_ID, IDENTITY_SRC_ID, SCHEMA_NAME) " + "VALUES (?,?,?)";

    /**
     * Adds one mapping row per map entry, linking the attribute to an identity source under a
     * schema name, all sent in one JDBC batch. Any schema name over 255 characters throws before
     * the batch runs, so nothing from that call is inserted. Helper code 1 becomes a duplicate
     * mapping and code 2 a missing attribute or source.
     */
    public void addIdentitySourceMappings(GUID attribGUID, Map<GUID, String> identitySrcMappings)
            throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException,
            InvalidArgumentException {
        Connection conn = null;
        PreparedStatement linkSrcToAttributeStmt = null;

        try {
            conn = getConnection();
            linkSrcToAttributeStmt = conn.prepareStatement(INSERT_ID_SOURCE_MAPPING);

            // Bound once, outside the loop, because JDBC keeps a parameter's value across addBatch
            // calls until it is set again; only the source ID and schema name change per entry.
            linkSrcToAttributeStmt.setString(1, attribGUID.getId());

            // add attribute to identity source mapping
            for (Map.Entry<GUID, String> mapping : identitySrcMappings.entrySet()) {
                // check if we can handle the schema name
                if (mapping.getValue().length() > MAX_SCHEMA_NAME_LENGTH) {
                    // This exception is thrown inside the try but is not an SQLException, so it
                    // skips the catch and goes straight through the finally release.
                    throw new InvalidArgumentException("Schema name too long.",
                            "COREMGT_ATTRIBUTE_SCHEMA_NAME_TOO_LONG",
                            new Object[] {mapping.getValue(), String.valueOf(MAX_SCHEMA_NAME_LENGTH)});
                }
                linkSrcToAttributeStmt.setString(2, mapping.getKey().getId());
                linkSrcToAttributeStmt.setString(3, mapping.getValue());
                // Each entry snapshots the current three parameters; an empty map leaves the batch
                // empty.
                linkSrcToAttributeStmt.addBatch();
            }

            // Only a count of exactly zero is rejected, so a driver that reports SUCCESS_NO_INFO,
            // a negative constant, passes this check.
            for (int batchResult : linkSrcToAttributeStmt.executeBatch()) {
                if (batchResult == 0) {
                    String msg = "adding an attribute mapping returns " + batchResult;
                    logUnexpectedSQLUpdateResult(SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribGUID.getId());
                    throw new UnexpectedDataStoreException(msg);
                }
            }
        } catch (SQLException e) {
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException(e.getMessage(), "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING");
                case 2:
                    throw new DataNotFoundException(e.getMessage(), "COREMGT_INVALID_ATTRIBUTE_MAPPING");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribGUID.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseStatement(linkSrcToAttributeStmt);
            releaseConnection(conn);
        }
    }

    /**
     * SQL string to update schema name for an existing Identity Source mapping
     */
    private static final String UPDATE_ATTRIBUTE_MAPPING = "UPDATE IMS_ATT_PHYSICAL"
            + " SET SCHEMA_NAME=? WHERE ATTRIBUTE_ID=? AND IDENTITY_SRC_ID=?";

    /**
     * Changes the schema name of one attribute/source mapping. It returns true if at least one row
     * was updated and false if no such mapping exists, without creating one. The name length is
     * checked before any connection is opened; a null schemaName fails with a NullPointerException
     * at that check.
     */
    public boolean updateIdentitySourceMapping(GUID attribGUID, GUID identitySrcId, String schemaName)
            throws UnexpectedDataStoreException, InvalidArgumentException {
        Connection conn = null;
        PreparedStatement stmt = null;

        // check if we can handle the schema name
        if (schemaName.length() >  MAX_SCHEMA_NAME_LENGTH) {
            throw new InvalidArgumentException("Schema name too long.", "COREMGT_ATTRIBUTE_SCHEMA_NAME_TOO_LONG",
                    new Object[] {schemaName, String.valueOf(MAX_SCHEMA_NAME_LENGTH)});
        }

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(UPDATE_ATTRIBUTE_MAPPING);

            stmt.setString(1, schemaName);
            stmt.setString(2, attribGUID.getId());
            stmt.setString(3, identitySrcId.getId());

            // ATTRIBUTE_ID and IDENTITY_SRC_ID together select the row, so a count above one is
            // still reported as true.
            int result = stmt.executeUpdate();
            return (result != 0);
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribGUID.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * SQL string to delete all Identity Source mappings of an attribute from DB
     */
    private static final String DELETE_ATTRIBUTE_MAPPING = "DELETE FROM IMS_ATT_PHYSICAL WHERE ATTRIBUTE_ID = ?";

    /**
     * SQL String to delete an Identity Source mapping for a single Identity Source
     */
    private static final String DELETE_ATTRIBUTE_MAPPING_BY_SOURCE = "DELETE FROM IMS_ATT_PHYSICAL"
            + " WHERE ATTRIBUTE_ID = ? AND IDENTITY_SRC_ID = ?";

    /**
     * Deletes mappings for an attribute. A null source array removes all of its mappings, with no
     * check that any existed. A non-null array deletes the pair for each listed source in one
     * batch and throws DataNotFoundException if any of those deletes matched nothing.
     */
    public void deleteIdentitySourceMappings(GUID attribGUID, GUID[] identitySrcIds) throws DataNotFoundException,
            UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement deleteIDSourceMappingsStmt = null;
        try {
            conn = getConnection();

            // The SQL choice and the later branch both key on identitySrcIds being null, so the
            // second parameter is bound only when the by-source statement was prepared.
            deleteIDSourceMappingsStmt = conn.prepareStatement(identitySrcIds == null ? DELETE_ATTRIBUTE_MAPPING
                    : DELETE_ATTRIBUTE_MAPPING_BY_SOURCE);

            deleteIDSourceMappingsStmt.setString(1, attribGUID.getId());
            if (identitySrcIds == null) {
                // The delete count is ignored on this path, so an attribute with no mappings
                // completes normally.
                deleteIDSourceMappingsStmt.executeUpdate();
            } else {

                // The attribute ID bound above stays in effect for every batch entry; only the
                // source ID is rebound. For sources {A, B} the batch holds (attr, A) and (attr,
                // B).
                for (GUID identitySrcId : identitySrcIds) {
                    deleteIDSourceMappingsStmt.setString(2, identitySrcId.getId());
                    deleteIDSourceMappingsStmt.addBatch();
                }

                int[] deleteCount = deleteIDSourceMappingsStmt.executeBatch();

                // The counts are checked only after the whole batch has run, so the deletes that
                // matched rows have already been issued when a zero count raises the exception.
                for (int count : deleteCount) {
                    if (count == 0) {
                        throw new DataNotFoundException("Attribute mapping not found.",
                                "COREMGT_INVALID_ATTRIBUTE_MAPPING");
                    }
                }
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.DELETE_ATTRIBUTE_MAPPING, attribGUID.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(deleteIDSourceMappingsStmt);
            releaseConnection(conn);
        }
    }

    /**
     * SQL string to select the Identity Source mappings of an attribute from DB
     */
    private static final String SELECT_ID_SOURCE_MAPPINGS = "SELECT "
            + "IDENTITY_SRC_ID, SCHEMA_NAME " + "FROM IMS_ATT_PHYSICAL " + "WHERE ATTRIBUTE_ID = ?";

    /**
     * Returns a map from identity-source GUID to schema name for one attribute, built from every
     * mapping row; no mappings gives an empty map, not null.
     */
    public Map<GUID, String> getIdentitySourceMappings(GUID attribGUID) throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement getIDSourceMappingsStmt = null;
        ResultSet rs = null;
        Map<GUID, String> idSourceMap = new HashMap<GUID, String>();

        try {
            conn = getConnection();

            getIDSourceMappingsStmt = conn.prepareStatement(SELECT_ID_SOURCE_MAPPINGS);

            // find attribute mappings
            getIDSourceMappingsStmt.setString(1, attribGUID.getId());

            rs = getIDSourceMappingsStmt.executeQuery();

            // Keys are new IMSGUID objects made from the trimmed ID column, so looking up by
            // another GUID depends on IMSGUID's equals and hashCode.
            while (rs.next()) { // add all mappings to map
                idSourceMap.put(new IMSGUID(trimOneSpace(rs.getString(1))), trimOneSpace(rs.getString(2)));
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE_MAPPING, attribGUID.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getIDSourceMappingsStmt);
            releaseConnection(conn);
        }

        return (idSourceMap);
    }

    /**
     * Do some basic validation.
     * 
     * @param attribute
     * @throws InvalidArgumentException
     */
    private void validate(AttributeDefinition attribute) throws InvalidArgumentException {
        // Checks an attribute before it is written, in a fixed order: name present, name length,
        // provider length, notes length, category exists, category length. It stops at the first
        // failure. The category check runs a database query on its own connection.
        int maxAttributeNameLength = 255;
        int maxExternalProviderLength = 255;
        int maxNotesLength = 255;
        int maxCategoryNameLength = 128;
        
        
        // A null name is rejected before its length is read, which guards the length check on the
        // next condition.
        if (attribute.getName() == null) {
            throw new InvalidArgumentException("Attribute Definition must have a name.", "COREMGT_ATTRIBUTE_NAME_MISSING");
        }

        if (attribute.getName().length() > maxAttributeNameLength) {
            throw new InvalidArgumentException("Attribute name too long.", "COREMGT_ATTRIBUTE_NAME_TOO_LONG",
                    new Object[] {attribute.getName(), String.valueOf(maxAttributeNameLength)});
        }

        if (attribute.getExternalAttributeProvider() != null
                && attribute.getExternalAttributeProvider().length() > maxExternalProviderLength) {
            throw new InvalidArgumentException("External provider name too long.",
                    "COREMGT_ATTRIBUTE_PROVIDER_NAME_TOO_LONG", new Object[] {attribute.getName(),
                            String.valueOf(maxAttributeNameLength)});
        }

        if (attribute.getNotes() != null && attribute.getNotes().length() > maxNotesLength) {
            throw new InvalidArgumentException("Attribute notes too long.", "COREMGT_ATTRIBUTE_NOTES_TOO_LONG",
                    new Object[] {attribute.getName(), String.valueOf(maxAttributeNameLength)});
        }
       
        // An unknown category is rejected here, before the length check below, so an over-long
        // category that is not in the table is reported as undefined.
        if (attribute.getCategory() != null && !isCategoryDefined(attribute.getCategory())) {
            throw new InvalidArgumentException("Attribute category is not defined", "INVALID_ATTRIBUTE_CATEGORY",
                    new Object[] {attribute.getCategory()});
        }
        
        if (attribute.getCategory() != null && attribute.getCategory().length() > maxCategoryNameLength) {
            throw new InvalidArgumentException("Attribute category too long.", "COREMGT_ATTRIBUTE_CATEGORY_TOO_LONG",
                    new Object[] {attribute.getName(), String.valueOf(maxAttributeNameLength)});
        }
    }

    /**
     * Restricts pick list to 256 characters
     * 
     * @param pickList
     * @return formatted picklist
     */
    private String formatPickList(NameValuePair[] pickList) throws InvalidArgumentException {
        // Joins a pick list into alternating name and value lines separated by newlines; null or
        // empty gives null, which is stored as a null PICK_LIST.
        int maxPickListLength = 256;

        if ((pickList == null) || pickList.length == 0) {
            return null;
        }

        // The first pair is written without a leading separator and each later pair adds one, so
        // [("a","1"),("b","2")] becomes "a\n1\nb\n2", which has 7 characters.
        StringBuilder sb = new StringBuilder((String) pickList[0].getName());
        sb.append('\n');
        sb.append((String) pickList[0].getValue());
        for (int i = 1; i < pickList.length; ++i) {
            sb.append('\n');
            sb.append((String) pickList[i].getName());
            sb.append('\n');
            sb.append((String) pickList[i].getValue());
        }
        // The limit applies to the full joined text, separators included, so 256 characters pass
        // and 257 throw.
        if (sb.length() > maxPickListLength) {
            throw new InvalidArgumentException("Pick list too long.", "COREMGT_ATTRIBUTE_PICK_LIST_TOO_LONG", new Object[] {
                    sb.toString(), String.valueOf(maxPickListLength)});
        } else {
            return sb.toString();
        }
    }

    /**
     * Reverses formatPickList by splitting on newlines and pairing each even index with the line
     * after it. Null input or an odd number of pieces gives null.
     */
    private NameValuePair[] parsePickList(String rawData) {
        if (rawData == null) {
            return null;
        }
        // String.split drops trailing empty strings, so stored text ending in an empty value loses
        // that piece and usually leaves an odd count.
        String[] temp = rawData.split("\n");
        // An odd count cannot form whole pairs; for example "a\n1\nb" splits into three pieces and
        // the method returns null.
        if (temp.length % 2 != 0) {
            return null;
        }
        // Four pieces give two pairs: index 0 with 1 and index 2 with 3, stored at slots 0 and 1.
        NameValuePair[] pickList = new NameValuePair[temp.length / 2];

        for (int i = 0; i < temp.length; i += 2) {
            pickList[i / 2] = new NameValuePair(temp[i], temp[i + 1]);

        }
        return pickList;
    }

    /**
     * SQL string to get category for attributes
     */
    private static final String GET_CATEGORIES_SQL = "SELECT CATEGORY,ID FROM" + " IMS_CATEGORIES "
            + "ORDER BY DISPLAY_ORDER ASC";

    /**
     * Lists all categories in DISPLAY_ORDER as pairs, with the category name as the pair's name
     * and the category ID as its value; no categories gives a zero-length array.
     */
    public NameValuePair[] getCategories() throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement getCategoriesStatementStmt = null;
        ResultSet rs = null;
        ArrayList<NameValuePair> attributes = new ArrayList<NameValuePair>();
        NameValuePair[] pairs;
        try {
            conn = getConnection();
            getCategoriesStatementStmt = conn.prepareStatement(GET_CATEGORIES_SQL);

            rs = getCategoriesStatementStmt.executeQuery();

            while (rs.next()) {
                // The pair is filled through setters, unlike parsePickList, which uses the
                // two-argument constructor.
                NameValuePair pair = new NameValuePair();
                pair.setName(rs.getString(1));
                pair.setValue(rs.getString(2));
                attributes.add(pair);
            }
            pairs = new NameValuePair[attributes.size()];
            attributes.toArray(pairs);

        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE_MAPPING);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getCategoriesStatementStmt);
            releaseConnection(conn);
        }

        return pairs;
    }

    /**
     * SQL string to get category ID for attributes
     */
    private static final String GET_CATEGORY_ID_SQL = "SELECT ID FROM" + " IMS_CATEGORIES "
            + "WHERE CATEGORY = ?";

    /**
     * Returns the ID of the category with the given name, or null when none matches. A null name
     * also gives null, because an SQL equality with NULL matches no row.
     */
    public String getCategoryID(String categoryName) throws UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement getCategoriesStatementStmt = null;
        ResultSet rs = null;

        String result = null;
        try {
            conn = getConnection();
            getCategoriesStatementStmt = conn.prepareStatement(GET_CATEGORY_ID_SQL);
            getCategoriesStatementStmt.setString(1, categoryName);
            rs = getCategoriesStatementStmt.executeQuery();
            // Every matching row overwrites the result, so if several categories shared a name,
            // the ID from the last row read would be returned.
            while (rs.next()) {
                result = rs.getString(1);
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getCategoriesStatementStmt);
            releaseConnection(conn);
        }
        return result;
    }

    /**
     * SQL string to check whether a category is defined
     */
    private static final String IS_CATEGORY_DEFINED_SQL = "SELECT CATEGORY FROM"
            + " IMS_CATEGORIES WHERE CATEGORY = ? ";

    /**
     * Tells validate whether a category name exists in the category table; at least one matching
     * row gives true.
     */
    private boolean isCategoryDefined(String category) {
        Connection conn = null;
        PreparedStatement getCategoriesStatementStmt = null;
        ResultSet rs = null;

        int result = 0;
        try {
            conn = getConnection();
            getCategoriesStatementStmt = conn.prepareStatement(IS_CATEGORY_DEFINED_SQL);
            getCategoriesStatementStmt.setString(1, category);
            rs = getCategoriesStatementStmt.executeQuery();
            // Returning from inside the try still runs the finally block, so the result set,
            // statement and connection are released before the caller sees the answer.
            return (rs.next());
        } catch (SQLException e) {
            // Unlike the other methods, this path wraps the SQL error without logging it first.
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(getCategoriesStatementStmt);
            releaseConnection(conn);
        }
    }
   
}
