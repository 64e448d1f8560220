package com.rsa.ims.common.util.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * Column converter implementation that converts clob content to bytes and saves the bytes as a clob data object.
 *
 * 
 */
public class ClobColumnConverter implements ColumnConverter {
	private static final long serialVersionUID = -5710505770474764576L;

	/** {@inheritDoc} */
	@Override
	public byte[] getBytes(final ResultSet rs, final int column) throws Exception {
		if (rs == null) {
			throw new IllegalArgumentException("rs can not be null");
		}

		// Reads the column as an ASCII stream; a SQL NULL gives a null stream and so a null
		// result.
		final InputStream in = rs.getAsciiStream(column);
		if (in == null) {
			return null;
		}

		try {
			final BufferedInputStream is = new BufferedInputStream(in);
			byte[] result = new byte[0];
			final byte[] buffer = new byte[1024];
			int numBytesRead = 0;

			// Each chunk reallocates and copies the whole result, so the cost grows quadratically
			// with the column length.
			while ((numBytesRead = is.read(buffer)) != -1) {
				result = append(result, buffer, numBytesRead);
			}
			return result;
		} finally {
			// Closes the underlying stream even when reading fails; the buffered wrapper holds no
			// other resource.
			in.close();
		}
	}

	/**
	 * Helper method that helps to append two arrays of bytes.
	 *
	 * @param curr Array of bytes to append to.
	 * @param bytes Array of bytes to be appended at the end.
	 * @param numBytes Number of bytes from <code>bytes</code> array to be appended at the end.
	 * @return The newly calculated array of bytes.
	 */
	private byte[] append(final byte[] curr, final byte[] bytes, final int numBytes) {
		final byte[] result = new byte[curr.length + numBytes];
		if (curr.length > 0) {
			System.arraycopy(curr, 0, result, 0, curr.length);
		}
		System.arraycopy(bytes, 0, result, curr.length, numBytes);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void setBytes(final PreparedStatement s, final int parameter, final byte[] value) throws Exception {
		if (s == null) {
			throw new IllegalArgumentException("s can not be null");
		}

		if (value != null) {
			final ByteArrayInputStream stream = new ByteArrayInputStream(value);
			// The length passed is the byte count, which matches the character count only for
			// single-byte content.
			s.setAsciiStream(parameter, stream, value.length);
		} else {
			// A null value is bound as SQL NULL of type LONGVARCHAR rather than as an empty
			// stream.
			s.setNull(parameter, Types.LONGVARCHAR);
		}
	}
}
