package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Produce a collection of configured objects from an SQL statement.
 */
public class JdbcSearcher extends JdbcTemplate
{
    /**
     * C'tor.
     *
     * @param conn The connection manager to use.
     * @param map The data map to use.
     */
    JdbcSearcher(ConnectionManager conn, DataMap map)
    {
        super(conn, map);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#prepareSql(java.lang.String)
     */
    String prepareSql(String baseTable)
    {
        // columnList starts with a space, so no space follows SELECT.
        StringBuffer sql = new StringBuffer("SELECT");
        sql.append(getDataMap().columnList()).append(" FROM ").append(baseTable);

        return sql.toString();
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet rs) throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException
    {
    
        // No rows gives an empty list, never DataNotFoundException.
        Collection objs = new ArrayList();
        
        while(rs.next())
        {
            Object obj = load(rs);
            objs.add(obj);
        }
        
        return objs;
    }
}
