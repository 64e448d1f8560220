package com.rsa.ims.common.search;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.And;
import com.rsa.common.search.Approx;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.FilterVisitor;
import com.rsa.common.search.Greater;
import com.rsa.common.search.GreaterThanEqual;
import com.rsa.common.search.In;
import com.rsa.common.search.Less;
import com.rsa.common.search.LessThanEqual;
import com.rsa.common.search.Like;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;
import com.rsa.ims.common.TimestampHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds an SQL WHERE clause by visiting the filter. Operators push their SQL form, visitSimple in
 * a subclass pops it, and values go into args in the order of their "?" markers. The stack, args
 * and databaseProductName are instance state, so an instance should not be shared between threads.
 */
public abstract class FilterSQLAbstract implements FilterVisitor {

    /**
     * This is the maximum number of values to be included in an IN operator.
     */
    private static int maxInBatch = Integer.getInteger("ims.filter.inOperator.batch.size", 500);

    /**
     * The empty string to use when SQL is empty.
     */
    protected static final String SQL_EMPTY = "";

    /**
     * Must match the "/" that escape() inserts, since it is bound as the LIKE ESCAPE character.
     */
    protected static final String ESCAPE_STRING = "/";

    /**
     * Compared without regard to case against the JDBC product name of the connection.
     */
    protected static final String ORACLE = "Oracle";
    protected static final String POSTGRESQL = "PostgreSQL";
    protected static final String SYBASE = "Adaptive Server Enterprise";
    protected static final String MSSQL = "Microsoft SQL Server";

    /*Invalid Attribute name chars, as other contents can be used as method argument*/
    private final static String INVALID_CHARS_REGEXP = "[,;:<>()\\s'\"`=!]";
    /**
     * Compiled once; finding any one of the listed characters rejects the name.
     */
    private final static Pattern PATTERN = Pattern.compile(INVALID_CHARS_REGEXP);

    /**
     * The date format to use for generalized time.
     */
    protected final SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The core table from which the attributes come.
     */
    protected final String coreTable;

    /**
     * The filter to use.
     */
    protected final Filter filter;

    /**
     * The map of Field to DB Column.
     */
    protected final Map<String, String> fieldToColumn;

    /**
     * This is the stack used to process filters.
     */
    protected final Stack<String> stack = new Stack<String>();

    /**
     * The parameters for the prepared statement.
     */
    protected final List<Object> args = new ArrayList<Object>();

    /**
     * Keep track of what database is being used (derived from the connection at runtime).
     */
    protected String databaseProductName = "UNKNOWN";

    /**
     * Does not visit the filter; each toSQL call visits it again with cleared state.
     */
    protected FilterSQLAbstract(Filter aFilter, String aCoreTable, Map<String, String> aFieldToColumn)
    {
        this.filter = aFilter;
        this.coreTable = aCoreTable;
        // Keys are lower-cased once so lookups need only lower-case the requested name.
        this.fieldToColumn = FilterUtil.toLowerCaseKeys(aFieldToColumn);
    }

