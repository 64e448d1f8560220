package com.rsa.ims.common.util.stream;

import java.io.InputStream;

/**
 * A common implementation for all simple CustomizableStream objects. The
 * default settings enable a CustomizableStream to provide a
 * CSV formatted input stream.
 *
 */
public abstract class AbstractCustomizableStream extends InputStream
		implements CustomizableStream {

	/**
	 * These defaults produce semicolon-separated columns with newline-terminated rows. The
	 * settings must be changed before the first read, because the default converter is applied
	 * only once, at initialization.
	 */
	protected ConverterMap columnConverters = new ConverterMap();

	protected ColumnConverter defaultColumnConverter = new StringColumnConverter();

	protected byte columnSeparator = (byte) ';';

	protected byte rowSeparator = (byte) '\n';

	public void setDefaultColumnConverter(ColumnConverter defaultColumnConverter) {
		this.defaultColumnConverter = defaultColumnConverter;
	}

	public void setColumnConverters(ConverterMap columnConverters) {
		this.columnConverters = columnConverters;
	}

	public void setColumnSeparator(byte columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	public void setRowSeparator(byte rowSeparator) {
		this.rowSeparator = rowSeparator;
	}

}
