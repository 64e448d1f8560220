/*
 * Reads and writes groups in a SQL store that keeps them in two table families: IMS_GROUP, with
 * IMS_GROUP_EXT_ATT_VALUE rows for extension attributes, and IMS_GROUP_DATA, which holds row
 * version, timestamps, owner, type and identity-source key, plus the link tables
 * IMS_GROUP_SUBGROUP and IMS_PRINCIPAL_GROUP. Each method takes a connection from the inherited
 * getConnection helpers, runs prepared statements, and releases what it opened in a finally block.
 * Most methods log SQL failures and rethrow them as UnexpectedDataStoreException, or turn
 * errorHelper codes into duplicate, too-long, concurrent-update or not-found exceptions. Updates
 * put LAST_UPDATED_ON, and for group data ROW_VERSION, in their WHERE clauses so that stale
 * changes match no row. Nested-membership queries either walk the link tables level by level or
 * run a database-specific recursive query, and executeSQL splits long IN lists into chunks that a
 * stateful setter fills in order.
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
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupAccessReplication;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.GroupLinkDTO;
import com.rsa.ims.admin.dal.OptimizedInternalMemberSearch;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Connection handling, checkReadOnly, errorHelper and the logging helpers are not declared here
 * and come from GenericAccessSQL. The only instance state is the mapping field.
 */
