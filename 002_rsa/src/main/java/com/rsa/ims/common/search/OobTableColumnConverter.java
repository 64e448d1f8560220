package com.rsa.ims.common.search;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maps out of the box Filter column names to the table that holds them.
 *
 * Each mapped column has an ordered set of tables; when the query's core
 * table is the first of that set, the column is qualified with the last one
 * instead (LOGIN_DATE on IMS_PRINCIPAL_DATA goes to IMS_PRINCIPAL_LOGIN_DATE).
 *
 */
public class OobTableColumnConverter {

	/**
	 * Keys are upper-case column names, and lookups upper-case the column, making the match
	 * case-insensitive.
	 */
	private static Map<String, Set<String>> columnTablesList = new TreeMap<String, Set<String>>();
	
	static {
		// TreeSet orders tables alphabetically, which makes IMS_PRINCIPAL_DATA first and
		// IMS_PRINCIPAL_LOGIN_DATE last.
		Set<String> loginTables = new TreeSet<String>();
		loginTables.add("IMS_PRINCIPAL_DATA");
		loginTables.add("IMS_PRINCIPAL_LOGIN_DATE");
		columnTablesList.put("LOGIN_DATE", loginTables);		
	}

	public static String getOobMappedTableName(String column, String originalTableName) {
		if (columnTablesList.containsKey(column.toUpperCase())) {
			TreeSet<String> orderedTables = (TreeSet<String>) columnTablesList.get(column.toUpperCase());
			if (orderedTables.first().equalsIgnoreCase(originalTableName)) {
				return orderedTables.last();
			}
		}
		// Unmapped columns, or a core table that is not first in the set, keep the original table
		// name.
		return originalTableName;
	}
}
