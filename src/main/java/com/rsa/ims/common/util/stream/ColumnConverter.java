package com.rsa.ims.common.util.stream;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Interface for setting and getting individual column values from/to databases. Because there is no standard mapping has
 * done for the JDBC data types. The implementation of this interface provides custom conversion of the data types.
 * 
 * 
 */

public interface ColumnConverter extends Serializable {

	/**
	 * Returns column value as bytes.
	 * 
	 * @param rs {@link ResultSet}.
	 * @param column column index.
	 * @return column value as bytes.
	 * @throws Exception
	 */
	public byte[] getBytes(ResultSet rs, int column) throws Exception;

	/**
	 * Sets column value from bytes.
	 * 
	 * @param s {@link PreparedStatement}.
	 * @param parameter parameter index.
	 * @param value value for the column in the form of bytes.
	 * @throws Exception
	 */
	public void setBytes(PreparedStatement s, int parameter, byte[] value) throws Exception;
}
