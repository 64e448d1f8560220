package com.rsa.ims.common.util.stream;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *
 * An extension of the ResultSetInputStream that supports streaming results from
 * a prepared statement.
 *
 */
public class PreparedStatementInputStream extends ResultSetInputStream {

	private PreparedStatement statement = null;

	public PreparedStatementInputStream(PreparedStatement statement)
			throws SQLException {

		this.statement = statement;
		// The query runs in the constructor, so SQL errors appear at construction time rather than
		// on the first read.
		super.setResultSet(this.statement.executeQuery());

	}

}
