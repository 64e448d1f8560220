/*
 * Holds the set of table columns whose searches compare case-insensitively, built from configured
 * TABLE.COLUMN strings. After setCiColumnNames, initialize must run to fill a flat upper-cased
 * column set and a table-to-columns map, which the two instance lookups read. The constructor
 * stores itself in a static field, so the static isCaseInsensitive methods use the most recently
 * constructed locator and answer false when none exists.
 */
package com.rsa.ims.common.search;

import com.rsa.common.SystemException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CaseInsensitiveColumnLocator 
{
	private static CaseInsensitiveColumnLocator instance = null;
	
	private Collection<String> ciColumnNames = null;
	private final Set<String> ciColumnList = new TreeSet<String>();
	private final Map<String, Set<String>> ciTableToColumnList = new TreeMap<String, Set<String>>();
	
	public CaseInsensitiveColumnLocator()
	{
		instance = this;
	}
	
	public void setCiColumnNames(Collection<String> ciColumnNames)
	{
		this.ciColumnNames = ciColumnNames;
	}

	public void initialize()
	{
		if (ciColumnNames == null)
		{
			throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
		}
		
		for (Iterator<String> names = ciColumnNames.iterator() ; names.hasNext() ; )
		{
			String name = names.next();
			
			// Each configured entry may hold several comma-separated names, and each is
			// upper-cased and trimmed, so " users.Name" is stored as USERS.NAME.
			for (String token : name.split(","))
			{
				ciColumnList.add(token.toUpperCase().trim());
			}
		}
		
		for (String column : ciColumnList)
		{
			final String[] names = column.split("\\.");
			// Every name must split on dots into exactly two parts: USERS.NAME adds NAME under
			// USERS in the map, while NAME or A.B.C throws.
			if (names.length != 2)
			{
				throw new SystemException("The column "+column+" is not fully qualified");
			}
			Set<String> columnNames = ciTableToColumnList.get(names[0]);
			if (columnNames == null)
			{
				columnNames = new TreeSet<String>();
				ciTableToColumnList.put(names[0], columnNames);
			}
			columnNames.add(names[1]);
		}
	}
	
	public boolean isCaseInsensitiveColumn(String column)
	{
		// The check is only on the configured names, so if initialize has not run yet the lookups
		// return false instead of throwing.
		if (ciColumnNames == null)
		{
			throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
		}
		return ciColumnList.contains(column.toUpperCase().trim());
	}
	
	public boolean isCaseInsensitiveColumn(String table, String column)
	{
		if (ciColumnNames == null)
		{
			throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
		}
			
		final Set<String> columnNames = ciTableToColumnList.get(table.toUpperCase().trim());
		if (columnNames == null)
		{
			return false;
		}
		
		return columnNames.contains(column.toUpperCase().trim());
	}
	
	public static boolean isCaseInsensitive(String column)
	{
		if (instance == null)
		{
			return false;
		}
		return instance.isCaseInsensitiveColumn(column);
	}
	
	public static boolean isCaseInsensitive(String table, String column)
	{
		if (instance == null)
		{
			return false;
		}
		return instance.isCaseInsensitiveColumn(table, column);
	}
}
