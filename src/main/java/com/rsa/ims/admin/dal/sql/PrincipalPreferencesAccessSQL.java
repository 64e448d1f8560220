/*
 * Reads and writes a principal's console preferences in the IMS_PRINCIPAL_PREFERENCE table through
 * JDBC, using the connection, statement and error helpers inherited from GenericAccessSQL. Each
 * public method takes a connection, runs its prepared statements and releases its resources in a
 * finally block. Delete and get first check that the principal exists in IMS_PRINCIPAL_DATA. SQL
 * failures are classified by errorHelper and turned into the domain exceptions the interface
 * declares; unclassified ones are logged under a SystemActionKey and wrapped in
 * UnexpectedDataStoreException. Values travel as character streams both ways, and streamToString
 * turns the stored stream back into a String.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.PrincipalPreferencesAccess;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PrincipalPreferencesAccessSQL
    extends GenericAccessSQL
    implements PrincipalPreferencesAccess
{


    /**
     * Inserts one row per preference, all with the principal's id and each with a newly generated
     * IMSGUID as row id. The loop stops at the first failing row, so rows before it have already
     * been executed.
     */
    public void addPrincipalPreferences(
            GUID principal,
            ConsolePreference[] preferences
            )
            throws UnexpectedDataStoreException, DuplicateDataException,
            DataNotFoundException, InvalidArgumentException
    {
        // Declared outside the try so the catch can report which preference was being inserted
        // when the SQL error arose. It stays null if the failure happens before the loop, for
        // example in prepareStatement.
        ConsolePreference pref = null;
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
            stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_PREFERENCE "
                    + "(ID, PRINCIPAL_DATA_ID,NAME, PREFERENCE_VALUE) "
                    + "VALUES (?, ?, ?, ?)");
            try
            {
                // Parameter 2 is bound once because the principal id is the same for every row;
                // parameters 1, 3 and 4 are rebound on each pass.
                stmt.setString(2, principal.getId());

                for (int i = 0; i < preferences.length; i++)
                {
                    pref = preferences[i];
                    IMSGUID guid = new IMSGUID();
                    stmt.setString(1, guid.getId());
                    stmt.setString(3, pref.getName());
                    // The value goes in as a character stream sized by its String length, matching
                    // getPrincipalPreferences, which reads it back through getCharacterStream.
                    stmt.setCharacterStream(4, new StringReader(pref.getValue()),
                            pref.getValue().length());
                    stmt.executeUpdate();
                }
            }
            finally
            {
                // These releases run before the catch below, so the statement and connection are
                // already given back when the error is classified.
                releaseStatement(stmt);
                releaseConnection(conn);
            }
        }
        catch (SQLException e)
        {
            // The helper's classification picks the exception: code 1 gives
            // DuplicateDataException, 2 gives DataNotFoundException for the principal, 4 gives
            // InvalidArgumentException tagged DATA_TOO_LONG, and any other code is logged and
            // wrapped.
            switch (errorHelper.analyzeSQLException(e))
            {
                case 1:
                    // With a known preference the exception carries its name and value, so the
                    // caller sees which entry collided.
                    if (pref != null)
                    {
                        throw new DuplicateDataException(
                                "Duplicated realm preference", "DUPLICATE_ENTRY",
                                pref.getName(), pref.getValue());
                    }
                    throw new DuplicateDataException(
                            "Duplicated realm preference", "DUPLICATE_ENTRY");

                case 2:

                    throw new DataNotFoundException("Principal not found.",
                            "DATA_NOT_FOUND_1", new Object[]
                            { principal.getId() });

                case 4:

                    throw new InvalidArgumentException(e.getMessage(),
                            "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(
                            e,
                            SystemActionKey.CREATE_PRINCIPAL_PREFERENCES,
                            principal.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        }
    }


    /**
     * Overwrites the value of each named preference. A preference must already exist, since the
     * loop requires each UPDATE to touch exactly one row.
     */
    public void updatePrincipalPreferences(
            GUID principal, ConsolePreference[] preferences)
            throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
            stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_PREFERENCE"
                    + " SET PREFERENCE_VALUE = ? WHERE PRINCIPAL_DATA_ID = ? AND NAME = ?");
            try
            {
                stmt.setString(2, principal.getId());

                for (int i = 0; i < preferences.length; i++)
                {
                    ConsolePreference pref = preferences[i];
                    stmt.setCharacterStream(1,
                            new StringReader(pref.getValue()),
                            pref.getValue().length());
                    stmt.setString(3, pref.getName());
                    // A count of 0 (no matching principal or name) or more than 1 raises
                    // DataNotFoundException and skips the remaining preferences. It is not an
                    // SQLException, so it bypasses the catch below but still passes through the
                    // finally.
                    if (stmt.executeUpdate() != 1)
                    {
                        throw new DataNotFoundException(
                                "Principal or Principal Preferences not found.",
                                "DATA_NOT_FOUND_1",
                                new Object[]
                                { principal.getId() });
                    }
                }

            }
            finally
            {
                releaseStatement(stmt);
                releaseConnection(conn);
            }
        }
        catch (SQLException e)
        {
            // Only code 4 is mapped here; every other classification, including those the add
            // method maps, is logged and wrapped as UnexpectedDataStoreException.
            switch (errorHelper.analyzeSQLException(e))
            {
                case 4:
                    throw new InvalidArgumentException(e.getMessage(),
                            "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(
                            e,
                            SystemActionKey.UPDATE_PRINCIPAL_PREFERENCES,
                            principal.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        }
    }

    /**
     * Removes all preferences of a principal after confirming the principal row exists. An unknown
     * principal raises DataNotFoundException, while a known principal with no preferences succeeds
     * with zero rows deleted.
     */
    public void deletePrincipalPreferences(GUID principal) throws UnexpectedDataStoreException, DataNotFoundException
    {
        Connection conn = getConnection();
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        ResultSet results = null;
        try
        {
                stmt1 = conn.prepareStatement("SELECT ID FROM IMS_PRINCIPAL_DATA WHERE ID = ?");
                stmt1.setString(1, principal.getId());
                results = stmt1.executeQuery();

                if (!results.next())
                {
                    // Thrown inside the try but not an SQLException, so it escapes the catch; the
                    // finally still releases everything.
                    throw new DataNotFoundException("Principal not found.",
                                                    "DATA_NOT_FOUND_1",
                                                    new Object[] { principal.getId()});
                }

                stmt2 = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_PREFERENCE "
                        + "WHERE PRINCIPAL_DATA_ID = ?");
                stmt2.setString(1, principal.getId());
                stmt2.executeUpdate();
            
        }
        catch (SQLException e)
        {
            logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL_PREFERENCES,
                                      principal.getId());
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            // Releases run in reverse order of acquisition: result set, both statements, then the
            // connection.
            releaseResultSet(results);
            releaseStatement(stmt1);
            releaseStatement(stmt2);
            releaseConnection(conn);
        }
    }
    
    /**
     * Returns every stored preference of the principal as an array, empty when the principal
     * exists but has none. The existence check first separates that case from an unknown
     * principal, which raises DataNotFoundException.
     */
    public ConsolePreference[] getPrincipalPreferences(
            GUID principal) throws UnexpectedDataStoreException, DataNotFoundException
    {
        ArrayList<ConsolePreference> prefs = new ArrayList<ConsolePreference>();
        Connection conn = getConnection();
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        ResultSet results1 = null;
        ResultSet results2 = null;
        try
        {
                stmt1 = conn.prepareStatement("SELECT ID FROM IMS_PRINCIPAL_DATA WHERE ID = ?");
                stmt1.setString(1, principal.getId());
                results1 = stmt1.executeQuery();

                if (!results1.next())
                {
                    throw new DataNotFoundException("Principal not found.",
                                                    "DATA_NOT_FOUND_1",
                                                    new Object[] { principal.getId()});
                }

                stmt2 = conn.prepareStatement("SELECT ID, NAME, PREFERENCE_VALUE "
                        + "FROM IMS_PRINCIPAL_PREFERENCE WHERE PRINCIPAL_DATA_ID = ?");
                stmt2.setString(1, principal.getId());
                results2 = stmt2.executeQuery();

                    while (results2.next())
                    {
                        ConsolePreference usrpref = new ConsolePreference();
                        usrpref.setGuid(new IMSGUID(results2.getString(1)));
                        // The owner is the caller's GUID object, not a value read from the row.
                        usrpref.setOwnerGuid(principal);
                        usrpref.setName(results2.getString(2));
                        // Column 3 is read as a stream, the counterpart of setCharacterStream on
                        // write.
                        usrpref.setValue(streamToString(results2.getCharacterStream(3)));
                        prefs.add(usrpref);
                    }

        }
        catch (SQLException e)
        {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL_PREFERENCES,
                                      principal.getId());
            throw new UnexpectedDataStoreException(e);
        }
        finally
        {
            releaseResultSet(results1);
            releaseResultSet(results2);
            releaseStatement(stmt1);
            releaseStatement(stmt2);
            releaseConnection(conn);
        }

        // Sizing the target array to the list gives an array holding exactly the rows read.
        return prefs.toArray(new ConsolePreference[prefs.size()]);
    }

    /**
     * Drains the reader into a String in chunks until read stops returning a positive count; a
     * null reader, as JDBC returns for an SQL NULL column, yields an empty string. IOException is
     * rethrown as SQLException so the caller's single SQLException handler covers it.
     */
    private String streamToString(Reader in) throws SQLException
    {
        if (in == null)
        {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        try
        {
            char[] charbuf = new char[4096];
            // Example: a 10000-char value read with full buffers appends 4096, 4096 and 1808
            // chars, then read returns -1 and the loop ends.
            for (int i = in.read(charbuf); i > 0; i = in.read(charbuf))
            {
                buf.append(charbuf, 0, i);
            }
        }
        catch (IOException e)
        {
            throw new SQLException(e.getMessage());
        }

        return buf.toString();
    }
}