    /**
     * Builds a prepared statement for the filter, with no SQL after the where clause.
     *
     * @param conn The connection to the database to build the prepared statement for.
     * @param presql the SQL portion of the query that can appear before the where clause.
     * @return a prepared statement filled with the parsed filter arguments.
     * @throws SQLException in case the statement cannot be prepared.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String presql) throws SQLException
    {
        return toPreparedStatement(conn, presql, SQL_EMPTY);
    }

    /**
     * Builds a prepared statement for the filter.
     *
     * @param conn The connection to the database to build the prepared statement for.
     * @param presql the SQL portion of the query that can appear before the where clause.
     * @param postsql the SQL portion of the query that is appended after the where clause.
     * @return a prepared statement filled with the parsed filter arguments.
     * @throws SQLException in case the statement cannot be prepared.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String presql, String postsql)
        throws SQLException
    {
        return toPreparedStatement(conn, presql, postsql, null);
    }
        
    /**
     * Builds a prepared statement for the filter, with extra arguments for the post SQL.
     *
     * @param conn The connection to the database to build the prepared statement for.
     * @param presql the SQL portion of the query that can appear before the where clause.
     * @param postsql the SQL portion of the query that is appended after the where clause.
     * @param postsqlargs the arguments for the post SQL. May be null.
     * @return a prepared statement filled with the parsed filter arguments.
     * @throws SQLException in case the statement cannot be prepared.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String presql,
        String postsql, List<String> postsqlargs)
        throws SQLException
    {
        return toPreparedStatement(conn, presql, postsql, postsqlargs, null);
    }
    
    /**
     * @param conn
     * @param presql
     * @param postsql
     * @param postSQLArgs
     * @param systemFilter the system policy filter. May be null
     * @return a PreparedStatement.
     * @throws SQLException on error.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String presql,
        String postsql, List<String> postSQLArgs, FilterSQLAbstract systemFilter)
        throws SQLException
    {
        // Store to use for processing.
        databaseProductName = conn.getMetaData().getDatabaseProductName();

        // Must run after databaseProductName is set, since escaping, Approx and argument binding
        // all depend on it.
        final StringBuilder sql = toSQL(systemFilter, presql, postsql);
        PreparedStatement prep = conn.prepareStatement(sql.toString());
        if (postSQLArgs != null)
        {
            // Post-SQL args are appended after toSQL, because accept() clears args and the post
            // SQL placeholders come last in the statement text.
            args.addAll(postSQLArgs);
        }
        // Binds args in list order: filter args first, then system filter args, then post-SQL
        // args.
        setArguments(prep);
        return prep;
    }

    /**
     * @return The SQL condition for the filter
     */
    public String getSQLCondition()
    {
        // Uses the last databaseProductName set, which is "UNKNOWN" if no statement was built. It
        // refills args, so getSQLArguments then matches this condition. The text starts with "
        // WHERE ".
        return toSQL(null, SQL_EMPTY, SQL_EMPTY).toString();
    }

    /**
     * @return the list of arguments for the filter's SQL condition.
     */
    public List<Object> getSQLArguments()
    {
        // The live list, which every toSQL call clears and refills.
        return args;
    }

    /**
     * @return Returns the filter.
     */
    public Filter getFilter()
    {
        return filter;
    }

    /*
     * Fills in the prepared statement with the parameters.
     *
     * @param prep The prepared statement.
     * @throws SQLException if params can't be set.
     */
    protected void setArguments(PreparedStatement prep) throws SQLException
    {
        // Parameter indexes in JDBC are 1-based, hence 1 + i.
        if (SYBASE.equalsIgnoreCase(databaseProductName))
        {
            // Can't use setBoolean() for sybase, use string workaround instead.
            for (int i = 0; i < this.args.size(); i++)
            {
                Object arg = this.args.get(i);
                if (arg instanceof Boolean)
                {
                    // Note: sets 0 or 1. Hopefully OK for simple/equal tests.
                    prep.setString(1 + i, (((Boolean) arg).booleanValue()) ? "1" : "0");
                }
                else
                {
                    prep.setObject(1 + i, arg);
                }
            }
        }
        else
        {
            // All others handle boolean.
            for (int i = 0; i < this.args.size(); i++)
            {
                prep.setObject(1 + i, this.args.get(i));
            }
        }
    }

    /**
     * @return the maxInBatch
     */
    public static int getMaxInBatchForTest()
    {
        return maxInBatch;
    }

    /**
     * @param aMaxInBatch the maxInBatch to set
     */
    public static void setMaxInBatchForTest(int aMaxInBatch)
    {
        // The value comes from the ims.filter.inOperator.batch.size system property, read once
        // when the class loads, with a default of 500. Setting it here changes the batch size for
        // every instance in the JVM.
        maxInBatch = aMaxInBatch;
    }


    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Also clears and refills args, so post-SQL args added by toPreparedStatement are gone
        // afterwards.
        final StringBuilder sql = toSQL(null, SQL_EMPTY, SQL_EMPTY);

