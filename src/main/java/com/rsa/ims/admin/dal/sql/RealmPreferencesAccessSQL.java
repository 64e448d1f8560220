/*
 * Stores and loads a realm's console preferences in IMS_REALM_PREFERENCE, keyed by the realm id in
 * SD_ID. It follows the same JDBC pattern as the principal preference access: take a connection,
 * run prepared statements, release everything in finally blocks and translate SQLExceptions
 * through errorHelper. Unlike the principal version, no method checks first that the realm exists,
 * and missing-data cases surface as InvalidArgumentException rather than DataNotFoundException.
 * Values are written with setCharacterStream and read back through streamToString.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.RealmPreferencesAccess;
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

public class RealmPreferencesAccessSQL
    extends GenericAccessSQL
    implements RealmPreferencesAccess
{

    /**
     * Inserts one row per preference, each with a fresh IMSGUID as row id and all sharing the
     * realm id. The loop stops at the first failure.
     */
    public void addRealmPreferences(GUID realm,
                                    ConsolePreference[] preferences)
            throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
    {
        // Kept outside the try so a duplicate error can name the preference being inserted; null
        // if the failure comes before the loop.
        ConsolePreference pref = null;
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
            stmt = conn.prepareStatement("INSERT INTO IMS_REALM_PREFERENCE (ID, SD_ID,"
                                         + "NAME, PREFERENCE_VALUE) VALUES (?, ?, ?, ?)");
            try
            {
                // Bound once; only parameters 1, 3 and 4 change per row.
                stmt.setString(2, realm.getId());

                for (int i = 0; i < preferences.length; i++)
                {
                    pref = preferences[i];
                    IMSGUID guid = new IMSGUID();
                    stmt.setString(1, guid.getId());
                    stmt.setString(3, pref.getName());
                    stmt.setCharacterStream(4, new StringReader(pref.getValue()),
                    pref.getValue().length());
                    stmt.executeUpdate();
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
            // Code 1 becomes DuplicateDataException and code 2 an InvalidArgumentException
            // carrying the realm id under DATA_NOT_FOUND_1. Code 4 becomes an
            // InvalidArgumentException tagged DATA_TOO_LONG, and anything else is logged and
            // wrapped.
            switch (errorHelper.analyzeSQLException(e))
            {
                case 1:

                    if (pref != null)
                    {
                        throw new DuplicateDataException(
                                "Duplicated realm preference", "DUPLICATE_ENTRY",
                                pref.getName(), pref.getValue());
                    }

                    throw new DuplicateDataException(
                            "Duplicated realm preference", "DUPLICATE_ENTRY");

                case 2:

                    throw new InvalidArgumentException(e.getMessage(), "DATA_NOT_FOUND_1",
                    new Object[]
                    { realm.getId()});

                case 4:

                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");

                default:

                    logUnexpectedSQLException(e,
                                              SystemActionKey.CREATE_REALM_PREFERENCES,
                                              realm.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        }
    }

    /**
     * Replaces the value of each existing named preference. Each UPDATE must affect exactly one
     * row; otherwise InvalidArgumentException is raised and the remaining preferences are not
     * processed.
     */
    public void updateRealmPreferences(GUID realm, ConsolePreference[] preferences)
            throws UnexpectedDataStoreException, InvalidArgumentException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
                stmt = conn.prepareStatement("UPDATE IMS_REALM_PREFERENCE"
                    + " SET PREFERENCE_VALUE = ? WHERE SD_ID = ? AND NAME = ?");
                try
                {
                    stmt.setString(2, realm.getId());

                    for (int i = 0; i < preferences.length; i++)
                    {
                        ConsolePreference pref = preferences[i];
                        stmt.setCharacterStream(1, new StringReader(pref.getValue()),
                                                pref.getValue().length());
                        stmt.setString(3, pref.getName());
                        // Zero rows means the realm or the name has no match. This exception is
                        // not an SQLException, so it passes straight out through the finally.
                        if (stmt.executeUpdate() != 1)
                        {
                            throw new InvalidArgumentException(
                                   "Realm or realm preference name not found.",
                                   "DATA_NOT_FOUND_1", new Object[]
                              { realm.getId()});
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

            // Only code 4 is translated; all other classifications are logged and wrapped as
            // UnexpectedDataStoreException.
            switch (errorHelper.analyzeSQLException(e))
            {

                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(e,SystemActionKey.UPDATE_REALM_PREFERENCES,
                                              realm.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        }
    }

    /**
     * Deletes every preference of the realm. With no matching rows the delete affects nothing and
     * no exception is raised.
     */
    public void deleteRealmPreferences(GUID realm) throws UnexpectedDataStoreException
    {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try
        {
            try
            {
                 stmt = conn.prepareStatement("DELETE FROM IMS_REALM_PREFERENCE "
                                                        + "WHERE SD_ID = ?");
                 stmt.setString(1, realm.getId());
                 stmt.executeUpdate();

            }
            finally
            {
                releaseStatement(stmt);
                releaseConnection(conn);
            }
        }
        catch (SQLException e)
        {
            logUnexpectedSQLException(e, SystemActionKey.DELETE_REALM_PREFERENCES,
                                      realm.getId());
            throw new UnexpectedDataStoreException(e);
        }
    }
    
    /**
     * Returns the realm's preferences as an array. Because no existence check is made, the array
     * is empty both when the realm has none and when the realm id is unknown.
     */
    public ConsolePreference[] getRealmPreferences(
            GUID realm) throws UnexpectedDataStoreException
    {
        ArrayList<ConsolePreference> prefs = new ArrayList<ConsolePreference>();
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet results = null;
        try
        {
            try
            {
                    stmt = conn.prepareStatement("SELECT ID, NAME, PREFERENCE_VALUE "
                                                 + "FROM IMS_REALM_PREFERENCE WHERE SD_ID = ?");
                    stmt.setString(1, realm.getId());
                    results = stmt.executeQuery();
                    // The inner finally frees the result set before the outer one frees the
                    // statement and connection.
                    try
                    {
                        while (results.next())
                        {
                            ConsolePreference usrpref = new ConsolePreference();
                            usrpref.setGuid(new IMSGUID(results.getString(1)));
                            // The owner is set to the caller's GUID object, not read from a
                            // column.
                            usrpref.setOwnerGuid(realm);
                            usrpref.setName(results.getString(2));
                            usrpref.setValue(streamToString(results.getCharacterStream(3)));
                            prefs.add(usrpref);
                        }
                     }
                    finally
                    {
                        releaseResultSet(results);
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
            logUnexpectedSQLException(e, SystemActionKey.READ_REALM_PREFERENCES,
                                      realm.getId());
            throw new UnexpectedDataStoreException(e);
        }

        return prefs.toArray(new ConsolePreference[prefs.size()]);
    }

    /**
     * Same chunked reader-to-String conversion as in the principal access class: up to 4096 chars
     * per read until read stops returning a positive count. A null reader gives an empty string,
     * and IOException is rethrown as SQLException for the caller's handler.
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
