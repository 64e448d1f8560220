package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.dal.DomainObject;
import com.rsa.ims.authn.dal.JoinTableAccess;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Simple table access for any number of types of joins between any number of
 * types of objects.
 *
 */
public abstract class JoinTableAccessSqlBase
    implements JoinTableAccess {
  /**
   * Trace Log.
   */
  private static TraceLog trace = TraceLog.getTraceLogger(JoinTableAccessSqlBase.class);
  /**
   * SQL error detection helper object.
   */
  private SQLErrorHelper sqlErrorHelper = null;
  /**
   * The connection manager instance.
   */
  private ConnectionManager connectionManager;

  /**
   * Placeholder init method.
   */
  public void init() {}
  /**
   * Return the connection manager object.
   *
   * @return ConnectionManager
   */
  public ConnectionManager getConnectionManager() {
    return connectionManager;
  }
  /**
   * Set the internal connectionManager member.
   *
   * @param newConnectionManager
   *            The new ConnectionManager
   */
  public void setConnectionManager(final ConnectionManager newConnectionManager) {
    // Must be set before any data method runs, because getIMSSQLConnection dereferences it without
    // a null check.
    this.connectionManager = newConnectionManager;
  }
  /**
   * Set the SQLErrorHelper object.
   *
   * @param newErrorHelper
   *            The new SQLErrorHelper
   */
  public void setErrorHelper(final SQLErrorHelper newErrorHelper) {
    // A helper set here before the first connection is kept. Otherwise one is built from the first
    // connection obtained.
    this.sqlErrorHelper = newErrorHelper;
  }
  /**
   * Insert a join between two entities into the DB.
   *
   * @param first
   *            One half of the join
   * @param second
   *            The other half of the join
   * @param joinTable
   *            The join table
   * @throws DuplicateDataException
   *             Thrown if the join exists
   * @throws ForeignKeyConstraintViolationException
   *             Thrown if any foreign key constraints are violated
   */
  void addRow(final GUID first,
              final GUID second,
              final String joinTable)
              throws DuplicateDataException,
              ForeignKeyConstraintViolationException {
    // The connection is always closed in the finally block. The statement is closed only when
    // execution succeeds.
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      // Create the statement with parameters in positions
      conn = getIMSSQLConnection();
      // Table and column names are joined into the SQL text and only the two GUIDs are bound, so
      // joinTable must be a real table name. Column order follows getFirstJoinField then
      // getSecondJoinField.
      stmt =
          conn.prepareStatement("INSERT INTO " + joinTable + "(" + getFirstJoinField() + ","
              + getSecondJoinField() + ") VALUES (?,?)");
      // GUIDs are stored in their string form. Parameter 1 goes with the first join field and
      // parameter 2 with the second.
      stmt.setString(1, first.toString());
      stmt.setString(2, second.toString());

      stmt.execute();
      stmt.close();
    } catch (SQLException sqle) {
      // analyzeSQLException sorts the failure into a code: 1 is read as a duplicate row and 2 as a
      // foreign key violation. Any other code is logged and rethrown unchecked.
      switch (sqlErrorHelper.analyzeSQLException(sqle)) {
        case 1:
          throw new DuplicateDataException(sqle.getMessage(), "OBJECT_DUPLICATE");
        case 2:
          // One of the guids was invalid
          throw new ForeignKeyConstraintViolationException(sqle.getMessage());
        default:
          if (trace.isEnabled(Level.ERROR)) {
            trace.log(Level.ERROR, "Unknown SQL Exception", sqle);
          }
          // Only codes 1 and 2 are translated to checked exceptions; every other value ends here.
          throw new UnexpectedDataStoreException(sqle);
      }
    } finally {
      try {
        // conn stays null if getting the connection failed, so it is checked before closing. A
        // failed close is logged but does not replace the result or the exception already thrown.
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex) {
        if (trace.isEnabled(Level.ERROR)) {
          trace.log(Level.ERROR, "failed to close the connection", ex);
        }
      }
    }

    return;
  }
  /**
   * Update an existing join. The row is selected by the first field of the
   * join and its second field is set to the new value.
   *
   * @param first
   *            The value of the first field in the join. This is the one we
   *            use to specify rows to be modified.
   * @param second
   *            The new value for the second field of the join
   * @param joinTable
   *            The table on which to perform the update.
   * @throws DuplicateDataException
   *             Thrown if the update would create a duplicate join.
   * @throws ForeignKeyConstraintViolationException
   *             Thrown if the foreign key constraint is violated
   */
  void updateRow(final GUID first,
                 final GUID second,
                 final String joinTable)
                 throws DuplicateDataException,
                 ForeignKeyConstraintViolationException {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = getIMSSQLConnection();
      String sqlStatement = "";

      // The WHERE clause comes after SET in the text, so the new second value is bound first and
      // the selecting first value second.
      sqlStatement += " WHERE " + getFirstJoinField() + " = ?";
      stmt =
          conn.prepareStatement("UPDATE " + joinTable + " SET " + getSecondJoinField()
              + " = ?" + sqlStatement);
      // Parameter order follows the SQL text: 1 is the SET value and 2 is the WHERE value.
      stmt.setString(1, second.toString());
      stmt.setString(2, first.toString());

      // Exactly one row must change. Zero rows (no join for first) or several rows (first maps to
      // many) both raise UnexpectedDataStoreException, and the statement is left open.
      if (stmt.executeUpdate() != 1) {
        // UnexpectedDataStoreException is not a SQLException, so it skips the catch below and
        // leaves through finally, which still closes the connection.
        throw new UnexpectedDataStoreException(joinTable + " update failed");
      }
      stmt.close();
    } catch (SQLException sqle) {
      // The same error mapping as addRow: code 1 is a duplicate, code 2 a foreign key violation,
      // anything else unexpected.
      switch (sqlErrorHelper.analyzeSQLException(sqle)) {
        case 1:
          throw new DuplicateDataException(sqle.getMessage(), "OBJECT_DUPLICATE");
        case 2:
          // One of the guids was invalid
          throw new ForeignKeyConstraintViolationException(sqle.getMessage());
        default:
          if (trace.isEnabled(Level.ERROR)) {
            trace.log(Level.ERROR, "Unknown SQL Exception", sqle);
          }
          throw new UnexpectedDataStoreException(sqle);
      }
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex) {
        if (trace.isEnabled(Level.ERROR)) {
          trace.log(Level.ERROR, "failed to close the connection", ex);
        }
      }
    }

    return;
  }
  /**
   * Generic deletion hidden by named public methods.
   *
   * @param guid
   *            The GUID to delete
   * @param joinTable
   *            The join table to operate on
   * @param sqlString
   *            The SQL command to use
   */
  private void performDeletion(final GUID guid,
                               final String joinTable,
                               final String sqlString) {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = getIMSSQLConnection();
      stmt = conn.prepareStatement(sqlString);
      // A null guid means the SQL has no placeholder and carries its values inline, as deleteRows
      // builds it. Callers passing a guid must supply exactly one "?".
      if (guid != null) {
        stmt.setString(1, guid.toString());
      }
      stmt.execute();
      stmt.close();
    } catch (SQLException sqle) {
      // Deletion failures are not sorted into duplicate or foreign key cases. Every SQLException
      // becomes UnexpectedDataStoreException.
      throw new UnexpectedDataStoreException(sqle);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex) {
        if (trace.isEnabled(Level.ERROR)) {
          trace.log(Level.ERROR, "Failed to close the connection", ex);
        }
      }
    }
  }
  /**
   * Delete a specified GUID from a join, matched against the first field of
   * the join. Note that this will delete multiple rows in the case of a
   * one-to-many mapping.
   *
   * @param guid
   *            The GUID to delete
   * @param joinTable
   *            The join table to operate on
   */
  void deleteRow(final GUID guid,
                 final String joinTable) {
    // Matching on the first field removes every row for that GUID, which may be several in a
    // one-to-many join.
    performDeletion(guid, joinTable, "DELETE FROM " + joinTable + " WHERE "
        + getFirstJoinField() + " =?");
  }
  /**
   * Delete multiple join entries from the specified table given the first means
   * of identification.
   *
   * @param firstColList
   *            Collection of first-field GUIDs to remove
   * @param joinTable
   *            Join table to remove entries from
   */
  public void deleteRows(final Collection firstColList,
                         final String joinTable) {
    // The clause is built as "<field> = '<guid>'" terms joined by "OR ", with the GUID text placed
    // inline rather than bound. For example, two GUIDs give "F = 'g1'OR F = 'g2'".
    final String OR = "OR ";
    Iterator iterator;
    StringBuffer sb = new StringBuffer();
    // This also records whether any term was written, and the empty check after the loop relies on
    // it.
    boolean orNeeded = false;
    GUID ss;
    StringBuffer eqStr;
    final String quote = "'";
    final String eq = " = '";

    iterator = firstColList.iterator();
    while (iterator.hasNext()) {
      // OR goes in front of every term except the first. orNeeded becomes true only after the
      // first term is written.
      if (orNeeded) {
        sb.append(OR);
      }
      // Each element must be a GUID, or the cast throws ClassCastException.
      ss = (GUID) iterator.next();

      // Every term repeats the first join field, so rows are matched on that field only, never on
      // the second.
      eqStr = new StringBuffer(getFirstJoinField());
      eqStr.append(eq).append(ss.toString()).append(quote);
      sb.append(eqStr);
      orNeeded = true;
    }

    // An empty collection returns here without taking a connection, so a DELETE with an empty
    // WHERE is never issued.
    if (!orNeeded) {
      return;
    }
    // null is passed as the guid because the values are already in the SQL text, so
    // performDeletion binds nothing.
    performDeletion(null, joinTable, "DELETE FROM " + joinTable + " WHERE " + sb.toString());
  }
  /**
   * Delete an entry from the join table on the basis of the second GUID
   * specified. This may delete many entries in the join table.
   *
   * @param guid
   *            The GUID to delete from the join table
   * @param joinTable
   *            The join table from which to delete
   */
  void deleteRowByPolicy(final GUID guid,
                         final String joinTable) {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      conn = getIMSSQLConnection();
      // This matches on the second join field, so every row pointing to that second GUID is
      // removed.
      stmt =
          conn.prepareStatement("DELETE FROM " + joinTable + " WHERE " + getSecondJoinField()
              + " =?");
      // guid must not be null here; its string form is the only bound parameter.
      stmt.setString(1, guid.toString());

      stmt.execute();
      stmt.close();
    } catch (SQLException sqle) {
      // As in performDeletion, every SQL failure becomes UnexpectedDataStoreException, with no
      // duplicate or foreign key mapping.
      throw new UnexpectedDataStoreException(sqle);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex) {
        if (trace.isEnabled(Level.ERROR)) {
          trace.log(Level.ERROR, "Failed to close the connection", ex);
        }
      }
    }
  }
  /**
   * Return true if the specified join entry exists. This is an inclusive search
   * on both sides of the join.
   *
   * @param first
   *            One half of the join
   * @param second
   *            The other half of the join
   * @param joinTable
   *            The table to search
   * @return true if the join exists
   */
  boolean hasAnExactEntry(final GUID first,
                          final GUID second,
                          final String joinTable) {
    // Both fields must match for a hit, so the SQL has two placeholders, bound in first and second
    // order.
    return hasEntry(first,
                    second,
                    "SELECT * FROM " + joinTable + " WHERE " + getFirstJoinField()
                        + " =? AND " + getSecondJoinField() + " =?");
  }
  /**
   * Return true if an entry for the search term exists where the search term is
   * on the first field of the join.
   *
   * @param first
   *            First part of the join to find
   * @param joinTable
   *            The join table to search
   * @return true if the join row exists
   */
  boolean hasAnEntry(final GUID first,
                     final String joinTable) {
    // This matches on the first field only. guid2 is null so that hasEntry binds just one
    // parameter.
    return hasEntry(first,
                    null,
                    "SELECT * FROM " + joinTable + " WHERE " + getFirstJoinField() + " =?");
  }
  /**
   * Generic function to locate a value in a join.
   *
   * @param guid
   *            The first GUID to find.
   * @param guid2
   *            The second GUID to find. This may be null if only the first
   *            search parameter is used.
   * @param lookupSql
   *            The SQL string to use
   * @return true if the given join string is found
   */
  private boolean hasEntry(final GUID guid,
                           final GUID guid2,
                           final String lookupSql) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Stays false unless a row is actually read.
    boolean bFound = false;

    try {
      conn = getIMSSQLConnection();
      stmt = conn.prepareStatement(lookupSql);
      // guid must not be null. guid2 is bound only when given, and the placeholder count in
      // lookupSql must match.
      stmt.setString(1, guid.toString());
      if (guid2 != null) {
        stmt.setString(2, guid2.toString());
      }
      rs = stmt.executeQuery();
      try {
        // Only whether a row exists matters. One row is enough and the remaining rows are not
        // read.
        if (rs.next()) {
          bFound = true;
        }
      } catch (SQLException e) {
        // A failure while reading the row is reported as not found, but a failure in executeQuery
        // itself is rethrown below as UnexpectedDataStoreException.
        bFound = false;
      } finally {
        // The result set is closed even if next() throws, before the statement is closed.
        rs.close();
      }
      // Reached only if executeQuery succeeded. On any failure the connection is still closed in
      // finally.
      stmt.close();
    } catch (SQLException sqle) {
      throw new UnexpectedDataStoreException(sqle);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception ex) {
        if (trace.isEnabled(Level.ERROR)) {
          trace.log(Level.ERROR, "Failed to close the connection", ex);
        }
      }
    }

    return bFound;
  }
  /**
   * Validate a domain object.
   *
   * @param dobj
   *            The domain object to validate
   */
  abstract void validateDomainObject(DomainObject dobj);
  /**
   * First field for join operations.
   *
   * @return Name of the first part of the join
   */
  abstract String getFirstJoinField();
  /**
   * Second field for the join operations.
   *
   * @return Name of the second part of the join
   */
  abstract String getSecondJoinField();
  /**
   * Return a SQL connection from the connection manager, creating the SQL
   * error helper on first use.
   *
   * @return A SQL connection
   */
  private Connection getIMSSQLConnection() {
    Connection conn = null;

    // Every call takes a fresh connection from the manager, and each caller closes it in its own
    // finally block.
    conn = connectionManager.getIMSSQLConnection().getConnection();
    // The error helper is built from the first connection obtained, unless setErrorHelper already
    // supplied one. Error mapping in the catch blocks relies on this having happened before any
    // SQLException.
    if (sqlErrorHelper == null) {
      // Built once; every later call reuses it, whichever connection it was made from.
      sqlErrorHelper = new SQLErrorHelper(conn);
    }
    return conn;
  }
} // class JoinTableAccessSqlBase
