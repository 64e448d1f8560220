/*
 * Builds the text of one SQL SELECT over principals by filling tokens in fixed templates: the core
 * IMS_PRINCIPAL table, a subquery over IMS_PRINCIPAL_DATA, and a left-joined set of extended and
 * intrinsic attribute value rows. The constructor derives flags from the attribute mask and the
 * two filters, then runs assembleQuery, which fills the column list, the table list and the
 * conditions; toString returns the result. Bound values go into the inherited statementArgs in the
 * same order as their placeholders appear in the text: system filter values, then attribute names,
 * then main filter values. Column positions for each attribute kind, counting from 1, are stored
 * in the map from getStartIndexes.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterSQL;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SystemISPrincipalSearchSQLGenerator extends PrincipalSQLGeneratorBase 
{
	/**
	 * Each __TOKEN__ in these templates is filled once by replace, which changes only the first
	 * occurrence of a token.
	 */
	private static final String QUERY = "SELECT __COLUMNS__ FROM __TABLES__ WHERE __CONDITION__ __SORT__";
	private static final String CORE_CLAUSE = "IMS_PRINCIPAL";
	/**
	 * The subquery is aliased IMS_PRINCIPAL_DATA, so outer columns and conditions use that same
	 * prefix whether they read the table or the filtered subquery.
	 */
	private static final String SYSTEM_CLAUSE = "(SELECT __SYSTEM_FIELDS__ FROM IMS_PRINCIPAL_DATA __NOLOCK__ __LOGIN_DATE_TABLE__ __SYSTEM_FILTER__) IMS_PRINCIPAL_DATA";
	private static final String LOGIN_DATE_TABLE_CLAUSE = "inner join IMS_PRINCIPAL_LOGIN_DATE on (IMS_PRINCIPAL_DATA.ID = IMS_PRINCIPAL_LOGIN_DATE.PRINCIPAL_ID)";
	private static final String DOUBLE_ATTR_TABLE_CLAUSE = "__EXT_ATTR_QUERY__ UNION ALL __INT_ATTR_QUERY__"; 
	private static final String SINGLE_ATTR_TABLE_CLAUSE = "__EXT_ATTR_QUERY__ __INT_ATTR_QUERY__";
	private static final String ATTR_VALUES_CLAUSE = "PHYSICAL_NAME, BOOL_VALUE, DATE_VALUE, FLOAT_VALUE, INT_VALUE, STRING_VALUE";
	/**
	 * Rows from the two value tables are tagged '0' (extended, keyed by principal id) or '1'
	 * (intrinsic, keyed by principal data id) in the TYPE column, and both expose their key as
	 * PID.
	 */
	private static final String EXT_ATT_TABLE_CLAUSE = "SELECT '0' as TYPE, PRINCIPAL_ID as PID, __ATTR_VALUES__ FROM IMS_PRINCIPAL_EXT_ATT_VALUE";
	private static final String INT_ATT_TABLE_CLAUSE = "SELECT '1' as TYPE, PRINCIPAL_DATA_ID as PID, __ATTR_VALUES__ FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE";
	
	private static final String CORE_SYSTEM_TABLE_CLAUSE = "__CORE_CLAUSE__, __SYSTEM_CLAUSE__ __ATTR_JOIN_CLAUSE__";
	private static final String CORE_TABLE_CLAUSE = "__CORE_CLAUSE__ __ATTR_JOIN_CLAUSE__";
	private static final String SYSTEM_TABLE_CLAUSE = "__SYSTEM_CLAUSE__ __ATTR_JOIN_CLAUSE__";
	/**
	 * The clause ends with "on"; constructAttrJoinClause appends the PID match after it.
	 */
	private static final String ATTR_JOIN_CLAUSE = "left outer join (SELECT * FROM (__ATTR_TABLE_CLAUSE__) TEST __EXT_ATTR_MASK__) ATTR on";
	private static final String DEFAULT_CORE_SYSTEM_CONDITION = "UPPER(IMS_PRINCIPAL.LOGINUID) = UPPER(IMS_PRINCIPAL_DATA.LOGINUID)";
	private static final String ID_SRC_CONDITION = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_ID = '__IDS_GUID__'";
	/**
	 * Gives the type code of the first non-null value column: 0 bool, 1 date, 2 float, 3 int, 4
	 * string, or 5 if all are null.
	 */
	private static final String ATTR_VAL_TYPE_COLUMN = "(CASE WHEN NOT ATTR.BOOL_VALUE IS NULL THEN 0 WHEN NOT ATTR.DATE_VALUE IS NULL THEN 1 WHEN NOT ATTR.FLOAT_VALUE IS NULL THEN 2 WHEN NOT ATTR.INT_VALUE IS NULL THEN 3 WHEN NOT ATTR.STRING_VALUE IS NULL THEN 4 ELSE 5 END)";
	private static final String LOGIN_DATE_FIELD = "LOGIN_DATE";
	private static final String DEFAULT_SORT = " ORDER BY UPPER(IMS_PRINCIPAL.LOGINUID)";
	private static final String SYSTEM_ONLY_SORT = " ORDER BY UPPER(IMS_PRINCIPAL_DATA.LOGINUID)";
	
	private static final String ATTR_JOIN_PID_CONDITION_E = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY";
	private static final String ATTR_JOIN_PID_CONDITION_EE = "IMS_PRINCIPAL.ID";
	private static final String ATTR_JOIN_PID_CONDITION_I = "IMS_PRINCIPAL_DATA.ID";
	private static final String ATTR_JOIN_PID_CONDITION_EI = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY,IMS_PRINCIPAL_DATA.ID";
	private static final String ATTR_JOIN_PID_CONDITION_EEI = "IMS_PRINCIPAL.ID,IMS_PRINCIPAL_DATA.ID";
	
	private static final String ATTR_PID = "ATTR.PID";

	private static final String T_COLUMNS = "__COLUMNS__";
	private static final String T_TABLES = "__TABLES__";
	private static final String T_CONDITION = "__CONDITION__";
	private static final String T_SYSTEM_FIELDS = "__SYSTEM_FIELDS__";
	private static final String T_NOLOCK = "__NOLOCK__";
	private static final String T_LOGIN_DATE_TABLE = "__LOGIN_DATE_TABLE__";
	private static final String T_SYSTEM_FILTER = "__SYSTEM_FILTER__";
	private static final String T_EXT_ATTR_QUERY = "__EXT_ATTR_QUERY__";
	private static final String T_INT_ATTR_QUERY = "__INT_ATTR_QUERY__";
	private static final String T_ATTR_VALUES = "__ATTR_VALUES__";
	private static final String T_ATTR_TABLE_CLAUSE = "__ATTR_TABLE_CLAUSE__";
	private static final String T_EXT_ATTR_MASK = "__EXT_ATTR_MASK__";
	private static final String T_CORE_CLAUSE = "__CORE_CLAUSE__";
	private static final String T_SYSTEM_CLAUSE = "__SYSTEM_CLAUSE__";
	private static final String T_ATTR_JOIN_CLAUSE = "__ATTR_JOIN_CLAUSE__";
	private static final String T_SORT = "__SORT__";

    private static final String T_IDS_GUID = "__IDS_GUID__";

	private static final String PRINC_DATA_PREFIX = "IMS_PRINCIPAL_DATA.";
	private static final String PRINC_PREFIX = "IMS_PRINCIPAL.";
	private static final String ATTR_PREFIX = "ATTR.";
	private static final String SYSTEM_PREFIX = PRINC_DATA_PREFIX;
	private static final String CORE_PREFIX = PRINC_PREFIX;
	
	/**
	 * Cached on first use by getSystemFields and shared by every instance.
	 */
	private static String systemFields = null;
	/**
	 * Turns each mask entry into column text with toString, so a null entry in a mask throws
	 * NullPointerException.
	 */
	private static final Concat.StringConverter NOOP_SC = new Concat.StringConverter()
	{
		@Override
		public String toString(Object o)
		{
			return o.toString();
		}
	};
	
	private FilterSQL systemFilter;
	private IdentitySource identitySource;
	/**
	 * Principal mappings of the identity source, used to translate extended attribute names in
	 * getExtAttrNameClause.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private StringBuilder columns = new StringBuilder();
	private StringBuilder tables = new StringBuilder();
	private StringBuilder condition = new StringBuilder();
	/**
	 * Starts as the QUERY template; assembleQuery fills its tokens.
	 */
	private StringBuilder sql = new StringBuilder(QUERY);
	
	private boolean hasCoreMask;
	private boolean hasSystemMask;
	private boolean hasExtendedMask;
	private boolean hasIntrinsicMask;
	private boolean coreAttrFilter;
	private boolean sysAttrFilter;
	private boolean isMSSQL;

	/**
	 * 
	 * @param mask attributes to select; null selects an empty mask
	 * @param filter condition on the core attributes
	 * @param systemFilter condition on the system data table
	 * @param identitySource source whose principal mappings and external flag
	 * shape the generated attribute names and conditions.
	 */
	public SystemISPrincipalSearchSQLGenerator(PrincipalAccessAttributeMask mask,	FilterSQL filter, FilterSQL systemFilter, IdentitySource identitySource)
	{
		super(mask, filter);
		this.systemFilter = systemFilter;
		this.identitySource = identitySource;
		// Every field read during assembly, including this flag and the mappings, has to be set
		// before assembleQuery runs at the end of the constructor.
		isMSSQL = DatabaseMetadata.isMsSql();
		if ((identitySource != null) && (identitySource.getPrincipalMappings() != null))
		{
			map.putAll(identitySource.getPrincipalMappings());
		}
		
		//to make things simpler, if mask is null replace it with an empty mask
		if (this.mask == null)
		{
			this.mask = new PrincipalAccessAttributeMask();
		}
		
		// Computed after a null mask was replaced, so a null mask gives all four flags false and a
		// query over IMS_PRINCIPAL alone.
		hasCoreMask = (this.mask.getCoreMask() != null);
		hasSystemMask = (this.mask.getSystemMask() != null);
		hasExtendedMask = (this.mask.getExtendedMask() != null);
		hasIntrinsicMask = (this.mask.getIntrinsicMask() != null);
		// A filter counts here only if its filter is non-empty; these two flags only affect which
		// tables are joined.
		coreAttrFilter = ((this.filter != null) && (!this.filter.getFilter().checkEmpty()));
		sysAttrFilter =	((this.systemFilter != null) && (!this.systemFilter.getFilter().checkEmpty()));
		assembleQuery();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
	
	/**
	 * Columns and tables are built before conditions, because constructConditions and the sort
	 * choice both read the finished table text.
	 */
	private void assembleQuery()
	{
		constructColumnClause();
		constructTableClause();
		constructConditions();
		replace(sql, T_COLUMNS, columns.toString());
		replace(sql, T_TABLES, tables.toString());
		replace(sql, T_CONDITION, condition.toString());
		
        // sort by the core login id whenever the core table is in the query
        replace(sql, T_SORT, 
		        (tables.toString().startsWith(CORE_CLAUSE)) ? 
		        DEFAULT_SORT : SYSTEM_ONLY_SORT);	
	}
	
	private void constructColumnClause()
	{
		boolean firstCol = true;
		int colIndex = 1;
		// Positions start at 1. Example: with three core names, two system names and an extended
		// mask, IMS_PRINCIPAL.ID is 1, core names 2 to 4, IMS_PRINCIPAL_DATA.ID 5, system names 6
		// and 7, ATTR.TYPE 8 and PHYSICAL_NAME 9, so CORE=1, SYSTEM=5, EXT_TYPE=8, ATTR=9.
		Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = getStartIndexes();
		
		//add the ID column ahead of the other attributes
		if (hasCoreMask || hasExtendedMask)
		{ 
			columns.append(PRINC_PREFIX + "ID");
			firstCol = false;
			// the core block below counts this column; without core columns it is counted here
			if (!hasCoreMask)
			{
				colIndex++;
			}
		}
		
		if (hasCoreMask)
		{
			Concat.withCommaAndPrefix(columns, CORE_PREFIX, NOOP_SC, mask.getCoreMask(), true);
			// The start index points at the ID column, and the step of length + 1 covers that ID
			// as well as the names.
			startIndexes.put(PrincipalSQLGenerator.AttrType.CORE, colIndex);
			colIndex += (mask.getCoreMask().length + 1);
		}
		
		// This ID is appended even when only the intrinsic mask is set; colIndex then advances
		// for it here, as the system block below counts it otherwise.
		if (hasSystemMask || hasIntrinsicMask)
		{
			if (!firstCol)
			{
				columns.append(", ");
			}
			columns.append(PRINC_DATA_PREFIX + "ID");
			firstCol = false;
			if (!hasSystemMask)
			{
				colIndex++;
			}
		}
		
		if (hasSystemMask)
		{
			Concat.withCommaAndPrefix(columns, SYSTEM_PREFIX, NOOP_SC, mask.getSystemMask(), true);
			firstCol = false;
			startIndexes.put(PrincipalSQLGenerator.AttrType.SYSTEM, colIndex);
			colIndex += (hasSystemMask? mask.getSystemMask().length:0) + 1;  //index is added.
		}
		
		if (hasExtendedMask || hasIntrinsicMask)
		{
			// The leading comma is added only if an earlier column was written.
			Concat.withCommaAndPrefix(columns, ATTR_PREFIX, NOOP_SC, new String[]{"TYPE", "PHYSICAL_NAME"}, !firstCol);
			columns.append("," + ATTR_VAL_TYPE_COLUMN);
			Concat.withCommaAndPrefix(columns, ATTR_PREFIX, NOOP_SC, new String[]{"BOOL_VALUE", "DATE_VALUE", "FLOAT_VALUE", "INT_VALUE", "STRING_VALUE"}, true);
			startIndexes.put(PrincipalSQLGenerator.AttrType.EXT_TYPE, colIndex);
			startIndexes.put(PrincipalSQLGenerator.AttrType.ATTR, (colIndex + 1 )); 
		}
	}
	
	private void constructTableClause()
	{
		// With no system columns, extended or intrinsic attributes, the query reads IMS_PRINCIPAL
		// alone, and the system filter is then neither placed in the text nor added to the
		// arguments.
		if ((!hasSystemMask) &&	(!hasExtendedMask) && (!hasIntrinsicMask))
		{
			tables.append(CORE_CLAUSE);
		}
		else
		{
			// The core table is left out when neither core columns, a core filter nor extended
			// attributes need IMS_PRINCIPAL. The system subquery is left out when no system columns,
			// system filter or intrinsic attributes are needed.
			if (!hasCoreMask && !coreAttrFilter && !hasExtendedMask)
			{
				tables.append(SYSTEM_TABLE_CLAUSE);		
			}
			else if  ((!hasSystemMask && !sysAttrFilter && !hasIntrinsicMask))
			{
				tables.append(CORE_TABLE_CLAUSE);
			}
			else
			{
				tables.append(CORE_SYSTEM_TABLE_CLAUSE);
			}	

			// Does nothing when the chosen template has no core token.
			replace(tables, T_CORE_CLAUSE, CORE_CLAUSE);
								
			//System Clause
			replace(tables, T_SYSTEM_CLAUSE, (tables.indexOf(T_SYSTEM_CLAUSE) > -1) ? constructSystemClause() : "");
			replace(tables, T_ATTR_JOIN_CLAUSE, (!hasExtendedMask && !hasIntrinsicMask) ? "" : constructAttrJoinClause());
		}
	}
	
	private String constructSystemClause()
	{
		StringBuilder sb = new StringBuilder(SYSTEM_CLAUSE);
		
		// The short-circuit check of hasSystemMask comes first because includeLoginDate loops over
		// the system mask, which may be null.
		boolean includeLoginDate = hasSystemMask && includeLoginDate();
		replace(sb, T_NOLOCK, (isMSSQL)? "WITH (NOLOCK)":"");
		// Selecting LOGIN_DATE needs an explicit field list, since the subquery joins the login
		// date table; otherwise every IMS_PRINCIPAL_DATA column is taken.
		replace(sb, T_SYSTEM_FIELDS, (includeLoginDate) ? getSystemFields():"*");
		replace(sb, T_SYSTEM_FILTER, (systemFilter != null) ? systemFilter.getSQLCondition() : "");		
		// The login date table is joined when LOGIN_DATE is selected or when the system filter
		// refers to it.
		replace(sb, T_LOGIN_DATE_TABLE, (!includeLoginDate && !hasLoginDateFilter()) ? "" : LOGIN_DATE_TABLE_CLAUSE);
		
		if (systemFilter != null)
		{
			statementArgs.addAll(systemFilter.getSQLArguments());
		}
		
		return sb.toString();
	}
	
	private String constructAttrJoinClause()
	{
		if (!hasExtendedMask && !hasIntrinsicMask)
		{
			return "";
		}
		
		// Chooses the keys that attribute rows may belong to, based on which masks are set.
		String pidCondition;
		if (hasSystemMask)
		{
			if (hasExtendedMask && hasIntrinsicMask)
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_EI;
			}
			else if (hasExtendedMask)
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_E;
			}
			else
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_I;
			}
		}
		else
		{
			if (hasExtendedMask && hasIntrinsicMask)
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_EEI;
			}
			else if (hasExtendedMask)
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_EE;
			}
			else
			{
				pidCondition = ATTR_JOIN_PID_CONDITION_I;
			}
		}

		StringBuilder sb = new StringBuilder(ATTR_JOIN_CLAUSE);

		//Main inner Query
		if (hasExtendedMask && hasIntrinsicMask)
		{
			replace(sb, T_ATTR_TABLE_CLAUSE, DOUBLE_ATTR_TABLE_CLAUSE);
			replace(sb, T_EXT_ATTR_QUERY, EXT_ATT_TABLE_CLAUSE);
			replace(sb, T_INT_ATTR_QUERY, INT_ATT_TABLE_CLAUSE);
			// DOUBLE_ATTR_TABLE_CLAUSE holds two value lists, and replace fills only the first
			// occurrence, so the same token is filled twice.
			replace(sb, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);
			replace(sb, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);
			replace(sb, T_EXT_ATTR_MASK, getExtAttrNameClause());
		}
		else
		{
			// Only one of the two queries is placed here; the other token becomes empty.
			replace(sb, T_ATTR_TABLE_CLAUSE, SINGLE_ATTR_TABLE_CLAUSE);
			replace(sb, T_EXT_ATTR_QUERY, (hasExtendedMask) ? EXT_ATT_TABLE_CLAUSE : "");
			replace(sb, T_INT_ATTR_QUERY, (hasIntrinsicMask) ? INT_ATT_TABLE_CLAUSE : "");
			replace(sb, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);
			replace(sb, T_EXT_ATTR_MASK, getExtAttrNameClause());
		}
		
		//Outer values
        if (DatabaseMetadata.isHsql()) {
            // for HSQL, drop the " as " keyword from the column aliases
            replace(sb, " as ", " ");
            sb.append(" (");
            // Example: EI gives " (ATTR.PID = IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY OR ATTR.PID =
            // IMS_PRINCIPAL_DATA.ID)", while other databases get " (ATTR.PID in
            // (IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY,IMS_PRINCIPAL_DATA.ID))".
            String[] pids = pidCondition.split(",");
            for (int i=0; i<pids.length; i++) {
                if (i>0)
                    sb.append(" OR ");
                sb.append(ATTR_PID);
                sb.append(" = ");
                sb.append(pids[i]);
            }
            sb.append(")");
        } else
            sb.append(" (").append(ATTR_PID).append(" in (").append(pidCondition).append("))");

        return sb.toString();
	}
	
	private void constructConditions()
	{						
		//core/system condition
		if (tables.toString().startsWith(CORE_CLAUSE + ","))
		{
			// Only the combined template starts with "IMS_PRINCIPAL,", so only there are the two
			// tables matched by upper-cased login id.
			condition.append(DEFAULT_CORE_SYSTEM_CONDITION);
		}
		
		//principal data condition to filter by identity source.
		//ONLY valid for internal ids sources, and only when the principal data table is in the query
        boolean coreOnly = tables.toString().startsWith(CORE_CLAUSE) && !tables.toString().startsWith(CORE_CLAUSE + ",");
        // The guid goes straight into the text, not as a bound placeholder, so it adds nothing to
        // statementArgs.
        if (this.identitySource != null && !this.identitySource.isExternalSQL() && !coreOnly) {
            if (condition.length() > 0)
                condition.append(" AND ");
            condition.append(ID_SRC_CONDITION);
            replace(condition, T_IDS_GUID, this.identitySource.getGuid().getId());
        }

        // add the filter condition from the calling method
		if (filter != null)
		{
			if (condition.length() > 0)
			{
				condition.append(" AND ");
			}

			condition.append(filter.getSQLCondition());
			// Deletes the first "WHERE " in the condition so the filter text can follow the
			// query's own WHERE.
			trimWhere(condition); 
			
			// Added after the system filter and attribute name arguments, matching the main
			// filter's place at the end of the text.
			statementArgs.addAll(filter.getSQLArguments());
		}
		
		//default no conditions.
		if (condition.length() == 0)
		{
			// Keeps the WHERE in QUERY valid when nothing else applies.
			condition.append("1=1");
		}
	}
	
	/**
	 * Builds the WHERE of the inner attribute subquery with one placeholder per attribute name,
	 * extended names first, and adds each name to statementArgs in that order. Example: two
	 * extended names and one intrinsic name give " WHERE (PHYSICAL_NAME IN (?,?,?))", or an OR of
	 * three equalities for HSQL.
	 */
	private String getExtAttrNameClause()
	{
		StringBuilder sb = new StringBuilder();

		if (hasExtendedMask || hasIntrinsicMask)
		{
			boolean first = true;
			
			if (DatabaseMetadata.isHsql()) {
			    
			    sb.append(" WHERE (");
			    if (hasExtendedMask)
	            {
	                String attrName;

	                // Extended names are translated through the identity source mappings;
	                // intrinsic names below take no mappings.
	                for (Iterator<String> itr = Arrays.asList(mask.getMappedExtendedMask(map)).iterator(); itr.hasNext();)
	                {
	                    attrName = itr.next();
	                    sb.append((first) ? "PHYSICAL_NAME = ?" : " OR PHYSICAL_NAME = ?");
	                    first = false;
	                    statementArgs.add(attrName);
	                }
	            }

	            if (hasIntrinsicMask)
	            {
	                String attrName;

	                for (Iterator<String> itr = Arrays.asList(mask.getMappedIntrinsicMask()).iterator(); itr.hasNext();)
	                {
	                    attrName = itr.next();
	                    sb.append((first) ? "PHYSICAL_NAME = ?" : " OR PHYSICAL_NAME = ?");
	                    first = false;
	                    statementArgs.add(attrName);
	                }
	            }
			    sb.append(")");
			    
			} else {
			    sb.append(" WHERE (PHYSICAL_NAME IN (");
			    if (hasExtendedMask)
			    {
			        String attrName;
			        
			        for (Iterator<String> itr = Arrays.asList(mask.getMappedExtendedMask(map)).iterator(); itr.hasNext();)
			        {
			            attrName = itr.next();
			            sb.append((first) ? "?" : ",?");
			            first = false;
			            statementArgs.add(attrName);
			        }
			    }
			    
			    if (hasIntrinsicMask)
			    {
			        String attrName;
			        
			        for (Iterator<String> itr = Arrays.asList(mask.getMappedIntrinsicMask()).iterator(); itr.hasNext();)
			        {
			            attrName = itr.next();
			            sb.append((first) ? "?" : ",?");
			            first = false;
			            statementArgs.add(attrName);
			        }
			    }
			    sb.append("))");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Gives IMS_PRINCIPAL_DATA.ID followed by the prefixed names in
	 * PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES; the text is built once and then reused from the
	 * static field.
	 */
	private static String getSystemFields()
	{
		if (systemFields == null)
		{
			StringBuilder sb = new StringBuilder(PRINC_DATA_PREFIX + "ID");		
			Concat.withCommaAndOobPrefix(sb, SYSTEM_PREFIX, NOOP_SC, PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES, true);
			systemFields = sb.toString();
		}
		
		return systemFields;
	}
	
	private boolean includeLoginDate()
	{
		// Exact, case-sensitive match against LOGIN_DATE.
		for (String s : mask.getSystemMask())
		{
			if (s.equals(LOGIN_DATE_FIELD))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private boolean hasLoginDateFilter()
	{
		if (systemFilter != null)
		{
			// Lists the attribute names referenced by the system filter, to see whether the login
			// date table must be joined.
			FilterAttributes f = new FilterAttributes(systemFilter.getFilter());		
			return (f.getFilterAttributes().contains(LOGIN_DATE_FIELD));
		}
		
		return false;
	}
	
	/**
	 * Replaces only the first occurrence of the token; when the token is absent the builder is
	 * left unchanged.
	 */
	private void replace(StringBuilder sb, String token, String replacement) 
	{
		int pos = sb.indexOf(token);
		if (pos > - 1 && pos < sb.length()) 
		{
			sb.replace(pos, pos + token.length(), replacement);
		}
	}
		
	private void trimWhere(StringBuilder sb)
	{
		String where = "WHERE ";
		int pos = sb.indexOf(where);
		if (pos > -1)
		{
			sb.delete(pos, pos + where.length()); 
		}
	}
	

}
