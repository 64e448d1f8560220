package com.rsa.ims.common.util.stream;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of {@link ColumnConverter} instances.
 *
 *
 */
public class ConverterMap implements Serializable {

	private static final long serialVersionUID = 116778390976270845L;

	// map of individual converters
	private Map<String, ColumnConverter> converters = new HashMap<String, ColumnConverter>();

	// default converter
	private ColumnConverter defaultConverter;

	/**
	 * Associates the specified converter for a particular column. The "column" can be a column name or an index in the
	 * column collection. This overloaded version is intended for working with ResultSet columns that have an assigned
	 * index.
	 * 
	 * @param column index of the column in the column collection
	 * @param converter custom implementation of {@link ColumnConverter}.
	 */
	public void putConverter(final int column, final ColumnConverter converter) {
		// Indexes are stored as their decimal string, so an index and a column name spelled as the
		// same digits share one entry.
		this.converters.put(Integer.toString(column), converter);
	}

	/**
	 * Associates the specified converter for a particular column. The "column" can be a column name or an index in the
	 * column collection. This overloaded version is intended for working with ResultSet columns that are only displayed
	 * by name.
	 * 
	 * @param columnName name of the column
	 * @param converter custom implementation of {@link ColumnConverter}.
	 */
	public void putConverter(final String columnName, final ColumnConverter converter) {
		this.converters.put(columnName, converter);
	}

	/**
	 * Returns column converter for a column at particular index. If the converter is not found the default value is
	 * returned.
	 * 
	 * @param column index of the column in the column collection.
	 * @return {@link ColumnConverter}.
	 */
	public ColumnConverter getConverter(final int column) {
		final ColumnConverter cc = this.converters.get(Integer.toString(column));
		// Returns null when neither a column converter nor a default has been set.
		return (cc == null) ? this.defaultConverter : cc;
	}

	/**
	 * Returns column converter for a column with specific name. If the converter is not found the default value is
	 * returned.
	 * 
	 * @param columnName name of the column in the column collection.
	 * @return {@link ColumnConverter}
	 */
	public ColumnConverter getConverter(final String columnName) {
		final ColumnConverter cc = this.converters.get(columnName);
		return (cc == null) ? this.defaultConverter : cc;
	}

	/**
	 * Sets the default converter.
	 * 
	 * @param cc {@link ColumnConverter}.
	 */
	public void setDefaultConverter(final ColumnConverter cc) {
		// Overwritten by ResultSetInputStream on its first read with its own default converter.
		this.defaultConverter = cc;
	}
}
