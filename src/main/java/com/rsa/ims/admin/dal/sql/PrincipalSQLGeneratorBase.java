/*
 * Shared base for the principal SQL generators. It holds the attribute mask and filter, the
 * argument list that the generated SQL binds, and a map of where each attribute section starts in
 * the result set. toPreparedStatement combines toString() with the arguments into a ready
 * PreparedStatement.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.common.search.FilterSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class PrincipalSQLGeneratorBase implements PrincipalSQLGenerator {
    
    private static final Integer SINGLE_NOT_INCLUDED_VALUE = new Integer(PrincipalSQLGenerator.NOT_INCLUDED);

    PrincipalAccessAttributeMask mask;
    FilterSQL filter;
    Map<AttrType, Integer> columnStartIndexes = new HashMap<AttrType, Integer>(4);
    List<Object> statementArgs = new ArrayList<Object>();

    /**
     * Every AttrType starts at NOT_INCLUDED (-1), so getStartIndexes always has a value for all
     * four keys.
     */
    public PrincipalSQLGeneratorBase(PrincipalAccessAttributeMask mask, FilterSQL filter) {
        this.mask = mask;
        this.filter = filter;
        
        for(AttrType attrType : AttrType.values()) {
            columnStartIndexes.put(attrType, PrincipalSQLGeneratorBase.SINGLE_NOT_INCLUDED_VALUE);
        }
    }
    
    public Map<AttrType, Integer> getStartIndexes() {
        return columnStartIndexes;
    }
    
    public List<Object> getStatementArgs() {
        return statementArgs;
    }

    
    /**
     * Arguments bind in list order from JDBC index 1; e.g. [a, b] fills the first ? with a and the
     * second with b.
     */
    public PreparedStatement toPreparedStatement(Connection connection) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(this.toString());
        
        int ii = 1;
        
        for(Object o : statementArgs) {
            stmt.setObject(ii++, o);
        }
        
        return stmt;
    }

}
