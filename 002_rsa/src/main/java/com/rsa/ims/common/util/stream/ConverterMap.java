/*
 * Keeps ColumnConverters keyed by column position or field name, with one default converter as
 * fallback. Both key forms share a single map because positions are stored as their decimal
 * strings.
 */
package com.rsa.ims.common.util.stream;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a set of ColumnConverters that will be used when reading from and
 * writing to various SQL data types.
 */
public class ConverterMap implements Serializable {

	private static final long serialVersionUID = 116778390976270845L;

	private Map<String, ColumnConverter> converters = new HashMap<String, ColumnConverter>();

	private ColumnConverter defaultConverter;

	public ConverterMap() {
	}

	public void putConverter(int columnIndex, ColumnConverter converter) {
		// Position 3 is stored under the key "3", so putConverter(3, c) and putConverter("3", c)
		// overwrite each other.
		this.converters.put(Integer.toString(columnIndex), converter);
	}

	public void putConverter(String field, ColumnConverter converter) {
		this.converters.put(field, converter);
	}

	public ColumnConverter getConverter(int columnIndex) {
		ColumnConverter c = this.converters.get(Integer.toString(columnIndex));
		// Unregistered keys fall back to the default converter, which is null until
		// setDefaultConverter is called.
		if (c == null) {
			c = this.defaultConverter;
		}
		return c;
	}

	public ColumnConverter getConverter(String field) {
		ColumnConverter c = this.converters.get(field);
		if (c == null) {
			c = this.defaultConverter;
		}
		return c;
	}

	public void setDefaultConverter(ColumnConverter defaultConverter) {
		this.defaultConverter = defaultConverter;
	}

}
