/*
 * Clears replication tables either wholesale or by a caller-supplied WHERE clause through Spring's
 * JdbcTemplate. Both methods build the DELETE by concatenating the table name, log the number of
 * rows removed when INFO tracing is on, and rethrow Spring's DataAccessException as
 * FullUpdateAccessException with the cause attached.
 */
package com.rsa.riat.replication.internal.dal.sql;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.dal.FullUpdateAccess;
import com.rsa.riat.replication.internal.dal.FullUpdateAccessException;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Uses simple JDBC to execute sql statements to access data.
 * Implementation for Full Update Access.
 */
public class FullUpdateAccessSQL extends JdbcDaoSupport implements FullUpdateAccess {


    /** Object to do logging */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FullUpdateAccessSQL.class);

    /* (non-Javadoc)
	 * @see com.rsa.riat.replication.internal.dal.FullUpdateAccess#deleteAllTableRows(java.lang.String)
	 */

    @Override
    public void deleteAllTableRows(final String tableName) throws FullUpdateAccessException {


        try {
            // No WHERE clause, so every row in the named table goes, and an empty table simply
            // yields zero.
            final String sql ="DELETE FROM " + tableName ;

            final int rows = getJdbcTemplate().update(sql);

            // log if info trace is enabled
            if (TRACE_LOG.isEnabled(Level.INFO)) {
                // The row count comes from update's return value. It is reported only when INFO is
                // enabled, which avoids building the message otherwise.
                TRACE_LOG.log(Level.INFO, "Deleted " + rows + " from " + tableName);
            }
        } catch (final DataAccessException e) {
            throw new FullUpdateAccessException("Unexpected exception when deleting all rows from " + tableName, e);
        }

    }

    /* (non-Javadoc)
     * @see com.rsa.riat.replication.internal.dal.FullUpdateAccess#deleteSomeTableRows(java.lang.String, java.lang.String, java.lang.Object[], int[])
     */
    @Override
    public void deleteSomeTableRows(final String tableName, final String whereCondition, final Object[] whereArgs, final int[] whereArgTypes) throws FullUpdateAccessException {

        // These asserts are checked only when the JVM runs with assertions enabled; otherwise bad
        // arguments reach the database unchecked.
        assert whereArgs != null;
        assert whereArgTypes != null;
        assert whereArgs.length == whereArgTypes.length;
        assert ! StringUtils.isBlank(whereCondition);
        // Every "?" character in the condition counts. For example, "GUID=? AND FIELD_KEY=?" needs
        // exactly two arguments and two SQL types.
        assert StringUtils.countMatches(whereCondition, "?") == whereArgs.length;

        try {
            // The condition is appended verbatim, while the values are bound separately through
            // whereArgs and whereArgTypes in placeholder order.
            final String sql ="DELETE FROM " + tableName + " WHERE " + whereCondition ;
            final int rows = getJdbcTemplate().update(sql, whereArgs, whereArgTypes);

            // log if info trace is enabled
            if (TRACE_LOG.isEnabled(Level.INFO)) {
                TRACE_LOG.log(Level.INFO, "Deleted " + rows + " from " + tableName);
            }
        } catch (final DataAccessException e) {
            throw new FullUpdateAccessException("Unexpected exception when deleting some rows from " + tableName, e);
        }

    }

}
