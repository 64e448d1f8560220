/*
 * Loads the STS token profile record from IMS_STS_TOKEN_PROFILE into an STSTokenProfile, following
 * the same connect, query, map and release pattern as the generator and validator lookups.
 */
package com.rsa.riat.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.sql.GenericAccessSQL;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.riat.authn.STSTokenProfile;
import com.rsa.riat.authn.dal.STSTokenProfileAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class STSTokenProfileAccessSQL extends 
	GenericAccessSQL implements STSTokenProfileAccess {
	
	/**
	 * Return the Token Profile.
	 */
	public STSTokenProfile lookup()
		throws DataNotFoundException {

        Connection conn = getConnection();
        PreparedStatement stmt = null;
        STSTokenProfile stsTokenProfileDTO = new STSTokenProfile();
        ResultSet rs = null;
		try {
			// There is no WHERE clause, so together with setMaxRows(1) the first row the database
			// returns is used, whatever else the table holds.
			stmt = conn.prepareStatement("SELECT " + ID + ", " + ROW_VERSION +
			       ", " + TOKEN_PROFILE + "  FROM IMS_STS_TOKEN_PROFILE");
			stmt.setMaxRows(1);
			rs = stmt.executeQuery();
			if (rs.next()) {
				stsTokenProfileDTO.setGuid(rs.getString(ID));
				stsTokenProfileDTO.setRowVersion(rs.getInt(ROW_VERSION));
				stsTokenProfileDTO.setTokenProfile(rs.getString(TOKEN_PROFILE));
			} else {
				// An empty table yields DataNotFoundException, which escapes the SQLException
				// handler unchanged; other database failures are logged under
				// READ_STS_TOKEN_PROFILE and wrapped as UnexpectedDataStoreException.
				throw new DataNotFoundException("STS Token Profile not found", "DATA_NOT_FOUND_1");
			}
		} catch( SQLException e ) {
			logUnexpectedSQLException(e, SystemActionKey.READ_STS_TOKEN_PROFILE, new String[0]);
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseStatement(stmt);
			releaseConnection(conn);
			releaseResultSet(rs);
		}
        return stsTokenProfileDTO;
    }

    private static final String ID = "ID";
    
    private static final String ROW_VERSION = "ROW_VERSION";
    
    private static final String TOKEN_PROFILE = "TOKEN_PROFILE";
}
