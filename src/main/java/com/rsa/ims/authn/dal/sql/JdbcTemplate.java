package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.StringSearchType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Data Access utility base class.
 *
 */
abstract class JdbcTemplate {

    // Creating TraceLog object for the trace statements
    private static TraceLog trace = TraceLog.getTraceLogger(JdbcTemplate.class);

    /**
     * Created lazily from the first connection handed out and then shared by every instance. Until
     * getConnection has run once it stays null, so the SQLException handlers depend on a
     * connection having been obtained first.
     */
    private static SQLErrorHelper errorHelper = null;

    private final ConnectionManager connectionManager;

    private final DataMap dataMap;

    /**
     * Constructor.
     *
     * @param connectionManager
     * @param dataMap Mapping information for JDBC table.
     */
    JdbcTemplate(final ConnectionManager connectionManager, final DataMap dataMap) {
        super();
        this.connectionManager = connectionManager;
        this.dataMap = dataMap;
    }

    /**
     * Prepare SQL statement for data store operation that subclasses can use.
     *
     * @param table Table on which operation performed.
     * @return SQL statement that is ready for data to be injected into it.
     */
    abstract String prepareSql(String table);

    /**
     * Prepare SQL statement for data store operation that supports constrained results.
     *
     * @param table Table on which operation performed.
     * @param sqlConstraints SQL "WHERE" constraints, e.g. "USERID = ? AND NAME = ?"
     * @return SQL statement that is ready for data to be injected into it.
     */
    String prepareSql(String table, Filter sqlConstraints) {
        // Default for subclasses that do not support filtered queries; the search path does not
        // call it, building the WHERE part through AuthenticationFilterVisitor instead.
        throw new UnsupportedOperationException("Prepare SQL with WHERE constraints not implemented.");
    }

    /**
     * Used by genericFind; a subclass that does not override it makes genericFind throw before any
     * connection is opened.
     */
    String prepareSql(String table, String whereColumn) {
        throw new UnsupportedOperationException("Prepare SQL with WHERE column= not implemented.");
    }

    /**
     * Handle JDBC result processing.
     *
     * @param result Results from SELECT operation.
     * @return Instance(s) of domain entity.
     */
    abstract Object handleResult(ResultSet result)
    throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException;

