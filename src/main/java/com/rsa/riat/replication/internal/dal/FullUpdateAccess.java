package com.rsa.riat.replication.internal.dal;

/**
 * The access interface for full update recovery data.
 */
public interface FullUpdateAccess {

	/**
	 * Deletes all rows from the mentioned tableName.
	 * @param tableName The name of the table.
	 * @throws FullUpdateAccessException In case of any mismatch and/or error while items were being
	 * removed.
	 */
	void deleteAllTableRows(String tableName) throws FullUpdateAccessException;
	
	/**
	 * Deletes all rows from the mentioned table which match the column name and value.
	 * @param tableName The name of the table.
	 * @param columnName The name of the column.
	 * @param values The values to match.
	 * @param sqlType The SQL type of the value.
	 * @throws FullUpdateAccessException In case of any error or failure.
	 */
	void deleteSomeTableRows(String tableName, String columnName, Object[] values, int[] sqlType) throws FullUpdateAccessException;
}
