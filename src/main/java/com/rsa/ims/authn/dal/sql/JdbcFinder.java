package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * With a key column and value produce a configured object
 */
class JdbcFinder extends JdbcTemplate
{
    /**
     * C'tor.
     *
     * @param conn The connection manager to use.
     * @param map The data map to use.
     */
    JdbcFinder(ConnectionManager conn, DataMap map)
    {
        super(conn, map);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#prepareSql()
     */
    String prepareSql(String joinTable)
    {
        // A find without a key column would return the whole table, so only the two-argument form
        // is allowed.
        throw new UnsupportedOperationException("Find must include some restrictions.");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#prepareSql(java.lang.String, java.lang.String)
     */
    String prepareSql(String tableName, String col)
    {
        StringBuffer sql = new StringBuffer("SELECT");

        // The tableName argument is not used; the FROM table always comes from the data map.
        sql.append(getDataMap().columnList()).append(" FROM ").append(getDataMap().getTableName());
        sql.append(" WHERE ");

        /* Restrict on the key column. */
        sql.append(col);
        sql.append("=?");

        return sql.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet rs) throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException
    {
        try
        {
            // Only the first row is loaded; any further matching rows are ignored.
            if (!rs.next())
            {
                String msg = new String("Data not found");
                throw new DataNotFoundException(msg, "DATA_NOT_FOUND");
            }
        }
        catch (SQLException e)
        {
            throw new UnexpectedDataStoreException(e);
        }

        return load(rs);
    }
}
