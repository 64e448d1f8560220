package com.rsa.ims.admin.dal.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Interface that describes the methods to get the SQL string for principal
 * searches.
 */
interface PrincipalSQLGenerator {
    
    /**
     * Enum describing the various types of attributes.
     */
    public static enum AttrType {CORE, SYSTEM, EXT_TYPE, ATTR};
    
    /**
     * Value for "not-included" indexes
     */
    public static final int NOT_INCLUDED = -1;
    /**
     * Plain int constants beside NOT_INCLUDED. Only the value NOT_INCLUDED (-1) is used in the
     * code shown.
     */
    public static final int EXTENDED = 0;
    public static final int INTRINSIC = 1;
    
    /**
     * Gets the SQL.
     *
     * @return the SQL
     */
    public String toString();
    
    /**
     * Returns the arguments that should be set for this SQL statement.
     *
     * @return the statement args
     */
    public List<Object> getStatementArgs();
    
    /**
     * Returns a prepared statement for the underlying SQL.
     *
     * @param con the con
     * @param scrollable true for a scroll-insensitive, read-only statement
     *
     * @return the prepared statement
     *
     * @throws SQLException the SQL exception
     */
    public PreparedStatement toPreparedStatement( Connection con, boolean scrollable )
        throws SQLException;
    
    /**
     * Get the column start indexes.
     *
     * @return a collection of indexes
     */
    public Map<AttrType, Integer> getStartIndexes();
}
