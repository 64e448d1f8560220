/*
 * Turns any column value into the bytes of its string form, and binds bytes back as a string
 * parameter or as a VARCHAR null.
 */
package com.rsa.ims.common.util.stream;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * Column converter that converts column values to and from Strings.
 *
 * 
 */
public class StringColumnConverter implements ColumnConverter {

	private static final long serialVersionUID = 369745394175488440L;

	/** {@inheritDoc} */
	@Override
	public byte[] getBytes(final ResultSet rs, final int column) throws Exception {
		if (rs == null) {
			throw new IllegalArgumentException("rs can not be null");
		}
		final Object value = rs.getObject(column);
		// A null column gives null, which ResultSetInputStream writes as an empty field; getBytes
		// and new String in setBytes both use the platform default charset.
		return (value == null) ? null : value.toString().getBytes();
	}

	/** {@inheritDoc} */
	@Override
	public void setBytes(final PreparedStatement s, final int parameter, final byte[] value) throws Exception {
		if (s == null) {
			throw new IllegalArgumentException("s can not be null");
		}
		if (value != null) {
			final String str = new String(value);
			s.setObject(parameter, str);
		} else {
			s.setNull(parameter, Types.VARCHAR);
		}
	}
}
