package com.rsa.ims.common.util.stream;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates input stream from {@link ResultSet} instance. The stream contains records and it preserves columns and
 * separates column values with ';' and records with a new line '\n'. In order to preserve the original data separators
 * in the data column values have to be escaped.
 * 
 * 
 */
public class ResultSetInputStream extends AbstractCustomizableStream {

	private boolean initialized = false;

	// result set
	private ResultSet rs;

	// number of result set columns
	private int numColumns;

	// buffer used to transfer data
	byte[] buffer = new byte[0];

	// current buffer position
	int currentBufferPosition = 0;

	// current position in the stream
	int currentStreamPosition = 0;

	/**
	 * Default constructor.
	 */
	protected ResultSetInputStream() {

	}

	/**
	 * Constructor that accepts {@link ResultSet} to be used for input stream creation.
	 *
	 * @param resultSet {@link ResultSet}
	 */
	public ResultSetInputStream(final ResultSet resultSet) {
		// Rows are fetched with next(), one row per buffer, so the cursor must not be moved by
		// other code while the stream is being read.
		this.rs = resultSet;
	}

	/**
	 * Sets {@link ResultSet}.
	 * 
	 * @param resultSet {@link ResultSet}
	 */
	protected void setResultSet(final ResultSet resultSet) {
		this.rs = resultSet;
	}

	/** {@inheritDoc} */
	@Override
	public int read() throws IOException {
		try {
			// Column count and default converter are fixed on the first read, so later setter
			// calls have no effect.
			init();
			while (true) {
				// read a new record if none was read yet or the previous one is fully consumed
				if (buffer.length == 0) {
					buffer = getRecordBytes();
					// An empty row buffer ends the stream; it is empty only at the end of the data,
					// since a row whose columns are all null or empty still yields its separators.
					if (buffer.length == 0) {
						return -1;
					}
					currentBufferPosition = 0;
				}

				// proceed with a current record and return one byte at a time
				if (currentBufferPosition < buffer.length) {
					// Counts every byte returned, separators included.
					currentStreamPosition++;
					// Masked to 0..255 so negative bytes are not confused with the -1
					// end-of-stream value.
					return buffer[currentBufferPosition++] & 0xFF;
				} else {
					// Clearing the buffer makes the next pass of the loop fetch the following row.
					buffer = new byte[0];
				}
			}
		} catch (final Exception e) {
			// Any SQL or converter failure is reported as an IOException without the original
			// cause.
			throw new IOException("failed to load the record form the result set");
		}
	}

	/**
	 * Returns one record from the result set. The record includes only column bytes. The column and record separators
	 * are not included.
	 * 
	 * @return array of arrays; null when there are no more rows.
	 * @throws Exception
	 */
	private byte[][] getRecord() throws Exception {
		// When no more rows exist null is returned.
		final byte[][] record = new byte[numColumns][0];

		if (rs.next()) {
			for (int i = 1; i <= numColumns; i++) {
				final ColumnConverter converter = columnConverters.getConverter(i);
				record[i - 1] = converter.getBytes(rs, i);
				// A null from the converter is written as an empty column, so null and empty
				// values look the same in the stream.
				if (record[i - 1] == null) {
					record[i - 1] = new byte[0];
				}
			}
			return record;
		}

		return null;
	}

	/**
	 * Returns one record from the result set as bytes. The row and column separators are added to the row of data.
	 * 
	 * @return row data.
	 * @throws Exception
	 */
	private byte[] getRecordBytes() throws Exception {
		int size = 0;
		int currentPosition = 0;

		// get one row of result set
		final byte[][] record = getRecord();
		if (record == null) {
			return new byte[0];
		}

		// calculate the size of the row
		for (int i = 1; i <= numColumns; i++) {
			size += record[i - 1].length;
		}
		// fill the buffer with data
		final byte[] result = new byte[size + numColumns + 1];
		// The buffer holds the column bytes, a column separator after every column including the
		// last, and one row separator; two columns of 3 and 0 bytes give 3 + 0 + 2 + 1 = 6 bytes.
		for (int i = 1; i <= numColumns; i++) {
			for (int j = 0; j < record[i - 1].length; j++) {
				result[currentPosition++] = record[i - 1][j];
			}
			result[currentPosition++] = columnSeparator;
		}
		result[currentPosition] = rowSeparator;
		return result;
	}

	/**
	 * Initializes class. It sets default column converter if no one defined and other initialization steps.
	 */
	private void init() throws SQLException {
		// init runs inside the try block of read, so a null result set or failing metadata call
		// surfaces as an IOException on the first read.
		if (initialized) {
			// initialize only once
			return;
		}

		// set default column converter to conver columns for which no converter defined
		columnConverters.setDefaultConverter(defaultColumnConverter);

		// determine the number of columns of the result set
		numColumns = rs.getMetaData().getColumnCount();

		initialized = true;
	}
}
