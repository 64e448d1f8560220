package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Add the entry into the table.
 */
class JdbcAdder extends JdbcTemplate
{
    /**
     * The initial row version for any added object.
     */
    private static final int INITIAL_ROW_VERSION = 1;

    /**
     * C'tor.
     *
     * @param conn The connection manager to use.
     * @param map
     * The data map to use.
     */
    JdbcAdder(ConnectionManager conn, DataMap map)
    {
        super(conn, map);
    }

    /**
     * @return String specifying the prepared SQL statement.
     */
    String prepareSql(String joinTableName)
    {
        /* Add the data to the new table */
        StringBuffer sql = new StringBuffer ("INSERT INTO ");

        sql.append(joinTableName).append("(").append(getDataMap().columnList()).append(") VALUES (");

        sql.append("?");
        // Starts at 1 because one "?" is already added; n columns give n placeholders, e.g. 3
        // gives "?,?,?".
        for (int i = 1; i < getDataMap().getNumberOfColumns(); i++)
        {
            sql.append(",?");
        }

        sql.append(")");
        return sql.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet rs) throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException
    {
        throw new UnsupportedOperationException("updates don't handle results.");
    }

    /**
     * Insert the data for the specified column.
     *
     * @param statement
     *            The prepared statement.
     * @param dmo
     *            The domain object we are currently processing.
     * @param index
     *            The integer index of the prepared statement we are altering.
     * @param colMap
     *            The column map that contain the column and field information.
     * @return Always true since we successfully handle setting the column into the statement.
     */
    protected boolean insertDataForColumn(PreparedStatement statement, DomainObject dmo, int index, ColumnMap colMap)
    throws SQLException, InvalidArgumentException
    {
        // These columns are set from the object's own accessors or fixed values rather than the
        // mapped field.
        if (colMap.getColumnName().equals(DataMap.ID))
        {
            statement.setString(index, dmo.getGuid().toString());
        }
        else if (colMap.getColumnName().equals(DataMap.OWNER_ID))
        {
            statement.setString(index, ((ManagedPolicyDomainObject)dmo).getRealmGuid().toString());
        }
        else if (colMap.getColumnName().equals(DataMap.SYSTEM_DEFAULT))
        {
            // New rows are never system defaults, whatever the object's flag says.
            statement.setBoolean(index, false);
        }
        else if (colMap.getColumnName().equals(DataMap.LAST_UPDATED_BY) && dmo.getLastUpdatedBy().length() > 128)
        {
        	// Values over 128 characters are cut to 128 rather than rejected.
        	statement.setString(index, dmo.getLastUpdatedBy().substring(0, 128));
        }
        else if (colMap.getColumnName().equals(DataMap.ROW_VERSION))
        {
            // Every new row starts at version 1 regardless of the object's row version.
            statement.setInt(index, INITIAL_ROW_VERSION);
        }
        else
        {
            return super.insertDataForColumn(statement, dmo, index, colMap);
        }

        return true;
    }
}
