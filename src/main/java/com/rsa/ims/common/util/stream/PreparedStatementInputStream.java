package com.rsa.ims.common.util.stream;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Creates input stream from a prepared statement result set.
 *
 *
 */
public class PreparedStatementInputStream extends ResultSetInputStream {

	// prepared statement
	private PreparedStatement statement = null;

	/**
	 * Constructor.
	 *
	 * @param selectStatement {@link PreparedStatement}. The statement should not be closed because the statement object
	 *        is used to get records from prepared statement results.
	 * @throws SQLException
	 */
	public PreparedStatementInputStream(final PreparedStatement selectStatement) throws SQLException {
		// Runs the query immediately; the statement must stay open for as long as the stream is
		// read.
		this.statement = selectStatement;
		this.setResultSet(this.statement.executeQuery());
	}
}
