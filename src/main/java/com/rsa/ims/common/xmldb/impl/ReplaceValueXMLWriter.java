/*
 * Rewrites one column's values while a dataset is written as XML, reading the current table,
 * column names and row values from the parent writer. For rows of the configured table, the
 * configured column gets either a fixed value or a new IMSGUID id. Rows that hold the ignore value
 * in the ignore column keep their values.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.IMSGUID;

import java.util.Map;

import org.xml.sax.InputSource;

public class ReplaceValueXMLWriter extends DatasetXMLWriter {
	private String fieldNameForReplace;
	private String replacedFieldValue;
	private boolean replaceFieldValueWithNewGUID = false;
	private String tableName;
	private String fieldNameForIgnore;
	private String ignoreRowsWithValue;

	public ReplaceValueXMLWriter(InputSource xmlSource) {
		super(xmlSource);
	}

	private boolean isIgnoredRow() {
		Map<Integer, String> currentColumnNames = getCurrentColumnNames();
		Map<Integer, String> currentRowValues = getCurrentRowValues();

		// Names and values are looked up by the same index from 0. Names compare ignoring case,
		// and a null fieldNameForIgnore matches no column, so then no row is ignored.
		for (int i = 0; i < currentColumnNames.size(); i++) {
			String columnName = currentColumnNames.get(i);
			if (columnName.equalsIgnoreCase(fieldNameForIgnore)) {
				String columnRowValue = currentRowValues.get(i);
				if (columnRowValue.equalsIgnoreCase(ignoreRowsWithValue)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public String fixupValue(String originalValue, String currentColumnName) {
		// tableName must be set before writing, or this throws NullPointerException; the
		// comparison ignores case.
		if (tableName.equalsIgnoreCase(getCurrentTableName())) {
			if (isIgnoredRow()) {
				return originalValue;
			}

			if (currentColumnName.equalsIgnoreCase(fieldNameForReplace)) {
				if (replaceFieldValueWithNewGUID) {
					// A new id is made on each call, so each replaced cell gets its own value.
					return new IMSGUID().getId();
				} else {
					return replacedFieldValue;
				}
			}
		}
		return originalValue;
	}

	public String getFieldNameForIgnore() {
		return fieldNameForIgnore;
	}

	public void setFieldNameForIgnore(String fieldNameForIgnore) {
		this.fieldNameForIgnore = fieldNameForIgnore;
	}

	public String getFieldNameForReplace() {
		return fieldNameForReplace;
	}

	public void setFieldNameForReplace(String idFieldName) {
		this.fieldNameForReplace = idFieldName;
	}

	public String getIgnoreRowsWithValue() {
		return ignoreRowsWithValue;
	}

	public void setIgnoreRowsWithValue(String ignoreRowsWithValue) {
		this.ignoreRowsWithValue = ignoreRowsWithValue;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getReplacedFieldValue() {
		return replacedFieldValue;
	}

	public void setReplacedFieldValue(String replacedFieldValue) {
		this.replacedFieldValue = replacedFieldValue;
	}

	public void setReplaceFieldValueWithNewGUID(
			boolean replaceFieldValueWithNewGUID) {
		this.replaceFieldValueWithNewGUID = replaceFieldValueWithNewGUID;
	}
}
