package com.rsa.ims.common.util.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * A converter intended to process strings/clob objects as ascii text only.
 *
 */
public class ClobColumnConverter implements ColumnConverter {

	private static final long serialVersionUID = -5710505770474764576L;

	public byte[] getBytes(ResultSet rs, int columnIndex) throws Exception {

		if (rs == null) {
			throw new IllegalArgumentException("rs can not be null");
		}

		InputStream is = rs.getAsciiStream(columnIndex);
		if (is == null) {
			return null;
		}

		try {
			BufferedInputStream bufIn = new BufferedInputStream(is);
			byte[] buffer = new byte[0];
			int len = 1024;
			byte[] chunk = new byte[len];
			// Each chunk copies the whole buffer, so the cost grows quadratically with the length
			// of the value. Only len bytes are appended, because the final read may fill only part
			// of the chunk.
			while ((len = bufIn.read(chunk)) != -1) {
				buffer = append(buffer, chunk, len);
			}
			return buffer;
		} finally {
			// Only the stream returned by the driver is closed; closing the buffered wrapper as
			// well is not needed.
			is.close();
		}

	}

	/**
	 * Appends N number of bytes to the buffer array.
	 *
	 * @param buffer
	 *            The base byte array to be appended.
	 * @param appending
	 *            The source byte array containing the data to be appended.
	 * @param length
	 *            The number of bytes to append.
	 * @return A new byte array containing the appended data.
	 */
	private byte[] append(byte[] buffer, byte[] appending, int length) {
		byte[] result = new byte[buffer.length + length];
		if (buffer.length > 0) {
			System.arraycopy(buffer, 0, result, 0, buffer.length);
		}
		System.arraycopy(appending, 0, result, buffer.length, length);
		return result;
	}

	public void setBytes(PreparedStatement s, int columnIndex, byte[] chars)
			throws Exception {

		if (s == null) {
			throw new IllegalArgumentException("s can not be null");
		}

		if (chars != null) {
			s.setAsciiStream(columnIndex, new ByteArrayInputStream(chars),
					chars.length);
		} else {
			// A null array is written as SQL NULL, which keeps it distinct from an empty array
			// written as an empty stream.
			s.setNull(columnIndex, Types.LONGVARCHAR);
		}
	}

}
