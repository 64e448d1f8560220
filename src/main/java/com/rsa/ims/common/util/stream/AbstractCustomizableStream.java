package com.rsa.ims.common.util.stream;

import java.io.InputStream;

/**
 * Abstract stream helper class. It implements common set methods for preferences used by the ResultSet readers and
 * file writers. It implements {@link CustomizableStream} interface that contains stream preferences.
 *
 *
 */
public abstract class AbstractCustomizableStream extends InputStream implements CustomizableStream {

	// map of the column converters
	protected ConverterMap columnConverters = new ConverterMap();

	// default column converter used when no converted defined for the column
	protected ColumnConverter defaultColumnConverter = new StringColumnConverter();

	// column separator
	protected byte columnSeparator = ';';

	// row separator
	protected byte rowSeparator = '\n';

	/**
	 * Sets default column converter that is used when no converter defined for the column.
	 * 
	 * @param converter {@link StringColumnConverter}.
	 */
	@Override
	public void setDefaultColumnConverter(final ColumnConverter converter) {
		this.defaultColumnConverter = converter;
	}

	/**
	 * Sets a map of column converters.
	 * 
	 * @param converters {@link ConverterMap}.
	 */
	@Override
	public void setColumnConverters(final ConverterMap converters) {
		this.columnConverters = converters;
	}

	/**
	 * Sets a column separator.
	 * 
	 * @param separator separator for separating the columns.
	 */
	@Override
	public void setColumnSeparator(final byte separator) {
		this.columnSeparator = separator;
	}

	/**
	 * Sets row separator.
	 * 
	 * @param separator separator for separating the rows.
	 */
	@Override
	public void setRowSeparator(final byte separator) {
		this.rowSeparator = separator;
	}

}
