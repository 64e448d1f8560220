package com.rsa.ims.common.search;

import com.rsa.common.search.Filter;
import com.rsa.common.search.In;
import com.rsa.common.search.Simple;

import java.util.Map;

/**
 * Static implementation of FilterVisitor used to convert physical Filter
 * structure into an equivalent SQL statement.
 */
public class FilterSQL extends FilterSQLAbstract {
	
	/**
	 * constructor that requires the following to be provided:
	 * <p> 1. an input Filter
	 * <p> 2. a map from field name to sql column
	 * <p> 3. a notion of coreTable
	 * <p> 4. a notion of extendedTable
	 * <p> Note: Provided filter is expected to be physical, otherwise a runtime exception may occur later.
	 * <p> Note: table and column names are inserted into the SQL text as given, so they must not come from untrusted input
	 * <p>
	 * @param aFilter Filter with physical field name assumption
	 * @param aCoreTable core table
	 * @param aExtendedTable extended table (please indicate empty string if none)
	 * @param aFieldToColumn map of attribute names to core table columns
	 * @param extendedTablePrincipalColumn extended table column holding the core table ID (null keeps PRINCIPAL_ID)
	 */	
	public FilterSQL(Filter aFilter, String aCoreTable,
			String aExtendedTable, Map<String,String> aFieldToColumn, String extendedTablePrincipalColumn) {
		// super take care of everything but tables
		super(aFilter, aCoreTable, aFieldToColumn);
		// use our handling of extended table
		if (extendedTablePrincipalColumn != null)
			this.extendedTableId = extendedTablePrincipalColumn;
		// An empty string here turns off the EXISTS clause for non-core attributes in visitSimple.
		this.extendedTable = aExtendedTable;
	}
	
	/**
	 * same as above but without field->column map
	 */
	public FilterSQL(Filter aFilter, String coreTable, String extendedTable, String extendedTablePrincipalColumn) {
		this(aFilter, coreTable, extendedTable, FilterUtil.EMPTY_MAP, extendedTablePrincipalColumn );
	}
	
	/**
	 * same as above but without extended table (SQL extended 'table' is empty string)
	 */
	public FilterSQL(Filter aFilter, String aCoreTable, Map<String, String> aFieldToColumn) {
		this(aFilter, aCoreTable, "", aFieldToColumn, null);
	}

	/**
	 * same as above but without core table and field->column map (both empty)
	 */
	public FilterSQL(Filter aFilter) {
		// With no extended table, non-core attributes are also used directly as column names.
		this(aFilter, "", FilterUtil.EMPTY_MAP);
	}

	// Visitor methods
	
	private final String extendedTable;

	// Column of the extended table that corresponds to the core table ID column.
	// The query for checking an extended attribute takes on the form:
	//    EXISTS (SELECT * FROM EXTENDED_TABLE E 
	//       WHERE E.PHYSICAL_NAME=? AND E.PRINCIPAL_ID=CORE_TABLE.ID AND data)
	private String extendedTableId = "PRINCIPAL_ID";
	
	public Object visitSimple(Simple aFilter) {
		StringBuilder buff = new StringBuilder(512);
		
		boolean caseInsensitiveColumn = false;	// handle case-sensitivity of the column
		boolean isExtendedAttribute = false;	// also used to test if nested values are supported
		
		// initial mapping assumes filter field is name of column
		String column = aFilter.attr;
		
		// lookup entire filter field name, handle case-sensitivity
		if (aFilter.core) {
			// *** DO NOT use mapName() unless data is from the FILTER expression ***
			StringBuilder colBuff = new StringBuilder(32);
			// mapName writes the column into colBuff; its return value is taken as the
			// case-insensitivity flag passed on below.
			caseInsensitiveColumn = mapName(aFilter.attr, colBuff);
			column = colBuff.toString();

		} // else if an extended table is configured, we check for existence of appropriate data
		else if (extendedTable.length() > 0) {
			// check to see if an entry exists in the extended table
			buff.append("EXISTS (SELECT * FROM ").append(extendedTable).append(" E ")
				.append("WHERE E.PHYSICAL_NAME=? AND ")
				.append("E.").append(extendedTableId).append("=").append(coreTable)
				.append('.').append("ID AND ");
			// The attribute name binds to the PHYSICAL_NAME placeholder; it is added first so it
			// sits ahead of any arguments the value processing adds.
			this.args.add(column);
			// The EXISTS parenthesis stays open at this point; this flag is handed to
			// processSimple together with the buffer.
			isExtendedAttribute = true;
		}
		
		// IN is only built for core attributes, or for non-core ones when no extended table is
		// configured.
		if (aFilter.type instanceof In) {
			// if extended, we do not support these cases (otherwise need to check existence)
			if (isExtendedAttribute)
				throw new IllegalArgumentException("IN operator not supported for extended tables with non-core attributes");
			processInSet(column, aFilter.value, caseInsensitiveColumn, buff);
		} else { 
			processSimple(aFilter, column, isExtendedAttribute, caseInsensitiveColumn, buff);
		}

		// The finished fragment stays on the stack for the enclosing operator visit to combine.
		stack.push(buff.toString());
		return aFilter;
	}

}