    /**
     * Generic retrieve of domain object.
     *
     * This is intended to work for most cases, but some table select operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param constraintColumn Name of column on which to perform id constraint matching.
     * @param id String value of identifier(s). May use SQL constraints.
     * @return domain object that matches passed in identifier.
     * @throws DataNotFoundException Could not find data entity that matches identifier.
     */
    final Object genericFind(final String table, final String constraintColumn, final String id)
    throws DataNotFoundException {
        // The SQL is built before the try block, so an UnsupportedOperationException from
        // prepareSql escapes unwrapped and no connection is taken.
        String sql = prepareSql(table, constraintColumn);
        PreparedStatement st = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = getConnection();
            st = conn.prepareStatement(sql);
            // Binds id to parameter 1 with an EQUALS match, so the SQL from prepareSql(table,
            // column) must have its single placeholder first.
            injectDataFieldsInWhereClause(st, id);
            rs = st.executeQuery();
            return handleResult(rs);
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (InstantiationException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (IllegalAccessException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            // Resources are closed in reverse order of opening; each cleanup ignores null, so a
            // failure part-way through still releases whatever was opened.
            cleanupResultSet(rs);
            cleanupStmt(st);
            cleanupConnection(conn);
        }
    }

    /**
     * Generic retrieve of domain objects.
     *
     * This is intended to work for most cases, but some table select operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param sqlConstraint SQL "WHERE" constraints, e.g. "USERID = ? AND NAME = ?"
     * @return domain objects that match the passed in constraints.
     */
    final Collection genericSearch(final String table, final Filter sqlConstraint) {
        return performGenericSearch(table, sqlConstraint);
    }

    /**
     * Generic retrieve of domain objects.
     *
     * This is intended to work for most cases, but some table select operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param sqlConstraint SQL "WHERE" constraints, e.g. "USERID = ? AND NAME = ?"
     * @return domain objects that match the passed in constraints.
     */
    final Collection performGenericSearch(final String table, final Filter sqlConstraint) {
        PreparedStatement st = null;
        ResultSet rs = null;
        Collection result = null;
        Connection conn = null;

        try {
            conn = getConnection();
            // A null or empty filter means no WHERE constraints: every row the plain SQL selects
            // is returned.
            if (sqlConstraint != null && !sqlConstraint.checkEmpty()) {
                AuthenticationFilterVisitor afv = new AuthenticationFilterVisitor(table, sqlConstraint);
                st = afv.toPreparedStatement(conn, prepareSql(table));
            } else {
                st = conn.prepareStatement(prepareSql(table));
            }

            rs = st.executeQuery();
            try {
                // A DataNotFoundException from the handler is only traced, not rethrown, so
                // callers get null rather than an exception when nothing matches.
                result = (Collection) handleResult(rs);
            } catch (DataNotFoundException dnfe) {
                if (trace.isEnabled(Level.ERROR)) {

                    trace.log(
                            Level.ERROR,
                            ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE.getName(),
                            dnfe);
                }
            }

        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (InstantiationException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (IllegalAccessException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupResultSet(rs);
            cleanupStmt(st);
            cleanupConnection(conn);
        }
        // Null when handleResult reported no data; otherwise whatever Collection the subclass
        // built.
        return result;
    }

    /**
     * Generic retrieve of domain object(s) using JOIN statement.
     *
     * This is intended to work for most cases, but some table select operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param id String value for "WHERE" constraint (id= ...)
     * @return domain object(s) that match the passed in WHERE constraint.
     * @throws DataNotFoundException Could not find data entity that matches identifier.
     */
    final Object genericJoinSearch(final String table, final String id)
    throws DataNotFoundException {
        String sql = prepareSql(table);
        PreparedStatement st = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = getConnection();
            st = conn.prepareStatement(sql);
            // The id is bound only when the SQL has a placeholder and both table and id are
            // non-null; otherwise the statement runs unbound and may match every row.
            if (sql.indexOf("?") != -1 && table != null && id != null) {
                st.setString(1, id);
            }
            rs = st.executeQuery();
            return handleResult(rs);
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (InstantiationException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (IllegalAccessException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupResultSet(rs);
            cleanupStmt(st);
            cleanupConnection(conn);
        }
    }

    /**
     * Generic insert of domain object.
     *
     * This is intended to work for most cases, but some table insert operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param domainObj Instance of domain object.
     * @return Identifier (primary key).
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     * @throws ForeignKeyConstraintViolationException
     */
    final Object genericInsert(final String table, final DomainObject domainObj)
    throws DuplicateDataException, InvalidArgumentException, ForeignKeyConstraintViolationException {
        final String sql = prepareSql(table);
        PreparedStatement st = null;
        Connection conn = null;
        try {
            conn = getConnection();
            st = conn.prepareStatement(sql);
            injectDataFields(st, domainObj);
            // Exactly one row must change; zero or several affected rows are reported as a data
            // store failure rather than a duplicate.
            if (st.executeUpdate() != 1) {
                throw new UnexpectedDataStoreException(table + " insert failed");
            }
        } catch (SQLException e) {
            // errorHelper was set by getConnection above, which must succeed before any statement
            // can throw; the helper maps vendor error codes to 1 for a primary key and 2 for a
            // foreign key violation.
            int objType = errorHelper.analyzeSQLException(e);
            switch (objType) {
                case 1: // primary key violation
                    throw new DuplicateDataException(e.getMessage(), "OBJECT_DUPLICATE",
                            new Object[]{domainObj.getGuid()});
                case 2: // foreign key violation
                    throw new ForeignKeyConstraintViolationException(e.getMessage());
                default:
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            cleanupStmt(st);
            cleanupConnection(conn);
        }
        // The GUID is read from the object passed in, not from the database.
        return domainObj.getGuid();
    }

    /**
     * Generic update of domain object.
     *
     * This is intended to work for most cases, but some table update operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param domainObj Instance of domain object.
     * @return Identifier (primary key)
     */
    final Object genericUpdate(final String table, final DomainObject domainObj)
    throws DataNotFoundException, ConcurrentUpdateException, DuplicateDataException,
    InvalidArgumentException, ForeignKeyConstraintViolationException {
        final String sql = prepareSql(table);
        PreparedStatement st = null;
        Connection conn = null;
        try {
            conn = getConnection();
            // Runs on the same connection before the UPDATE so a stale row version is reported as
            // ConcurrentUpdateException, not as a zero-row update.
            genericIntegrityCheck(conn, table, domainObj);
            st = conn.prepareStatement(sql);
            injectDataFields(st, domainObj);
            // The WHERE clause also matches ROW_VERSION, so a change between the check and this
            // statement leaves 0 rows and ends here as a generic failure.
            if (st.executeUpdate() != 1) {
                throw new UnexpectedDataStoreException(table + " update failed");
            }
        } catch (SQLException e) {
            int objType = errorHelper.analyzeSQLException(e);
            switch (objType) {
                case 1: // primary key violation
                    throw new DuplicateDataException(e.getMessage(), "OBJECT_DUPLICATE",
                            new Object[]{domainObj.getGuid()});
                case 2: // foreign key violation
                    throw new ForeignKeyConstraintViolationException(e.getMessage());
                default:
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            cleanupStmt(st);
            cleanupConnection(conn);
        }
        return domainObj.getGuid();
    }

    /**
     * Generic delete of domain object.
     *
     * This is intended to work for most cases, but some table delete operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param table Table on which operation performed.
     * @param id Generic identifying object (GUID for most cases).
     */
    final void genericDelete(final String table, final Object id)
    throws ForeignKeyConstraintViolationException {
        String sql = prepareSql(table);
        PreparedStatement st = null;
        Connection conn = null;
        try {
            conn = getConnection();
            st = conn.prepareStatement(sql);
            // A non-null id must be a GUID or the cast throws ClassCastException; with a null id
            // the placeholder is left unbound.
            if (id != null) {
                st.setString(1, ((GUID) id).toString());
            }
            // The affected row count is ignored: deleting a missing row succeeds quietly.
            st.executeUpdate();
        } catch (SQLException e) {
            int objType = errorHelper.analyzeSQLException(e);
            switch (objType) {
                case 2: // foreign key violation
                    throw new ForeignKeyConstraintViolationException(e.getMessage());
                default:
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            cleanupStmt(st);
            cleanupConnection(conn);
        }
    }

    /**
     * Close connection.
     *
     * @param conn OPEN connection.
     */
    final void cleanupConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // Don't care
            }
        }
    }

    /**
     * Close JDBC statement.
     *
     * @param st
     */
    final void cleanupStmt(PreparedStatement st) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                // Don't care
            }
        }
    }

    /**
     * Close JDBC resultset
     *
     * @param rs OPEN result set.
     */
    final void cleanupResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // Don't care
            }
        }
    }

    /**
     * Open DB connection
     *
     */
    final Connection getConnection() {
        // The first connection also fixes which database dialect the shared errorHelper analyses.
        Connection cnn = connectionManager.getIMSSQLConnection().getConnection();
        if (errorHelper == null) {
            errorHelper = new SQLErrorHelper(cnn);
        }
        return (cnn);
    }

    /**
     * Utility method to load entity fields from result row.
     *
     * This is intended to work for most cases, but some table select operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param rs Result set containing 1 row that matched a particular query.
     * @return
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    protected final DomainObject load(ResultSet rs)
    throws SQLException, InstantiationException, IllegalAccessException {
        // The domain class needs an accessible no-argument constructor; otherwise the reflective
        // errors reach callers as UnexpectedDataStoreException.
        DomainObject result = (DomainObject) dataMap.getDomainClass().newInstance();
        loadFields(rs, result, dataMap.getColumns());
        return result;
    }

    /**
     * Method to load entity fields from result row.
     *
     * @param rs Result set containing row that explicitly matched a particular query.
     * @param result
     * @param Iterator representing the data we have to map between the DomainObject and the database.
     * @throws SQLException
     */
    private void loadFields(ResultSet rs, DomainObject result, Iterator columns)
    throws SQLException {
        while (columns.hasNext()) {
            ColumnMap cm = (ColumnMap) columns.next();
            Object obj = null;
            String columnName = cm.getColumnName();
            switch (cm.getSqlType()) {
                case Types.BIGINT:
                    // getLong, getBoolean and getInt return 0 or false for SQL NULL; the wasNull
                    // check below turns these into null.
                    obj = new Long(rs.getLong(columnName));
                    break;
                case Types.CHAR: // CHAR columns are read as boolean flags
                    obj = new Boolean(rs.getBoolean(columnName));
                    break;
                case Types.INTEGER:
                    obj = new Integer(rs.getInt(columnName));
                    break;
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    obj = rs.getString(columnName);
                    // Only a non-null string is wrapped as a GUID, so a NULL GUID column never
                    // reaches the IMSGUID constructor.
                    if (cm.isGuid() && !rs.wasNull()) {
                        obj = new IMSGUID((String) obj);
                    }
                    break;
                case Types.DATE:
                    obj = TimestampHelper.denormalize(rs.getTimestamp(columnName));
                    break;
                default:
                    obj = rs.getObject(cm.getColumnName());
            }
            // wasNull refers to the last getter called in the switch above, so each branch must
            // read its column exactly once.
            if (rs.wasNull()) {
                obj = null;
            }
            cm.setField(result, obj);
        }
    }

    /**
     * Method to insert entity fields into SQL statement.
     *
     * This is intended to work for most cases, but some table insert operations may
     * require specialized behavior. In this case, the subclass can override.
     *
     * @param st Statement out of which mapping is constructed.
     * @param domainObj Entity to insert into table.
     * @throws SQLException
     * @throws InvalidArgumentException
     */
    protected void injectDataFields(PreparedStatement st, DomainObject domainObj)
    throws SQLException, InvalidArgumentException {
        int fieldOffset = 1;

        Iterator columns = dataMap.getColumns();
        while (columns.hasNext()) {
            // Columns for which the hook returns false take no placeholder, so later columns keep
            // consecutive indexes.
            if (insertDataForColumn(st, domainObj, fieldOffset, (ColumnMap) columns.next())) {
                fieldOffset++;
            }
        }
        // WHERE parameters continue at the next free index after the SET or VALUES columns; e.g.
        // with five bound columns they start at 6.
        injectDataFieldsInWhereClause(st, domainObj, fieldOffset);
    }

    /**
     * @param st
     * @param domainObj
     * @param fieldOffset field index within the statement
     * @param map
     * @return true if field was used
     * @throws SQLException
     * @throws InvalidArgumentException
     */
    protected boolean insertDataForColumn(PreparedStatement st,
            DomainObject domainObj, int fieldOffset, ColumnMap map)
    throws SQLException, InvalidArgumentException {
        Object data = map.getValue(domainObj);
        if (data == null) {
            // A null value is bound as a typed NULL and still counts as a used placeholder.
            st.setNull(fieldOffset, map.getSqlType());
            return true;
        }
        switch (map.getSqlType()) {
            case Types.CHAR: // CHAR columns hold boolean flags
                st.setBoolean(fieldOffset, ((Boolean) data).booleanValue());
                break;
            case Types.DATE:
                st.setTimestamp(fieldOffset, TimestampHelper.normalize((Date) data));
                break;
            case Types.INTEGER:
                st.setInt(fieldOffset, ((Integer) data).intValue());
                break;
            case Types.BIGINT:
                st.setLong(fieldOffset, ((Long) data).longValue());
                break;
            default:
                // The default branch casts the value to String, so non-string values of other SQL
                // types fail with ClassCastException; length checks happen before binding.
                if (map instanceof CheckedLengthVarcharColumnMap) {
                    ((CheckedLengthVarcharColumnMap) map).validateValue((String) data);
                }
                st.setString(fieldOffset, (String) data);
        }
        return true;
    }

    /**
     * Perform an integrity check on the object being updated.
     *
     * Needed when performing a concurrent update check.
     *
     * Does nothing unless overridden
     *
     * @param conn Connection out of which state info is obtained.
     * @param table Table on which check is being performed.
     * @param domainObj Object being updated.
     */
    protected void genericIntegrityCheck(Connection conn, String table, DomainObject domainObj)
    throws DataNotFoundException, ConcurrentUpdateException {
    }

    /**
     * Method to insert into where clause entity fields into SQL statement.
     *
     * Default none for an insert.
     */
    protected void injectDataFieldsInWhereClause(PreparedStatement st,
            DomainObject domainObj, int fieldOffset) throws SQLException {
    }

    /**
     * Method to insert into where clause entity fields into SQL statement.
     *
     * This is a single constraint of "table.column=?"
     */
    protected void injectDataFieldsInWhereClause(PreparedStatement st,
            final String constraint) throws SQLException {
        // Fills only parameter 1, for the single-column lookup used by genericFind.
        st.setString(1, SearchTypeSqlBuilder.searchString(StringSearchType.EQUALS, constraint));
    }

    /**
     * Method to insert into where clause entity fields into SQL statement.
     *
     * This is a list of constraints.
     */
    protected void injectDataFieldsInWhereClause(PreparedStatement st,
            SearchConstraint[] sqlConstraints) throws SQLException {
        // Constraint i fills parameter i + 1, so the array must follow the placeholder order in
        // the SQL.
        for (int i = 0; i < sqlConstraints.length; i++) {
            final String key = SearchTypeSqlBuilder.searchString(sqlConstraints[i].getMatchType(), sqlConstraints[i].getMatchValue());
            st.setString(i + 1, key);
        }
    }

    /**
     * @return
     */
    protected DataMap getDataMap() {
        return this.dataMap;
    }


    /** Retrieves the requested realm id
     *
     * @param GUID for realm or domain we want to use to get the realm id.
     * @return GUID of domain or realm
     */
    public GUID getRealmId(GUID theGUID)
    throws DataNotFoundException, UnexpectedDataStoreException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sql = "SELECT TOPLEVEL_ID FROM IMS_SECURITY_DOMAIN WHERE ID =?";

        ResultSet rs = null;
        try {
            conn = this.getConnection();
            pstmt = conn.prepareStatement(sql);

            // A null GUID throws NullPointerException here, before the query runs.
            pstmt.setString(1, theGUID.getId());

            rs = pstmt.executeQuery();
            boolean rs_found = rs.next();
            if (!rs_found) {
                String[] strings = new String[1];
                strings[0] = theGUID.getId();
                throw new DataNotFoundException(
                        "Did not find security domain:" + theGUID.getId(),
                        "DATA_NOT_FOUND_1",
                        strings);
            }
            // Only the first row is read; further matches for the same ID are ignored.
            String strID = rs.getString(1);
            return new IMSGUID(strID);

        } catch (SQLException sqle) {
            throw new UnexpectedDataStoreException(
                    "Data access exception, " + sqle.getMessage(),
                    sqle);
        } finally {
            cleanupResultSet(rs);
            cleanupStmt(pstmt);
            cleanupConnection(conn);
        }
    }


}
