package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class deletes the entry from the table.
 */
class JdbcDeleter extends JdbcTemplate
{

    /**
     * C'tor.
     *
     * @param conn The connection to use.
     */
    JdbcDeleter(ConnectionManager conn, DataMap map)
    {
        super(conn, map);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#prepareSql()
     */
    String prepareSql(String joinTableName)
    {
        // Deletes only by ID, so at most the one row with that guid is removed.
        return new StringBuffer("DELETE FROM ").append(joinTableName).append(" WHERE ").append(DataMap.ID).append(" = ?").toString();
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet rs) throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException
    {
        // Deletes produce no result set, so this is never expected to be called.
        throw new UnsupportedOperationException("updates don't haandle results.");
    }
}
