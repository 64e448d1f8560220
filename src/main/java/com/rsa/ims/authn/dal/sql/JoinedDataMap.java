package com.rsa.ims.authn.dal.sql;

import com.rsa.ims.authn.dal.DomainObject;

/**
 * <p>
 *  {@link JoinedDataMap} provides the definition for a SQL statement's
 *  join columns, table join table and tables fields and data types.</p>
 *
 */
public class JoinedDataMap<T extends DomainObject> {

	/**
	 * The join map for the join table.
	 */
	private JoinMap<T> joinMap;

	/**
	 * Name of the table holding the join data.
	 */
	private String joinTableName;

	/**
	 * The data map to use when fetching join data.
	 */
	private DataMap<T> dataMap;

	/**
	 * Constructor.
	 * @param jTableName The name of the table holding the join data.
	 * @param dMap The DataMap to use when fetching join data.
	 * @param jMap The JoinMap for the joined data.
	 */
	public JoinedDataMap(String jTableName, DataMap<T> dMap, JoinMap<T> jMap) {
		this.joinTableName = jTableName;
		this.dataMap = dMap;
		this.joinMap = jMap;
	}

	/**
	 * Build and return the query where clause.  This clause contains all the
	 * necessary joining between two tables.
	 * @param tableName The name of the table to join with the data map's table.
	 */
    public String joinWhereClause(String tableName) {
        // The WHERE keyword is added here; the join map supplies only the conditions between the
        // given table and the data map's table.
        StringBuilder whereBuffer = new StringBuilder(" WHERE ");
        // The table passed in is given first and the data map's own table second.
        whereBuffer.append(this.joinMap.whereClause(tableName, dataMap.getTableName()));
        return whereBuffer.toString();
    }

	/**
	 * Return the join map for the directly referenced object.
	 * @return A reference to join map for the given JoinedDataMap.
	 */
	public JoinMap<T> getJoinMap() {
		return this.joinMap;
	}

	/**
	 * Return the join table name.
	 * @return The join table name.
	 */
	public String getJoinTableName() {
		return this.joinTableName;
	}
}
