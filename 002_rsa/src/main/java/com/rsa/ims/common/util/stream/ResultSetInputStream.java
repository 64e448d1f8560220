package com.rsa.ims.common.util.stream;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Converts the contents of a JDBC ResultSet into an InputStream. This
 * implementation follows the rules of a CSV style input stream, converting the
 * rows and columns of a ResultSet by using the configured ColumnConverter
 * objects.
 */
public class ResultSetInputStream extends AbstractCustomizableStream {

	private boolean initialized = false;

	private ResultSet rs;
	private int numColumns;

	byte[] buffer = new byte[0];
	int currentBufferPosition = 0;
	int currentStreamPosition = 0;

	protected ResultSetInputStream() {
		super();
	}

	protected void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public ResultSetInputStream(ResultSet rs) {
		this.rs = rs;
	}

	@Override
	public int read() throws IOException {
		try {
			init();

			while (true) {

				// An empty buffer means a new row must be fetched. The buffer returned is empty
				// only at the end of the data; an all-empty row still yields its separators.
				if (this.buffer.length == 0) {
					this.buffer = getRecordBytes();
					if (this.buffer.length == 0) {
						// no more data, the buffer is empty.
						return -1;
					}
					this.currentBufferPosition = 0;
				}

				if (this.currentBufferPosition < this.buffer.length) {
					this.currentStreamPosition++;
					// Masking with 0xFF maps signed bytes onto the range 0 to 255, which keeps -1
					// reserved for end of stream.
					return this.buffer[this.currentBufferPosition++] & 0xFF;
				} else {
					// nothing more in buffer time to read the next records.
					this.buffer = new byte[0];
				}
			}

		} catch (Exception e) {
			// The cause is not attached, so the original SQL or converter error is lost.
			throw new IOException("failed to load the record form the result set");
		}

	}

	/**
	 * Advances the ResultSet to the next row and converts its contents into an
	 * array with one entry per column.
	 * 
	 * @return A two-dimensional byte array representing the contents of the
	 *         row with one array per column; null when there are no more
	 *         rows.
	 */
	private byte[][] getRecord() throws Exception {
		// All columns start out empty; once rs.next() returns false null is returned.
		byte[][] record = new byte[this.numColumns][0];
		if (this.rs.next()) {
			// Store the bytes of the record
			for (int i = 1; i <= this.numColumns; i++) {
				record[i - 1] = this.columnConverters.getConverter(i)
						.getBytes(this.rs, i);
				// A null column value is written as an empty field, so null and empty strings
				// cannot be told apart in the output.
				if (null == record[i - 1]) {
					record[i - 1] = new byte[0];
				}
			}
		} else {
			return null;
		}
		return record;
	}

	/**
	 * Converts a row of the ResultSet into a byte array with the columns
	 * separated by the appropriate column separators.
	 * 
	 * @return a byte array containing the data in the current row of the
	 *         ResultSet.
	 */
	private byte[] getRecordBytes() throws Exception {
		// Compute record length
		int recordLength = 0;
		int pos = 0;
		byte record[][] = getRecord();

		// return zero length array if no data.
		if (record == null) {
			return new byte[0];
		}

		// sum up the length of the columns.
		for (int i = 1; i <= this.numColumns; i++) {
			recordLength += record[i - 1].length;
		}

		// save space for columns delimiter & record delimiter
		byte[] output = new byte[recordLength + this.numColumns + 1];

		for (int i = 1; i <= this.numColumns; i++) {
			for (int j = 0; j < record[i - 1].length; j++) {
				output[pos++] = record[i - 1][j];
			}
			output[pos++] = this.columnSeparator;
		}
		// Insert the row separator at the end
		output[pos] = this.rowSeparator;

		return output;
	}

	private void init() throws SQLException {
		// only initialize the stram columns once.
		if (this.initialized) {
			return;
		}

		this.numColumns = this.rs.getMetaData().getColumnCount();

		// Set default column converter
		this.columnConverters.setDefaultConverter(this.defaultColumnConverter);
		this.initialized = true;
	}

}
