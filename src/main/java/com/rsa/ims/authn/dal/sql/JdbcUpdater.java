/*
 * Builds and runs the UPDATE for one domain object with an optimistic row-version check. When the
 * inherited genericUpdate runs, it takes a connection, calls genericIntegrityCheck, prepares the
 * SQL from prepareSql, then binds values: insertDataForColumn is called once per mapped column to
 * fill the SET placeholders, and injectDataFieldsInWhereClause then fills the two WHERE
 * placeholders. ID is never rewritten, and ROW_VERSION is written one higher than the version the
 * object was read with.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Domain object update utility class.
 *
 */
class JdbcUpdater extends JdbcTemplate {

    /**
     * Constructor
     *
     * @param ds Connection manager supplying database connections.
     * @param dataMap Mapping information for JDBC table.
     */
    JdbcUpdater(final ConnectionManager ds, final DataMap dataMap) {
        super(ds, dataMap);
    }

    /**
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#prepareSql(java.lang.String)
     */
    String prepareSql(final String table) {
        // The two trailing placeholders are bound last by injectDataFieldsInWhereClause, after
        // every SET placeholder has been filled.
        return "UPDATE " + table + " SET"
        + getDataMap().columnListForUpdate()
        + " WHERE ID = ? AND ROW_VERSION = ?";
    }

    /**
     * No results from an UPDATE
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet result)
    throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException {
        // UPDATE is run through executeUpdate, which returns no result set, so a call here is
        // always an error.
        throw new UnsupportedOperationException("updates don't haandle results.");
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#injectDataFieldsInWhereClause
     */
    protected void injectDataFieldsInWhereClause(PreparedStatement st,
            DomainObject domainObj, int fieldOffset) throws SQLException {
        // fieldOffset is the first index after the SET values. For example, with three SET columns
        // bound at 1 to 3, ID goes to 4 and the old row version to 5. If another writer changed
        // ROW_VERSION first, no row matches, and genericUpdate throws because the update count is
        // not 1.
        st.setString(fieldOffset, domainObj.getGuid().toString());
        st.setInt(fieldOffset + 1, domainObj.getRowVersion());
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#genericIntegrityCheck
     */
    protected void genericIntegrityCheck(Connection conn, String table, DomainObject domainObj)
    throws DataNotFoundException, ConcurrentUpdateException {
        // Runs on the caller's connection, so only the statement is closed here; the connection is
        // closed by genericUpdate.
        PreparedStatement stmt = null;
        try {
            stmt =
                conn.prepareStatement(
                        "SELECT ROW_VERSION FROM " +
                        table + " WHERE ID=?");
            stmt.setString(1, domainObj.getGuid().toString());
            ResultSet rs = stmt.executeQuery();
            try {
                // A missing row gives DataNotFoundException before any UPDATE is tried.
                if (!rs.next()) {
                    String message = new String("Data not found");
                    throw new DataNotFoundException(
                            message,
                            "DATA_NOT_FOUND");
                }
                int version = rs.getInt("ROW_VERSION");
                // A stored version that differs from the object's version means the row was
                // changed since it was read.
                if (version != domainObj.getRowVersion())
                    throw new ConcurrentUpdateException(
                            "Multiple administrators attempting to update " +
                            "data at the same time.",
                            "CONCURRENT_UPDATE_ROW_VERSION");
            } finally {
                // The inner finally closes the result set even when one of the checks above
                // throws.
                rs.close();
            }
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanupStmt(stmt);
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#insertDataForColumn(java.sql.PreparedStatement, com.rsa.ims.authn.dal.DomainObject, int, com.rsa.ims.authn.dal.sql.ColumnMap)
     */
    protected boolean insertDataForColumn(PreparedStatement st,
            DomainObject domainObj, int fieldOffset, ColumnMap map)
    throws SQLException, InvalidArgumentException {
        // Returning false leaves fieldOffset unchanged, so no placeholder index is used for the
        // primary key.
        if (map.getColumnName().equals("ID")) {// Don't destroy PK
            return false;
        } else if (map.getColumnName().equals("LAST_UPDATED_BY") && (domainObj.getLastUpdatedBy().length() > 128)) {
            // Truncate values longer than the column allows
            st.setString(fieldOffset, domainObj.getLastUpdatedBy().substring(0, 128));
        } else if (map.getColumnName().equals("ROW_VERSION")) {
            // For example, an object read at version 7 is written with ROW_VERSION 8, while the
            // WHERE clause still matches 7.
            st.setInt(fieldOffset, domainObj.getRowVersion() + 1);
        } else
            return super.insertDataForColumn(st, domainObj, fieldOffset, map);
        // The truncation and version branches bind their own value, so true is returned to advance
        // fieldOffset.
        return true;
    }
}
