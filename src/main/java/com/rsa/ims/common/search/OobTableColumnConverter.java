package com.rsa.ims.common.search;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class OobTableColumnConverter {
	/*Map Columns to a set of tables, where tree sets are sorted alphabetically by default.*/
	private static Map<String, Set<String>>columnTablesList = new TreeMap<String, Set<String>>();
	
	/*Statically assign columns to tables*/
	static {
		TreeSet<String> tables = new TreeSet<String>();
		tables.add("IMS_PRINCIPAL_DATA");
		tables.add("IMS_PRINCIPAL_LOGIN_DATE");	
		
		columnTablesList.put("LOGIN_DATE", tables);
	}
	
	/**
	 * This static method takes a column and a table as parameters and check 
	 * if the data is related, then it returns the appropriate table name.
	 */
	public static String getOobMappedTableName(String columnName, String tableName) {
		// Column names are matched case-insensitively via upper case.
		if (columnTablesList.containsKey(columnName.toUpperCase())) {
			TreeSet<String> tempTables = (TreeSet<String>)columnTablesList.get(columnName.toUpperCase());
			// If the given table is the alphabetically first table for the column, the last one is
			// returned; any other table is returned unchanged.
			if(tempTables.first().equalsIgnoreCase(tableName))
				tableName = tempTables.last();
		}
		return tableName;
	}
}
