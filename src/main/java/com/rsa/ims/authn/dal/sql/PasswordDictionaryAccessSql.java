package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.dal.PasswordDictionary;
import com.rsa.ims.authn.dal.PasswordDictionaryAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.connectionpool.manager.ConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A PasswordDictionaryAccess implementation, using an SQL database as the data repository.
 * A dictionary is a row of IMS_AUTHN_PWD_DICTIONARY with its words, one a row, in
 * IMS_AUTHN_PWD_DICTIONARY_WORD; password policies refer to it by DICTIONARY_ID.
 * The dictionary in use is the one the system default password policy refers to.
 */
public class PasswordDictionaryAccessSql implements PasswordDictionaryAccess {

    private static final String SELECT_DICTIONARY = "SELECT ID, NAME, NOTES FROM IMS_AUTHN_PWD_DICTIONARY";

    private static final String SELECT_SYSTEM_DICTIONARY = "SELECT d.ID, d.NAME, d.NOTES"
        + " FROM IMS_AUTHN_PWD_DICTIONARY d, IMS_AUTHN_PASSWORD_POLICY p"
        + " WHERE p.DICTIONARY_ID = d.ID AND p.SYSTEM_DEFAULT = ?";

    private ConnectionManager connectionManager;

    /** {@inheritDoc} */
    public Collection getPasswordDictionaries() {
        return query(SELECT_DICTIONARY, new Object[0]);
    }

    /** {@inheritDoc} */
    public PasswordDictionary lookup(final GUID passwordDictGuid) throws DataNotFoundException {
        // A null guid fails with NullPointerException before a connection is taken.
        return first(query(SELECT_DICTIONARY + " WHERE ID = ?", new Object[] { passwordDictGuid.getId() }));
    }

    /** {@inheritDoc} */
    public PasswordDictionary lookupSystemPasswordDictionary() throws DataNotFoundException {
        // Policies mark the system default with the CHAR value "1". If no policy is marked,
        // DataNotFoundException is thrown. If several are marked, whichever row the database
        // returns first is used.
        return first(query(SELECT_SYSTEM_DICTIONARY, new Object[] { "1" }));
    }

