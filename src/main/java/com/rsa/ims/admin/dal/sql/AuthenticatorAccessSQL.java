/*
 * Reads all authentication method rows from IMS_AUTHN_METHOD into Authenticator objects, and
 * writes back only their enabled flag. Reads go through extractAuthenticator, which maps the
 * columns by their position in AUTHENTICATOR_COLUMN_LIST. SQL failures are logged and wrapped as
 * UnexpectedDataStoreException.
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

public class AuthenticatorAccessSQL extends GenericAccessSQL implements AuthenticatorAccess
{
	/**
	 * The order of these columns must match the getter order in extractAuthenticator, which reads
	 * them by index, not by name.
	 */
	private static final String AUTHENTICATOR_COLUMN_LIST = "ID, METHOD_INDEX, NAME, " +
															"METHOD_NAME, COMP_NAME, NOTES, " +
															"ENABLE_FLAG, AUTOASSIGN_FLAG, " +
															"IMPLEMENTATION_TYPE, IS_RBA_CHALLENGE_OPTION";

	public Authenticator[] loadAuthenticators() throws UnexpectedDataStoreException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		final String sqlAll =
				"SELECT " + AUTHENTICATOR_COLUMN_LIST +
				" FROM IMS_AUTHN_METHOD";
		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlAll);
			List<Authenticator> foundItems = new LinkedList<Authenticator>();
			while (rs.next()) {
				foundItems.add(extractAuthenticator(rs));
			}
			// With no rows, the result is an empty array, not null.
			return foundItems.toArray(new Authenticator[foundItems.size()]);
		}
		catch (SQLException sqle)
		{
			logUnexpectedSQLException(sqle, SystemActionKey.READ_AUTHENTICATORS);
			throw new UnexpectedDataStoreException(sqle);
		}
		finally
		{
			releaseResultSet(rs);
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	}

	public void updateAuthenticatorsEnabledStatus(Authenticator[] authenticators) throws UnexpectedDataStoreException
	{
		Connection conn = null;
		PreparedStatement stmt = null;

		// A null or empty array returns before any connection is taken.
		if (authenticators == null || authenticators.length == 0) {
			return;
		}

		int i;
		final String sql = "UPDATE IMS_AUTHN_METHOD SET ENABLE_FLAG=? WHERE METHOD_INDEX=?";

		try
		{
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			// One prepared statement is reused for each element. Null elements are skipped, and
			// rows are matched by METHOD_INDEX, not by ID.
			for (i = 0; i < authenticators.length; i++) {
				if (authenticators[i] != null) {
					stmt.setBoolean(1, authenticators[i].isEnabled());
					stmt.setInt(2, authenticators[i].getIndex());
					// The update count is ignored, so an index that matches no row passes
					// silently. A failure partway leaves earlier updates already executed.
					stmt.executeUpdate();
				}
			}
		}
		catch (SQLException sqle)
		{
			logUnexpectedSQLException(sqle, SystemActionKey.UPDATE_AUTHENTICATORS);
			throw new UnexpectedDataStoreException(sqle);
		}
		finally
		{
			releaseStatement(stmt);
			releaseConnection(conn);
		}
	}

	private Authenticator extractAuthenticator(ResultSet rs) throws SQLException
	{
		final Authenticator auth = new Authenticator();
		// Prefix ++i makes the first read column 1, and the ten reads run through column 10 in
		// list order.
		int i=0;
		auth.setGuid(new IMSGUID( rs.getString(++i) ));
		auth.setIndex(rs.getInt(++i));
		auth.setName(rs.getString(++i));
		auth.setMethodName(rs.getString(++i));
		auth.setComponentName(rs.getString(++i));
		auth.setNotes(rs.getString(++i));
		auth.setEnabled(rs.getBoolean(++i));
		auth.setAutoRegistrationAssign(rs.getBoolean(++i));	   
		auth.setType(rs.getInt(++i));
		auth.setSupportedForRBASecondaryAuthentication(rs.getBoolean(++i));
        return auth;
	}
}