        // Fill in what arguments have been set.
        int i = 0;
        int j = 0;
        // Each argument replaces the first remaining "?" in turn, so a literal "?" inside presql
        // or a mapped name would shift the substitution.
        while (i < this.args.size() && (j = sql.indexOf("?")) >= 0)
        {
            Object value = this.args.get(i++);
            String str;
            if (value instanceof Date)
            {
                str = generalizedTimeFormat.format((Date)value);
            }
            else if (value instanceof Calendar)
            {
                final Date date = ((Calendar)value).getTime();
                str = generalizedTimeFormat.format(date);
            }
            else
            {
                str = String.valueOf(value);
            }
            // The output is for display only; values are quoted without escaping and dates use
            // yyyyMMddHHmmss, so it is not valid SQL for execution.
            sql.replace(j, j +1, new StringBuilder().append('\'').append(str).append('\'').toString());
        }
        return sql.toString();
    }

    public static String toString(Filter filter)
    {
        FilterSQL filterSQL = new FilterSQL(filter);
        return filterSQL.toString();
    }

    /**
     * Build the SQL prepared statement.
     *
     * @param systemFilter the system policy filter. May be null.
     * @param presql the SQL portion of the query that can appear before the
     * where clause.
     * @return the SQL prepared statement.
     */
    protected StringBuilder toSQL(FilterSQLAbstract systemFilter, String presql, String postsql)
    {
        // doToSQL pops the stack, so every call needs a fresh accept; popping an empty Stack
        // throws EmptyStackException.
        accept();
        return doToSQL(systemFilter, presql, postsql);
    }


    /**
     * This method processes the filter and sets up the corresponding
     * stack plus values for prepared statements.
     */
    protected void accept()
    {
        // Cleared so that repeated calls neither add args twice nor leave old terms on the stack.
        stack.clear();
        args.clear();
        filter.accept(this);
    }

    /**
     * This method produces the SQL for the filter.
     *
     * @param systemFilter the system policy filter. May be null.
     * @param presql the SQL portion of the query that can appear before the where clause.
     * @return the SQL prepared statement.
     */
    protected StringBuilder doToSQL(FilterSQLAbstract systemFilter, String presql, String postsql)
    {
        // For example, presql "SELECT * FROM T", an empty filter and postsql "ORDER BY x" give
        // "SELECT * FROM T WHERE 1=1 ORDER BY x".
        final StringBuilder where = new StringBuilder(512);

        where.append(presql).append(" WHERE ");

        // Add in filter.
        String f = stack.pop().toString();
        // An empty result means the filter imposes no restriction, so a tautology keeps the WHERE
        // clause valid.
        if (SQL_EMPTY.equals(f))
        {
            where.append("1=1");
        }
        else
        {
            where.append(f);
        }

        if (systemFilter != null) // Append the system policy filter, if any.
        {
            // The system filter is visited on its own stack and args; its args are appended after
            // this filter's, matching the order its "?" markers appear in the SQL.
            systemFilter.stack.clear();
            systemFilter.args.clear();
            systemFilter.filter.accept(systemFilter);
            f = systemFilter.stack.pop().toString();
            // Args of an empty system filter are skipped too, so the argument count stays equal to
            // the number of "?" markers.
            if (!f.equals(SQL_EMPTY)) // skip an empty system filter
            {
                where.append(new StringBuilder(" AND ").append(f).toString());

                // Add system filter args to prepared statement args.
                args.addAll(systemFilter.args);
            }
        }

        // Add the post sql.
        where.append(' ').append(postsql);

        return where;
    }

    /**
     * Performs escaping for the SQL like operator.
     * This method MUST be called before the * and ?
     * replacement or there will be problems.
     */
    protected String escape(String value)
    {
        // The escape character itself is doubled first; escaping "%" first would make its added
        // "/" get doubled again.
        String escapedValue = value.replaceAll("/", "//");

        // Escape percent and underline chars.
        escapedValue = escapedValue.replaceAll("%", "/%");
        escapedValue = escapedValue.replaceAll("_", "/_");

        // Escape left bracket for Microsoft SQL Server.
        if (MSSQL.equalsIgnoreCase(databaseProductName))
        {
            escapedValue = escapedValue.replaceAll("\\[", "/\\[");
        }

        // For example, "5%_a/b" becomes "5/%/_a//b".
        return escapedValue;
    }

    /**
     * @see FilterVisitor#visitFilter(Filter)
     */
    public Object visitFilter(Filter that)
    {
        // Unlike the LDAP form, Filter nodes add nothing; parentheses come only from pushOperation
        // and visitNot.
        return that;
    }

    /**
     * Helper method to perform the binary logic such as AND or OR.
     *
     * @param operation The operation for the binary logic to perform.
     */
    protected final void pushOperation(String operation)
    {
        // The right operand of the filter is visited last, so it is popped first; rhs is emitted
        // before lhs to keep the filter's original operand order.
        String lhs = stack.pop().toString();
        String rhs = stack.pop().toString();

        // Empty operands are dropped so an Empty filter acts as a neutral element for both AND and
        // OR rather than producing "()" or a dangling operator.
        if (SQL_EMPTY.equals(lhs))
        {
            if (SQL_EMPTY.equals(rhs))
            {
                stack.push(SQL_EMPTY);
            }
            else
            {
                stack.push(rhs);
            }
        }
        else if (SQL_EMPTY.equals(rhs))
        {
            stack.push(lhs);
        }
        else
        {
            // Both are non-empty.

            stack.push(new StringBuilder().append('(').append(rhs)
                    .append(operation).append(lhs).append(')').toString());
        }
    }

    /**
     * @see FilterVisitor#visitAnd(And)
     */
    public Object visitAnd(And and)
    {
        // For example, a = ? and b = ? give "(a = ? AND b = ?)".
        pushOperation(" AND ");
        return and;
    }

    /**
     * @see FilterVisitor#visitOr(Or)
     */
    public Object visitOr(Or or)
    {
        pushOperation(" OR ");
        return or;
    }

    /**
     * @see FilterVisitor#visitNot(Not)
     */
    public Object visitNot(Not not)
    {
        // Negating an empty condition stays empty, so NOT of Empty imposes no restriction instead
        // of producing "NOT ()".
        String rhs = stack.pop().toString();

        if (!SQL_EMPTY.equals(rhs))
        {
            stack.push(new StringBuilder().append("NOT (")
                .append(rhs).append(')').toString());
        }
        else
        {
            stack.push(SQL_EMPTY);
        }
        return not;
    }

    /**
     * @see FilterVisitor#visitEqual(Equal)
     */
    public Object visitEqual(Equal equal)
    {
        stack.push("=");
        return equal;
    }

    /**
     * Visits simple approx expression
     *
     * @param approx that, the approximate expression.
     * @return An SQL condition string
     */
    public Object visitApprox(Approx approx)
    {
        if (MSSQL.equalsIgnoreCase(databaseProductName))
        {
            // Doesn't do anything yet. We may need to add desired soundex level, and objects should not be hard coded.
            stack.push("difference(character_expression, character_expression) > 2");
        }
        else if (ORACLE.equalsIgnoreCase(databaseProductName))
        {
            stack.push("soundex(string) = soundex(string)");
        }
        else
        {
            // TODO: This should be something else but it's better than a syntax error.
            stack.push("1 = 1");
        }
        return approx;
    }

    /**
     * @see FilterVisitor#visitPresent(Present)
     */
    public Object visitPresent(Present present)
    {
        // Present takes no value, so processSimple adds no "?" or argument after it.
        stack.push("IS NOT NULL");
        return present;
    }


    /**
     * @see FilterVisitor#visitLike(Like)
     */
    public Object visitLike(Like like)
    {
        stack.push("LIKE");
        return like;
    }

    /**
     * @see FilterVisitor#visitGreater(Greater)
     */
    public Object visitGreater(Greater greater)
    {
        stack.push(">");

        return greater;
    }

    /**
     * @see FilterVisitor#visitGreaterThanEqual(GreaterThanEqual)
     */
    public Object visitGreaterThanEqual(GreaterThanEqual greaterThanEqual)
    {
        stack.push(">=");
        return greaterThanEqual;
    }

    /**
     * @see FilterVisitor#visitLess(Less)
     */
    public Object visitLess(Less less)
    {
        stack.push("<");
        return less;
    }

    /**
     * @see FilterVisitor#visitLessThanEqual(LessThanEqual)
     */
    public Object visitLessThanEqual(LessThanEqual lessThanEqual)
    {
        stack.push("<=");
        return lessThanEqual;
    }

    /**
     * @see FilterVisitor#visitIn(In)
     */
    public Object visitIn(In in)
    {
        // processInSet pops and discards this, and writes "=" or "IN (...)" itself.
        stack.push("IN");
        return in;
    }

    /**
     * @see FilterVisitor#visitSimple(Simple)
     */
    public abstract Object visitSimple(Simple simple);

    /**
     * @see FilterVisitor#visitEmpty(Empty)
     */
    public Object visitEmpty(Empty empty)
    {
        // Empty terms are dropped by pushOperation and visitNot, and a filter that is empty as a
        // whole becomes 1=1 in doToSQL.
        stack.push(SQL_EMPTY);
        return empty;
    }

    /**
     * Perform the mapping of attribute names using the custom column mapping.
     *
     * @param name The name to map fields for attributes to columns.
     * @return The mapped name; or the original name if no mapping can be done.
     */
    protected final String fieldToColumn(String name)
    {
        // Lookup is case-insensitive because the keys were lower-cased in the constructor;
        // unmapped names pass through unchanged.
        final String mapping = fieldToColumn.get(name.toLowerCase());
        if (mapping == null)
        {
            return name;
        }
        else
        {
            return mapping;
        }
    }

    /**
     * Maps a name to a column name, prepending the table name
     * where the column belongs.
     *
     * @param name The name to map to the column
     * @param result The result of the mapping.
     * @return true, if the column is case insensitive.
     */
    protected final boolean mapName(String name, StringBuilder result)
    {
        // For example, with core table T, "name" is written as "T.name", or as "UPPER(T.name)" for
        // a case-insensitive column. "X.col" is written without the core table, and an empty core
        // table adds no prefix.
        String mapping = fieldToColumn(name);
        // Mapped names are written into the SQL text, not bound, so separators, parentheses,
        // whitespace, quotes and comparison signs are rejected to keep them a single identifier.
        containInvalidCharacters(mapping);
        // A dot after the first character marks an already qualified table.column, so the core
        // table is not prepended.
        final boolean tableColumnComposite = (mapping.indexOf('.') > 0); // if mapping is of the form table.column no need to prepend the coreTable.
        boolean caseInsensitiveColumn;
        // Unqualified names are looked up together with the core table; qualified names, and all
        // names when there is no core table, are looked up by the mapping alone.
        if (!tableColumnComposite && this.coreTable.length() > 0)
        {
            caseInsensitiveColumn = CaseInsensitiveColumnLocator.isCaseInsensitive(this.coreTable, mapping);
        }
        else
        {
            caseInsensitiveColumn = CaseInsensitiveColumnLocator.isCaseInsensitive(mapping);
        }

        if (caseInsensitiveColumn)
        {
            // Apply function for case insensitive columns.
            result.append("UPPER(");
        }
        if (!tableColumnComposite && this.coreTable.length() > 0)
        {
            // For columns listed in OobTableColumnConverter the core table name may be swapped for
            // another table holding that column.
            String oobCoreTable = OobTableColumnConverter.getOobMappedTableName(mapping, this.coreTable);
            result.append(oobCoreTable).append('.');
        }

        result.append(mapping);
        if (caseInsensitiveColumn)
        {
            result.append(')');
        }
        // A true result tells the caller to wrap the parameter in UPPER(?) as well.
        return caseInsensitiveColumn;
    }

    /**
     * Make  sure that any values needing some kind of conversion are done so correctly.
     *
     * @param value The value that may need conversion.
     * @param notCoreAndExtended whether to append the matching extended value column.
     * @param sql The SQL to potentially append.
     * @return The value possibly converted.
     */
    @SuppressWarnings("boxing")
    protected Object mapValue(Object value, boolean notCoreAndExtended, StringBuilder sql)
    {
        // Integer and Short use INT_VALUE. Other numbers, such as Long or Double, fall to the last
        // branch and bind as strings against STRING_VALUE.
        if (value instanceof Date)
        {
            if (notCoreAndExtended)
            {
                // These append the typed value column of the extended table; processSimple then
                // closes a parenthesis the caller is expected to have opened.
                sql.append("E.DATE_VALUE");
            }
            // Date and Calendar values are both normalized to a Date so they bind the same way.
            return TimestampHelper.normalize((Date)value);
        }
        else if (value instanceof Calendar)
        {
            if (notCoreAndExtended)
            {
                sql.append("E.DATE_VALUE");
            }
            Date date = ((Calendar)value).getTime();
            return TimestampHelper.normalize(date);
        }
        else if (value instanceof Boolean)
        {
            if (notCoreAndExtended)
            {
                sql.append("E.BOOL_VALUE");
            }
            return value;
        }
        else if (value instanceof Integer || value instanceof Short)
        {
            if (notCoreAndExtended)
            {
                sql.append("E.INT_VALUE");
            }
            return value;
        }
        else if (value instanceof Float)
        {
            if (notCoreAndExtended)
            {
                sql.append("E.FLOAT_VALUE");
            }
            return value;
        }
        else
        {
            if (notCoreAndExtended)
            {
                sql.append("E.STRING_VALUE");
            }
            String result;
            if (value instanceof String)
            {
                result = (String) value;
            }
            else if (value instanceof Filter.Parameter)
            {
                final Filter.Parameter param = (Filter.Parameter) value;
                result = param.getRepresentation();
            }
            else if (value instanceof GUIDWrapper)
            {
                try
                {
                    result = ((GUIDWrapper) value).unwrap().getId();
                }
                catch (GUID.UnknownGUIDTypeException e)
                {
                    // The checked unwrap failure is rethrown unchecked, so a bad GUID fails query
                    // building.
                    throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
                }
            }
            else
            {
                result = String.valueOf(value);
            }
            return result;
        }
    }

    /**
     * Check if Attribute name contains invalid characters.
     * 
     * @param attributeName - Attribute name to check. 
     */
    public static void containInvalidCharacters(String attributeName)
    {
        // Leading and trailing whitespace is trimmed first, so only inner characters count; e.g.
        // "first name" is rejected, while " name " passes.
        final Matcher matcher = PATTERN.matcher(attributeName.trim());
        if (matcher != null && matcher.find())
        {
            throw new UnexpectedDataStoreException(new StringBuilder("Attribute name [")
                .append(attributeName)
                .append("] contains invalid characters").toString());
        }
    }

    /**
     * Process an attribute with a case sensitive column.
     */
    protected void processInSet(String attrName, Object value, StringBuilder sql)
    {
        processInSet(attrName, value, false, sql);
    }

    private String parameter(boolean caseInsensitiveColumn)
    {
        // Wrapping the parameter in UPPER as well makes the comparison ignore case on both sides.
        return caseInsensitiveColumn ? "UPPER(?)" : "?";
    }

    /**
     * Process an attribute that accepts an in set of values.
     *
     * @param caseInsensitiveColumn whether the given attribute name represents
     * a case insensitive column or not.
     * @param sql The SQL to manipulate.
     */
    protected void processInSet(String attrName, Object value, boolean caseInsensitiveColumn, StringBuilder sql)
    {
        // Get rid of the filter operation.
        stack.pop();

        @SuppressWarnings("unchecked")
        Collection<Object> set = (Collection<Object>)value;
        // An empty set matches nothing, so a constant false condition is written instead of an
        // empty IN list, which is invalid SQL.
        if (set.size() == 0)
        {
            sql.append("1=0"); // False
        }
        else if (set.size() == 1)
        {
            // With false, mapValue appends nothing, so the SQL starts with the column name.
            args.add(mapValue(set.iterator().next(), false, sql));
            sql.append(attrName).append(new StringBuilder(" = ").append(parameter(caseInsensitiveColumn)).toString());
        }
        else
        {
            // Values are split into groups of at most maxInBatch parameters joined by OR; e.g.
            // 1200 values with batch 500 give three IN lists of 500, 500 and 200.
            int batch = 0;
            for (Object elem : set)
            {
                // Arguments are added in the same order as the "?" markers are appended, so
                // parameter index i binds to args element i.
                args.add(mapValue(elem, false, sql));
                // batch counts the values in the open IN list. maxInBatch must be at least 2,
                // because the first value of a list always takes the opening branch and the
                // closing check is only reached from the second value on. For example, a batch
                // size of 2 and three values give "a IN (?,?) OR a IN (?)".
                if (batch++ == 0)
                {
                    sql.append(attrName).append(new StringBuilder(" IN (").append(parameter(caseInsensitiveColumn)).append(",").toString());
                }
                else if (batch == maxInBatch)
                {
                    sql.append(new StringBuilder(String.valueOf(parameter(caseInsensitiveColumn))).append(") OR ").toString());
                    batch = 0;
                }
                else
                {
                    sql.append(new StringBuilder(String.valueOf(parameter(caseInsensitiveColumn))).append(",").toString());
                }
            }
            if (batch == 0)
            {
                // Each full batch ends with ") OR ", so a last batch that exactly filled
                // maxInBatch leaves four trailing characters to drop; e.g. 500 values with batch
                // size 500 give "a IN (?,...,?) OR " trimmed to "a IN (?,...,?)".
                sql.setLength(sql.length() - 4); // remove ' OR '
            }
            else if (batch != maxInBatch)
            {
                // A partial last batch ends with a trailing comma, which is overwritten to close
                // the list; with batch 500 and 3 values "a IN (?,?,?," becomes "a IN (?,?,?)".
                sql.setCharAt(sql.length() - 1, ')');
            }

        }
    }

    /**
     * Process a simple operator for an attribute.
     *
     * @param simple The simple operator to process.
     * @param name The name of the attribute.
     * @param notCoreAndExtended a flag indicating, that the given attribute name represents
     * neither a core, nor an extended attribute.
     * @param caseInsensitiveColumn whether the given attribute name represents
     * a case insensitive column.
     * @param sql The sql to manipulate.
     */
    protected void processSimple(Simple simple, String name, boolean notCoreAndExtended,
            boolean caseInsensitiveColumn, StringBuilder sql)
    {
        boolean useEscape = false;
        // Present takes no value, so no argument or "?" is added and the operator alone follows
        // the name, or the extended table's name column.
        if (!(simple.type instanceof Present))
        {
            // For extended attributes, mapValue first writes the typed value column, giving e.g.
            // "E.STRING_VALUE = ?)".
            Object value = mapValue(simple.value, notCoreAndExtended, sql);
            // A value that escape leaves unchanged, such as "a*", gets no ESCAPE clause and binds
            // as "a%".
            if ((value instanceof String) && (simple.type instanceof Like))
            {
                String escapedValue = escape((String) value);
                // The ESCAPE clause is only added when escaping changed the value.
                useEscape = !value.equals(escapedValue);
                // Wildcards are translated after escaping so the "%" and "_" they produce are not
                // escaped; e.g. "a_b*" becomes "a/_b%" with ESCAPE "/".
                value = escapedValue.replace('*', '%').replace('?', '_');
            }
            args.add(value);
        }
        else if (notCoreAndExtended)
        {
            // An extended attribute is present when its row exists.
            sql.append("E.PHYSICAL_NAME");
        }
        // Extended attributes have already written their value column above, so the name is not
        // repeated.
        if (!notCoreAndExtended)
        {
            sql.append(name);
        }
        // Pops the operator pushed by the type visit, e.g. "=", "LIKE" or "IS NOT NULL".
        sql.append(' ').append(stack.pop());

        if (!(simple.type instanceof Present))
        {
            if (caseInsensitiveColumn)
            {
                // Mirrors parameter(), giving e.g. "UPPER(T.name) = UPPER(?)".
                sql.append(" UPPER(?)");
            }
            else
            {
                sql.append(' ').append('?');
            }
        }

        // Calculate like escape string.
        if (useEscape)
        {
            // The escape character is bound as a parameter, after the value, matching the order of
            // the two markers.
            sql.append(" ESCAPE ?");
            args.add(ESCAPE_STRING);
        }
        // Closes the parenthesis the caller opened for an extended attribute.
        if (notCoreAndExtended)
        {
            sql.append(')');
        }
    }
}
