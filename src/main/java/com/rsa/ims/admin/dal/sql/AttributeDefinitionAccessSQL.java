/*
 * Stores, reads and deletes attribute definitions in IMS_ATT_LOGICAL, their schema-name mappings
 * per identity source in IMS_ATT_PHYSICAL, and category lookups in IMS_CATEGORIES, all over JDBC.
 * Each public method takes its own connection from the inherited getConnection, runs one statement
 * or one batch, and releases the result set, statement and connection in a finally block. Read
 * paths turn each row into an AttributeDefinition through extractAttributeDTO, which depends on a
 * fixed column order. Write paths first pass through validate and formatPickList, and turn
 * category names into IDs with separate queries. SQL failures are either mapped to domain
 * exceptions by the code that errorHelper returns, or logged and wrapped in
 * UnexpectedDataStoreException.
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
import com.rsa.ims.admin.dal.AttributeDefinitionAccessReplication;
import com.rsa.ims.admin.dal.IdSrcAttributesMapping;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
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
import java.util.Map;

/**
 * Final class whose connection handling, release helpers, logging helpers and errorHelper all come
 * from GenericAccessSQL. It implements both the plain access interface and the replication
 * interface, so one instance serves both callers.
 */
public final class AttributeDefinitionAccessSQL extends GenericAccessSQL implements
        AttributeDefinitionAccess,
        AttributeDefinitionAccessReplication
{
    /**
     * Maps search column names to their table-qualified column names.
     */
    private static Map<String,String> mapping = new HashMap<String,String>();

    /**
     * Runs once when the class loads. It fills the shared mapping that searchAttributes hands to
     * FilterSQL, so a filter on the column name CATEGORY is aimed at the category text in the
     * joined IMS_CATEGORIES table rather than at IMS_ATT_LOGICAL.
     */
    static
    {
        mapping.put("CATEGORY", "IMS_CATEGORIES" + ".CATEGORY"); 
    }

    /**
     * Column order here must match the positional reads in extractAttributeDTO, index 1 through
     * 21. ID is qualified with the table name because the LEFT JOIN also brings in
     * IMS_CATEGORIES.ID, and an unqualified ID would be ambiguous. CATEGORY is the joined category
     * text, so it is NULL when an attribute has no category. The leading and trailing spaces let
     * callers write "SELECT" + list + "FROM" with no extra spaces.
     */
    private static final String ATTRIBUTE_COLUMN_LIST =
        " "+"IMS_ATT_LOGICAL" + ".ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, SECURITY_DOMAIN_ID, "+
        "NAME, RES_NAME, DATA_TYPE, EXT_PROVIDER, CORE_ATTR, DELEGABLE, CATEGORY, REQUIRED," +
        " EXPORTABLE, EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, PICK_LIST, NOTES,TOOL_TIP ";

/**
 * Same 21 positions as ATTRIBUTE_COLUMN_LIST but read from IMS_ATT_LOGICAL alone, with no join.
 * Position 12 is therefore CATEGORY_ID, and extractAttributeDTO stores that ID value as the
 * category for rows read this way.
 */
private static final String ATTRIBUTE_COLUMN_LIST_IMS_ATT_ONLY =
            " "+  "ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, SECURITY_DOMAIN_ID, "+
            "NAME, RES_NAME, DATA_TYPE, EXT_PROVIDER, CORE_ATTR, DELEGABLE, CATEGORY_ID, REQUIRED," +
            " EXPORTABLE, EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, PICK_LIST, NOTES,TOOL_TIP ";
            
    /**
     * Maximum length of a schema name.
     */
    private static final int MAX_SCHEMA_NAME_LENGTH = 255;

    /**
     * Inserts one non-core definition and returns its GUID. Validation and the core check run
     * before any connection is opened. If the definition has no GUID, a new one is created and
     * written back into the caller's object, so that object and the return value carry the same
     * id.
     */
    @Override
    public GUID addAttribute(AttributeDefinition attributeDefinition) throws UnexpectedDataStoreException,
            DuplicateDataException, InvalidArgumentException
    {
        // There are 21 columns and 21 placeholders, and they are filled in this exact order by the
        // i++ setters below. Adding or moving a column means changing both lists together.
        final String sql = "INSERT INTO IMS_ATT_LOGICAL (ID, ROW_VERSION, LAST_UPDATED_BY,"
                   + "LAST_UPDATED_ON, SECURITY_DOMAIN_ID, NAME, RES_NAME, DATA_TYPE, EXT_PROVIDER,"
                   + " CORE_ATTR, DELEGABLE,CATEGORY_ID,REQUIRED," +
                   " EXPORTABLE, EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, PICK_LIST, NOTES,TOOL_TIP) "
                   + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Connection conn = null;
        PreparedStatement stmt = null;
        int i=1;
        validate(attributeDefinition);
        // Core attributes cannot be created through this path. The rejection happens after
        // validate, so an invalid core definition reports the validation error first.
        if (attributeDefinition.isCoreAttribute())
        {
            throw new InvalidArgumentException("Can't add core attributes.", "COREMGT_CORE_ATTRIBUTES_IMMUTABLE");
        }
        if (null == attributeDefinition.getGuid())
        {
            attributeDefinition.setGuid(new IMSGUID());
        }
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            stmt.setString(i++, attributeDefinition.getGuid().getId());
            stmt.setInt(i++, attributeDefinition.getRowVersion());
            stmt.setString(i++, attributeDefinition.getLastUpdatedBy());
            stmt.setTimestamp(i++, TimestampHelper.normalize(attributeDefinition.getLastUpdatedOn()));
            stmt.setString(i++, attributeDefinition.getSecurityDomain().getId());
            stmt.setString(i++, attributeDefinition.getName());
            stmt.setString(i++, attributeDefinition.getDomainObjectType());
            stmt.setInt(i++, attributeDefinition.getDataType());
            stmt.setString(i++, attributeDefinition.getExternalAttributeProvider());
            stmt.setBoolean(i++, attributeDefinition.isCoreAttribute());
            stmt.setBoolean(i++, attributeDefinition.isDelegatable());
            // getCategoryID opens a second connection while this one is still held. A null
            // category or an unknown name gives a null ID, so the row is stored with no category.
            stmt.setString(i++,getCategoryID(attributeDefinition.getCategory()));
            stmt.setBoolean(i++, attributeDefinition.isRequired());
            stmt.setBoolean(i++, attributeDefinition.isExportable());
            stmt.setBoolean(i++, attributeDefinition.isExternalAttribute());
            stmt.setBoolean(i++, attributeDefinition.isReadOnly());
            stmt.setBoolean(i++, attributeDefinition.isMultiValue());
            stmt.setBoolean(i++, attributeDefinition.isIntrinsic());
            // formatPickList returns null for a missing or empty pick list and throws
            // InvalidArgumentException if the joined text is longer than 256 characters. It runs
            // after the connection is open, and the finally block still releases it.
            stmt.setString(i++, formatPickList(attributeDefinition.getPickList()));
            stmt.setString(i++, attributeDefinition.getNotes());
            stmt.setString(i++, attributeDefinition.getToolTip());
            
            // Any count other than one is logged and reported as a data-store failure, not as a
            // duplicate.
            if (stmt.executeUpdate() != 1)
            {
                String msg = "execute insert for " + sql+" didn't return 1.";
                logUnexpectedSQLUpdateResult(SystemActionKey.CREATE_ATTRIBUTE, attributeDefinition.getName(), attributeDefinition.getDomainObjectType());
                throw new UnexpectedDataStoreException(msg);
            }
        }
        catch (SQLException sqle)
        {
            // The code returned by errorHelper picks the exception: 1 becomes
            // DuplicateDataException with the attribute name, 2 becomes an unsupported resource
            // type, 4 becomes DATA_TOO_LONG. Any other code is logged and wrapped.
            switch (errorHelper.analyzeSQLException(sqle))
            {
                case 1:
                    throw new DuplicateDataException(attributeDefinition.getName(), "COREMGT_DUPLICATE_ATTRIBUTE",
                                                     new String[] { attributeDefinition.getName() });

                case 2:
                    throw new InvalidArgumentException("Attribute Definitions not supported for this resource type.",
                                                       "COREMGT_INVALID_ATTRIBUTE_RESOURCE_TYPE");

                case 4:
                    throw new InvalidArgumentException(sqle.getMessage(),"DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(sqle, SystemActionKey.CREATE_ATTRIBUTE, attributeDefinition.getName(), attributeDefinition.getDomainObjectType());
                    throw new UnexpectedDataStoreException(sqle);
            }
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        return attributeDefinition.getGuid();
    }

    /**
     * Updates the mutable fields of an existing definition under an optimistic lock. RES_NAME,
     * DATA_TYPE, CORE_ATTR, EXT_ATTR, MULTI_VALUE, INTRINSIC and SECURITY_DOMAIN_ID are not in the
     * SET list, so they keep their inserted values. ROW_VERSION is raised in the database only,
     * and the passed object's rowVersion is not changed here.
     */
    public void updateAttribute(AttributeDefinition attributeDefinition) throws DuplicateDataException,
            ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException
    {
        // The WHERE clause needs the stored ROW_VERSION to equal the caller's copy and the stored
        // timestamp to be no later than the new one. For example, a caller holding version 3 fails
        // once another update has moved the row to 4.
        final String sql = "UPDATE IMS_ATT_LOGICAL SET ROW_VERSION = ROW_VERSION + 1, LAST_UPDATED_BY = ?, "
                    + "LAST_UPDATED_ON = ?, NAME = ?, EXT_PROVIDER = ?, EXPORTABLE = ?, "
                    + "READ_ONLY = ?, DELEGABLE = ?,PICK_LIST = ?,REQUIRED=?,CATEGORY_ID=?, NOTES = ? , "
                    + "TOOL_TIP = ? "
                    + "WHERE ID = ? AND ROW_VERSION = ? AND LAST_UPDATED_ON <= ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        int i = 1;
        validate(attributeDefinition);
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            stmt.setString(i++, attributeDefinition.getLastUpdatedBy());
            stmt.setTimestamp(i++, TimestampHelper.normalize(attributeDefinition.getLastUpdatedOn()));
            stmt.setString(i++, attributeDefinition.getName());
            stmt.setString(i++, attributeDefinition.getExternalAttributeProvider());
            stmt.setBoolean(i++, attributeDefinition.isExportable());
            stmt.setBoolean(i++, attributeDefinition.isReadOnly());
            stmt.setBoolean(i++, attributeDefinition.isDelegatable());
            stmt.setString(i++, formatPickList(attributeDefinition.getPickList()));
            stmt.setBoolean(i++, attributeDefinition.isRequired());
            stmt.setString(i++, getCategoryID(attributeDefinition.getCategory()));
            
            stmt.setString(i++, attributeDefinition.getNotes());
            stmt.setString(i++, attributeDefinition.getToolTip());
            stmt.setString(i++, attributeDefinition.getGuid().getId());
            stmt.setInt(i++, attributeDefinition.getRowVersion());
            // The same normalized timestamp is bound twice: once as the new LAST_UPDATED_ON and
            // once as the upper bound in the WHERE clause.
            stmt.setTimestamp(i++, TimestampHelper.normalize(attributeDefinition.getLastUpdatedOn()));

            // Zero rows can mean a stale version, a newer stored timestamp, or an ID that does not
            // exist. All three are reported the same way, as a concurrent update.
            if (stmt.executeUpdate() != 1)
            {
                throw new ConcurrentUpdateException("Concurrent Update on Attribute Definition.",
                                                    "CONCURRENT_UPDATE_ROW_VERSION");
            }
        }
        catch (SQLException sqle)
        {
            switch (errorHelper.analyzeSQLException(sqle))
            {
                case 1:
                    throw new DuplicateDataException(sqle.getMessage(), "COREMGT_DUPLICATE_ATTRIBUTE",
                            new String[] { attributeDefinition.getName() });

                case 2:
                    // cantSwitchOffDelegatable always throws, so when the message names this
                    // constraint, control never reaches the logging below. A code-2 failure
                    // without that name breaks out and is logged and wrapped.
                    if (sqle.getMessage().contains("FK_IMS_ATTLOG_ID_ADMROLE"))
                    {
                        cantSwitchOffDelegatable(attributeDefinition);
                    }
                    // otherwise log the exception and throw unexpected data store exception
                    break;

                case 4:
                    throw new InvalidArgumentException(sqle.getMessage(),"DATA_TOO_LONG");

                // An unmatched code leaves the switch and falls through to the logging and
                // wrapping after it.
                default:
             }
            logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_ATTRIBUTE, attributeDefinition.getName());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * This method finds out all the roles for which this attribute was delegable and throws
     * and appropriate error message.
     */
    private void cantSwitchOffDelegatable(AttributeDefinition attributeDefinition)
            throws InvalidArgumentException
    {
        // Collects the names of every admin role linked to this attribute through
        // IMS_ADMIN_ROLE_ATTS. The error can then list them as message arguments.
        String sql = "SELECT NAME FROM IMS_ADMIN_ROLE R, IMS_ADMIN_ROLE_ATTS LINK "
            + "WHERE  R.ID = LINK.ADMIN_ROLE_ID AND LINK.ATTRIBUTE_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<String> adminRoles = new ArrayList<String>();
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, attributeDefinition.getGuid().getId());
            rs = stmt.executeQuery();
            while (rs.next())
            {
                adminRoles.add(rs.getString(1));
            }
        }
        catch (SQLException e)
        {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_ATTRIBUTE, attributeDefinition.getName());
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        // Reached only when the query succeeds. The method never returns normally: it ends either
        // here or with the wrapped SQLException above. If no roles are linked, the argument array
        // is empty.
        throw new InvalidArgumentException("Can't change Attribte Delegability.",
                                       "COREMGT_CANT_CHANGE_ATTR_DELEGABILTY",
                                       adminRoles.toArray(new Object[adminRoles.size()]));
    }

    /**
     * Builds one definition from the current row by position, so the result set must use the
     * column order of ATTRIBUTE_COLUMN_LIST or ATTRIBUTE_COLUMN_LIST_IMS_ATT_ONLY. It does not
     * move the cursor. Callers must call next first.
     */
    private AttributeDefinition extractAttributeDTO(ResultSet rs) throws SQLException
    {
        AttributeDefinition dto = new AttributeDefinition();
        int i = 1;

        dto.setGuid(new IMSGUID(rs.getString(i++)));
        dto.setRowVersion(rs.getInt(i++));
        dto.setLastUpdatedBy(rs.getString(i++));
        dto.setLastUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(i++)));
        String sd = rs.getString(i++);
        // A NULL security domain leaves that field unset instead of building an IMSGUID from null.
        if (sd != null)
            dto.setSecurityDomain(new IMSGUID(sd));
        dto.setName(rs.getString(i++));
        dto.setDomainObjectType(rs.getString(i++));
        // DATA_TYPE is stored as an integer and narrowed back to a char. This mirrors
        // addAttribute, which widens the char with setInt.
        dto.setDataType((char)rs.getInt(i++));
        dto.setExternalAttributeProvider(rs.getString(i++));
        // CORE_ATTR and EXT_ATTR are not copied directly. They are held here only to pick the
        // logical type below, and core wins when both are true.
        boolean isCore = rs.getBoolean(i++);
        dto.setDelegatable(rs.getBoolean(i++));
        dto.setCategory(rs.getString(i++));
        dto.setRequired(rs.getBoolean(i++));
        dto.setExportable(rs.getBoolean(i++));
        boolean isExternal = rs.getBoolean(i++);
        dto.setReadOnly(rs.getBoolean(i++));
        dto.setMultiValue(rs.getBoolean(i++));
        dto.setIntrinsic(rs.getBoolean(i++));
        dto.setPickList(parsePickList(rs.getString(i++)));
        dto.setNotes(rs.getString(i++));
        dto.setToolTip(rs.getString(i++));

        // logical type: 2 = core, 4 = external, 3 = basic
        if (isCore)
            dto.setLogicalType((byte) 2);
        else if (isExternal)
            dto.setLogicalType((byte) 4);
        else
            dto.setLogicalType((byte) 3);
        return(dto);
    }

    /**
     * Returns the single definition with this id, joined to its category text. A null id fails on
     * getId before any connection is opened.
     */
    public AttributeDefinition lookupAttribute(GUID id) throws DataNotFoundException,
            UnexpectedDataStoreException
    {
        AttributeDefinition dto = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strId = id.getId();
        final String sql = "SELECT " + ATTRIBUTE_COLUMN_LIST + 
                            "FROM IMS_ATT_LOGICAL" + 
                            " LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID" + 
                            " WHERE IMS_ATT_LOGICAL.ID = ?";

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, strId);
            rs = stmt.executeQuery();
            // DataNotFoundException is not an SQLException, so it passes the catch block
            // unchanged. The finally block still releases the resources.
            if (!rs.next())
            {
                String msg = "AttributeDefinition with id = "+ strId+ " doesn't exist!";
                throw new DataNotFoundException(msg, "DATA_NOT_FOUND_1",
                                           new Object[] { strId });
            }
            dto = extractAttributeDTO(rs);
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE, strId);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        return(dto);
    }

    /**
     * Deletes a non-core definition and its identity-source mappings through one connection. Core
     * definitions are excluded by the WHERE clause.
     */
    @Override
    public void deleteAttribute(GUID id) throws DataNotFoundException, UnexpectedDataStoreException,
            ObjectInUseException
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();

            // First delete all mappings.
            stmt = conn.prepareStatement("DELETE FROM IMS_ATT_PHYSICAL"
                                         + " WHERE ATTRIBUTE_ID = ?");
            // The mapping delete runs first so that no IMS_ATT_PHYSICAL row still refers to the
            // attribute when its logical row is removed. Its row count is not checked, and zero
            // mappings is normal.
            stmt.setString(1, id.getId());
            stmt.executeUpdate();
            releaseStatement(stmt);

            // Then delete the non-core attribute definition itself
            stmt = conn.prepareStatement("DELETE FROM IMS_ATT_LOGICAL"
                                         + " WHERE ID = ? AND CORE_ATTR = ?");
            stmt.setString(1, id.getId());
            // The boolean is bound as the string "0" when DatabaseMetadata reports Oracle, and as
            // a JDBC boolean on other databases.
            if (DatabaseMetadata.isOracle())
                stmt.setString(2, "0");
            else
                stmt.setBoolean(2, false);
            // Zero rows covers both a missing id and a core attribute, and both are reported as
            // not found.
            if (stmt.executeUpdate() != 1)
            {
                throw new DataNotFoundException("Attribute not found.",
                                                "DATA_NOT_FOUND_1",
                                                new Object[] { id.getId() });
            }
        }
        catch (SQLException sqle)
        {
            switch(errorHelper.analyzeSQLException(sqle))
            {
                // Code 2 from errorHelper means the row is still referenced, and it becomes
                // ObjectInUseException. Any other code is logged and wrapped.
                case 2:
                    throw new ObjectInUseException(sqle.getMessage(),
                                                   "COREMGT_ATTRIBUTE_BEING_USED", null);
                default:
                    logUnexpectedSQLException(sqle, SystemActionKey.DELETE_ATTRIBUTE, id.getId());
                    throw new UnexpectedDataStoreException(sqle);
            }
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Returns every definition that matches the caller's filter inside one security domain, and
     * optionally one resource type, as an array that may be empty.
     */
    @Override
    public AttributeDefinition[] searchAttributes(GUID securityDomain, Filter filter,
            String domainObjectType) throws InvalidArgumentException, UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> foundItems = new LinkedList<AttributeDefinition>();

        // A security domain is required, so a search can never cross domains.
        if (securityDomain == null)
        {
            throw new InvalidArgumentException("Search missing security domain",
                                               "SEARCH_MISSING_SECURITY_DOMAIN");
        }

        // The caller's filter is combined with an equality on the table-qualified security domain
        // column, and with RES_NAME when domainObjectType is given. This reassigns the filter
        // parameter, so the logged filter below includes these extra terms.
        filter = Filter.and(filter,
                            Filter.equal("IMS_ATT_LOGICAL" + ".SECURITY_DOMAIN_ID", securityDomain.getId()));
        if (domainObjectType != null)
        {
            filter = Filter.and(filter,
                                Filter.equal("IMS_ATT_LOGICAL" + ".RES_NAME",
                                             domainObjectType));
        }
        // FilterSQL gets the base table name and the static mapping, and builds the prepared
        // statement from the SELECT text passed to toPreparedStatement below.
        FilterSQL fs = new FilterSQL(filter, "IMS_ATT_LOGICAL", mapping);
        try
        {
            conn = getConnection();
            stmt =
                    fs.toPreparedStatement(conn, 
                                    "SELECT" + ATTRIBUTE_COLUMN_LIST + 
                                    " FROM IMS_ATT_LOGICAL" +
                                    " LEFT JOIN IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID");
            rs = stmt.executeQuery();
            while (rs.next())
            {
                foundItems.add(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE, securityDomain.getId(), FilterPrinter.toString(filter), domainObjectType);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] result = new AttributeDefinition[foundItems.size()];
        foundItems.toArray(result);
        return(result);
    }

    /**
     * Returns the non-intrinsic definitions that have a mapping row for the given identity source.
     * The comma join ties IMS_ATT_PHYSICAL.ATTRIBUTE_ID to the logical ID, and the LEFT JOIN
     * supplies the category text.
     */
    public AttributeDefinition[] getAttributesForIdentitySource(GUID identitySource)
            throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> foundItems = new LinkedList<AttributeDefinition>();

        final String sql = "SELECT" + ATTRIBUTE_COLUMN_LIST +
                "FROM IMS_ATT_PHYSICAL,IMS_ATT_LOGICAL" +
                " LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID" + "  "+
                " WHERE IDENTITY_SRC_ID = ? AND IMS_ATT_LOGICAL.ID = ATTRIBUTE_ID AND"
                    + " INTRINSIC = ?";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, identitySource.getId());
            // The INTRINSIC parameter is bound as the string "0" only when both metadata checks
            // are true. In every other case it is bound as boolean false.
            if (DatabaseMetadata.isOracle() && DatabaseMetadata.isPostgres())
                stmt.setString(2, "0");
            else
                stmt.setBoolean(2, false);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                foundItems.add(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING, identitySource.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] result = new AttributeDefinition[foundItems.size()];
        foundItems.toArray(result);
        return(result);
    }

    /**
     * Returns every definition in one security domain, whether core, external, basic or intrinsic,
     * as an array that may be empty.
     */
    public AttributeDefinition[] getAttributesForSecurityDomain(GUID securityDomainID)
            throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> foundItems = new LinkedList<AttributeDefinition>();

        final String sqlAll =
            "SELECT" + ATTRIBUTE_COLUMN_LIST + "FROM IMS_ATT_LOGICAL" 
                    + " LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
                    + "  WHERE " + "SECURITY_DOMAIN_ID = ?";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sqlAll);
            stmt.setString(1, securityDomainID.getId());
            rs = stmt.executeQuery();
            while (rs.next())
            {
                foundItems.add(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE, securityDomainID.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] result = new AttributeDefinition[foundItems.size()];
        foundItems.toArray(result);
        return(result);
    }

    /**
     * Returns core definitions from every security domain, because the query has no domain
     * condition.
     */
    public AttributeDefinition[] getCoreAttributes() throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> foundItems = new LinkedList<AttributeDefinition>();

        final String sql = "SELECT" + ATTRIBUTE_COLUMN_LIST +
            "FROM IMS_ATT_LOGICAL" 
            + " LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
            + "  WHERE CORE_ATTR = ?";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            // The boolean is bound as the string "1" for Oracle and as a JDBC boolean otherwise,
            // the same scheme deleteAttribute uses for false.
            if (DatabaseMetadata.isOracle())
                stmt.setString(1, "1");
            else
                stmt.setBoolean(1, true);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                foundItems.add(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] result = new AttributeDefinition[foundItems.size()];
        foundItems.toArray(result);
        return(result);
    }

    /**
     * Returns the intrinsic definitions of one security domain. The first parameter is the boolean
     * flag and the second is the domain id.
     */
    public AttributeDefinition[] getIntrinsicAttributes(GUID securityDomainID)
            throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LinkedList<AttributeDefinition> foundItems = new LinkedList<AttributeDefinition>();

        final String sqlAll = "SELECT" + ATTRIBUTE_COLUMN_LIST + "FROM " +
                              "IMS_ATT_LOGICAL" 
                                + " LEFT JOIN  IMS_CATEGORIES ON IMS_ATT_LOGICAL.CATEGORY_ID=IMS_CATEGORIES.ID"
                                + "  WHERE "+ "INTRINSIC = ? AND SECURITY_DOMAIN_ID = ?";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sqlAll);

            if (DatabaseMetadata.isOracle())
                stmt.setString(1, "1");
            else
                stmt.setBoolean(1, true);
            stmt.setString(2, securityDomainID.getId());

            rs = stmt.executeQuery();
            while (rs.next())
            {
                foundItems.add(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE, securityDomainID.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        AttributeDefinition[] result = new AttributeDefinition[foundItems.size()];
        foundItems.toArray(result);
        return(result);
    }

    /**
     * Inserts one IMS_ATT_PHYSICAL row per map entry in a single batch, each linking the attribute
     * to an identity source with a schema name. It is marked for replication with a cache flush.
     */
    @Override
    @ReplicatedMethod(flushCache=true)
    public void addIdentitySourceMappings(GUID attribute, Map<GUID, String> mappings)
            throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException,
            InvalidArgumentException
    {
        final String sql = "INSERT INTO IMS_ATT_PHYSICAL"
            + " (ATTRIBUTE_ID, IDENTITY_SRC_ID, SCHEMA_NAME) " + "VALUES (?,?,?)";
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            // The attribute id is bound once, outside the loop. JDBC keeps parameter values across
            // addBatch, so every batched row reuses it while only positions 2 and 3 change.
            stmt.setString(1, attribute.getId());
            for (Map.Entry<GUID, String> e : mappings.entrySet())
            {
                String schemaName = e.getValue();
                // Each name is checked before it is added. An over-long name throws before
                // executeBatch, so none of the entries are sent. A null name fails with a
                // NullPointerException here.
                if (schemaName.length() > MAX_SCHEMA_NAME_LENGTH)
                    throw new InvalidArgumentException("Schema name too long.",
                                                "COREMGT_ATTRIBUTE_SCHEMA_NAME_TOO_LONG",
                                                new Object[] {schemaName,
                                                              String.valueOf(MAX_SCHEMA_NAME_LENGTH)});
                stmt.setString(2, e.getKey().getId());
                stmt.setString(3, schemaName);
                stmt.addBatch();
            }

            // Only a count of exactly 0 is rejected. Positive counts and driver status codes such
            // as SUCCESS_NO_INFO pass. An empty map adds no entries, so the loop has nothing to
            // reject.
            int[] results = stmt.executeBatch();
            for (int element : results)
            {
                if (element == 0)
                {
                    String msg = "adding an attribute mapping returns " + element;
                    logUnexpectedSQLUpdateResult(SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribute.getId());
                    throw new UnexpectedDataStoreException(msg);
                }
            }
        }
        catch (SQLException sqle)
        {
            switch(errorHelper.analyzeSQLException(sqle))
            {
                // Code 1 means a mapping for this attribute and identity source already exists.
                // Code 2 is reported as an invalid mapping, which covers an attribute or identity
                // source that cannot be referenced.
                case 1:
                    throw new DuplicateDataException(sqle.getMessage(),
                                                       "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING");

                case 2:
                    throw new DataNotFoundException(sqle.getMessage(),
                                                    "COREMGT_INVALID_ATTRIBUTE_MAPPING");

                default:
                    logUnexpectedSQLException(sqle, SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribute.getId());
                    throw new UnexpectedDataStoreException(sqle);
            }
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Adds a single mapping by wrapping it in a one-entry map and calling the batch method, so
     * length checks and error mapping are the same as for a batch.
     */
    public void addIdentitySourceMapping(GUID attribute, GUID identitySource, String schemaName)
            throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException,
            InvalidArgumentException
    {
        // This local mapping hides the static filter mapping of the same name within this method
        // only.
        Map<GUID, String> mapping = new HashMap<GUID, String>();
        mapping.put(identitySource, schemaName);
        addIdentitySourceMappings(attribute, mapping);
    }

    /**
     * Changes the schema name of an existing mapping and returns whether any row changed. A
     * missing mapping returns false, and no row is inserted.
     */
    @Override
    @ReplicatedMethod(flushCache=true)
    public boolean updateIdentitySourceMapping(GUID attribute, GUID identitySource,
            String schemaName) throws UnexpectedDataStoreException, InvalidArgumentException
    {
        final String sql = "UPDATE IMS_ATT_PHYSICAL" +
                            " SET SCHEMA_NAME=? WHERE ATTRIBUTE_ID=? AND IDENTITY_SRC_ID=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        int rowsChanged = 0;

        // The length check runs before a connection is taken. A null schema name fails here with a
        // NullPointerException.
        if (schemaName.length() > MAX_SCHEMA_NAME_LENGTH)
            throw new InvalidArgumentException("Schema name too long.",
                                        "COREMGT_ATTRIBUTE_SCHEMA_NAME_TOO_LONG",
                                        new Object[] {schemaName,
                                                      String.valueOf(MAX_SCHEMA_NAME_LENGTH)});
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            stmt.setString(1, schemaName);
            stmt.setString(2, attribute.getId());
            stmt.setString(3, identitySource.getId());

            rowsChanged = stmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.CREATE_ATTRIBUTE_MAPPING, attribute.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        return(rowsChanged != 0);
    }

    /**
     * Deletes mappings for one attribute. A null array removes all of its mappings, and a missing
     * row is not an error. An array removes one mapping per entry in a batch.
     */
    @Override
    @ReplicatedMethod(flushCache=true)
    public void deleteIdentitySourceMappings(GUID attribute, GUID[] identitySources)
            throws DataNotFoundException, UnexpectedDataStoreException
    {
        final String deleteAll = "DELETE FROM IMS_ATT_PHYSICAL"
                                    + " WHERE ATTRIBUTE_ID = ?";
        final String deleteOne = "DELETE FROM IMS_ATT_PHYSICAL"
                                    + " WHERE ATTRIBUTE_ID = ? AND IDENTITY_SRC_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();
            // The SQL text is chosen by the same null test that picks the branch below, so the
            // batch branch always has the second placeholder.
            stmt = conn.prepareStatement((identitySources == null ? deleteAll : deleteOne));
            stmt.setString(1, attribute.getId());
            if (identitySources == null)
            {
                stmt.executeUpdate();
            }
            else
            {
                for (GUID element : identitySources)
                {
                    stmt.setString(2, element.getId());
                    stmt.addBatch();
                }

                // The whole batch has already run before the counts are checked. A zero for any
                // entry throws DataNotFoundException even if other entries were deleted. An empty
                // array sends an empty batch and never throws here.
                int[] results = stmt.executeBatch();
                for (int element : results)
                {
                   if (element == 0)
                   {
                       throw new DataNotFoundException("Attribute mapping not found.",
                                                       "COREMGT_INVALID_ATTRIBUTE_MAPPING");
                   }
                }
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.DELETE_ATTRIBUTE_MAPPING, attribute.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Removes every mapping that points to the given identity source, across all attributes. It is
     * marked for replication with a cache flush.
     */
    @Override
    @ReplicatedMethod(flushCache=true)
    public void deleteMappingsForIdentitySource(GUID identitySource)
            throws InvalidArgumentException, UnexpectedDataStoreException
    {
        if (identitySource == null)
        {
            final String msg = "AttributeDefinition-deleteMappingsForIdentitySource : Required parameter Identity Source GUID is not specified";
            throw new InvalidArgumentException(msg, "INSUFFICIENT_DATA");
        }

        final String deleteAll = "DELETE FROM IMS_ATT_PHYSICAL"
            + " WHERE IDENTITY_SRC_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement( deleteAll);
            stmt.setString(1, identitySource.getId());
            // The result of execute is ignored, so an identity source with no mappings is not an
            // error.
            stmt.execute();
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.DELETE_ATTRIBUTE_MAPPINGS_FOR_IS);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Returns the mappings of one attribute as identity-source GUID to schema name. The map is
     * empty, not null, when there are none.
     */
    public Map<GUID, String> getIdentitySourceMappings(GUID attribute)
            throws UnexpectedDataStoreException
    {
        final String sql =
                "SELECT IDENTITY_SRC_ID, SCHEMA_NAME FROM IMS_ATT_PHYSICAL"
                        + " WHERE ATTRIBUTE_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashMap<GUID,String> map = new HashMap<GUID,String>();

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, attribute.getId());
            rs = stmt.executeQuery();
            while (rs.next())
            {
                GUID idsrc = new IMSGUID(rs.getString(1));
                String schemaName = rs.getString(2);
                map.put(idsrc, schemaName);
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING, attribute.getId());
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        return(map);
    }

    /**
     * helper function to validate data.
     * @param attr attribute to validate.
     * @throws InvalidArgumentException if validation fails.
     */
    private void validate(AttributeDefinition attr) throws InvalidArgumentException
    {
        // Character limits checked by validate. The category limit is smaller than the others, and
        // pick lists are checked separately in formatPickList.
        final int maxNameLength = 255;
        final int maxExtProviderLength = 255;
        final int maxNotesLength = 255;
        final int maxCategoryLength = 128;

        // The name check comes first, so the length tests below can call getName without a null
        // guard.
        if (attr.getName() == null)
        {
            throw new InvalidArgumentException("Attribute Definition must have a name.",
                                               "COREMGT_ATTRIBUTE_NAME_MISSING");
        }
        if (attr.getName().length() > maxNameLength)
        {
            throw new InvalidArgumentException("Attribute name too long.",
                                       "COREMGT_ATTRIBUTE_NAME_TOO_LONG",
                                       new Object[] { attr.getName(),
                                                      String.valueOf(maxNameLength) });
        }
        if ((attr.getExternalAttributeProvider() != null) &&
            (attr.getExternalAttributeProvider().length() > maxExtProviderLength))
        {
            throw new InvalidArgumentException("External provider name too long.",
                    "COREMGT_ATTRIBUTE_PROVIDER_NAME_TOO_LONG",
                    new Object[] { attr.getName(),
                                   String.valueOf(maxNameLength) });
        }
        if (attr.getNotes() != null &&  attr.getNotes().length() > maxNotesLength)
        {
            throw new InvalidArgumentException("Attribute notes too long.",
                                       "COREMGT_ATTRIBUTE_NOTES_TOO_LONG",
                                       new Object[] { attr.getName(),
                                                      String.valueOf(maxNameLength) });
        }       
        
        
        // Whether the category exists is checked before its length. An unknown category that is
        // also too long reports INVALID_ATTRIBUTE_CATEGORY, and this lookup opens its own
        // connection.
        if (attr.getCategory() != null)
        {    
            if (!isCategoryDefined(attr.getCategory()))
            {
                throw new InvalidArgumentException("Attribute category is not defined",
                        "INVALID_ATTRIBUTE_CATEGORY", new Object[] {attr.getCategory()});  
            }  
        }
        
        if (attr.getCategory() != null &&  attr.getCategory().length() > maxCategoryLength)
        {
            throw new InvalidArgumentException("Attribute category too long.",
                                       "COREMGT_ATTRIBUTE_CATEGORY_TOO_LONG",
                                       new Object[] { attr.getName(),
                                                      String.valueOf(maxCategoryLength) });
        }           
    }

    /**
     * This method formats the values in the NameValuePair[] into a newline delimited
     * string.
     * 
     * @param pair
     *            NameValuePair[] to format.
     * @return newline delimited string, or null if there are no pairs.
     * @throws InvalidArgumentException
     *             if the string is too long to store.
     */
    private String formatPickList(NameValuePair[] pair) throws InvalidArgumentException
    {
        // The stored text, including the newline separators, may be at most 256 characters.
        final int maxPickListLength = 256;

        if (pair == null || pair.length == 0)
            return null;
        // Names and values are cast to String and alternate with '\n' between them, with no
        // trailing newline. For example, pairs (a,1) and (b,2) give "a\n1\nb\n2", which is 7
        // characters.
        StringBuilder buf = new StringBuilder((String) pair[0].getName());
        buf.append('\n');
        buf.append((String) pair[0].getValue());
        for (int i = 1; i < pair.length; i++)
        {
            buf.append('\n');
            buf.append((String) pair[i].getName());
            buf.append('\n');
            buf.append((String) pair[i].getValue());
        }
        // The length is checked only after the whole string has been built, and the full text goes
        // into the message arguments.
        if (buf.length() > maxPickListLength)
            throw new InvalidArgumentException("Pick list too long.",
                                       "COREMGT_ATTRIBUTE_PICK_LIST_TOO_LONG",
                                       new Object[] { buf.toString(),
                                                      String.valueOf(maxPickListLength) });
        return (buf.toString());
    }

    /**
     * This method parses a newline delimited string into a NameValuePair[].
     * 
     * @param data
     *            newline delimited string of alternating names and values.
     * @return the pairs, or null if data is null or has an odd number of tokens.
     */
    private NameValuePair[] parsePickList(String data)
    {
        // Reverses formatPickList by splitting on '\n' and pairing the tokens in order.
        if (data == null)
            return null;
        // String.split drops trailing empty strings. For example, "a\n" gives the single token
        // "a", and an empty string gives one empty token.
        String[] tokens = data.split("\n");
        // An odd token count cannot form pairs, so the pick list is read as absent. For example,
        // "a\n1\nb" has 3 tokens and returns null.
        if (tokens.length % 2 != 0)
            return null;
        NameValuePair[] pairs = new NameValuePair[tokens.length/2];
        // Token i is the name and token i+1 is its value. For example, 4 tokens fill pairs[0] and
        // pairs[1].
        for (int i=0; i<tokens.length; i+=2)
        {
            pairs[i/2] = new NameValuePair(tokens[i], tokens[i+1]);
        }
        return pairs;
    }

    /**
     * Lists every category in DISPLAY_ORDER. Each pair holds the category text as its name and the
     * row ID as its value.
     */
    @Override
    //This method return the array of categories as defined in the ims_categories table
    public NameValuePair[] getCategories() throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<NameValuePair> categoryList = new ArrayList<NameValuePair>();
        NameValuePair[] categories = null;
        final String sql = "SELECT CATEGORY,ID FROM IMS_CATEGORIES" + " ORDER BY DISPLAY_ORDER ASC";

        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);

            rs = stmt.executeQuery();
            while (rs.next())
            {  
                NameValuePair category = new NameValuePair();
                category.setName(rs.getString(1));
                category.setValue(rs.getString(2));
                categoryList.add(category);
            }
            // The array is built inside the try block, so an empty table gives an empty array
            // rather than null.
            categories = new NameValuePair[categoryList.size()];
            categoryList.toArray(categories);
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        return categories;        
    }
    
    /**
     * Looks up the ID for a category name. addAttribute and updateAttribute use it to turn the
     * definition's category text into CATEGORY_ID.
     */
    @Override
    //This method returns the ID of the given category, or null if it isn't defined
    public String getCategoryID(String category) throws UnexpectedDataStoreException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;       
        String categoryId = null;
        final String sql = "SELECT ID FROM IMS_CATEGORIES" + " WHERE CATEGORY = ?";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            // A null name binds SQL NULL, and CATEGORY = NULL matches no row, so the result is
            // null.
            stmt.setString(1, category);
            rs = stmt.executeQuery();
            // If several rows share the name, the loop keeps the ID of the last row returned.
            while (rs.next())
            {  
                categoryId = rs.getString(1);
            }            
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }

        return categoryId;        
    }    

    //Select the category defined in the DB
    private boolean isCategoryDefined(String category) 
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean exists = false;
        final String sql = "SELECT CATEGORY FROM IMS_CATEGORIES" + " WHERE CATEGORY = ? ";
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, category);
            rs = stmt.executeQuery();
            // The category counts as defined if the query returns at least one row.
            exists = rs.next();
        }
        catch (SQLException sqle)
        {
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        return exists;
        
    }    

    /**
     * Checks, through a connection taken for the given identity source rather than the default
     * one, whether IMS_ATT_LOGICAL there has a row with this name and data type.
     */
    @Override
    // Uses the identity source's connection to check whether
    // the attribute exists with the given data type
    public boolean checkPhysicalAttribute(IdentitySource identitySource, char dataType, String attributeName)
            throws UnexpectedDataStoreException
    {
        boolean valid = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // The connection is taken before the try block, so a failure here skips the logging in the
        // catch block.
        Connection connection = getConnection(identitySource);

        try
        {
            final String sql = "SELECT NAME FROM IMS_ATT_LOGICAL" 
                                   + " WHERE NAME = ? AND DATA_TYPE = ?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, attributeName);
            // The char data type is widened to its integer code, matching how addAttribute stores
            // DATA_TYPE.
            stmt.setInt(2, dataType);
            rs = stmt.executeQuery();
            // Only the first row is examined. Java equals is case-sensitive, so a row the database
            // matched under a looser comparison does not count.
            if (rs.next() && attributeName.equals(rs.getString(1)))
            {
                valid = true;
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(connection);
        }

        return valid;
    }
    
    /**
     * Streams every IMS_ATT_PHYSICAL row to the callback as an IdSrcAttributesMapping instead of
     * building a list. The connection and result set stay open until every callback has returned.
     */
    @Override
    public void processAllIdSrcAtrrsMappings(IMSCallback<IdSrcAttributesMapping> callback)
    {
        final String sql = "SELECT ATTRIBUTE_ID, IDENTITY_SRC_ID, SCHEMA_NAME FROM " 
                + "IMS_ATT_PHYSICAL";
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
                GUID attribute = new IMSGUID(rs.getString(1));
                GUID identitySource = new IMSGUID(rs.getString(2));
                IdSrcAttributesMapping mapping = new IdSrcAttributesMapping(attribute, identitySource, rs.getString(3)); 
                // An exception thrown by the callback stops the iteration and propagates, and the
                // finally block still releases the resources.
                callback.perform(mapping);
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Same streaming as processAllIdSrcAtrrsMappings, but limited to the mapping rows of one
     * identity source, selected by the GUID of that source.
     */
    @Override
    public void processSingleIdentitySourceAtrrsMappings(
            IMSCallback<IdSrcAttributesMapping> callback, IdentitySource ids)
    {
        final String sql = "SELECT ATTRIBUTE_ID, IDENTITY_SRC_ID, SCHEMA_NAME FROM " +
                        "IMS_ATT_PHYSICAL"  +
                            " WHERE IDENTITY_SRC_ID = ?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, ids.getGuid().getId());
            rs = stmt.executeQuery();
            while (rs.next())
            {
                GUID attribute = new IMSGUID(rs.getString(1));
                GUID identitySource = new IMSGUID(rs.getString(2));
                IdSrcAttributesMapping mapping = new IdSrcAttributesMapping(attribute, identitySource, rs.getString(3)); 
                callback.perform(mapping);
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE_MAPPING);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Streams every definition row to the callback, unjoined, using
     * ATTRIBUTE_COLUMN_LIST_IMS_ATT_ONLY.
     */
    @Override
    public void processAllAttributeDefinitionDTO(IMSCallback<AttributeDefinition> callback)
    {
        final String sql = "SELECT " + ATTRIBUTE_COLUMN_LIST_IMS_ATT_ONLY + " FROM " + "IMS_ATT_LOGICAL";        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);            
            while (rs.next())
            {
                // Because this query selects CATEGORY_ID in position 12, each definition handed to
                // the callback carries the category ID in its category field, not the category
                // text.
                callback.perform(extractAttributeDTO(rs));
            }
        }
        catch (SQLException sqle)
        {
            logUnexpectedSQLException(sqle, SystemActionKey.READ_ATTRIBUTE);
            throw new UnexpectedDataStoreException(sqle);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }    
}
