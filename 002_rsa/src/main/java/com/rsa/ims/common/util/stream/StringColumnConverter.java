/*
 * Converts column values to and from bytes through their string form: reading uses getObject and
 * toString, writing sets a String built from the bytes.
 */
package com.rsa.ims.common.util.stream;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * A basic ColumnConverter that can be used to with most traditional SQL
 * datatypes.
 *
 */
public class StringColumnConverter implements ColumnConverter {

	private static final long serialVersionUID = 369745394175488440L;

	public byte[] getBytes(ResultSet rs, int columnIndex) throws Exception {

		if (rs == null) {
			throw new IllegalArgumentException("rs can not be null");
		}

		Object colValue = rs.getObject(columnIndex);
		if (colValue == null) {
			return null;
		}
		// getBytes() here and new String(bytes) in setBytes both use the platform default charset,
		// so text round-trips only when both sides use the same one.
		return colValue.toString().getBytes();

	}

	public void setBytes(PreparedStatement s, int columnIndex, byte[] bytes)
			throws Exception {

		if (s == null) {
			throw new IllegalArgumentException("s can not be null");
		}

		if (bytes != null) {
			s.setObject(columnIndex, new String(bytes));
		} else {
			s.setNull(columnIndex, Types.VARCHAR);
		}
	}

}
