/*
 * Reads one token generator record, keyed by token type, from the IMS_STS_TOKEN_GENERATOR table
 * and copies its columns into an STSTokenGenerator, using a connection obtained from
 * GenericAccessSQL.
 */
package com.rsa.riat.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.sql.GenericAccessSQL;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.riat.authn.STSTokenGenerator;
import com.rsa.riat.authn.dal.STSTokenGeneratorAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class STSTokenGeneratorAccessSQL extends 
    GenericAccessSQL implements STSTokenGeneratorAccess {

    /**
     * Return the Generator DTO of the specified type.
     * @param tokenType the token type.
     */
    public STSTokenGenerator lookup(String tokenType)
        throws DataNotFoundException {
        
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        STSTokenGenerator stsGeneratorDTO = new STSTokenGenerator();
        ResultSet rs = null;
        try {
            // The token type is bound as a parameter, not concatenated, so the column-name
            // constants are the only text spliced into the SQL.
            stmt = conn.prepareStatement("SELECT " + ID + ", " + ROW_VERSION + 
                   ", " + TOKEN_TYPE + ", " + TOKEN_GENERATOR + 
                   " FROM IMS_STS_TOKEN_GENERATOR" +
                   " WHERE TOKEN_TYPE = ?");
            stmt.setString(1,tokenType);
            // Only the first matching row is fetched; with no ORDER BY, if several rows share a
            // token type, which one comes back depends on the database.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                stsGeneratorDTO.setGuid(rs.getString(ID));
                stsGeneratorDTO.setRowVersion(rs.getInt(ROW_VERSION));
                stsGeneratorDTO.setTokenType(rs.getString(TOKEN_TYPE));
                stsGeneratorDTO.setTokenGenerator(rs.getString(TOKEN_GENERATOR));
            } else {
                // An absent row becomes DataNotFoundException, which is not a SQLException, so it
                // passes the catch below unchanged while the finally block still releases the
                // statement, connection and result set.
                throw new DataNotFoundException("STS Token Generator not found", "DATA_NOT_FOUND_1");
            }
        } catch( SQLException e ) {
            logUnexpectedSQLException(e, SystemActionKey.READ_STS_TOKEN_GENERATOR, new String[0]);
            // Database errors are logged under the READ_STS_TOKEN_GENERATOR action and rethrown as
            // an unchecked exception wrapping the original.
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
            releaseResultSet(rs);
        }
        return stsGeneratorDTO;
    }
    
    private static final String ID = "ID";

    private static final String ROW_VERSION = "ROW_VERSION";
    
    private static final String TOKEN_TYPE = "TOKEN_TYPE";

    private static final String TOKEN_GENERATOR = "TOKEN_GENERATOR";
}