    /** {@inheritDoc} */
    public Collection searchPasswordInDictionary(final GUID passwordDictionaryGuid, final String valuesToSearch) {
        final Collection<String> found = new ArrayList<String>();
        // A null dictionary or value gives an empty result rather than an exception.
        if (passwordDictionaryGuid == null || valuesToSearch == null) {
            return found;
        }
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connx.prepareStatement("SELECT WORD FROM IMS_AUTHN_PWD_DICTIONARY_WORD"
                + " WHERE DICTIONARY_ID = ? AND LOWER(WORD) = ?");
            stmt.setString(1, passwordDictionaryGuid.getId());
            // Both sides are lower-cased, so "Secret" matches a stored "SECRET". The stored
            // spelling is what is returned.
            stmt.setString(2, valuesToSearch.toLowerCase());
            rs = stmt.executeQuery();
            while (rs.next()) {
                found.add(rs.getString(1));
            }
            return found;
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanup(connx, stmt, rs);
        }
    }

    /** {@inheritDoc} */
    public void delete(final GUID dictionaryId) throws ObjectInUseException {
        // A dictionary still named by any password policy is refused before anything is deleted.
        if (checkForeignKeyConstraint(dictionaryId)) {
            throw new ObjectInUseException("The password dictionary is used by a password policy",
                "PWD_DICTIONARY_IN_USE");
        }
        // Words go first, so no word row is left pointing at a removed dictionary row.
        update("DELETE FROM IMS_AUTHN_PWD_DICTIONARY_WORD WHERE DICTIONARY_ID = ?", dictionaryId.getId());
        update("DELETE FROM IMS_AUTHN_PWD_DICTIONARY WHERE ID = ?", dictionaryId.getId());
    }

    /** {@inheritDoc} */
    public boolean checkForeignKeyConstraint(final GUID dictionaryId) {
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connx.prepareStatement("SELECT COUNT(*) FROM IMS_AUTHN_PASSWORD_POLICY WHERE DICTIONARY_ID = ?");
            stmt.setString(1, dictionaryId.getId());
            rs = stmt.executeQuery();
            // True when at least one policy refers to the dictionary. COUNT(*) yields one row, and
            // the next() check keeps getInt from being read without a current row.
            return rs.next() && rs.getInt(1) > 0;
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanup(connx, stmt, rs);
        }
    }

    /** {@inheritDoc} */
    public GUID store(final Reader data, final String name, final String notes) throws InvalidArgumentException {
        // Notes may be null, but the name must be non-empty. The guid is generated here, not by
        // the database.
        if (data == null || name == null || name.length() == 0) {
            throw new InvalidArgumentException("A password dictionary needs a name and its words",
                "PWD_DICTIONARY_INVALID");
        }
        final GUID guid = new IMSGUID();
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        boolean autoCommit = true;
        try {
            // The caller's auto-commit setting is saved so the finally block can restore it. It
            // starts as true in case getAutoCommit itself fails.
            autoCommit = connx.getAutoCommit();
            // With auto-commit off, the dictionary row and all its words commit together, or roll
            // back together on any failure.
            connx.setAutoCommit(false);
            stmt = connx.prepareStatement("INSERT INTO IMS_AUTHN_PWD_DICTIONARY (ID, NAME, NOTES) VALUES (?, ?, ?)");
            stmt.setString(1, guid.getId());
            stmt.setString(2, name);
            stmt.setString(3, notes);
            stmt.executeUpdate();
            stmt.close();

            stmt = connx.prepareStatement("INSERT INTO IMS_AUTHN_PWD_DICTIONARY_WORD (DICTIONARY_ID, WORD) VALUES (?, ?)");
            final BufferedReader reader = new BufferedReader(data);
            String line;
            // Lines are trimmed and blank ones skipped, but duplicates are not filtered: " abc
            // \n\nabc" adds "abc" twice.
            while ((line = reader.readLine()) != null) {
                final String word = line.trim();
                if (word.length() > 0) {
                    stmt.setString(1, guid.getId());
                    stmt.setString(2, word);
                    stmt.addBatch();
                }
            }
            // An empty reader leaves the batch empty, so a dictionary with no words is still
            // committed.
            stmt.executeBatch();
            connx.commit();
            return guid;
        } catch (SQLException e) {
            // SQL and read failures both undo the partial inserts and surface as
            // InvalidArgumentException naming the dictionary.
            rollback(connx);
            throw new InvalidArgumentException("Unable to store the password dictionary " + name,
                "PWD_DICTIONARY_INVALID", e, new Object[] { name });
        } catch (IOException e) {
            rollback(connx);
            throw new InvalidArgumentException("Unable to read the password dictionary " + name,
                "PWD_DICTIONARY_INVALID", e, new Object[] { name });
        } finally {
            try {
                connx.setAutoCommit(autoCommit);
            } catch (SQLException e) {
                // the connection is released below anyway
            }
            cleanup(connx, stmt, null);
        }
    }

    /**
     * Exports the words of the dictionary in use, one a line, in UTF-8.
     */
    public byte[] export() throws DataNotFoundException, UnexpectedDataStoreException {
        // Only the dictionary of the system default policy is exported. A missing one throws
        // before any connection is opened.
        final PasswordDictionary dictionary = lookupSystemPasswordDictionary();
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connx.prepareStatement("SELECT WORD FROM IMS_AUTHN_PWD_DICTIONARY_WORD WHERE DICTIONARY_ID = ?");
            stmt.setString(1, dictionary.getGuid().getId());
            rs = stmt.executeQuery();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (rs.next()) {
                // Every word, including the last, ends in "\n": words "a" and "bb" give the 5
                // bytes "a\nbb\n", and an empty dictionary gives a zero-length array.
                out.write((rs.getString(1) + "\n").getBytes("UTF-8"));
            }
            return out.toByteArray();
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (UnsupportedEncodingException e) {
            throw new UnexpectedDataStoreException(e);
        } catch (IOException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanup(connx, stmt, rs);
        }
    }

    public void setConnectionManager(final ConnectionManager newConnectionManager) {
        this.connectionManager = newConnectionManager;
    }

    private Collection<PasswordDictionary> query(final String sql, final Object[] args) {
        final Collection<PasswordDictionary> result = new ArrayList<PasswordDictionary>();
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connx.prepareStatement(sql);
            // Arguments are bound in array order to the 1-based placeholders.
            for (int i = 0; i < args.length; i++) {
                stmt.setObject(i + 1, args[i]);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                final PasswordDictionary dictionary = new PasswordDictionary();
                // Columns are read by position, so both SELECT constants must keep the order ID,
                // NAME, NOTES.
                dictionary.setGuid(new IMSGUID(rs.getString(1)));
                dictionary.setName(rs.getString(2));
                dictionary.setNotes(rs.getString(3));
                result.add(dictionary);
            }
            return result;
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanup(connx, stmt, rs);
        }
    }

    private static PasswordDictionary first(final Collection<PasswordDictionary> dictionaries)
        throws DataNotFoundException {
        if (dictionaries.isEmpty()) {
            throw new DataNotFoundException("Password dictionary not found", "DATA_NOT_FOUND");
        }
        // Without an ORDER BY, the row taken is whichever the database returns first, so callers
        // must not rely on which of several matches they get.
        return dictionaries.iterator().next();
    }

    private void update(final String sql, final String id) {
        Connection connx = getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = connx.prepareStatement(sql);
            stmt.setString(1, id);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            cleanup(connx, stmt, null);
        }
    }

    private Connection getConnection() {
        return this.connectionManager.getIMSSQLConnection().getConnection();
    }

    private static void rollback(final Connection connx) {
        try {
            connx.rollback();
        } catch (SQLException e) {
            // nothing more can be undone
        }
    }

    /**
     * Resources are closed from result set to connection. Each close failure is swallowed so the
     * later resources are still closed.
     */
    private static void cleanup(final Connection connx, final PreparedStatement stmt, final ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            // Ignore this error
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            // Ignore this error
        }
        try {
            if (connx != null) {
                connx.close();
            }
        } catch (SQLException e) {
            // doesn't matter we can't close the connection.
        }
    }
}
