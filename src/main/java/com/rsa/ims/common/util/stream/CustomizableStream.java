package com.rsa.ims.common.util.stream;

/**
 * Interface for setting the preferences used to read the stream and created by ResultSetInputStream.
 *
 *
 */
public interface CustomizableStream {

	/**
	 * Sets default column converter.
	 *
	 * @param converter {@link StringColumnConverter}.
	 */
	public void setDefaultColumnConverter(ColumnConverter converter);

	/**
	 * Sets the column converters.
	 *
	 * @param converters {@link ConverterMap}.
	 */
	public void setColumnConverters(ConverterMap converters);

	/**
	 * Sets column separator. Column separator is used to separate two columns.
	 *
	 * @param c column separator.
	 */
	public void setColumnSeparator(byte c);

	/**
	 * Sets row separator. Row separator is used to separate two rows.
	 *
	 * @param r row separator.
	 */
	public void setRowSeparator(byte r);
}
