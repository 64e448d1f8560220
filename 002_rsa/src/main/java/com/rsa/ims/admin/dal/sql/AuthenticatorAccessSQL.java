/*
 * Reads and updates authenticator rows in IMS_AUTHN_METHOD using pooled connections from
 * GenericAccessSQL. loadAuthenticators selects every row with the fixed column list and turns each
 * row into an Authenticator through extractAuthenticator, which reads columns by position.
 * updateAuthenticatorsEnabledStatus writes only the enabled flag, matching rows on method index.
 * SQL failures are audit-logged and rethrown as UnexpectedDataStoreException, and statements and
 * connections are released in finally blocks.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.dal.AuthenticatorAccess;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides SQL operations for IMS Authenticators.
 * 
 **/
public class AuthenticatorAccessSQL extends GenericAccessSQL
        implements AuthenticatorAccess
{
    /**
     * extractAuthenticator reads these columns by position 1 to 9, so adding or reordering a
     * column here needs the same change there.
     */
    private static final String AUTHENTICATOR_COLUMN_LIST =
        "ID, " + 
        "METHOD_INDEX, " + 
        "NAME, " + 
        "METHOD_NAME, " + 
        "COMP_NAME, " + 
        "NOTES, " + 
        "ENABLE_FLAG, " + 
        "AUTOASSIGN_FLAG, " + 
        "IMPLEMENTATION_TYPE";

    /**
     * {@inheritDoc}
     */
    public Authenticator[] loadAuthenticators()
        throws UnexpectedDataStoreException
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet result = null;

        final String selectString = "SELECT " + 
            AUTHENTICATOR_COLUMN_LIST + " " + 
            "FROM IMS_AUTHN_METHOD";
        
        try 
        {
            con = getConnection();
            stmt = con.createStatement();
            result = stmt.executeQuery(selectString);
            // The query has no ORDER BY, so the array keeps whatever row order the database
            // returns; an empty table gives a zero-length array.
            List<Authenticator> SAs = new LinkedList<Authenticator>();
            while(result.next())
            	SAs.add(extractAuthenticator(result));
            Authenticator[] authenticatorArray = new Authenticator[SAs.size()];
            return SAs.toArray(authenticatorArray);
        } 
        catch(SQLException e) 
        {
            logUnexpectedSQLException(e, SystemActionKey.READ_AUTHENTICATORS);
            throw new UnexpectedDataStoreException( e );
        } 
        finally 
        {
            releaseResultSet(result);
            releaseStatement(stmt);
            releaseConnection(con);
        }      
    }
    
    /**
     * {@inheritDoc}
     */
    public void updateAuthenticatorsEnabledStatus(final Authenticator[] sas)
        throws UnexpectedDataStoreException
    {
        Connection con = null;
        PreparedStatement stmt = null;

        // Null or empty input returns before any connection is taken.
        if(sas == null || sas.length == 0)
        {
            // Do nothing...
            return;
        }

        final String SQL = "UPDATE IMS_AUTHN_METHOD " +
            "SET ENABLE_FLAG=? " + 
            "WHERE METHOD_INDEX=?";

        // One prepared statement is reused for all authenticators.
        try 
        {
            con = getConnection();
            stmt = con.prepareStatement(SQL);
            for(int i = 0; i < sas.length; i++)
            {
                // Null entries are skipped rather than causing a failure partway through the loop.
                if(sas[i] == null)
                    continue;
                stmt.setBoolean(1, sas[i].isEnabled());
                stmt.setInt(2, sas[i].getIndex());
                // The update count is not checked, so an index that matches no row is passed over
                // silently.
                stmt.executeUpdate();
            }
        } 
        catch(SQLException e) 
        {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_AUTHENTICATORS);
            throw new UnexpectedDataStoreException( e );
        }
        finally 
        {
            releaseStatement(stmt);
            releaseConnection(con);
        }      
    }
    
    private Authenticator extractAuthenticator(ResultSet result) throws SQLException
    {
        // i is pre-incremented, so the first read is column 1 (ID) and the ninth is
        // IMPLEMENTATION_TYPE.
        int i = 0;
        Authenticator authenticator = new Authenticator();
        // trimOneSpace turns a stored single space into an empty string before the ID is wrapped
        // in an IMSGUID; the other string columns get the same treatment.
        authenticator.setGuid(
        	new IMSGUID(trimOneSpace(result.getString(++i))));
        authenticator.setIndex(result.getInt(++i));
        authenticator.setName(trimOneSpace(result.getString(++i)));
        authenticator.setMethodName(trimOneSpace(result.getString(++i)));
        authenticator.setComponentName(trimOneSpace(result.getString(++i)));
        authenticator.setNotes(trimOneSpace(result.getString(++i)));
        authenticator.setEnabled(result.getBoolean(++i));
        authenticator.setAutoAssign(result.getBoolean(++i));
        authenticator.setType(result.getInt(++i));
        return authenticator;
    }
}
