/*
 * Stores, changes, removes and reads one principal's console preferences as rows of
 * IMS_PRINCIPAL_PREFERENCE, matched by PRINCIPAL_DATA_ID and NAME. Each public method takes a
 * connection from the inherited getConnection and runs one or two prepared statements. It releases
 * the statements, any result set and the connection in finally, so they are freed on return and on
 * every exception. errorHelper reduces each SQLException to a code, and a few codes become domain
 * exceptions; any other code is logged under a per-operation SystemActionKey and rethrown as
 * UnexpectedDataStoreException. Values are written as character streams and read back through
 * streamToString.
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

/**
 * The Class PrincipalPreferencesAccessSQL.
 */
public class PrincipalPreferencesAccessSQL extends GenericAccessSQL implements
		PrincipalPreferencesAccess {

    /**
     * Adds the principal preferences.
     *
     * @param guid the guid
     * @param prefs the prefs
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     * @throws DuplicateDataException the duplicate data exception
     * @throws DataNotFoundException the data not found exception
     * @throws InvalidArgumentException the invalid argument exception
     */
    public void addPrincipalPreferences( GUID guid, ConsolePreference[] prefs )
        throws UnexpectedDataStoreException, DuplicateDataException,
            DataNotFoundException, InvalidArgumentException {
        // prefItem is declared outside the try so the catch block can still name the preference
        // whose insert failed.
        ConsolePreference prefItem = null; 
        
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            // One statement is prepared and reused for every preference; only the per-row
            // parameters are rebound inside the loop.
            stmt = con.prepareStatement( 
                "INSERT INTO IMS_PRINCIPAL_PREFERENCE " +
                "(ID, PRINCIPAL_DATA_ID,NAME, PREFERENCE_VALUE) VALUES (?, ?, ?, ?)" );
            // The owner id is bound to parameter 2 once, before the loop; JDBC keeps a bound
            // parameter until it is rebound or cleared, so every inserted row gets the same
            // principal.
            stmt.setString( 2, guid.getId() );
            // An empty array inserts nothing and returns normally. Rows are executed one at a
            // time, so if the third of five fails the first two have already been executed and no
            // rollback is issued here.
            for( int i=0; i < prefs.length; i++ ) {
                prefItem = prefs[ i ];
                // 
                // generate our own guid
                //
                stmt.setString( 1, new IMSGUID().getId() );
                stmt.setString( 3, prefItem.getName() );    
                // The length passed with the stream is the value's char count, which is exactly
                // what the StringReader yields; a 12-char value binds a 12-char stream.
                Reader textReader = new StringReader( prefItem.getValue() );
                stmt.setCharacterStream( 4, textReader, 
                    prefItem.getValue().length() );
                stmt.executeUpdate();
            }
        }        
        catch ( SQLException ex ) {
            // errorHelper turns the SQLException into a code: 1, 2 and 4 become domain exceptions,
            // and every other code is logged and wrapped.
            switch ( errorHelper.analyzeSQLException( ex ) ) {
                case 1:
                    // The failing item's name and value are attached so the caller can tell which
                    // preference collided.
                    throw new DuplicateDataException( 
                        "Duplicated principal preference",
                        "DUPLICATE_ENTRY", prefItem.getName(), prefItem.getValue() );
                case 2:
                    // Code 2 is reported as a missing principal, carrying the owner id.
                    throw new DataNotFoundException( "Principal not found.",
                        "DATA_NOT_FOUND_1", guid.getId() );
                case 4:
                    throw new InvalidArgumentException( ex.getMessage(), "DATA_TOO_LONG");
                default:
                    // problem with database
                    logUnexpectedSQLException( ex, 
                        SystemActionKey.CREATE_PRINCIPAL_PREFERENCES, guid.getId() );
                    throw new UnexpectedDataStoreException( ex );
            }
        }
        finally {
            // The release happens in finally, so the statement and connection are freed even when
            // the switch throws a domain exception.
            releaseStatement( stmt );
            releaseConnection( con );
        }
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.PrincipalPreferencesAccess#updatePrincipalPreferences(com.rsa.common.GUID, com.rsa.ims.admin.data.ConsolePreference[])
     */
    /**
     * Update principal preferences.
     *
     * @param guid the guid
     * @param prefs the prefs
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     * @throws DataNotFoundException the data not found exception
     * @throws InvalidArgumentException the invalid argument exception
     */
    public void updatePrincipalPreferences( GUID guid, ConsolePreference[] prefs )
        throws UnexpectedDataStoreException, DataNotFoundException,
        InvalidArgumentException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            // Rows are matched on owner id and name, and only the value changes, so a name that is
            // not already stored cannot be created through this method.
            stmt = con.prepareStatement( 
                "UPDATE IMS_PRINCIPAL_PREFERENCE SET " +
                "PREFERENCE_VALUE = ? " +
                "WHERE PRINCIPAL_DATA_ID = ? AND NAME = ?");
            // The owner id is bound once to parameter 2 and shared by every iteration.
            stmt.setString( 2, guid.getId() );
            int rowCount = 0;
            for( int i=0; i < prefs.length; i++ ) {
                ConsolePreference prefItem = prefs[ i ]; 
                Reader textReader = new StringReader( prefItem.getValue() );
                stmt.setCharacterStream( 1, textReader, 
                    prefItem.getValue().length() );
                stmt.setString( 3, prefItem.getName() );
                // Each name must match exactly one row. Zero rows (unknown principal or name) and
                // more than one row both throw. With prefs [a, b] where b is not stored, a is
                // already updated when b fails.
                rowCount = stmt.executeUpdate();                        
                if( rowCount != 1 ) {
                    // DataNotFoundException is not an SQLException, so it passes the catch below
                    // untouched and leaves through finally.
                    throw new DataNotFoundException( 
                        "Principal or Principal Preferences not found.",
                        "DATA_NOT_FOUND_1", guid.getId() );
                }
            }
        }
        catch ( SQLException ex ) {
            // Only code 4 is translated here; every other code is logged as unexpected, including
            // the codes that add maps to duplicate or missing data.
            switch ( errorHelper.analyzeSQLException( ex ) ) {
                case 4:
                    throw new InvalidArgumentException( ex.getMessage(), "DATA_TOO_LONG");
                default:
                    // problem with database
                    logUnexpectedSQLException( ex, 
                        SystemActionKey.UPDATE_PRINCIPAL_PREFERENCES, guid.getId() );
                    throw new UnexpectedDataStoreException( ex );
            }
        }
        finally {
            releaseStatement( stmt );
            releaseConnection( con );
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.PrincipalPreferencesAccess#deletePrincipalPreferences(com.rsa.common.GUID)
     */
/**
 * Delete principal preferences.
 *
 * @param guid the guid
 *
 * @throws UnexpectedDataStoreException the unexpected data store exception
 * @throws DataNotFoundException the data not found exception
 */
public void deletePrincipalPreferences( GUID guid ) 
        throws UnexpectedDataStoreException, DataNotFoundException {
        Connection con = getConnection();
        PreparedStatement stmtCheck = null;
        PreparedStatement stmtDelete = null;
        ResultSet rs = null; 
        try {
            // The principal is checked first, so an unknown id gives DataNotFoundException rather
            // than a delete that removes nothing.
            stmtCheck = con.prepareStatement(
                "SELECT ID FROM IMS_PRINCIPAL_DATA WHERE ID = ?" );
            stmtCheck.setString( 1, guid.getId() );
            rs = stmtCheck.executeQuery();        
            if( !rs.next() ) {
                throw new DataNotFoundException( "Principal not found.",
                    "DATA_NOT_FOUND_1", guid.getId() );
            }
            // A known principal with no stored preferences deletes zero rows and still returns
            // normally.
            stmtDelete = con.prepareStatement(
                "DELETE FROM IMS_PRINCIPAL_PREFERENCE " +
                "WHERE PRINCIPAL_DATA_ID = ?" );
            stmtDelete.setString( 1, guid.getId() );
            stmtDelete.executeUpdate();
        }        
        catch ( SQLException ex ) {
            // problem with database
            logUnexpectedSQLException( ex, 
                SystemActionKey.DELETE_PRINCIPAL_PREFERENCES, guid.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally {
            // These run in finally, so they execute whether the method returns, throws
            // DataNotFoundException or wraps an SQLException.
            releaseResultSet( rs );
            releaseStatement( stmtCheck );
            releaseStatement( stmtDelete);
            releaseConnection( con );
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.PrincipalPreferencesAccess#getPrincipalPreferences(com.rsa.common.GUID)
     */
    /**
     * Gets the principal preferences.
     *
     * @param guid the guid
     *
     * @return the principal preferences
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     * @throws DataNotFoundException the data not found exception
     */
    public ConsolePreference[] getPrincipalPreferences( GUID guid ) 
        throws UnexpectedDataStoreException, DataNotFoundException {
        // Rows are gathered in a list because their count is only known once the result set is
        // exhausted.
        ArrayList prefListWrapper = new ArrayList();
        Connection con = getConnection();
        PreparedStatement stmtCheck = null;
        PreparedStatement stmtSelect = null;
        ResultSet rsCheck = null; 
        ResultSet rsSelect = null;
        try {
            // This is the same existence check as in delete: an unknown principal throws, while a
            // known principal with no preferences yields an empty array.
            stmtCheck = con.prepareStatement(
                "SELECT ID FROM IMS_PRINCIPAL_DATA WHERE ID = ?" );
            stmtCheck.setString( 1, guid.getId() );
            rsCheck = stmtCheck.executeQuery();        
            if( !rsCheck.next() ) {
                throw new DataNotFoundException( "Principal not found.",
                    "DATA_NOT_FOUND_1", guid.getId() );
            }
            
            stmtSelect = con.prepareStatement(
                "SELECT ID, NAME, PREFERENCE_VALUE " +
                "FROM IMS_PRINCIPAL_PREFERENCE " +
                "WHERE PRINCIPAL_DATA_ID = ?" );
            stmtSelect.setString( 1, guid.getId() );
            rsSelect = stmtSelect.executeQuery();
            while( rsSelect.next() ) {
                ConsolePreference obj = new ConsolePreference();
                // The ID column becomes the preference's own GUID, while the owner is taken from
                // the argument rather than read back.
                obj.setGuid( new IMSGUID( rsSelect.getString(1) ) );
                obj.setOwnerGuid( guid );
                obj.setName( rsSelect.getString(2) );
                // The value column is read as a character stream, and a null stream becomes an
                // empty string.
                obj.setValue( streamToString( rsSelect.getCharacterStream( 3 ) ) );
                prefListWrapper.add( obj );
            }
        }        
        catch ( SQLException ex ) {
            // problem with database
            logUnexpectedSQLException( ex,
                SystemActionKey.READ_PRINCIPAL_PREFERENCES, guid.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally {
            releaseResultSet( rsCheck );
            releaseResultSet( rsSelect );
            releaseStatement( stmtCheck );
            releaseStatement( stmtSelect );
            releaseConnection( con );
        }
        // The array is built after finally; toArray fills this presized array, so zero rows give a
        // length-0 array.
        ConsolePreference[] prefs = new ConsolePreference[prefListWrapper.size()];
        return (ConsolePreference[])prefListWrapper.toArray( prefs );
    }
    
    /**
     * Stream to string.
     *
     * @param r the r
     *
     * @return the string
     *
     * @throws SQLException the SQL exception
     */
    private String streamToString( Reader r ) throws SQLException {
        // returns an empty string if the reader is null
        if( r == null ) {
            return "";
        }
        // Characters are appended chunk by chunk until the reader is drained.
        StringBuffer str = new StringBuffer();        
        try {
            int bufferSize = 4096;
            char[] buffer = new char[bufferSize]; 
            // Up to 4096 chars are read per call until read returns -1. A 10000-char value arrives
            // as 4096, 4096 and 1808, then -1 ends the loop.
            int numRead = r.read( buffer );
            while( numRead > 0 ) {
                str.append( buffer, 0, numRead );
                numRead = r.read( buffer );
            }
        }
        catch( IOException ex ){
            // The IOException is rewrapped as an SQLException so the caller's SQLException handler
            // logs it and throws UnexpectedDataStoreException.
            throw new SQLException( ex.getMessage() );
        }
        return str.toString();    
    }
}
