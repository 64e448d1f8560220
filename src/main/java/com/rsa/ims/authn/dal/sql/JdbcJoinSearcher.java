package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Return a searcher that can handle joins of tables.
 */
public class JdbcJoinSearcher extends JdbcTemplate
{
    private String joinTable;

    /**
     * C'tor.
     *
     * @param conn The connection manager to use.
     * @param map The
     * data map to use.
     */
    public JdbcJoinSearcher(ConnectionManager conn, DataMap map)
    {
        super(conn, map);
    }

    /**
     * Construct the create sql from the data map and the name of the join table.
     *
     * @param joinTable
     *            The name of the join table we are joining with.
     * @return The prepared SQL statement.
     */
    String prepareSql(String joinTable)
    {
        // Stored so handleResult can build the collection type registered for this join.
        this.joinTable = joinTable;
        // Do prepared SQL statement from base table and join table and join column.
        StringBuffer sql = new StringBuffer("SELECT ");

        sql.append(getDataMap().getScopedColumnList()).append(" FROM ").append(getDataMap().getTableName());
        sql.append(",").append(joinTable).append(getDataMap().joinWhereClause(joinTable));

        return sql.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.JdbcTemplate#handleResult(java.sql.ResultSet)
     */
    Object handleResult(ResultSet rs) throws SQLException, InstantiationException, IllegalAccessException, DataNotFoundException
    {
        // The collection type comes from the join map, e.g. a HashSet drops equal duplicates.
        Collection<DomainObject> domainObjects = getJoinCollection(joinTable);

        while (rs.next())
        {
            DomainObject dmObj = load(rs);
            domainObjects.add(dmObj);
        }

        // An empty join result is an error here, unlike JdbcSearcher, which returns an empty list.
        if (domainObjects.isEmpty())
        {
            String msg = new String("Data not found.");
            throw new DataNotFoundException(msg, "DATA_NOT_FOUND");
        }

        return domainObjects;
    }

    /**
     * Return an empty collection of objects specific to this join.
     *
     * @return The collection.
     */
    private Collection<DomainObject> getJoinCollection(String joinTableName)
    {
        return getDataMap().getJoinMap(joinTableName).getJoinCollection();
    }
}
