/*
 * Stores, changes, removes and reads the console preferences of a realm as rows of
 * IMS_REALM_PREFERENCE, matched by SD_ID and NAME. Each method borrows a connection, runs one
 * prepared statement with the realm id bound, and releases the statement, any result set and the
 * connection in finally. No method checks first that the realm exists. errorHelper code 2 on
 * insert and a failed row match on update are both reported as InvalidArgumentException. Deleting
 * for an unknown id removes nothing, and reading for one returns an empty array.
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

/**
 * The Class RealmPreferencesAccessSQL.
 */
public class RealmPreferencesAccessSQL extends GenericAccessSQL implements
		RealmPreferencesAccess {

    /* Methods from RealmPreferencesAccess */
    
    /**
     * Adds the realm preferences.
     *
     * @param sdGuid the sd guid
     * @param prefs the prefs
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     * @throws DuplicateDataException the duplicate data exception
     * @throws InvalidArgumentException the invalid argument exception
     */
    public void addRealmPreferences( GUID sdGuid, ConsolePreference[] prefs )
        throws UnexpectedDataStoreException, DuplicateDataException,
            InvalidArgumentException {
        // prefItem is declared outside the try so the catch block can still report which
        // preference failed.
        ConsolePreference prefItem = null;        
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement( 
                "INSERT INTO IMS_REALM_PREFERENCE (ID, SD_ID,NAME, PREFERENCE_VALUE) VALUES (?, ?, ?, ?)" );
            // The realm id is bound once to parameter 2 and stays bound for every row the loop
            // inserts.
            stmt.setString( 2, sdGuid.getId() );
            // An empty array inserts nothing and returns normally. If a later row fails, the rows
            // before it have already been executed and no rollback is issued here.
            for( int i=0; i < prefs.length; i++ ) {
                prefItem = prefs[ i ];
                // 
                // generate our own guid
                //
                stmt.setString( 1, new IMSGUID().getId() );
                stmt.setString( 3, prefItem.getName() );    
                Reader textReader = new StringReader( prefItem.getValue() );
                // The stream length is the value's char count, matching what the StringReader
                // supplies.
                stmt.setCharacterStream( 4, textReader, prefItem.getValue().length() );            
                stmt.executeUpdate();
            }
        }        
        catch ( SQLException ex ) {
            // Codes 1, 2 and 4 from errorHelper become domain exceptions; any other code is logged
            // and wrapped.
            switch ( errorHelper.analyzeSQLException( ex ) ) {
                case 1:
                    throw new DuplicateDataException( 
                        "Duplicated realm preference",
                        "DUPLICATE_ENTRY", prefItem.getName(), prefItem.getValue() );
                case 2:
                    // Code 2 is reported here as an invalid argument carrying the realm id, not as
                    // missing data.
                    throw new InvalidArgumentException( ex.getMessage(),
                        "DATA_NOT_FOUND_1", sdGuid.getId() );
                case 4:
                    throw new InvalidArgumentException( ex.getMessage(), "DATA_TOO_LONG");
                default:
                    // problem with database
                    logUnexpectedSQLException( ex, 
                        SystemActionKey.CREATE_REALM_PREFERENCES, sdGuid.getId() );
                    throw new UnexpectedDataStoreException( ex );
            }
        }
        finally {
            releaseStatement( stmt );
            releaseConnection( con );
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.RealmPreferencesAccess#updateRealmPreferences(com.rsa.common.GUID, com.rsa.ims.admin.data.ConsolePreference[])
     */
    /**
     * Update realm preferences.
     *
     * @param sdGuid the sd guid
     * @param prefs the prefs
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     * @throws InvalidArgumentException the invalid argument exception
     */
    public void updateRealmPreferences( GUID sdGuid, ConsolePreference[] prefs )
        throws UnexpectedDataStoreException, 
            InvalidArgumentException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            // Only the value of an existing row changes; a name not already stored for the realm
            // cannot be added through this method.
            stmt = con.prepareStatement( 
                "UPDATE IMS_REALM_PREFERENCE SET " +
                "PREFERENCE_VALUE = ? " +
                "WHERE SD_ID = ? AND NAME = ?");
            // The realm id is bound once and shared by every iteration.
            stmt.setString( 2, sdGuid.getId() );
            int rowCount = 0;
            for( int i=0; i < prefs.length; i++ ) {
                ConsolePreference prefItem = prefs[ i ]; 
                Reader textReader = new StringReader( prefItem.getValue() );
                stmt.setCharacterStream( 1, textReader, prefItem.getValue().length() );
                stmt.setString( 3, prefItem.getName() );
                // Each name must match exactly one row; zero or several rows throw. Items earlier
                // in the array have already been updated when a later one fails.
                rowCount = stmt.executeUpdate();                        
                if( rowCount != 1 ) {
                    // InvalidArgumentException is not an SQLException, so it bypasses the catch
                    // and leaves through finally.
                    throw new InvalidArgumentException( 
                        "Realm or realm preference name not found.",
                        "DATA_NOT_FOUND_1", sdGuid.getId() );
                }
            }
        }        
        catch ( SQLException ex ) {
            // Only code 4 is translated; every other code is logged as unexpected and wrapped.
            switch ( errorHelper.analyzeSQLException( ex ) ) {
                case 4:
                    throw new InvalidArgumentException( ex.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException( ex, 
                        SystemActionKey.UPDATE_REALM_PREFERENCES, sdGuid.getId() );
                    throw new UnexpectedDataStoreException( ex );
            }
        }
        finally {
            releaseStatement( stmt );
            releaseConnection( con );
        }
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.RealmPreferencesAccess#deleteRealmPreferences(com.rsa.common.GUID)
     */
    /**
     * Delete realm preferences.
     *
     * @param sdGuid the sd guid
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     */
    public void deleteRealmPreferences( GUID sdGuid ) 
        throws UnexpectedDataStoreException {
        Connection con = getConnection();
        PreparedStatement stmt = null;
        try {
            // With no existence check, an unknown realm id or a realm without preferences deletes
            // zero rows and returns normally.
            stmt = con.prepareStatement(
                "DELETE FROM IMS_REALM_PREFERENCE " +
                "WHERE SD_ID = ?" );
            stmt.setString( 1, sdGuid.getId() );
            stmt.executeUpdate();
        }        
        catch ( SQLException ex ) {
            // problem with database
            logUnexpectedSQLException( ex, 
                SystemActionKey.DELETE_REALM_PREFERENCES, sdGuid.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally {
            releaseStatement( stmt );
            releaseConnection( con );
        }
    }
        
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.dal.RealmPreferencesAccess#getRealmPreferences(com.rsa.common.GUID)
     */
    /**
     * Gets the realm preferences.
     *
     * @param sdGuid the sd guid
     *
     * @return the realm preferences
     *
     * @throws UnexpectedDataStoreException the unexpected data store exception
     */
    public ConsolePreference[] getRealmPreferences( GUID sdGuid ) 
        throws UnexpectedDataStoreException {
        ArrayList prefListWrapper = new ArrayList();
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {            
            // With no realm check, an unknown id simply yields no rows and an empty array.
            stmt = con.prepareStatement(
                "SELECT ID, NAME, PREFERENCE_VALUE " +
                "FROM IMS_REALM_PREFERENCE " +
                "WHERE SD_ID = ?" );
            stmt.setString( 1, sdGuid.getId() );
            rs = stmt.executeQuery();
            while( rs.next() ) {
                ConsolePreference obj = new ConsolePreference();
                // The ID column becomes the preference's GUID, and the owner is the realm id that
                // was passed in.
                obj.setGuid( new IMSGUID( rs.getString(1) ) );
                obj.setOwnerGuid( sdGuid );
                obj.setName( rs.getString(2) );
                // A null value column arrives as a null reader and is stored as an empty string.
                obj.setValue( streamToString( rs.getCharacterStream( 3 ) ) );
                prefListWrapper.add( obj );
            }
        }        
        catch ( SQLException ex ) {
            // problem with database
            logUnexpectedSQLException( ex, 
                SystemActionKey.READ_REALM_PREFERENCES, sdGuid.getId() );
            throw new UnexpectedDataStoreException( ex );
        }
        finally {
            releaseResultSet( rs );
            releaseStatement( stmt );
            releaseConnection( con );
        }
        // The array is built after finally; zero rows give a length-0 array.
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
                                
        StringBuffer str = new StringBuffer();
        try {
            int bufferSize = 4096; 
            char[] buffer = new char[bufferSize]; 

            // Reads 4096-char chunks until read returns -1; a 5000-char value takes two reads of
            // 4096 and 904.
            int numRead = r.read( buffer );
            while( numRead > 0 ) {
                str.append( buffer, 0, numRead );
                numRead = r.read( buffer );
            }
        }
        catch( IOException ex ){
            // Rethrown as an SQLException so getRealmPreferences logs it and throws
            // UnexpectedDataStoreException.
            throw new SQLException( ex.getMessage() );
        }
        return str.toString();
    }
}