public class GroupAccessSQL
       extends GenericAccessSQL
       implements SystemISGroupAccess, GroupAccessReplication, OptimizedInternalMemberSearch
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GroupAccessSQL.class);
    
    /**
     * Converter handed to Concat when searchGroup builds its select list. It renders each entry of
     * GroupAccessDTO.DEFAULT_CORE with plain toString, so the entries are used as column names
     * exactly as they stand.
     */
    private final static Concat.StringConverter GROUP_SC = new Concat.StringConverter() {
        public String toString(Object name)
        {
            return name.toString();
        }
    };

    /**
     * Pairs filter attribute names with IMS_GROUP_DATA column names for the FilterSQL built in
     * searchGroupData and countGroupData. It is filled once in the constructor and only read
     * afterwards.
     */
    private final Map<String, String> mapping = new HashMap<String, String>(3);
    public GroupAccessSQL()
    {
        mapping.put("Name", "NAME");
        mapping.put("SecurityDomainId", "OWNER_ID");
    }

    /**
     * Streams every IMS_GROUP row to the callback, one DTO at a time, and never builds a full
     * list. Each DTO has its extension attributes loaded before the callback sees it.
     */
    public void processAllGroupAccessDTO(IMSCallback<GroupAccessDTO> callback, IdentitySource identitySource)
    {
        // The scan uses getConnection() with no identity source, while loadAttributes asks for
        // getConnection(identitySource). The attribute queries therefore run through their own
        // connection requests while this cursor is still open.
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String selectAll = "SELECT ID, NAME , GROUP_IS_DESCRIPTION FROM IMS_GROUP";

            stmt = conn.prepareStatement(selectAll);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                GroupAccessDTO dto = createGroupAccessDTO(rs);
                // loadAttributes runs one query for the attribute names and then one lookup per
                // name. A group with 3 attribute names costs 4 extra queries on top of the scan
                // row.
                addAttributeDataToGroupAccessDTO(dto, identitySource);
                // Only SQLException is caught below, so a runtime exception thrown by the callback
                // propagates unwrapped. The finally block still releases the result set, statement
                // and connection.
                callback.perform(dto);
            }
        }
        catch (SQLException e)
        {
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Reads columns by position, so the query that feeds it must select ID, NAME and
     * GROUP_IS_DESCRIPTION in that order. Row IDs are always wrapped as IMSGUID.
     */
    private GroupAccessDTO createGroupAccessDTO(ResultSet rs) throws SQLException
    {
        GroupAccessDTO dto = new GroupAccessDTO();
        dto.setGuid(new IMSGUID(rs.getString(1)));
        dto.setName(rs.getString(2));
        dto.setIdSourceDescription (rs.getString(3));
        return dto;
    }

    private void addAttributeDataToGroupAccessDTO(GroupAccessDTO dto, IdentitySource identitySource)
    {
        dto.setAttributes(loadAttributes(identitySource, dto.getGuid()));
    }

    /**
     * Streams every IMS_GROUP_DATA row to the callback without attributes or links.
     */
    public void processAllGroupDataAccessDTO(IMSCallback<GroupDataAccessDTO> callback)
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // The column order here must match the positional reads 1 to 10 in
            // createGroupDataAccessDTO.
            String selectAll = "SELECT ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, NOTES FROM IMS_GROUP_DATA";

            stmt = conn.prepareStatement(selectAll);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                GroupDataAccessDTO dto = createGroupDataAccessDTO(rs);
                callback.perform(dto);
            }
        }
        catch (Exception e)
        {
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Streams parent-child group links. Column 1 is the parent GROUP_ID and column 2 the
     * SUBGROUP_ID, which is the order createGroupLinkDTO reads.
     */
    public void processAllSubGroupLinks(IMSCallback<GroupLinkDTO> callback)
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String selectAll = "SELECT GROUP_ID, SUBGROUP_ID FROM IMS_GROUP_SUBGROUP";

            stmt = conn.prepareStatement(selectAll);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                GroupLinkDTO dto = createGroupLinkDTO(rs);
                callback.perform(dto);
            }
        }
        catch (Exception e)
        {
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Streams principal memberships through the same link DTO, with the group ID first and the
     * principal ID second.
     */
    public void processAllGroupPrincipalLinks(IMSCallback<GroupLinkDTO> callback)
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
            String selectAll = "SELECT GROUP_ID, PRINCIPAL_ID FROM IMS_PRINCIPAL_GROUP";

            stmt = conn.prepareStatement(selectAll);
            ResultSet rs = stmt.executeQuery();

            while (rs.next())
            {
                GroupLinkDTO dto = createGroupLinkDTO(rs);
                callback.perform(dto);
            }
        }
        catch (Exception e)
        {
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseConnection(conn);
            releaseStatement(stmt);
        }
    }

    /**
     * Builds the link from two positional columns, first the group and then the linked member, and
     * wraps both as IMSGUID.
     */
    private GroupLinkDTO createGroupLinkDTO(ResultSet rs) throws SQLException
    {
        return new GroupLinkDTO(new IMSGUID(rs.getString(1)), new IMSGUID(rs.getString(2)));
    }

    /**
     * Maps one IMS_GROUP_DATA row by position: ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON,
     * IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, NOTES. Both
     * processAllGroupDataAccessDTO and search select exactly this order.
     */
    private GroupDataAccessDTO createGroupDataAccessDTO(ResultSet rs) throws SQLException, GUID.UnknownGUIDTypeException
    {
        GroupDataAccessDTO dto = new GroupDataAccessDTO();
        dto.setGuid(new IMSGUID(rs.getString(1)));
        dto.setRowVersion(rs.getLong(2));
        dto.setLastModifiedBy(rs.getString(3));
        // The stored timestamp is passed through TimestampHelper.denormalize, the counterpart of
        // the normalize call addGroupData applies when it writes.
        dto.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(4)));
        dto.setIdentitySourceGuid(new IMSGUID(rs.getString(5)));
        dto.setIdentitySourceKey(rs.getString(6));
        dto.setSecurityDomain(new IMSGUID(rs.getString(7)));
        dto.setType(rs.getInt(8));
        dto.setName(rs.getString(9));
        dto.setNotes(rs.getString(10));

        return dto;
    }

	/**
	 * Inserts one IMS_GROUP row and then its extension attributes, and returns the group's GUID.
	 */
	@ReplicatedMethod
    public GUID addGroup(IdentitySource identitySource, GroupAccessDTO group)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
    {
        // The read-only check runs before a connection is taken, so a refusal there leaves nothing
        // to release.
        checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;

        // A missing GUID is filled in on the caller's DTO itself. The same GUID is returned at the
        // end and is used for the attribute rows.
        if (group.getGuid() == null)
            group.setGuid(new IMSGUID());
        try {
            pstmt = conn.prepareStatement("INSERT INTO IMS_GROUP " + "(ID, NAME, GROUP_IS_DESCRIPTION, LAST_UPDATED_ON) VALUES(?,?,?,?)");
            
            int i = 1;
            pstmt.setString(i++, group.getGuid().getId());
            pstmt.setString(i++, group.getName());
            pstmt.setString(i++, group.getIdSourceDescription());
            // IMS_GROUP keeps LAST_UPDATED_ON as a plain long. lookupGroup reads it back with
            // getLong, and internalUpdateGroup binds it as a long too.
            pstmt.setLong(i++, group.getLastModifiedOn());
            
           	pstmt.executeUpdate();

            // A null attribute array means no attribute rows. Each attribute goes through
            // addAttribute, which takes its own connection and writes one row per value.
            if (null != group.getAttributes()) {
                for (int j = 0; j < group.getAttributes().length; j++) 
                	addAttribute(identitySource, group.getGuid(), group.getAttributes()[j]);
            } 
                }
        catch (SQLException ex) {
            // handleAddException throws on every path, so the return below is reached only after a
            // successful insert.
            handleAddException(ex, group.getName());
        }
        finally {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
        return group.getGuid();
    }

    /**
     * Inserts one IMS_GROUP_DATA row, using getConnection(null) and without a read-only check, and
     * returns the group's GUID. A missing GUID is generated on the caller's DTO.
     */
    @ReplicatedMethod
    public GUID addGroupData(GroupDataAccessDTO group)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
    {
        Connection conn = getConnection(null);
        PreparedStatement pstmt = null;
        if (group.getGuid() == null)
            group.setGuid(new IMSGUID());
        try {
            pstmt = conn.prepareStatement("INSERT INTO IMS_GROUP_DATA " + 
                    "(ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, NOTES) VALUES(?,?,?,?,?,?,?,?,?,?)");

            int i = 1;
            pstmt.setString(i++, group.getGuid().getId());

            // A stored row version is never below 1. For example, 0 or 1 becomes 1, while 5 is
            // kept as 5 after a cast to int.
            if (group.getRowVersion() > 1)
                pstmt.setInt(i++, (int) group.getRowVersion());
            else
                pstmt.setInt(i++, 1);

            pstmt.setString(i++, group.getLastModifiedBy());
            // The timestamp is normalized on write; lookups pass it back through
            // TimestampHelper.denormalize.
            pstmt.setTimestamp(i++, TimestampHelper.normalize(group.getLastModifiedOn()));
            // getIdentitySourceGuid and getSecurityDomain are dereferenced here, so both must be
            // set on the DTO before the call.
            pstmt.setString(i++, group.getIdentitySourceGuid().getId());
            pstmt.setString(i++, group.getIdentitySourceKey());
            pstmt.setString(i++, group.getSecurityDomain().getId());
            pstmt.setInt(i++,group.getType());
            pstmt.setString(i++, group.getName());
            pstmt.setString(i++, group.getNotes());

            pstmt.executeUpdate();
        }
        catch (SQLException ex) {
            handleAddException(ex, group.getName());
        }
        finally {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
        return group.getGuid();
    }
    /**
     * Turns an insert failure into a typed exception from errorHelper's code. Code 1 becomes
     * DuplicateDataException and code 4 becomes InvalidArgumentException with DATA_TOO_LONG. Any
     * other code is logged under CREATE_GROUP with the given params and rethrown as
     * UnexpectedDataStoreException.
     */
    private void handleAddException(SQLException exception, String... params) throws DuplicateDataException, InvalidArgumentException {
        switch (errorHelper.analyzeSQLException(exception)) {
            case 1  :
                throw new DuplicateDataException(exception.getMessage(), "GROUP_DUPLICATE");
            case 4  :
                throw new InvalidArgumentException(exception.getMessage(), "DATA_TOO_LONG");
            default :   
                logUnexpectedSQLException(exception, SystemActionKey.CREATE_GROUP, params);
                throw new UnexpectedDataStoreException(exception);
        }
    } 
    /**
     * Same mapping as handleAddException, with one more case: code 3 becomes
     * ConcurrentUpdateException. Unexpected codes are logged under UPDATE_GROUP.
     */
    private void handleUpdateException(SQLException exception, String... params) throws DuplicateDataException,
            InvalidArgumentException, ConcurrentUpdateException
    {
        switch (errorHelper.analyzeSQLException(exception)) {
        case 1:
            throw new DuplicateDataException(exception.getMessage(), "GROUP_DUPLICATE");
        case 3:
            throw new ConcurrentUpdateException("Concurrent update of object by mulitple sources--change rejected",
                    "CONCURRENT_UPDATE_ROW_VERSION");
        case 4:
            throw new InvalidArgumentException(exception.getMessage(), "DATA_TOO_LONG");
        default:
            logUnexpectedSQLException(exception, SystemActionKey.UPDATE_GROUP, params);
            throw new UnexpectedDataStoreException(exception);
        }
    } 

    /**
     * Removes a group's extension attribute rows and then its IMS_GROUP row. It throws
     * DataNotFoundException when no group row matched.
     */
    @ReplicatedMethod
    public void deleteGroup(IdentitySource identitySource, GUID group)
            throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException
    {
        checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        try
        {
            // First, let's delete the associated unstructured attributes from IMS_GROUP_EXT_ATT_VALUE
            pstmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID = ?");
            pstmt.setString(1, group.getId());
            pstmt.executeUpdate();

            // The first statement is released before pstmt is reassigned, so the finally block
            // only has to release the second one.
            releaseStatement(pstmt);

            // Next, let's delete the group from IMS_GROUP
            pstmt = conn.prepareStatement("DELETE FROM IMS_GROUP WHERE ID = ?");
            pstmt.setString(1, group.getId());
            // The attribute rows have already been deleted when the zero-row check runs.
            // DataNotFoundException is not an SQLException, so it passes the catch below and
            // reaches the caller directly.
            int deletedRecords = pstmt.executeUpdate();

            // Some Group may not be found
            if (deletedRecords == 0)
                throw new DataNotFoundException("Attempt to delete a non-existing record", SystemActionKey.DELETE_GROUP
                        .getName(), new Object[] { identitySource.getName(), group.getId() });
        } catch (SQLException ex)
        {
            logUnexpectedSQLException(ex, SystemActionKey.DELETE_GROUP, identitySource.getName(), group.getId());
            throw new UnexpectedDataStoreException(ex);
        }
        finally
        {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

    /**
     * Public entry for deleting a group's data row and its links. All the work is in
     * internalDeleteGroupData.
     */
    @ReplicatedMethod(flushCache = true)
    public void deleteGroupData(GUID group)
            throws UnexpectedDataStoreException
    {
        internalDeleteGroupData(group);
    }

    private void internalDeleteGroupData(GUID group)
            throws UnexpectedDataStoreException
    {
        // only internal 32 character ids are deleted
        if (group == null || group.getId() == null || group.getId().length() != 32)
        {
            // For example, a 36-character ID returns here silently, without taking a connection.
            return;
        }
        Connection conn = getConnection(null);
        PreparedStatement pstmt = null;
        try
        {
            // First, let's delete the associated GroupSubGroup
            pstmt = conn.prepareStatement("DELETE FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?");
            pstmt.setString(1, group.getId());
            pstmt.executeUpdate();
            releaseStatement(pstmt);
            
            // The second delete clears the links in which this group is the child. Together with
            // the first, this removes the group from the subgroup table in both directions before
            // its data row goes.
            pstmt = conn.prepareStatement("DELETE FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?");
            pstmt.setString(1, group.getId());
            pstmt.executeUpdate();
            releaseStatement(pstmt);
            
            // Second, let's delete the members from the Group
            pstmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ?");
            pstmt.setString(1, group.getId());
            pstmt.executeUpdate();
            releaseStatement(pstmt);
            
            // The data row is deleted last, after every link row that names this ID.
            pstmt = conn.prepareStatement("DELETE FROM IMS_GROUP_DATA WHERE ID = ?");
            pstmt.setString(1, group.getId());
            pstmt.executeUpdate();
        } 
        catch (SQLException ex)
        {
            logUnexpectedSQLException(ex, SystemActionKey.DELETE_GROUP, group.getId());
            throw new UnexpectedDataStoreException(ex);
        }
        finally
        {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

    /**
     * Deletes the data rows and links of every group whose IDENTITY_SRC_ID matches the given
     * identity source.
     */
    @ReplicatedMethod(flushCache = true)
    public void deleteAllExternalGroupData(GUID identitySource)
            throws UnexpectedDataStoreException
    {
        Connection conn = getConnection(null);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "SELECT ID FROM IMS_GROUP_DATA WHERE IDENTITY_SRC_ID = ?";
        try
        {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, identitySource.getId());
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                // Each ID runs through internalDeleteGroupData, which opens its own connection
                // while this cursor stays open. IDs that are not 32 characters long are skipped
                // there.
                internalDeleteGroupData(new IMSGUID(rs.getString(1)));
            }
        } catch (SQLException e)
        {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, sql, identitySource.getId());
            throw new UnexpectedDataStoreException("unable to select group from IMS_GROUP_DATA", e);
        } finally
        {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

    /**
     * Short form that searches with the default core columns and no extended list.
     */
    public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter filter, int limit)
            throws UnexpectedDataStoreException
    {
        return searchGroup(identitySource, filter, limit, GroupAccessDTO.DEFAULT_CORE, null);
    }

    /**
     * Runs a filtered search over IMS_GROUP joined to its attribute rows and returns up to limit
     * groups, with name and description but no attributes loaded.
     */
    public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter filter, int limit, String[] core, String[] extended)
            		throws UnexpectedDataStoreException
    {
        List<GroupAccessDTO> groups = new ArrayList<GroupAccessDTO>();
        Connection conn = getConnection(identitySource);

        // FilterSQL receives the main table, the attribute table and the join column, so filter
        // terms can refer to either core columns or attribute rows.
        FilterSQL fs = new FilterSQL(filter, "IMS_GROUP", "IMS_GROUP_EXT_ATT_VALUE", "GROUP_ID");

        try
        {
            StringBuilder stmtBuf = new StringBuilder(1024);
            // DISTINCT is needed because the LEFT OUTER JOIN yields one row per attribute value.
            // Without it, a group with 3 attribute rows would come back 3 times.
            stmtBuf.append("SELECT DISTINCT IMS_GROUP.ID");
            // The columns after ID come from GroupAccessDTO.DEFAULT_CORE. The reader below takes
            // column 2 as the name and column 3 as the description, so that list must keep this
            // order.
            Concat.withCommaAndPrefix( stmtBuf, "IMS_GROUP.", GROUP_SC, GroupAccessDTO.DEFAULT_CORE, true );
           stmtBuf.append(" FROM IMS_GROUP LEFT OUTER JOIN IMS_GROUP_EXT_ATT_VALUE ON IMS_GROUP_EXT_ATT_VALUE.GROUP_ID = IMS_GROUP.ID");

            PreparedStatement stmt = fs.toPreparedStatement(conn, stmtBuf.toString());

            try
            {
                // Under JDBC, a limit of 0 means no row limit.
                stmt.setMaxRows( limit );
                ResultSet rs = stmt.executeQuery();
                try
                {
                    while( rs.next() )
                    {
                        GroupAccessDTO group = new GroupAccessDTO();

                        String id = rs.getString( 1 );
                        // The GUID subclass depends on the identity source: SQLGUID for an
                        // external SQL source, IMSGUID otherwise.
                        GUID guid = identitySource.isExternalSQL() ? new SQLGUID(id) : new IMSGUID(id);

                        group.setGuid(guid);
                        group.setName( rs.getString( 2 ) );
                        group.setIdSourceDescription (rs.getString( 3 ));
                        groups.add( group );
                    }
                }
                finally
                {
                    releaseResultSet(rs);
                }
            }
            finally
            {
                releaseStatement(stmt);
            }
        }
        catch( SQLException e )
        {
            logUnexpectedSQLException( e, SystemActionKey.READ_GROUP, identitySource.getName(), FilterPrinter.toString( filter ) );
            throw new UnexpectedDataStoreException( "unable to select user from IMS_GROUP", e );
        }                 
        finally
        {
            releaseConnection(conn);
        }
        return groups.toArray( new GroupAccessDTO[groups.size()] );
    }

    /**
     * Runs a filtered search over IMS_GROUP_DATA alone, with the filter names translated through
     * the mapping field, and returns up to limit rows.
     */
    public GroupDataAccessDTO[] searchGroupData(Filter filter, int limit)
            	throws UnexpectedDataStoreException
    {
    	List<GroupDataAccessDTO> groupDatas = new ArrayList<GroupDataAccessDTO>();
    	Connection conn = getConnection(null);
    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	FilterSQL fs = new FilterSQL(filter, "IMS_GROUP_DATA", mapping);
        
    	try
       	{           
            // NAME is not in this select list, so the returned DTOs carry no name, and column 9
            // here is NOTES. The positional reads below follow this list, not the one in
            // createGroupDataAccessDTO.
            String sql = "SELECT ID,ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NOTES FROM IMS_GROUP_DATA";
            stmt = fs.toPreparedStatement(conn, sql);
            // The trace shows the base SQL followed by the filter's own string form.
            if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
            	TRACE_LOG.log( Level.VERBOSE, sql + fs.toString() );

            stmt.setMaxRows( limit );
            rs = stmt.executeQuery();                                           
    		while( rs.next() )
    		{
    			GroupDataAccessDTO groupData = new GroupDataAccessDTO();

    			groupData.setGuid(new IMSGUID(rs.getString(1)));
    			groupData.setRowVersion(rs.getInt(2));
    			groupData.setLastModifiedBy(rs.getString(3));
    			groupData.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(4)));
    			groupData.setIdentitySourceGuid(new IMSGUID(rs.getString(5)));
    			groupData.setIdentitySourceKey(rs.getString(6));
    			groupData.setSecurityDomain(new IMSGUID(rs.getString(7)));
    			groupData.setType(rs.getInt(8));
    			groupData.setNotes(rs.getString(9));

    			groupDatas.add(groupData);
    		}
    	}
    	catch( SQLException e )
    	{
    		logUnexpectedSQLException( e, SystemActionKey.READ_GROUP, FilterPrinter.toString( filter ) );
    		throw new UnexpectedDataStoreException( "unable to select group from IMS_GROUP_DATA", e );
    	}
    	finally
    	{
    		releaseResultSet(rs);
    		releaseStatement(stmt);
    		releaseConnection(conn);
    	}
    	return groupDatas.toArray( new GroupDataAccessDTO[groupDatas.size()] );
    }

    /**
     * Loads one IMS_GROUP row together with its extension attributes. It throws
     * DataNotFoundException for a null or non-IMSGUID id, or when no row matches.
     */
    public GroupAccessDTO lookupGroup(IdentitySource identitySource, GUID guid)
            		throws DataNotFoundException, UnexpectedDataStoreException
    {
        // The type check runs before any connection is taken. An SQLGUID from an external source
        // therefore gets DataNotFoundException at once.
        if (guid == null || !(guid instanceof IMSGUID))
            throw new DataNotFoundException("Group not found", "DATA_NOT_FOUND_1");
                    
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null; 
        ResultSet rs = null;
        GroupAccessDTO group = null;
        try {   
            pstmt = conn.prepareStatement("SELECT ID, NAME, GROUP_IS_DESCRIPTION, LAST_UPDATED_ON FROM IMS_GROUP WHERE ID = ?");
            pstmt.setString(1, guid.getId());
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new DataNotFoundException("SQL Group not found", "DATA_NOT_FOUND_1", new Object[] {guid});
            }
            group = new GroupAccessDTO();
            int i = 1;
            group.setGuid(new IMSGUID(rs.getString(i++)));
            group.setName(rs.getString(i++));
            group.setIdSourceDescription(rs.getString(i++));
            // Attributes are loaded while this result set is still open, and loadAttributes makes
            // its own connection requests. The field stays null when the group has no attribute
            // rows.
            group.setAttributes(loadAttributes(identitySource,guid));
            // LAST_UPDATED_ON is read as a long, matching the long that addGroup and
            // internalUpdateGroup write.
            group.setLastModifiedOn(rs.getLong(4));
        }
        catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_GROUP, identitySource.getName(), guid.getId());
            throw new UnexpectedDataStoreException(ex);
        }
        finally {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
        return group;
    }
    /**
     * Looks the group up by the GUID carried in the DTO; the DTO's other fields are not used.
     */
    public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO group)
            		throws DataNotFoundException, UnexpectedDataStoreException
    {
        return lookupGroup(identitySource, group.getGuid());
    }
    
    /**
     * Loads one IMS_GROUP_DATA row with all ten columns. It throws DataNotFoundException when no
     * row has that ID.
     */
    public GroupDataAccessDTO lookupGroupData(GUID guid)
            		throws DataNotFoundException, UnexpectedDataStoreException
    {
        Connection conn = getConnection(null);
        PreparedStatement pstmt = null; 
        ResultSet rs = null;
        GroupDataAccessDTO group = null;
        try {   
            pstmt = conn.prepareStatement("SELECT ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, NOTES FROM IMS_GROUP_DATA WHERE ID = ?");
            pstmt.setString(1, guid.getId());
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new DataNotFoundException("Group Data not found", "DATA_NOT_FOUND_1", new Object[] {guid});
            }
            group = new GroupDataAccessDTO();
            int i = 1;
            group.setGuid(new IMSGUID(rs.getString(i++)));
            // Row version is read as an int here, while createGroupDataAccessDTO reads it as a
            // long.
            group.setRowVersion(rs.getInt(i++));
            group.setLastModifiedBy(rs.getString(i++));
            group.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(i++)));
            group.setIdentitySourceGuid(new IMSGUID(rs.getString(i++)));
            group.setIdentitySourceKey(rs.getString(i++));
            group.setSecurityDomain(new IMSGUID(rs.getString(i++)));
            group.setType(rs.getInt(i++));
            group.setName(rs.getString(i++));
            group.setNotes(rs.getString(i++));
        }
        catch (SQLException ex) {
            logUnexpectedSQLException(ex, SystemActionKey.READ_GROUP, guid.getId());
            throw new UnexpectedDataStoreException(ex);
        }
        finally {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
        return group;
    }

    /**
     * Replicated update of IMS_GROUP that only writes when the stored LAST_UPDATED_ON is not newer
     * than lastUpdatedOn.
     */
    @ReplicatedMethod(flushCache = true)
    public void updateGroup(IdentitySource identitySource, GUID group, Modification[] mods, long lastUpdatedOn)
        throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
    {
        internalUpdateGroup(identitySource, group, mods, lastUpdatedOn, true);
    }
    
    public void updateGroupNoRowVersionNoTimestamp(IdentitySource identitySource, GUID group, Modification[] mods, long lastUpdatedOn)
    	throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
    {
    	internalUpdateGroup(identitySource, group, mods, lastUpdatedOn, false);
    }

    /**
     * Splits the modifications into core columns, written with one UPDATE on IMS_GROUP, and
     * extension attributes, applied afterwards one call at a time through the attribute helpers.
     */
    private void internalUpdateGroup(IdentitySource identitySource, GUID group, Modification[] mods, long lastUpdatedOn, boolean checkTimeStamp)
        throws InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException
    {
        checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;

        // Split Modifications into two lists - core attributes and extension attributes
        List<Modification> core = new ArrayList<Modification>(); 
        List<Modification> extended = new ArrayList<Modification>();

        // A modification counts as core when identitySource.isGroupCorePhysical accepts its name.
        // Everything else is handled as an extension attribute.
        for (Modification mod : mods) 
        {
            if (identitySource.isGroupCorePhysical(mod.getName())) 
            {
                core.add(mod);
            }
            else 
            {
                extended.add(mod);
            }
        }
        // the last updated timestamp is always written with the core attributes
        core.add( Modification.replace("LAST_UPDATED_ON", Long.valueOf(lastUpdatedOn)) );
        try
        {
            // Builds "col=?" pairs separated by commas. The second flag keeps a comma off the
            // first pair, and the appended LAST_UPDATED_ON entry means the SET list is never
            // empty.
            StringBuffer sql = new StringBuffer(256);
            sql.append("UPDATE IMS_GROUP SET ");
            boolean second = false;
            
            // The column names come from each modification's attribute name, while the core test
            // above used the modification's name.
            for (Modification mod : core)
            {
                Attribute attr = mod.getAttribute();
                if (second)
                {
                    sql.append(", ").append(attr.getName()).append("=?");
                }
                else
                {
                    sql.append(attr.getName()).append("=?");
                    second = true;
                }
            }
            // The row is matched on the column that identitySource.getGroupMapRDN names, bound to
            // group.getId().
            sql.append(" WHERE ").append(identitySource.getGroupMapRDN()).append("=?");
            if (checkTimeStamp)
            	sql.append(" AND LAST_UPDATED_ON <= ?");
            
            if (TRACE_LOG.isEnabled(Level.VERBOSE))
                TRACE_LOG.log(Level.VERBOSE, "updateGroup sql: " + sql.toString());

            pstmt = conn.prepareStatement(sql.toString());
            int i;
            // Parameters follow the SQL order. With a NAME change and the timestamp, NAME is 1 and
            // LAST_UPDATED_ON is 2; after the loop i is 2, so the group id goes to 3 and the
            // timestamp check to 4.
            for (i = 0; i < core.size(); i++) {
                Attribute attr = core.get(i).getAttribute();
                pstmt.setObject(i + 1, attr.getValue());
            }
            pstmt.setString(i +1 , group.getId());
            if (checkTimeStamp)
            	pstmt.setLong(i + 2, lastUpdatedOn);
            pstmt.executeUpdate();
            // Operation 1 adds, 2 replaces and 3 removes attribute rows; any other code throws
            // InvalidArgumentException. Each one runs after the core UPDATE has already executed.
            for (Modification mod : extended) 
            {
                if (mod.getOperation() == 1)
                    addAttribute(identitySource, group, mod.getAttribute());
                else if (mod.getOperation() == 2)
                    replaceAttribute(identitySource, group, mod.getAttribute());
                else if (mod.getOperation() == 3)
                    removeAttribute(identitySource, group, mod.getAttribute());
                else
                    throw new InvalidArgumentException( "Bad modification type", "INVALID_MODIFICATION_TYPE", new Object[] { new Integer( mod.getOperation() ) } );
            }
        }
        catch (SQLException ex) {
            // handleUpdateException throws on every path.
            handleUpdateException(ex, identitySource.getName(), group.getId());
        }
        finally {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }


    /**
     * Replicated update of IMS_GROUP_DATA that checks both the row version and the timestamp.
     */
    @ReplicatedMethod(flushCache = true)
    public void updateGroupData(GUID group, long rowVersion, Modification[] mods, long timestamp)
        throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
    {
    	internalUpdateGroupData(group, rowVersion, mods, timestamp, true);
    }

    /**
     * Same update without the version and timestamp conditions. It writes rowVersion unchanged and
     * matches on ID alone.
     */
    public void updateGroupDataNoRowVersionNoTimestamp(GUID group, long rowVersion, Modification[] mods, long timestamp)
    	throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
    	{
    	internalUpdateGroupData(group, rowVersion, mods, timestamp, false);
    }

    /**
     * Builds one UPDATE on IMS_GROUP_DATA from the modifications and always sets ROW_VERSION and
     * LAST_UPDATED_ON as well. It requires exactly one row to change.
     */
    private void internalUpdateGroupData(GUID group, long rowVersion, Modification[] mods, long timestamp, boolean checkRowVersion)
        throws  ConcurrentUpdateException, DuplicateDataException, InvalidArgumentException
    {
        // An empty modification list is refused, because the SQL below would otherwise begin its
        // SET list with a comma.
        if (mods.length == 0)
            throw new SystemException("Invalid invocation of updateGroupData with zero length updates");

            Connection conn = getConnection(null);
        try
        {
            StringBuffer sql = new StringBuffer(256);
            sql.append("UPDATE IMS_GROUP_DATA SET ");
            boolean second = false;
            
            // Column names are taken directly from mod.getName(), with no mapping, so they must be
            // real IMS_GROUP_DATA column names.
            for (Modification mod : mods)
            {
                if (second)
                    sql.append(", ").append(mod.getName()).append("=?");
                else
                {
                    sql.append(mod.getName()).append("=?");
                    second = true;
                }
            }

            // we should check timestamp and row version
            if (checkRowVersion)
            	sql.append(", ROW_VERSION = ?, LAST_UPDATED_ON = ? WHERE ID = ? AND ROW_VERSION =? AND LAST_UPDATED_ON <= ?");
            else
            	sql.append(", ROW_VERSION = ?, LAST_UPDATED_ON = ? WHERE ID = ?");

            if (TRACE_LOG.isEnabled(Level.VERBOSE))
                TRACE_LOG.log(Level.VERBOSE, "updateGroupData sql: " + sql.toString());

            PreparedStatement pstmt = conn.prepareStatement(sql.toString());
            try
            {
                int i;
                // With 2 modifications and the checks on, values go to 1 and 2, and i is 2. The
                // new row version goes to 3, the timestamp to 4, the ID to 5, the old version to 6
                // and the timestamp check to 7.
                for (i = 0; i < mods.length; i++)
                {
                    // Only the first value of each modification is written.
                    pstmt.setObject(i + 1, mods[i].getValues()[0]);
                }
                Timestamp lastUpdatedOn = TimestampHelper.normalize(new Date(timestamp));
                if (checkRowVersion)
                {
                	pstmt.setLong(i + 1, rowVersion + 1); // update rowVersionToBeSet
                	pstmt.setLong(i + 4, rowVersion); // match against the previous row version
                	pstmt.setTimestamp(i + 5, lastUpdatedOn); // no write when the stored lastUpdatedOn is newer than the modification
                }
                else
                {
                	pstmt.setLong(i + 1, rowVersion);	// we don't care abour row version
                }
                pstmt.setTimestamp(i + 2, lastUpdatedOn);
                pstmt.setString(i + 3, group.getId()); // match guid

                // Zero matched rows means another writer got there first. For example, a stored
                // ROW_VERSION of 7 against a caller's 6 matches nothing and raises
                // ConcurrentUpdateException, which is logged under UPDATE_PRINCIPAL.
                if (pstmt.executeUpdate() != 1)
                {
                    logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_PRINCIPAL, group.getId());
                    throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time.",
                            "CONCURRENT_UPDATE_ROW_VERSION",
                            new Object [] { "updateGroupData", group.getId() } );
                }
            } finally
            {
                releaseStatement(pstmt); 
            } // close of inner TRY block
        }
        catch (SQLException ex) {
            handleUpdateException(ex, group.getId());
        }
        finally {
            releaseConnection(conn);
        }
    }

    /**
     * Chooses the typed value column of IMS_GROUP_EXT_ATT_VALUE from the runtime type of the value
     * array and returns an Attribute named after that column. Date arrays are copied with each
     * date normalized. Any other array type, and a null array, falls to STRING_VALUE with the
     * values unchanged.
     */
    private Attribute transObjectToAttribute(Object[] values)
    {
        Attribute column = null;
        
        if (values instanceof Date[])
        {
        	Date[] dates = new Date[values.length];
        	for(int i=0; i < values.length; i++)
        		dates[i] = TimestampHelper.normalize((Date)values[i]);
            column = new Attribute("DATE_VALUE", dates);
        }
        else if (values instanceof Boolean[])
        {
            column = new Attribute("BOOL_VALUE", values);
        }
        else if (values instanceof Integer[])
        {
            column = new Attribute("INT_VALUE", values);
        }
        else if (values instanceof Float[])
        {
            column = new Attribute("FLOAT_VALUE", values);
        }
        else
        {
            column = new Attribute("STRING_VALUE", values);
        }
        return column;
    }
    
    /**
     * Returns every extension attribute stored for the group, with its values filled in, or null
     * when it has none.
     */
    protected Attribute[] loadAttributes(IdentitySource identitySource, GUID group)
    {
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Attribute[] found = null;

        try {
            // DISTINCT yields each attribute name once, even though the table holds one row per
            // value.
            pstmt = conn.prepareStatement("SELECT DISTINCT PHYSICAL_NAME FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =?");
            pstmt.setString(1, group.getId());
            rs = pstmt.executeQuery();

            List<Attribute> attrs = new ArrayList<Attribute>();
            while (rs.next())
            {
                attrs.add(new Attribute(rs.getString(1)));
            }

            if (attrs.size() > 0)
            {
                found = new Attribute[attrs.size()];
                for (int i = 0; i < attrs.size(); i++)
                {
                	// Each name costs one more query through lookupAttribute, which makes its own
                	// connection request.
                	found[i] = lookupAttribute(identitySource, group, attrs.get(i));
                }
            }
        }
        catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, identitySource.getName(), group.getId());
            throw new UnexpectedDataStoreException("unable to select attribute from IMS_GROUP_EXT_ATT_VALUE");
        }
        finally {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
        return found;
    }

    /**
     * Fills the given attribute's values from IMS_GROUP_EXT_ATT_VALUE rows of the group, with one
     * value per row. The attribute is returned unchanged when no row matches.
     */
    protected Attribute lookupAttribute(IdentitySource identitySource, GUID domainObject, Attribute attribute)
            throws UnexpectedDataStoreException
    {
        Connection conn = getConnection(identitySource);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = conn.prepareStatement("SELECT STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?");
            stmt.setString(1, domainObject.getId());
            stmt.setString(2, attribute.getName());
            rs = stmt.executeQuery();
            List<Object> values = new ArrayList<Object>();
            // Each row holds its value in exactly one typed column. The checks go through string,
            // date, boolean, integer and float, and the first non-null column wins. A row with all
            // five columns null ends as Float 0.0, because getFloat returns 0 for SQL NULL.
            while (rs.next()) 
            {
            	Object value = rs.getString(1);			// STRING_VALUE
            	if (rs.wasNull()) 
            	{
            		value = TimestampHelper.denormalize(rs.getTimestamp(2));	// DATE_VALUE has stored the normalized value
        			if (rs.wasNull()) 
        			{
	        			value = rs.getBoolean(3);		// BOOL_VALUE
	        			if (rs.wasNull()) 
	        			{
	        				value = new Integer(rs.getInt(4));  // INT_VALUE
		        			if (rs.wasNull()) 
		        			{
		        				value = new Float(rs.getFloat(5)); // FLOAT_VALUE
		        			}
	        			}
        			}
    			}
            	values.add(value);
            }
            // When the attribute already has a typed array, toArray fills or replaces an array of
            // that type. A value whose type does not fit that array raises ArrayStoreException.
            if (!values.isEmpty()) 
            {
            	if(null != attribute.getValues())
            		attribute.setValues(values.toArray(attribute.getValues()));
            	else attribute.setValues(values.toArray());
            }
        } 
        catch (SQLException e) 
        {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, identitySource.getName(), domainObject.getId(), attribute.getName(), String.valueOf(attribute.getValue()) );
            throw new UnexpectedDataStoreException("unable to select attribute from IMS_GROUP_EXT_ATT_VALUE");
        } 
        finally 
        {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
       return attribute;                          
    }
    
	/**
	 * Inserts one IMS_GROUP_EXT_ATT_VALUE row per value of the attribute, writing into the typed
	 * column that transObjectToAttribute picks. It does not check for existing rows, so an add on
	 * top of existing values leaves both.
	 */
	public void addAttribute(IdentitySource identitySource, GUID domainObject, Attribute attribute)
    	throws UnexpectedDataStoreException
	{
		Connection conn = getConnection(identitySource);
		PreparedStatement stmt = null;
		Attribute column = transObjectToAttribute(attribute.getValues());
		
		try {
			stmt = conn.prepareStatement( "INSERT INTO IMS_GROUP_EXT_ATT_VALUE (ID,GROUP_ID,PHYSICAL_NAME,"+column.getName()+") VALUES (?,?,?,?)");
			Object[] values = column.getValues();
			
			// Parameters 2 and 3 are set once. JDBC keeps a parameter's value across addBatch
			// until it is set again, so every batch entry reuses them.
			stmt.setString(2, domainObject.getId());
			stmt.setString(3, attribute.getName());    
			for(Object value:values)
			{
				// Each value row gets a fresh IMSGUID as its primary key.
				stmt.setString(1, new IMSGUID().getId());									
				stmt.setObject(4, value);
				stmt.addBatch();
			}
			stmt.executeBatch();
		}
		catch (SQLException e) {
		    logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, identitySource.getName(), domainObject.getId(), attribute.getName(), String.valueOf(attribute.getValue()) );
		    throw new UnexpectedDataStoreException( e );
		}
        finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "inserted attribute " + attribute.toString() );
	}

    /**
     * Replaces every stored value of the attribute: first all of its rows for the group are
     * deleted, then one new row per value is inserted into the typed column.
     */
    protected void replaceAttribute(IdentitySource identitySource, GUID domainObject, Attribute attribute)
    		throws UnexpectedDataStoreException
    {
        Connection conn = getConnection(identitySource);
        PreparedStatement stmt = null;
        Attribute column = transObjectToAttribute(attribute.getValues());
        
        try {
            stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?");
            try
            {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());    
                stmt.executeUpdate();
            }
            finally
            {
                // The delete statement is released right away, because stmt is reassigned to the
                // insert statement, which the outer finally releases.
                releaseStatement(stmt);
            }

            stmt = conn.prepareStatement( "INSERT INTO IMS_GROUP_EXT_ATT_VALUE (ID,GROUP_ID,PHYSICAL_NAME,"+column.getName()+") VALUES (?,?,?,?)");
            Object[] values = column.getValues();
            
            for( Object value : values)
            {
            	stmt.setString(1, new IMSGUID().getId());
            	stmt.setString(2, domainObject.getId());
                stmt.setString(3, attribute.getName());        
                stmt.setObject(4, value);
                stmt.addBatch();
            }
            stmt.executeBatch();
        }
        catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, identitySource.getName(), domainObject.getId(), attribute.getName(), String.valueOf(attribute.getValue()) );
            throw new UnexpectedDataStoreException( e );
        }
        finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "replace attribute " + attribute.toString() );
    }
    
    /**
     * Deletes stored values of the attribute for the group. With values given, only rows whose
     * typed column equals one of them are deleted; otherwise every row of that name goes.
     */
    protected void removeAttribute(IdentitySource identitySource, GUID domainObject, Attribute attribute)
    	throws UnexpectedDataStoreException
    {
        Connection conn = getConnection(identitySource);
        PreparedStatement stmt = null;
        Attribute column = transObjectToAttribute(attribute.getValues());
        try 
        {
        	String sql = "DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?";
            // column is never null here. Its values are null when the attribute has no value
            // array, and that case takes the delete-all branch.
            if(null != column && null != column.getValues())
            {
            	stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =? AND "+column.getName()+"=?");
            	Object[] values = column.getValues();
            	stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                for( Object value : values)
                {            		
                	if(value instanceof Boolean) stmt.setString(3, ((Boolean)value)?"1":"0"); //setBoolean may not work for SQL server
                	else stmt.setObject(3, value);
                	stmt.addBatch();
                	// executeBatch runs inside the loop, so each value is sent as its own
                	// one-entry batch before the next value is bound.
                	stmt.executeBatch();
                }
            }
            else
            {
            	stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?");       	
            	stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                stmt.executeUpdate();
            }
        }
        catch (SQLException e) 
        {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, identitySource.getName(), domainObject.getId(), attribute.getName(), String.valueOf(attribute.getValue()) );
            throw new UnexpectedDataStoreException( e );
        }
        finally 
        {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "removed attribute " + attribute.toString() );
    }

    /**
     * Adds principals to a group, with one IMS_PRINCIPAL_GROUP row per principal.
     */
    @ReplicatedMethod(flushCache = true)
	public void linkPrincipals(IdentitySource identitySource, GUID group, GUID[] principals)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
	{
		checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;

        // i lives outside the try so that the catch block can name the principal whose insert
        // failed.
        int i =0;

		try
		{
			String sql = "INSERT INTO IMS_PRINCIPAL_GROUP (GROUP_ID, PRINCIPAL_ID) VALUES(?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, group.getId());
			// Each insert runs on its own. When one fails, the inserts for the earlier principals
			// have already executed.
			for (i = 0; i < principals.length; i++)
			{
				pstmt.setString(2, principals[i].getId());
				pstmt.executeUpdate();
			}
		} 
		catch (SQLException exc)
		{
			// Code 1 becomes DuplicateDataException naming the group and the failing principal,
			// and code 2 becomes DataNotFoundException. Other codes are logged and wrapped.
			switch (errorHelper.analyzeSQLException(exc))
			{
				case 1: // unique key constraint on linking exists
					throw new DuplicateDataException("The principal is already a member of the group",
						"GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String[] {
						group.getTypedGuid(), principals[i].getTypedGuid() });
		        case 2:   // any one of child or perent not found in data
		            throw new DataNotFoundException("Data not found using specified key", "DATA_NOT_FOUND");
			default:
				logUnexpectedSQLException(exc, SystemActionKey.LINK_GROUP_PRINCIPAL, identitySource.getName(), group.getId());
				throw new UnexpectedDataStoreException(exc);
			}
		} 
		finally
		{
			releaseStatement(pstmt);
			releaseConnection(conn);
		}
	}

    /**
     * Adds child groups under a parent, with one IMS_GROUP_SUBGROUP row each. It handles errors
     * the same way linkPrincipals does.
     */
    @ReplicatedMethod(flushCache = true)
	public void linkGroups(IdentitySource identitySource, GUID parent, GUID[] children)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
	{
		checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;

        int i =0;

		try
		{
			String sql = "INSERT INTO IMS_GROUP_SUBGROUP (GROUP_ID, SUBGROUP_ID) VALUES(?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parent.getId());
			for (i = 0; i < children.length; i++)
			{
				pstmt.setString(2, children[i].getId());
				pstmt.executeUpdate();
			}
		} 
		catch (SQLException exc)
		{
			switch (errorHelper.analyzeSQLException(exc))
			{
				case 1: // unique key constraint on linking exists
					throw new DuplicateDataException("The group is already a member of the group",
						"GROUP_CANT_LINK_DUPLICATE_GROUP", new String[] {
						parent.getTypedGuid(), children[i].getTypedGuid() });
		        case 2:   // any one of child or perent not found in data
		            throw new DataNotFoundException("Data not found using specified key", "DATA_NOT_FOUND");
			default:
				logUnexpectedSQLException(exc, SystemActionKey.LINK_GROUP_GROUP, identitySource.getName(), parent.getId());
				throw new UnexpectedDataStoreException(exc);
			}
		} 
		finally
		{
			releaseStatement(pstmt);
			releaseConnection(conn);
		}
	}

	/**
	 * Removes principals from a group, one delete per principal.
	 */
	@ReplicatedMethod(flushCache = true)
	public void unlinkPrincipals(IdentitySource identitySource, GUID group, GUID[] principals)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
	{
		checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        try
        {
            String sql = "DELETE FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ? AND PRINCIPAL_ID = ?";
            pstmt = conn.prepareStatement(sql );
            pstmt.setString( 1, group.getId() );
            
            for( GUID principal : principals )
            {
            	pstmt.setString( 2, principal.getId() );
                // A delete that matches no row stops the loop with DataNotFoundException; the
                // deletes for earlier principals have already executed.
                if( 0 == pstmt.executeUpdate() )
                {
                    throw new DataNotFoundException( "The principal is not a member of the group",
                            "GROUP_CANT_UNLINK_PRINCIPAL", new Object[] { group.getTypedGuid(), principal.getTypedGuid() } );
                }
            }
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.UNLINK_GROUP_PRINCIPAL, identitySource.getName(), group.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

	/**
	 * Removes child groups from a parent. A missing link stops the loop with
	 * DataNotFoundException, as in unlinkPrincipals.
	 */
	@ReplicatedMethod(flushCache = true)
	public void unlinkGroups(IdentitySource identitySource, GUID parent, GUID[] children)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
			{
		checkReadOnly(identitySource);
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        try
        {
            String sql = "DELETE FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ? AND SUBGROUP_ID = ?";
            pstmt = conn.prepareStatement( sql );
            pstmt.setString( 1, parent.getId() );
            
            for( GUID child : children)
            {
            	pstmt.setString( 2, child.getId() );
                if( 0 == pstmt.executeUpdate() )
                {
                    throw new DataNotFoundException( "The group is not a member of the group", "GROUP_CANT_UNLINK_GROUP",
                            new Object[] { parent.getTypedGuid(), child.getTypedGuid() } );
                }
            }
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.UNLINK_GROUP_GROUP, identitySource.getName(), parent.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

	public boolean isMember(IdentitySource identitySource, GUID group, GUID principal)
			throws DataNotFoundException, UnexpectedDataStoreException
	{
throw new java.lang.UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Returns the principal IDs directly linked to the group. An unknown group gives an empty
	 * array, not DataNotFoundException.
	 */
	public GUID[] getDirectMembers( IdentitySource identitySource, GUID group )
			throws DataNotFoundException, UnexpectedDataStoreException
	{
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        List<GUID> members = new ArrayList<GUID>();
        String sql = "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ?";
        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, sql );
        try
        {
            pstmt = conn.prepareStatement( sql.toString() );
            int i = 1;
            pstmt.setString( i++, group.getId() );
            rs = pstmt.executeQuery();
            while( rs.next() )
            {
            	members.add(new IMSGUID(rs.getString( 1 )) );
            }
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, identitySource.getName(), group.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseResultSet( rs );
            releaseStatement( pstmt );
            releaseConnection( conn );
        }
        return members.toArray( new GUID[0] );
	}

	/**
	 * Returns the IDs of the child groups directly under parent, each wrapped as IMSGUID.
	 */
	public GUID[] getDirectSubgroups(IdentitySource identitySource, GUID parent)
			throws DataNotFoundException, UnexpectedDataStoreException
	{
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        List<GUID> members = new ArrayList<GUID>();
        String sql = "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?";

        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?" );
        try
        {
            pstmt = conn.prepareStatement( "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?" );
            pstmt.setString( 1, parent.getId() );
            rs = pstmt.executeQuery();
            while( rs.next() )
            	members.add( new IMSGUID(rs.getString( 1 )) );
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, identitySource.getName(), parent.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseResultSet( rs );
            releaseStatement( pstmt );
            releaseConnection( conn );
        }
        return members.toArray( new GUID[members.size()] );
	}


	/**
	 * Returns the IDs of the groups that directly contain child, one level up only.
	 */
	public GUID[] getDirectParentGroups(IdentitySource identitySource, GUID child) 
		throws DataNotFoundException
	{
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        List<GUID> members = new ArrayList<GUID>();
        String sql = "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?";

        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?" );
        try
        {
            pstmt = conn.prepareStatement( "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?" );
            pstmt.setString( 1, child.getId() );
            rs = pstmt.executeQuery();
            while( rs.next() )
            	members.add( new IMSGUID(rs.getString( 1 )) );
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, identitySource.getName(), child.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseResultSet( rs );
            releaseStatement( pstmt );
            releaseConnection( conn );
        }
        return members.toArray( new GUID[members.size()] );
	}
	
    /**
     * Finds the parent group IDs for groups given by identity-source key rather than ID. The keys
     * are matched against IMS_GROUP_DATA.IDENTITY_SRC_KEY, and the parent IDs come back without
     * duplicates.
     */
    public GUID[] getDirectParentGroups( final IdentitySource identitySource, final String[] children ) 
    {
        Connection conn = getConnection();
        final Set<GUID> members = new HashSet<GUID>();
        
        try
        {
            BatchPreparedStatementSetter setterCallback = new BatchPreparedStatementSetter()
            {
                // The counter moves forward on every setValues call across all chunks that
                // executeSQL builds. The setter is therefore good for a single pass, and there is
                // no reset.
                private int childIndex = 0;
                public int getBatchSize()
                {
                    return children.length;
                }
                public void setValues( PreparedStatement stmt, int index ) throws SQLException
                {
                    if (identitySource.isLDAP())
                    {
                        // LDAP keys are brought to DNGUID's normalized form before matching.
                        stmt.setString( index, DNGUID.normalize( children[ childIndex++ ] ) );
                    }
                    else
                    {
                        // Other keys are lowercased to match LOWER(IDENTITY_SRC_KEY) in the query.
                        stmt.setString( index, children[ childIndex++ ].toLowerCase() );
                    }
                }
            };
                
            ResultSetExtractor extracterCallback = new ResultSetExtractor()
            {
                public Object extractData( ResultSet rs ) throws SQLException, DataAccessException
                {
                    // The extractor runs once per chunk and adds to the shared set, so parents
                    // found by several chunks appear once.
                    while( rs.next() )
                        members.add( new IMSGUID( rs.getString( 1 ) ) );
                    return null;
                }
            };
            
            // The prefix opens two parentheses. executeSQL turns the last placeholder comma into
            // the ")" that closes the inner IN list, and the suffix closes the outer one. An empty
            // key array runs no query and returns an empty array.
            executeSQL( conn, "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID IN (" +
                                  "SELECT ID FROM IMS_GROUP_DATA WHERE LOWER(IDENTITY_SRC_KEY) IN (", ")",
                        setterCallback, extracterCallback );            
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseConnection(conn);
        }
        return members.toArray( new GUID[0] );
    }
    
    /**
     * Counts the IMS_GROUP_DATA rows that match the filter, with filter names translated through
     * mapping.
     */
    public int countGroupData(Filter filter)
    	throws UnexpectedDataStoreException
    {
        Connection conn = getConnection();
        int count = 0;
        FilterSQL fs = new FilterSQL(filter, "IMS_GROUP_DATA", mapping);
        try
        {
            PreparedStatement stmt = fs.toPreparedStatement(conn, "SELECT COUNT(*) FROM IMS_GROUP_DATA");
            try
            {
                stmt.setMaxRows( 1 );
                ResultSet rs = stmt.executeQuery();
                try
                {
                    // COUNT(*) always returns exactly one row, so the cursor is advanced once with
                    // no check.
                    rs.next();
                    count = rs.getInt(1);
                }
                finally
                {
                    releaseResultSet(rs);
                }
            }
            finally
            {
                releaseStatement(stmt);
            }
        }
        catch( SQLException e )
        {
            logUnexpectedSQLException( e, SystemActionKey.READ_GROUP, FilterPrinter.toString( filter ) );
            throw new UnexpectedDataStoreException( "unable to select user from IMS_GROUP_DATA" );
        }                 
        finally
        {
            releaseConnection(conn);
        }
        return count;
    }
    
	/**
	 * Fills an attribute's values from IMS_PRINCIPAL_EXT_ATT_VALUE, matching PRINCIPAL_ID to
	 * domainObject. When the attribute already has a typed array, only the one matching column is
	 * selected.
	 */
	public Attribute lookupAttribute(GUID domainObject, Attribute attribute)
			throws UnexpectedDataStoreException
	{
        Connection conn = getConnection();
        try
        {
	        PreparedStatement stmt;
	        String columName;
	        // The column follows the runtime type of the existing value array. With no array, or
	        // one of another type, all five columns are selected and resolved row by row.
	        if (attribute.getValues() instanceof Date[])
	        {
	        	columName = "DATE_VALUE";
	        }
	        else if (attribute.getValues() instanceof Boolean[])
	        {
	        	columName = "BOOL_VALUE";
	        }
	        else if (attribute.getValues() instanceof Integer[])
	        {
	        	columName = "INT_VALUE";
	        }
	        else if (attribute.getValues() instanceof Float[])
	        {
	        	columName = "FLOAT_VALUE";
	        }
	        else if(attribute.getValues() instanceof String[])
	        {
	        	columName = "STRING_VALUE";
	        }
	        else columName = "STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE";
	        stmt = conn.prepareStatement("SELECT " + columName + " FROM IMS_PRINCIPAL_EXT_ATT_VALUE " +
                    "WHERE PRINCIPAL_ID =? AND " +
             		"PHYSICAL_NAME =?");
            try
            {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());            	    	
                ResultSet rs = stmt.executeQuery();
                try 
                {
                	List<Object> values = new ArrayList<Object>();
    				while (rs.next()) 
    				{
    					// Each row is converted by the same type test used to choose the column,
    					// so the single selected column is always read as index 1.
    					if (attribute.getValues() instanceof Date[])
    					{
    						values.add(TimestampHelper.denormalize(rs.getTimestamp(1)));
    					}
    					else if (attribute.getValues() instanceof Boolean[])
    					{
    						values.add(Boolean.valueOf(rs.getBoolean(1)));
    					}
    					else if (attribute.getValues() instanceof Integer[])
    					{
    						values.add(new Integer(rs.getInt(1)));
    					}
    					else if (attribute.getValues() instanceof Float[])
    					{
    						values.add(new Float(rs.getFloat(1)));
    					}
    					else if(attribute.getValues() instanceof String[])
    					{
    						values.add(rs.getString(1));
    					}
    					else
    					{
			            	Object value = rs.getString(1);			// STRING_VALUE
			            	if (rs.wasNull()) 
			            	{
			            		value = TimestampHelper.denormalize(rs.getTimestamp(2));	// DATE_VALUE has stored the normalized value
		        				if (rs.wasNull()) 
		        				{
		        					value = rs.getBoolean(3);		// BOOL_VALUE
		        					if (rs.wasNull()) 
		        					{
		        						value = new Integer(rs.getInt(4));  // INT_VALUE
		            					if (rs.wasNull()) 
		            					{
		            						value = new Float(rs.getFloat(5)); // FLOAT_VALUE
		            					}
		        					}
		        				}
		    				}
					    	values.add(value);
    					}
    				}
    				if (!values.isEmpty()) 
    				{
    					if(null != attribute.getValues())
    						attribute.setValues(values.toArray(attribute.getValues()));
    					else attribute.setValues(values.toArray());
    				}
                }
                finally
                {
                	releaseResultSet(rs);
                }
            }
            finally
            {
                releaseStatement(stmt);
            }
        }
        catch (SQLException e) 
        {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, domainObject.getId(), attribute.getName(), String.valueOf(attribute.getValue()) );
            throw new UnexpectedDataStoreException("unable to select attribute from IMS_PRINCIPAL_EXT_ATT_VALUE");
        }
        finally 
        {
            releaseConnection(conn);
        }
        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, "found attribute " + attribute.toString() );
        return attribute;
	}

	/*
	 * This searches all of a Users memberships so the identity source is only used to verify that it's an 
	 * SQL identity source and not a LDAP source.
	 */
	public GUID[] getMemberOfGroups(IdentitySource identitySource, GUID principal) 
	throws UnexpectedDataStoreException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<GUID> groups = new ArrayList<GUID>();
		
		// A null principal, or one that is not an IMSGUID, gets an empty array without a database
		// call.
		if(null == principal || !(principal instanceof IMSGUID))
			return groups.toArray( new GUID[0] );		

		Connection conn = getConnection();
		String sql = "SELECT GROUP_ID FROM IMS_PRINCIPAL_GROUP WHERE PRINCIPAL_ID = ?";
		
		if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, sql );
		try
		{
			pstmt = conn.prepareStatement( sql.toString() );
			int i = 1;
			pstmt.setString( i++, principal.getId() );
			rs = pstmt.executeQuery();
			while( rs.next() )
			{
			  // IDs are wrapped as SQLGUID for an external SQL identity source and as IMSGUID
			  // otherwise, including when identitySource is null.
			  if(identitySource != null && identitySource.isExternalSQL())
			  	  groups.add(new SQLGUID(rs.getString( 1 )));
			  else
			  	  groups.add(new IMSGUID(rs.getString( 1 )));
			}

		}
		catch( SQLException ex )
		{
			TRACE_LOG.log(Level.ERROR, "Error retrieving groups for principal: "+principal.getId(), ex);
			// A null identity source is logged with an empty name.
			logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, identitySource == null? "" : identitySource.getName(), principal.getId() );
			throw new UnexpectedDataStoreException( ex );
		}
		finally
		{
			releaseResultSet( rs );
			releaseStatement( pstmt );
			releaseConnection( conn );
		}
		return groups.toArray( new GUID[0] );
	}
	
	/**
	 * Reports whether member is directly linked to group, either as a principal or as a child
	 * group. It only checks one level.
	 */
	public boolean isDirectMember(IdentitySource identitySource, GUID group, GUID member)
			throws DataNotFoundException, UnexpectedDataStoreException
	{
        Connection conn = getConnection(identitySource);
        PreparedStatement pstmt1 = null, pstmt2=null;
        ResultSet rs1 = null, rs2=null;
  
        String sql = "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ? AND PRINCIPAL_ID = ?";

        if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
        	TRACE_LOG.log( Level.VERBOSE, sql );
        try
        {
            pstmt1 = conn.prepareStatement( sql.toString() );
            int i = 1;
            pstmt1.setString( i++, group.getId() );
            pstmt1.setString( i++, member.getId() );
            rs1 = pstmt1.executeQuery();
            // Returning from inside the try still runs the finally block, which releases both
            // statement pairs, including the second pair that may never have been opened.
            if (rs1.next())
            	return true;
            else
            {
            	sql = "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ? AND SUBGROUP_ID = ?";
                if( TRACE_LOG.isEnabled( Level.VERBOSE ) )
                	TRACE_LOG.log( Level.VERBOSE, sql );
            	pstmt2= conn.prepareStatement(sql);
                i = 1;
            	pstmt2.setString( i++, group.getId() );
            	pstmt2.setString( i++, member.getId() );
            	rs2 = pstmt2.executeQuery();
            	if(!rs2.next())
            		return false;
            	else
            		return true;
            }
        }
        catch( SQLException ex )
        {
            logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, identitySource.getName(), group.getId(), member.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally
        {
            releaseResultSet( rs1 );
            releaseResultSet( rs2 );
            releaseStatement( pstmt1 );
            releaseStatement( pstmt2 );
            releaseConnection( conn );
        }
	}
	
	/**
	 * Returns a Set of unique String group names which are parent groups for the
	 * specified group GUIDs.
	 * 
	 * @param groupGuids Array of group GUIDs to obtain parent groups for.
	 * @return Complete set of String group names which are parent groups for the
     *         specified group GUIDs.
     *         
     */	
	public Set<String> getNestedGroupNamesForGroups(final GUID[] groupGuids)
	{
	    // The names collected include the names of the given groups themselves, because the first
	    // query selects them, along with every ancestor's name. Null or empty input returns an
	    // empty set without taking a connection.
	    final Set<String> groups = new HashSet<String>();

	    if (groupGuids != null && groupGuids.length >= 1) 
	    {
            Connection conn = getConnection();
            try
            {
                // HSQL takes the level-by-level recursive path; other databases get one recursive
                // SQL query after the name lookup.
                if (DatabaseMetadata.isHsql()) {
                    recursiveGetParentGroupNames(conn, groupGuids, groups);
                }
                else {
                    GUIDStatementSetter setterCallback = new GUIDStatementSetter(groupGuids);
                    ResultSetExtractor extracterCallback = new ResultSetExtractor() {
                        public Object extractData( ResultSet rs ) throws SQLException, DataAccessException
                        {
                            while( rs.next() )
                                groups.add( rs.getString(1) );
                            return null;
                        }
                    };
                    
                    // first get the names of the passed guids. 
                    executeSQL( conn, "SELECT NAME FROM IMS_GROUP_DATA WHERE ID IN (", "", setterCallback, extracterCallback );
                    // Both variants start from links whose SUBGROUP_ID is one of the given IDs and
                    // climb through GROUP_ID toward the top. The placeholders go between prefix
                    // and suffix, and the final comma becomes the closing parenthesis.
                    String prefix, suffix;
                    if (DatabaseMetadata.isOracle())
                    {
                        // Oracle uses START WITH and CONNECT BY, and the suffix closes the outer
                        // IN list.
                        prefix = "SELECT DISTINCT NAME FROM IMS_GROUP_DATA WHERE ID IN (SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP START WITH SUBGROUP_ID IN (";
                        suffix = " CONNECT BY PRIOR GROUP_ID = SUBGROUP_ID)";
                    }
                    else
                    {
                        // Other databases use a recursive common table expression. The suffix adds
                        // the recursive UNION ALL step, closes the CTE and selects distinct names
                        // of every GROUP_ID reached.
                        prefix = "WITH DIRECT(GROUP_ID, SUBGROUP_ID) AS (SELECT GROUP_ID, SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID IN (";
                        suffix = " UNION ALL SELECT GRP.GROUP_ID, GRP.SUBGROUP_ID FROM IMS_GROUP_SUBGROUP AS GRP, DIRECT WHERE DIRECT.GROUP_ID = GRP.SUBGROUP_ID) SELECT DISTINCT NAME FROM IMS_GROUP_DATA WHERE ID IN (SELECT GROUP_ID FROM DIRECT)";
                    }
                    
                    // The setter's index has to return to 0 here, because the name query above
                    // consumed every GUID. Without the reset, the second query would read past the
                    // end of the array.
                    setterCallback.reset();
                    executeSQL( conn, prefix, suffix, setterCallback, extracterCallback );
                }
            }
            catch( SQLException ex )
            {
                logUnexpectedSQLException( ex, SystemActionKey.READ_GROUP, groupGuids.toString() );
                throw new UnexpectedDataStoreException( ex );
            }
            finally
            {
                releaseConnection(conn);
            }
	    }	    

		return groups;
	}

	/**
	 * Adds the names of the given groups, then recurses with their direct parents until a level
	 * has no parents. The recursion ends only if the links form no cycle.
	 */
	private void recursiveGetParentGroupNames(Connection conn, GUID[] groupGuids, Set<String> allGroupNames) {
		
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		
		if (groupGuids != null && groupGuids.length >= 1) {
			try {
				// One placeholder per GUID, with the final comma turned into ")"; for example, 3
				// GUIDs give "IN (?,?,?)".
				StringBuilder sql = new StringBuilder("SELECT NAME FROM IMS_GROUP_DATA WHERE ID IN (");
				for (int i = 0; i < groupGuids.length; i++)
					sql.append("?,");
				sql.setCharAt(sql.length() - 1, ')');
				stmt1 = conn.prepareStatement(sql.toString());
				int i = 1;
				for (GUID group : groupGuids)
					stmt1.setString(i++, group.getId());

				rs1 = stmt1.executeQuery();
				while (rs1.next()) {
					allGroupNames.add(rs1.getString(1));
				}

				sql = new StringBuilder("SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID IN (");
				for (int j = 0; j < groupGuids.length; j++)
					sql.append("?,");
				sql.setCharAt(sql.length() - 1, ')');
				stmt2 = conn.prepareStatement(sql.toString());
				i = 1;
				for (GUID group : groupGuids)
					stmt2.setString(i++, group.getId());

				rs2 = stmt2.executeQuery();
				Set<GUID> newGroups = new HashSet<GUID>();
				while (rs2.next()) {
					newGroups.add(new IMSGUID(rs2.getString(1)));
				}

				// The recursive call happens before this level's finally block, so each level's
				// statements stay open until every deeper level returns.
				recursiveGetParentGroupNames(conn, newGroups.toArray(new GUID[newGroups.size()]), allGroupNames);

			} catch (SQLException ex) {
				logUnexpectedSQLException(ex, SystemActionKey.READ_GROUP, groupGuids.toString());
				throw new UnexpectedDataStoreException(ex);
			} finally {
				releaseResultSet(rs1);
				releaseStatement(stmt1);
				releaseResultSet(rs2);
				releaseStatement(stmt2);
			}
		}
	}

    /**
     * Runs prefix + "?,?,...)" + suffix in as many statements as needed to bind every value the
     * setter offers, and hands each result set to the extractor. A batch size of 0 runs no
     * statement.
     */
    private void executeSQL( Connection conn,
                             String prefix,
                             String suffix,
                             BatchPreparedStatementSetter setterCallback,
                             ResultSetExtractor extracterCallback ) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int size = setterCallback.getBatchSize();
        // try to execute it in one statement
        final int length = 1024;
        StringBuilder sql = new StringBuilder( length );
        int start = 0;
        while( start < size )
        {
            sql.setLength( 0 );
            sql.append( prefix );
            // Placeholder count per statement. For a prefix of 100 characters and a suffix of 20,
            // (1024 - 100 + 20) / 2 = 472, so 1000 values run as 472, 472 and 56.
            int upto = (length - prefix.length() + suffix.length()) / 2;
            if( upto > size - start )
                upto = size - start;
            start += upto;
            for( int j = 0; j < upto; j++ )
                sql.append( "?," );
            sql.setCharAt( sql.length() - 1, ')' );
            sql.append( suffix );
            try
            {
                stmt = conn.prepareStatement( sql.toString() );
                for( int j = 0; j < upto; j++ )      
                    setterCallback.setValues( stmt, j + 1 );
                rs = stmt.executeQuery();
                extracterCallback.extractData( rs );
            }
            finally
            {
                releaseResultSet(rs);
                releaseStatement(stmt);
            }
        }
    }
    
	/**
	 * Builds business Group objects for every group the principal belongs to directly, plus all
	 * their ancestors. Groups whose lookup fails with DataNotFoundException are skipped.
	 */
	public Set<Group> getMemberOfGroupsInBatch(IdentitySource identitySource, GUID principal, Set<Attribute> getTheseAttrs)
	{
		GUID[] groupGuids = this.getMemberOfGroups(identitySource, principal);
		Set<Group> groups = new HashSet<Group>();
		for(GUID grp : groupGuids)
		{
			// Note Group class is the BIZ version of the object!
			try 
			{
				GroupDataAccessDTO dataDto = lookupGroupData(grp);
				// The data row's IDENTITY_SRC_KEY is used as the IMS_GROUP row ID, which links the
				// two table families.
				GroupAccessDTO dto = lookupGroup(identitySource, new IMSGUID(dataDto.getIdentitySourceKey()));
				groups.add(convertGroup(dataDto, dto));
				// A DataNotFoundException inside the ancestor walk ends that group's walk; groups
				// already added stay in the set.
				findAllAncestors(identitySource, dataDto.getGuid(), getTheseAttrs, groups);
			} 						
			catch (DataNotFoundException dnfe)
			{  
				// groups that cannot be found are skipped
			}
		}
		return groups;
	}
	
	/**
	 * Depth-first walk up the subgroup links. Each ancestor is converted and added, then its own
	 * parents are visited; it ends only if the links form no cycle.
	 */
	public void findAllAncestors(IdentitySource identitySource, GUID group, Set<Attribute> getTheseAttrs, Set<Group> groups)
			throws DataNotFoundException
	{
		GUID[] ancestors = getDirectParentGroups(identitySource, group);
		for (GUID groupGuid : ancestors) {
			GroupDataAccessDTO dataDto = lookupGroupData(new IMSGUID(groupGuid.getId()));
			GroupAccessDTO dto = lookupGroup(identitySource, new IMSGUID(dataDto.getIdentitySourceKey()));		
			groups.add(convertGroup(dataDto, dto));
			findAllAncestors(identitySource, groupGuid, getTheseAttrs, groups);
		}
	}
	//	 Note Group class is the BIZ version of the object!
		private Group convertGroup(GroupDataAccessDTO groupDataDTO, GroupAccessDTO groupAccessDTO)
		{
			Group groupBiz = new Group();
			
			if(groupDataDTO != null) 
			{
				groupBiz.setGuid(groupDataDTO.getGuid());
				groupBiz.setRowVersion(groupDataDTO.getRowVersion());
				groupBiz.setSecurityDomain(groupDataDTO.getSecurityDomain());
				groupBiz.setIdentitySourceGuid(groupDataDTO.getIdentitySourceGuid());
				groupBiz.setIdentitySourceKey(groupDataDTO.getIdentitySourceKey());
				groupBiz.setNotes( groupDataDTO.getNotes() );
				groupBiz.setType( groupDataDTO.getType());
				groupBiz.setLastModifiedBy( groupDataDTO.getLastModifiedBy());
				groupBiz.setLastModifiedOn( groupDataDTO.getLastModifiedOn() );
			}
			
			if(groupAccessDTO == null)
				return groupBiz;
						
			groupBiz.setName(groupAccessDTO.getName());
			groupBiz.setADGroupType(groupAccessDTO.getADGroupType());
			groupBiz.setAttributes(groupAccessDTO.getAttributes());
			groupBiz.setIdSourceDescription(groupAccessDTO.getIdSourceDescription());
			
			return groupBiz;	
		}
	    	    	

	/**
	 * Returns the data rows of the direct child groups of internalGroup that also match the
	 * filter. SQLException reaches the caller unwrapped.
	 */
	public ArrayList<GroupDataAccessDTO> search(IMSGUID internalGroup, Filter filter) 
			throws SQLException 
	{		
		ArrayList<GroupDataAccessDTO> memberGroups = new ArrayList<GroupDataAccessDTO>();
		Connection conn = getConnection();
        PreparedStatement pstmt= null; 
        ResultSet rs =null;
        ResultSet imsGroupData = null;
        PreparedStatement groupStmt = null;
        try
        {
        	String sql = "SELECT GROUP_ID, SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?";
        	pstmt = conn.prepareStatement(sql);
        	pstmt.setString(1, internalGroup.getId());
        	rs = pstmt.executeQuery(); 
        	
        	while(rs.next())
        	{
        		String guid = rs.getString(2);
        		String groupDataSql="SELECT ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, " +
        							"IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, NOTES FROM IMS_GROUP_DATA";
        		ArrayList<String> args = new ArrayList<String>();
        		args.add(guid);
        		FilterSQL fSql = new FilterSQL(filter);
        		// The previous child's result set and statement are released before the next
        		// child's statement replaces them; the finally block releases the last pair.
        		releaseResultSet(imsGroupData);
        		releaseStatement(groupStmt);
        		// The child ID is passed as the extra argument for "ID = ?", so each query returns
        		// at most that one group when it passes the filter.
        		groupStmt = fSql.toPreparedStatement(conn, groupDataSql ,"AND ID = ? ORDER BY ID", args);
        		imsGroupData = groupStmt.executeQuery();
        		while(imsGroupData.next() ){
					try
					{
						GroupDataAccessDTO dto = this.createGroupDataAccessDTO(imsGroupData);
	        			memberGroups.add(dto);
					}
					catch(GUID.UnknownGUIDTypeException uGuid)
					{
						if (TRACE_LOG.isEnabled(Level.VERBOSE))
						{
							TRACE_LOG.log(Level.VERBOSE, "searching for Groups gave an invalid guid " + uGuid);
						}
					}
        		}//while
        	} //while
        }
        finally {
            releaseResultSet(rs);
            releaseResultSet(imsGroupData);
            releaseStatement(groupStmt);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
		return memberGroups;
	}

	/**
	 * Lists identity-source keys and IDs of principals directly in the group. A non-null identity
	 * source limits the list to that source, and the list is ordered by principal ID.
	 */
	public LinkedList<PrincipalDataKeysDTO>searchMemberUsersInInternalGroup(
		IMSGUID internalGroup, 
		IMSGUID identitySource) 
		throws SQLException
	{
		LinkedList<PrincipalDataKeysDTO> memberUsers = new LinkedList<PrincipalDataKeysDTO>();
        Connection conn = getConnection();
        PreparedStatement pstmt = null; 
        ResultSet rs =null;
        try {   
            StringBuffer sql = 
            		new StringBuffer("SELECT IPD.IDENTITY_SRC_KEY, IPD.IDENTITY_SRC_ID" +
            							" FROM IMS_PRINCIPAL_GROUP IPG," +
            							" IMS_PRINCIPAL_DATA IPD" +
            							" WHERE IPG.GROUP_ID = ?");
            // The optional condition goes before the join condition so that its placeholder is
            // parameter 2, right after the group ID.
            if (identitySource != null )
            	sql.append(" AND IPD.IDENTITY_SRC_ID = ?");
            
            sql.append(" AND IPG.PRINCIPAL_ID = IPD.ID ORDER BY IPG.PRINCIPAL_ID");
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, internalGroup.getId());
            if (identitySource != null )
            	pstmt.setString(2, identitySource.getId());

            rs = pstmt.executeQuery();
            
            while (rs.next()) 
            {
            	PrincipalDataKeysDTO dto = new PrincipalDataKeysDTO();
            	dto.setIdentitySourceKey(rs.getString(1));
            	dto.setIdentitySourceId(new IMSGUID(rs.getString(2)));
            	memberUsers.add(dto);
            } 
            
        }
        finally {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
		return memberUsers;
	}
	

    /**
     * Batch setter over a fixed GUID array that binds one ID per setValues call in array order.
     * Callers that run more than one query over the same array must call reset between them.
     */
    class GUIDStatementSetter implements BatchPreparedStatementSetter
    {
        private int guidIndex;
        private final GUID[] guids;

        GUIDStatementSetter( GUID[] guids )
        {
            this.guids = guids;
        }

        public int getBatchSize()
        {
            return guids.length;
        }

        public void setValues( PreparedStatement stmt, int index ) throws SQLException
        {
            // Ignores its position in any batch and reads the next GUID, so it relies on
            // executeSQL calling it exactly once per placeholder.
            stmt.setString( index, guids[guidIndex++].getId() );
        }
        public void reset()
        {
            guidIndex = 0;
        }
    }

}
