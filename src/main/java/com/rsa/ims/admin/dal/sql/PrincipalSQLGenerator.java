package com.rsa.ims.admin.dal.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Common interface for both search and get SQL statement generation.
 */
interface PrincipalSQLGenerator {
    
    /* column pointers */
    public static final int NOT_INCLUDED = -1;
    /**
     * Values for a column pointer: NOT_INCLUDED means the section is absent from the result set.
     */
    public static final int EXTENDED = 0;
    public static final int INTRINSIC = 1;
    
    /* types of attributes whose start in the result set we keep track of */
    public static enum AttrType {
        /**
         * One start index per kind is kept in getStartIndexes.
         */
        CORE, SYSTEM, EXT_TYPE, ATTR        
    }
    
    /**
     * Returns the sql string (with ?-based prepared statement arguments) appropriate for the parameters passed in.
     */
    public String toString();
    
    /**
     * Arguments in the order of the ? placeholders in toString.
     */
    public List<Object> getStatementArgs();
    
    /**
     * Prepares toString and binds getStatementArgs to it; the caller owns and must close the
     * statement.
     */
    public PreparedStatement toPreparedStatement(Connection connection) throws SQLException;

    /**
     * Returns the pointers into the result set where the different sections of the attributes start.
     */
    public Map<AttrType, Integer> getStartIndexes();
}
