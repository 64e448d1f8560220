/*
 * Builds one parameterised SQL SELECT that lists principals of an identity source, optionally
 * joined with their core principal row and their extended and intrinsic attribute values. The
 * constructor reads which mask groups are present, then assembleQuery fills the QUERY template's
 * column, table, condition and sort tokens in that order. The builders append bind values to the
 * inherited statementArgs in the same order their placeholders appear in the text: system filter,
 * then attribute names, then the main filter. The finished SQL is returned by toString, and the
 * column start positions go into the map from getStartIndexes.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterSQL;

import java.util.HashMap;
import java.util.Map;

class SystemISPrincipalSearchSQLGenerator extends PrincipalSQLGeneratorBase {

    private static final String QUERY                       = "SELECT __COLUMNS__ FROM __TABLES__ WHERE __CONDITION__ __SORT__";

    private static final String CORE_CLAUSE                 = "IMS_PRINCIPAL";

    /**
     * The login-date join and the system filter go inside this derived table, so the outer query
     * sees it as IMS_PRINCIPAL_DATA either way.
     */
    private static final String SYSTEM_CLAUSE               = "(SELECT __SYSTEM_FIELDS__ FROM IMS_PRINCIPAL_DATA __LOGIN_DATE_TABLE__ __SYSTEM_FILTER__) IMS_PRINCIPAL_DATA";

    private static final String LOGIN_DATE_TABLE_CLAUSE     = "inner join IMS_PRINCIPAL_LOGIN_DATE on (IMS_PRINCIPAL_DATA.ID = IMS_PRINCIPAL_LOGIN_DATE.PRINCIPAL_ID)";

    private static final String DOUBLE_ATTR_TABLE_CLAUSE    = "__EXT_ATTR_QUERY__ UNION ALL __INT_ATTR_QUERY__";

    private static final String SINGLE_ATTR_TABLE_CLAUSE    = "__EXT_ATTR_QUERY__ __INT_ATTR_QUERY__";

    private static final String ATTR_VALUES_CLAUSE          = "PHYSICAL_NAME, BOOL_VALUE, DATE_VALUE, FLOAT_VALUE, INT_VALUE, STRING_VALUE";

    /**
     * The literal TYPE of '0' or '1' tells extended rows from intrinsic rows once both tables are
     * merged under the ATTR alias.
     */
    private static final String EXT_ATT_TABLE_CLAUSE        = "SELECT '0' as TYPE, PRINCIPAL_ID as PID, __ATTR_VALUES__ FROM IMS_PRINCIPAL_EXT_ATT_VALUE";

    private static final String INT_ATT_TABLE_CLAUSE        = "SELECT '1' as TYPE, PRINCIPAL_DATA_ID as PID, __ATTR_VALUES__ FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE";

    /**
     * Core and system tables are joined with a comma, so DEFAULT_CORE_SYSTEM_CONDITION in the
     * WHERE clause does the actual matching.
     */
    private static final String CORE_SYSTEM_TABLE_CLAUSE    = "__CORE_CLAUSE__, __SYSTEM_CLAUSE__ __ATTR_JOIN_CLAUSE__";

    private static final String SYSTEM_TABLE_CLAUSE         = "__SYSTEM_CLAUSE__ __ATTR_JOIN_CLAUSE__";

    /**
     * A left outer join keeps principals that have no matching attribute, with all ATTR columns
     * null, and yields one row per matching attribute otherwise.
     */
    private static final String ATTR_JOIN_CLAUSE            = "left outer join (SELECT * FROM (__ATTR_TABLE_CLAUSE__) __EXT_ATTR_MASK__) ATTR on (ATTR.PID in (__ATTR_JOIN_PID_CONDITION__))";

    /**
     * Core and system rows are matched on LOGINUID ignoring case.
     */
    private static final String DEFAULT_CORE_SYSTEM_CONDITION       = "UPPER(IMS_PRINCIPAL.LOGINUID) = UPPER(IMS_PRINCIPAL_DATA.LOGINUID)";

    private static final String ID_SRC_CONDITION            = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_ID = '__IDS_GUID__'";
    
    /**
     * Yields the index of the first non-null value column in the order bool, date, float, int,
     * string, and 5 when all are null.
     */
    private static final String ATTR_VAL_TYPE_COLUMN        = "(CASE WHEN NOT ATTR.BOOL_VALUE IS NULL THEN 0 WHEN NOT ATTR.DATE_VALUE IS NULL THEN 1 " +
        "WHEN NOT ATTR.FLOAT_VALUE IS NULL THEN 2 WHEN NOT ATTR.INT_VALUE IS NULL THEN 3 WHEN NOT ATTR.STRING_VALUE IS NULL THEN 4 ELSE 5 END)";

    private static final String LOGIN_DATE_FIELD                = "LOGIN_DATE";

    private static final String DEFAULT_SORT                    = " ORDER BY UPPER(IMS_PRINCIPAL.LOGINUID)";

    private static final String SYSTEM_ONLY_SORT                = " ORDER BY UPPER(IMS_PRINCIPAL_DATA.LOGINUID)";

    private static final String ATTR_JOIN_PID_CONDITION_E       = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY";

    private static final String ATTR_JOIN_PID_CONDITION_I       = "IMS_PRINCIPAL_DATA.ID";

    private static final String ATTR_JOIN_PID_CONDITION_EI      = "IMS_PRINCIPAL_DATA.IDENTITY_SRC_KEY, IMS_PRINCIPAL_DATA.ID";

    private static final String T_COLUMNS                   = "__COLUMNS__";

    private static final String T_TABLES                    = "__TABLES__";

    private static final String T_CONDITION                 = "__CONDITION__";

    private static final String T_SYSTEM_FIELDS             = "__SYSTEM_FIELDS__";

    private static final String T_DATE_FIELD                = "__DATE_FIELD__";

    private static final String T_LOGIN_DATE_TABLE          = "__LOGIN_DATE_TABLE__";

    private static final String T_SYSTEM_FILTER             = "__SYSTEM_FILTER__";

    private static final String T_EXT_ATTR_QUERY            = "__EXT_ATTR_QUERY__";

    private static final String T_INT_ATTR_QUERY            = "__INT_ATTR_QUERY__";

    private static final String T_ATTR_VALUES               = "__ATTR_VALUES__";

    private static final String T_ATTR_TABLE_CLAUSE         = "__ATTR_TABLE_CLAUSE__";

    private static final String T_INNER_ATTR_TABLE_CLAUSE   = "__INNER_ATTR_TABLE_CLAUSE__";

    private static final String T_EXT_ATTR_MASK             = "__EXT_ATTR_MASK__";

    private static final String T_CORE_CLAUSE               = "__CORE_CLAUSE__";

    private static final String T_SYSTEM_CLAUSE             = "__SYSTEM_CLAUSE__";

    private static final String T_ATTR_JOIN_CLAUSE          = "__ATTR_JOIN_CLAUSE__";

    private static final String T_SORT                      = "__SORT__";
    
    private static final String T_IDS_GUID                  = "__IDS_GUID__";

    private static final String T_ATTR_JOIN_PID_CONDITION   = "__ATTR_JOIN_PID_CONDITION__";

    private static final String PRINC_DATA_PREFIX           = "IMS_PRINCIPAL_DATA.";

    private static final String PRINC_PREFIX                = "IMS_PRINCIPAL.";

    private static final String PRINC_DATE_PREFIX           = "IMS_PRINCIPAL_LOGIN_DATE.";

    private static final String ATTR_PREFIX                 = "ATTR.";

    private static final String SYSTEM_PREFIX               = "IMS_PRINCIPAL_DATA.";

    private static final String CORE_PREFIX                 = "IMS_PRINCIPAL.";

    /**
     * Lazily built, shared by all instances, because the list depends only on constants.
     */
    private static String SystemFields                      = null;

    private FilterSQL                   systemFilter;

    private IdentitySource              identitySource;

    /**
     * Copy of the identity source's principal mappings, used to map extended mask names to
     * physical names.
     */
    private Map<String, String>         map                 = new HashMap<String, String>();

    private StringBuilder               columns             = new StringBuilder();

    private StringBuilder               tables              = new StringBuilder();

    private StringBuilder               condition           = new StringBuilder();

    /**
     * Starts as the QUERY template; each replace swaps one token for generated text.
     */
    private StringBuilder               sql                 = new StringBuilder(QUERY);

    private boolean                     hasCoreMask;

    private boolean                     hasSystemMask;

    private boolean                     hasExtendedMask;

    private boolean                     hasIntrinsicMask;

    /**
     * A null mask becomes an empty one, so the has* flags below are always computed against a real
     * object. The whole query is built here, so the flags and builders are only used during
     * construction.
     */
    public SystemISPrincipalSearchSQLGenerator(PrincipalAccessAttributeMask mask, FilterSQL filter, FilterSQL systemFilter, IdentitySource identitySource) {

        super(mask, filter);

        this.systemFilter = systemFilter;

        this.identitySource = identitySource;

        if (identitySource != null && identitySource.getPrincipalMappings() != null) {

            map.putAll(identitySource.getPrincipalMappings());

        }

        if (this.mask == null) {

            this.mask = new PrincipalAccessAttributeMask();

        }

        this.hasCoreMask = (this.mask.getCoreMask() != null);
        this.hasSystemMask = (this.mask.getSystemMask() != null);
        this.hasExtendedMask = (this.mask.getExtendedMask() != null);
        this.hasIntrinsicMask = (this.mask.getIntrinsicMask() != null);

        assembleQuery();
    }

    @Override
    public String toString() {

        return sql.toString();
    }

    /**
     * Columns and start indexes are built before tables, and tables before conditions, so
     * statementArgs gets the system filter values, then attribute names, then filter values,
     * matching placeholder order.
     */
    private void assembleQuery() {

        constructColumnClause();

        constructTableClause();

        constructConditions();

        replace(sql, T_COLUMNS, columns.toString());

        replace(sql, T_TABLES, tables.toString());

        replace(sql, T_CONDITION, condition.toString());

        // The sort uses the core table only when it is in the FROM clause.
        replace(sql, T_SORT, hasCoreMask ? DEFAULT_SORT : SYSTEM_ONLY_SORT);
    }

    /**
     * Records the 1-based select-list position where each group starts. Example: a core mask of 2
     * gives CORE at 1 and next start 4 (ID plus 2). A system mask of 3 then gives SYSTEM at 4 and
     * next start 8. Attributes then give EXT_TYPE at 8 and ATTR at 9.
     */
    private void constructColumnClause() {

        boolean first = true;

        int startIndex = 1;

        Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = getStartIndexes();

        if (hasCoreMask) {

            columns.append(CORE_PREFIX + "ID");

            Concat.withCommaAndPrefix(columns, CORE_PREFIX, NOOP_SC, mask.getCoreMask(), true);

            first = false;

            startIndexes.put(PrincipalSQLGenerator.AttrType.CORE, Integer.valueOf(startIndex));

            startIndex += mask.getCoreMask().length + 1;
        }

        // The data ID is selected whenever attributes are requested, even without a system mask,
        // because the attribute join needs that table.
        if (hasSystemMask || hasExtendedMask || hasIntrinsicMask) {

            if (!first) {

                columns.append(", ");
            }

            columns.append(PRINC_DATA_PREFIX + "ID");

            if (hasSystemMask) {

                Concat.withCommaAndPrefix(columns, PRINC_DATA_PREFIX, NOOP_SC, mask.getSystemMask(), true);
            }

            first = false;

            startIndexes.put(PrincipalSQLGenerator.AttrType.SYSTEM, Integer.valueOf(startIndex));

            startIndex += (hasSystemMask ? mask.getSystemMask().length : 0) + 1;
        }

        if (hasExtendedMask || hasIntrinsicMask) {

            // attribute source type and physical name
            Concat.withCommaAndPrefix(columns, ATTR_PREFIX, NOOP_SC, new String[] { "TYPE", "PHYSICAL_NAME" }, !first);

            // computed column telling which value column holds the attribute value
            columns.append("," + ATTR_VAL_TYPE_COLUMN);

            Concat.withCommaAndPrefix(columns, ATTR_PREFIX, NOOP_SC,
                    new String[] { "BOOL_VALUE", "DATE_VALUE", "FLOAT_VALUE", "INT_VALUE", "STRING_VALUE" }, true);

            startIndexes.put(PrincipalSQLGenerator.AttrType.EXT_TYPE, Integer.valueOf(startIndex));
            // ATTR points one past TYPE, at PHYSICAL_NAME, which is followed by the computed type
            // column and the five value columns.
            startIndexes.put(PrincipalSQLGenerator.AttrType.ATTR, Integer.valueOf(startIndex + 1));
        }
    }

    private void constructTableClause() {

        // With no system or attribute mask, only the core table is queried and no subquery or join
        // is added.
        if (!hasSystemMask && !hasExtendedMask && !hasIntrinsicMask) {

            tables.append(CORE_CLAUSE);

            return;
        }

        tables.append(hasCoreMask ? CORE_SYSTEM_TABLE_CLAUSE : SYSTEM_TABLE_CLAUSE);

        replace(tables, T_CORE_CLAUSE, CORE_CLAUSE);

        replace(tables, T_SYSTEM_CLAUSE, constructSystemClause());

        replace(tables, T_ATTR_JOIN_CLAUSE, (!hasExtendedMask && !hasIntrinsicMask) ? "" : constructAttrJoinClause());
    }

    /**
     * When LOGIN_DATE is requested, the explicit field list replaces "*" so the joined login-date
     * table cannot add its own columns to the derived table. The join is also added when only the
     * filter mentions LOGIN_DATE, so the filter can reference it.
     */
    private String constructSystemClause() {

        StringBuilder clause = new StringBuilder(SYSTEM_CLAUSE);

        boolean includeLoginDate = includeLoginDate();

        replace(clause, T_SYSTEM_FIELDS, includeLoginDate ? getSystemFields() : "*");

        replace(clause, T_SYSTEM_FILTER, (systemFilter != null) ? systemFilter.getSQLCondition() : "");

        replace(clause, T_LOGIN_DATE_TABLE, (includeLoginDate || hasLoginDateFilter()) ? LOGIN_DATE_TABLE_CLAUSE : "");

        if (systemFilter != null) {

            // These arguments must be added here, before any attribute names, because the system
            // filter text precedes the attribute IN list in the FROM clause.
            statementArgs.addAll(systemFilter.getSQLArguments());
        }

        return clause.toString();
    }

    private String constructAttrJoinClause() {

        if (!hasExtendedMask && !hasIntrinsicMask) {

            return "";
        }

        // Extended values key on IDENTITY_SRC_KEY and intrinsic values on the data row ID, so the
        // join matches ATTR.PID against whichever keys apply.
        String idCondition = (hasExtendedMask && hasIntrinsicMask) ? ATTR_JOIN_PID_CONDITION_EI : (hasExtendedMask ? ATTR_JOIN_PID_CONDITION_E : ATTR_JOIN_PID_CONDITION_I);

        StringBuilder clause = new StringBuilder(ATTR_JOIN_CLAUSE);

        if (hasExtendedMask && hasIntrinsicMask) {

            replace(clause, T_ATTR_TABLE_CLAUSE, DOUBLE_ATTR_TABLE_CLAUSE);

            replace(clause, T_EXT_ATTR_QUERY, EXT_ATT_TABLE_CLAUSE);

            replace(clause, T_INT_ATTR_QUERY, INT_ATT_TABLE_CLAUSE);

            // replace substitutes only the first occurrence, and the union holds two
            // __ATTR_VALUES__ tokens, so it is called twice.
            replace(clause, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);

            replace(clause, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);

            replace(clause, T_EXT_ATTR_MASK, getExtAttrNameClause());
        } else {

            replace(clause, T_ATTR_TABLE_CLAUSE, SINGLE_ATTR_TABLE_CLAUSE);

            // Only one of the two queries is non-empty here, so a single values replacement is
            // enough.
            replace(clause, T_EXT_ATTR_QUERY, (hasExtendedMask) ? EXT_ATT_TABLE_CLAUSE : "");

            replace(clause, T_INT_ATTR_QUERY, hasIntrinsicMask ? INT_ATT_TABLE_CLAUSE : "");

            replace(clause, T_ATTR_VALUES, ATTR_VALUES_CLAUSE);

            replace(clause, T_EXT_ATTR_MASK, getExtAttrNameClause());
        }

        replace(clause, T_ATTR_JOIN_PID_CONDITION, idCondition);

        return clause.toString();
    }

    /**
     * Parts are joined with AND only when something precedes them. With no parts at all, "1=1"
     * keeps the WHERE keyword valid.
     */
    private void constructConditions() {

        if (hasCoreMask && (hasSystemMask || hasExtendedMask || hasIntrinsicMask)) {

            condition.append(DEFAULT_CORE_SYSTEM_CONDITION);
        }

        if (identitySource != null) {

            if (condition.length() > 0) {

                condition.append(" AND ");
            }

            condition.append(ID_SRC_CONDITION);

            // The identity source GUID is written into the SQL text itself rather than passed as a
            // bind argument.
            replace(condition, T_IDS_GUID, identitySource.getGuid().getId());
        }

        if (filter != null) {

            if (condition.length() > 0) {

                condition.append(" AND ");
            }

            condition.append(filter.getSQLCondition());

            // Removes the first "WHERE " found anywhere in the accumulated condition, since the
            // filter text may carry its own keyword inside an existing WHERE.
            trimWhere(condition);

            statementArgs.addAll(filter.getSQLArguments());
        }

        if (condition.length() == 0) {

            condition.append("1=1");
        }
    }

    /**
     * Produces an IN list with one placeholder per name and binds each name in the same order.
     * Example: two mapped extended names and one intrinsic name give " WHERE (PHYSICAL_NAME IN
     * (?,?,?))" and three added arguments.
     */
    private String getExtAttrNameClause() {

        StringBuilder clause = new StringBuilder();

        if (hasExtendedMask || hasIntrinsicMask) {

            boolean first = true;

            clause.append(" WHERE (PHYSICAL_NAME IN (");

            if (hasExtendedMask) {

                // Extended names are translated through the identity source's mappings before
                // binding.
                for (String name : mask.getMappedExtendedMask(map)) {

                    clause.append(first ? "?" : ",?");

                    first = false;

                    statementArgs.add(name);
                }
            }

            if (hasIntrinsicMask) {

                for (String name : mask.getMappedIntrinsicMask()) {

                    clause.append(first ? "?" : ",?");

                    first = false;

                    statementArgs.add(name);
                }
            }

            clause.append("))");
        }

        return clause.toString();
    }

    private static String getSystemFields() {

        if (SystemFields == null) {

            StringBuilder buff = new StringBuilder(PRINC_DATA_PREFIX + "ID");

            // Uses SYSTEM_ATTRIBUTES instead of the request mask, so the derived table exposes
            // every system column whatever subset is selected outside.
            Concat.withCommaAndOobPrefix(buff, PRINC_DATA_PREFIX, NOOP_SC, PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES, true);

            SystemFields = buff.toString();
        }

        return SystemFields;
    }

    private boolean includeLoginDate() {

        String[] systemMask = mask.getSystemMask();

        // no system mask means no login date column was requested
        if (systemMask == null) {

            return false;
        }

        for (String attr : systemMask) {

            // The comparison is exact and case-sensitive against "LOGIN_DATE".
            if (attr.equals(LOGIN_DATE_FIELD)) {

                return true;
            }
        }

        return false;
    }

    private boolean hasLoginDateFilter() {

        if (systemFilter != null) {

            // Parses the raw filter to list the attribute names it references.
            FilterAttributes attributes = new FilterAttributes(systemFilter.getFilter());

            if (attributes.getFilterAttributes().contains(LOGIN_DATE_FIELD)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Replaces only the first occurrence of the token and does nothing when the token is absent.
     */
    private void replace(StringBuilder query, String token, String replace) {

        int index = query.indexOf(token);

        if (index > -1 && index < query.length()) {

            query.replace(index, index + token.length(), replace);
        }
    }

    private void trimWhere(StringBuilder query) {

        String where = "WHERE ";

        int index = query.indexOf(where);

        if (index > -1) {

            query.delete(index, index + where.length());
        }
    }

    /**
     * Converts each mask element with its own toString.
     */
    private static final Concat.StringConverter NOOP_SC = new Concat.StringConverter() {

        public String toString(Object element) {

            return element.toString();
        }
    };
}
