package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.common.search.FilterSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for principal SQL generators
 */
abstract class PrincipalSQLGeneratorBase implements PrincipalSQLGenerator {
    
    /**
     * Attribute access mask
     */
    PrincipalAccessAttributeMask mask;

    /**
     * Instance of the parsed and converted filter
     */
    FilterSQL filter;
    
    /**
     * Indexes for start columns
     */
    Map<AttrType, Integer> columnStartIndexes = new HashMap<AttrType, Integer>( 4 );
    
    /**
     * List of statement arguments
     */
    List<Object> statementArgs = new ArrayList<Object>();
    
    /**
     * Single value of not-included item for all the index starts
     */
    private static final Integer singleNotIncludedValue = new Integer( NOT_INCLUDED );
    
    /**
     * Create a new generator.
     *
     * @param mask the attribute access mask
     * @param filter the filter
     */
    public PrincipalSQLGeneratorBase( PrincipalAccessAttributeMask mask, FilterSQL filter ) {
        // Both are stored as given, without copying or null checks.
        this.mask = mask;
        this.filter = filter;
        // Every AttrType starts as NOT_INCLUDED (-1), so getStartIndexes always has a key for each
        // type. Subclasses overwrite the entries for the columns they actually select.
        for( AttrType item : AttrType.values() ) {
            columnStartIndexes.put( item, singleNotIncludedValue );
        }
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.sql.PrincipalSQLGenerator#getStartIndexes()
     */
    public Map<AttrType, Integer> getStartIndexes() {
        // Returns the live map, not a copy. Callers see later changes and can modify it.
        return columnStartIndexes;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.sql.PrincipalSQLGenerator#getStatementArgs()
     */
    public List<Object> getStatementArgs() {
        return statementArgs;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.sql.PrincipalSQLGenerator#toPreparedStatement(java.sql.Connection, boolean)
     */
    public PreparedStatement toPreparedStatement( Connection con, boolean scrollable )
        throws SQLException {
        PreparedStatement stmt = null;
        if( scrollable ) {
            stmt = con.prepareStatement( toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, 
                ResultSet.CONCUR_READ_ONLY );
        }
        else {
            stmt = con.prepareStatement( toString() );
        }
        // JDBC parameters are 1-based. The arguments are bound in list order, so the list order
        // must match the order of the ? markers in toString().
        int parameterIndex = 1;
        for( Object arg : statementArgs ) {
            // setObject leaves the SQL type to the driver. A null argument relies on the driver
            // accepting an untyped null.
            stmt.setObject( parameterIndex++, arg );
        }
        return stmt;
    }
}
