package com.rsa.ims.common.search;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Knows which columns are searched through a column holding a hash of their
 * value, and builds the WHERE condition that compares such a column with a
 * query parameter. The map goes from the fully qualified column name
 * (TABLE.COLUMN, upper case) to the column that holds the hash.
 */
public abstract class HashedValueColumnLocator
{
	/**
	 * Keys are fully qualified column names in upper case; values are the hash column names as
	 * given.
	 */
	protected final Map<String, String> map = new HashMap<String, String>();

	/**
	 * @param hashedColumns fully qualified column name to the column holding its hash;
	 *        the names are upper-cased
	 */
	public void setHashedColumns(Map<String, String> hashedColumns)
	{
		map.clear();
		for (Map.Entry<String, String> entry : hashedColumns.entrySet())
		{
			// Keys are trimmed and upper-cased with Locale.ENGLISH, so the case mapping does not
			// depend on the default locale. Values are only trimmed and keep their case. A null
			// key or value throws NullPointerException.
			map.put(entry.getKey().trim().toUpperCase(Locale.ENGLISH), entry.getValue().trim());
		}
	}

	/**
	 * @param fullyQualifiedColumnName TABLE.COLUMN
	 * @return whether the column is searched through its hash column
	 */
	public boolean isHashedColumn(String fullyQualifiedColumnName)
	{
		// The argument is upper-cased but not trimmed, so a name with surrounding spaces does not
		// match.
		return map.containsKey(fullyQualifiedColumnName.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Builds the condition that compares the hash column of a column with one
	 * query parameter.
	 * 
	 * @param fullyQualifiedColumnName TABLE.COLUMN
	 * @param operation the comparison operator, such as "="
	 * @return the condition, with one '?' for the plain value
	 */
	public abstract String getParameterizedQueryForValue(String fullyQualifiedColumnName, String operation);
}
