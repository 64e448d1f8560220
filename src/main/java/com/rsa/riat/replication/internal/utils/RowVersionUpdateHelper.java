/*
 * Sets the ROW_VERSION column through Spring's JdbcTemplate, which needs a DataSource configured
 * on this JdbcDaoSupport before use. One method updates the row whose ID matches a GUID, and the
 * other updates every row of a table. When the update count is not exactly one, a COUNT query
 * separates a missing row (DataNotFoundException) from any other count
 * (UnexpectedDataStoreException). Spring DataAccessExceptions are rewrapped as
 * UnexpectedDataStoreException.
 */
package com.rsa.riat.replication.internal.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;

import java.sql.Types;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class RowVersionUpdateHelper extends JdbcDaoSupport {

   public void updateRowVersion(String tableName, GUID guid, long rowVersion)
         throws DataNotFoundException, UnexpectedDataStoreException {
      // tableName becomes part of the SQL text and is not bound, so callers must pass a plain
      // table name; only the version and ID are bound parameters.
      final String sql = "UPDATE " + tableName + " SET ROW_VERSION = ? WHERE ID = ?";

      try {
         int updated = getJdbcTemplate().update(sql,
                                                new Object[]{ Long.valueOf(rowVersion),
                                                              guid.getId() },
                                                new int[]{ Types.INTEGER,
                                                           Types.VARCHAR });
         // Example: 0 rows updated with COUNT 0 gives DataNotFoundException; 0 updated with COUNT
         // 1, or 2 updated with COUNT 2, gives UnexpectedDataStoreException.
         if (updated != 1) {
            int count = getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM " + tableName + " WHERE ID = ?",
                                                      new Object[]{ guid.getId() },
                                                      new int[]{ Types.VARCHAR });
            if (count == 0) {
               throw new DataNotFoundException("Record to update ROW_VERSION not found in table: " + tableName +
                                               " for GUID: " + guid,
                                               "DATA_NOT_FOUND",
                                               new Object[]{ guid });
            }
            throw new UnexpectedDataStoreException("Unexpected error updating ROW_VERSION in table: " + tableName +
                                                   " for GUID: " + guid);
         }
      } catch (DataAccessException dae) {
         // This catch covers failures of both the update and the follow-up COUNT query.
         throw new UnexpectedDataStoreException("Unexpected error updating ROW_VERSION in table: " + tableName +
                                                " for GUID: " + guid, dae);
      }
   }

   /**
    * Note: don't use this method if there are or could be more than one row in the table.  The update
    * has no predicate, so it applies to every row of the table.
    * If there is ever doubt or concern, use the updateRowVersion(String, GUID, long) method.
    * @param tableName
    * @param rowVersion
    * @throws DataNotFoundException
    * @throws UnexpectedDataStoreException
    */
   public void updateRowVersion(String tableName, long rowVersion)
         throws DataNotFoundException, UnexpectedDataStoreException {
      // There is no WHERE clause, so with three rows updated is 3, COUNT returns 3, and the method
      // throws UnexpectedDataStoreException.
      final String sql = "UPDATE " + tableName + " SET ROW_VERSION = ?";

      try {
         int updated = getJdbcTemplate().update(sql,
                                                new Object[]{ Long.valueOf(rowVersion) },
                                                new int[]{ Types.INTEGER });
         if (updated != 1) {
            // This query runs only when updated is not 1; an empty table (COUNT 0) maps to
            // DataNotFoundException.
            int count = getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM " + tableName);
            if (count == 0) {
               throw new DataNotFoundException("Record to update ROW_VERSION not found in table: " + tableName,
                                               "DATA_NOT_FOUND");
            }
            throw new UnexpectedDataStoreException("Unexpected error updating ROW_VERSION in table: " + tableName);
         }
      } catch (DataAccessException dae) {
         throw new UnexpectedDataStoreException("Unexpected error updating ROW_VERSION in table: " + tableName, dae);
      }
   }

}
