package com.rsa.ims.common.search;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.And;
import com.rsa.common.search.Approx;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.FilterVisitor;
import com.rsa.common.search.Greater;
import com.rsa.common.search.Less;
import com.rsa.common.search.Like;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Common code from Filter SQL
 *
 *
 */
public abstract class FilterSQLAbstract implements FilterVisitor {
    // empty string
    protected static final String SQL_EMPTY = "";
    // escape string
    protected static final String ESCAPE_STRING = "/";

	protected static final String ORACLE = "Oracle";
	protected static final String POSTGRESQL = "PostgreSQL";
	protected static final String SYBASE = "Adaptive Server Enterprise";
	protected static final String MSSQL = "Microsoft SQL Server";
	private static final String INVALID_CHARS_REGEXP = "[,;:<>()\\s'\"`=!]";
	
	/**
	 * Rejects commas, semicolons, colons, angle brackets, parentheses, whitespace, quotes, backticks,
	 * equals signs and exclamation marks in column
	 * names, since those names are concatenated into SQL rather than bound.
	 */
	private static final Pattern pattern =  Pattern.compile(INVALID_CHARS_REGEXP);	
	
    /**
     * SimpleDateFormat is not thread-safe; each instance holds its own, so one instance must not
     * be shared across threads.
     */
    protected SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    protected final String coreTable;

    protected Filter filter;

    protected Map fieldToColumn;

    /**
     * Post-order operand stack: leaves push fragments, And/Or/Not pop their children and push the
     * combined fragment, leaving exactly one string after a full walk.
     */
    protected Stack<String>stack = new Stack<String>();

    /**
     * Bound values in the order their placeholders appear in the generated SQL.
     */
    protected List<Object> args = new ArrayList<Object>();

    /**
     * Only known after toPreparedStatement reads connection metadata; before that, escaping and
     * approximate matching use the generic forms.
     */
    protected String databaseProductName = "UNKNOWN";
    
    /**
     *  Constructor that takes a Filter and a Map. The Filter is walked down
     *  using the visitor interface to translate to a PreparedStatement.
     *  The map contains the translation map between Filter attributes and
     *  table columns. If an entry doesn't exist in the map it is assumed
     *  the attribute and column names are the same.
     *  @param filter is the used to generate the PreparedStatement
     *  @param coreTable is the database table to query
     *  @param fieldToColumn is the translation between filter attributes
     *         and table columns
     */
	protected FilterSQLAbstract(Filter filter, String coreTable, Map fieldToColumn) {
		this.filter = filter;
		this.coreTable = coreTable;
		this.fieldToColumn = fieldToColumn;
	}

    /**
     * Creates a PreparedStatement based on the Filter given in the constructor.
     * This returned PreparedStatment can be used to query the database
     * for the specified filter.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String prefix) throws SQLException {
		return toPreparedStatement(conn, prefix, SQL_EMPTY);
	}
	
    /**
     * Creates a PreparedStatement based on the Filter given in the constructor.
     * This returned PreparedStatment can be used to query the database
     * for the specified filter.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String prefix,
			String suffix) throws SQLException {
		return toPreparedStatement(conn, prefix, suffix, null);
	}

    /**
     * Creates a PreparedStatement based on the Filter given in the constructor.
     * This returned PreparedStatment can be used to query the database
     * for the specified filter.
     */
    public PreparedStatement toPreparedStatement(Connection conn, String prefix,
			String suffix, List<String> prepareStatementArguments) throws SQLException {
		return toPreparedStatement(conn, prefix, suffix, prepareStatementArguments, null);
	}

    /**
     * Creates a PreparedStatement based on the Filter given in the constructor.
     * This returned PreparedStatement can be used to query the database
     * for the specified filter.
     *
     * @param conn Connection
     * @param query String
     * @param suffix String
     * @param prepareStatementArguments List<String>
     * @param extendedCondition FilterSqlAbstract
     * @return PreparedStatement
     * @throws SQLException
     */
	public PreparedStatement toPreparedStatement(Connection conn, String query,
			String suffix, List<String> prepareStatementArguments, FilterSQLAbstract extendedCondition) throws SQLException {
		DatabaseMetaData dbmd = conn.getMetaData();
		// Set before toSQL so MSSQL bracket escaping and dialect-specific Approx text are applied
		// while the SQL is built.
		this.databaseProductName = dbmd.getDatabaseProductName();
		PreparedStatement ret = conn.prepareStatement(toSQL(extendedCondition, query, suffix)
							   .toString());
		if (null != prepareStatementArguments) {
			// Caller arguments are appended after the filter arguments, so their placeholders must
			// come after the WHERE clause, i.e. in the suffix.
			args.addAll(prepareStatementArguments);
		}
		// Bind values are passed with setObject, not pasted into the SQL.
		setArguments(ret);
		return ret;
	}
	
    
    /**
     * Returns the SQL Condition (eg. " WHERE COLUMN_NAME = ? ") used when querying the database   
     */
	public String getSQLCondition()
	{
		return toSQL(null, SQL_EMPTY, SQL_EMPTY).toString();
	} 
	
	public List<Object> getSQLArguments()
	{
		return args;
	}	
	
	public Filter getFilter() {
		return filter;
	}

	protected void setArguments(PreparedStatement ps) throws SQLException {
		if ( SYBASE.equalsIgnoreCase(databaseProductName) ) {
			//Sybase: booleans are bound as "1" / "0" strings
			for (int i=0; i<args.size(); i++) {
				Object arg = args.get(i);
				if (arg instanceof Boolean) {
					// Booleans are bound as "1" or "0" strings for Sybase.
					ps.setString(1 + i, ((Boolean)arg).booleanValue() ? "1" : "0");
				}
				else {
					ps.setObject(1+i, arg);
				}
			}
		}//end if
		else {
			for (int i=0; i<args.size(); i++) {
				ps.setObject(1+i, args.get(i));
			}
		}
	}


    /**
     * Returns a String representation of the generated SQL.
     * Used for debugging.
    */
    @Override
    public String toString() {
        // Rebuilds the SQL, which also resets args, so only this instance's own filter values are
        // shown.
        StringBuilder sql = toSQL(null, SQL_EMPTY, SQL_EMPTY);
        // replace ? with arg value
        int argsPos = 0;
        int sqlPos = 0;
        // Each ? is replaced in turn with the next argument; a literal ? inside the SQL text would
        // take an argument too.
        while(argsPos < args.size() && (sqlPos = sql.indexOf("?")) >= 0) {
            // Date handling
            String value;
            Object next = args.get(argsPos++);
            if (next instanceof Date) {
                value = generalizedTimeFormat.format(next);
            }
			else if (next instanceof Calendar) {
            	Date date = ((Calendar) next).getTime();
            	value = generalizedTimeFormat.format(date);
            }
            else {
                value = String.valueOf(next);
            }
            // Only for display: values are quoted without escaping, so the result is not runnable
            // SQL.
            sql = sql.replace(sqlPos, sqlPos + 1, "'" + value + "'");
        }
        return sql.toString();
    }

    /**
     * Returns a String representation of the generated SQL.
     * Used for debugging.
     */
    public static String toString( Filter filter )
    {
        return new FilterSQL( filter ).toString();
    }

    protected StringBuilder toSQL( FilterSQLAbstract extendedCondition, String query, String suffix ) {
	    // stack and args are rebuilt on every call
        stack.clear();
        args.clear();
        filter.accept(this);
        StringBuilder sql = new StringBuilder(512);
        sql.append(query).append(" WHERE ");
        String json = (String)stack.pop();
        // An empty filter becomes "1=1" so the WHERE keyword always has a condition.
        if (SQL_EMPTY.equals(json)) sql.append("1=1");
        else sql.append(json);

		if(extendedCondition != null) {
			extendedCondition.stack.clear();
		    extendedCondition.args.clear();

	        extendedCondition.filter.accept(extendedCondition);
	        String extendedJson = (String)extendedCondition.stack.pop();
			if(!extendedJson.equals(SQL_EMPTY)) {
				sql.append(" AND " + extendedJson);
				// The extended condition's arguments go after this filter's, matching its position
				// after AND.
				this.args.addAll(extendedCondition.args);
			}//end if
	    }//end if

        sql.append(" ").append(suffix);
        return sql;
    }

    protected String escape(String str) {
        // The escape character itself is doubled first; doing it after the wildcard step would
        // double the escapes just inserted.
        String retval = str.replaceAll(ESCAPE_STRING, ESCAPE_STRING + ESCAPE_STRING);
        //escape generic WildCards
        retval = retval.replaceAll("%", ESCAPE_STRING + "%");
        retval = retval.replaceAll("_", ESCAPE_STRING + "_");

        //check DBMS specific WildCards
        if ( MSSQL.equalsIgnoreCase(databaseProductName) ) {
            //escape the [ character
            retval = retval.replaceAll("\\[", ESCAPE_STRING + "\\[");
        }

        return retval;
    }



    public Object visitFilter(Filter filter)
    {
        return filter;
    }

    /**
     *  foo AND bar is (foo AND bar)
     */
    public Object visitAnd(And and)
    {
        // Children are pushed left then right, so right is popped first.
        String right = stack.pop().toString();
        String left = stack.pop().toString();
        StringBuffer retVal = new StringBuffer();
        // Empty operands drop out, so And(Empty, x) is just x and And(Empty, Empty) stays empty.
        if (SQL_EMPTY.equals(right) && SQL_EMPTY.equals(left)) {
            retVal.append(SQL_EMPTY);
        } else if (SQL_EMPTY.equals(right)) {
            retVal.append(left);
        } else if (SQL_EMPTY.equals(left)) {
            retVal.append(right);
        } else {
            retVal.append("(").append(left).append(" AND ").append(right).append(")");
        }

        stack.push(retVal.toString());
        return and;
    }

    /**
     *  foo OR bar is (foo OR bar)
     */
    public Object visitOr(Or or)
    {
        String right = stack.pop().toString();
        String left = stack.pop().toString();
        StringBuffer retVal = new StringBuffer();
        if (SQL_EMPTY.equals(right) && SQL_EMPTY.equals(left)) {
            retVal.append(SQL_EMPTY);
        } else if (SQL_EMPTY.equals(right)) {
            retVal.append(left);
        } else if (SQL_EMPTY.equals(left)) {
            retVal.append(right);
        } else {
            retVal.append("(").append(left).append(" OR ").append(right).append(")");
        }

        stack.push(retVal.toString());
        return or;
    }

    /**
     *  Not[foo] is NOT (foo)
     */
    public Object visitNot(Not not)
    {
        String foo = stack.pop().toString();
        StringBuffer retVal = new StringBuffer();
        // Negating an empty condition stays empty rather than producing NOT ().
        if (!SQL_EMPTY.equals(foo)) {
            retVal.append("NOT (").append(foo).append(")");
        }
        stack.push(retVal.toString());
        return not;
    }

    public Object visitEqual(Equal equal)
    {
        // Operator pushes are consumed by visitSimple, which prefixes the column and appends the
        // placeholder.
        stack.push("=");
        return equal;
    }

    public Object visitApprox(Approx approx)
    {
        if ( MSSQL.equalsIgnoreCase(databaseProductName) )
        {
            /**
             * SqlServer: difference between SOUNDEX values, returned as an integer. The integer returned is the number of matching characters in the SOUNDEX values (a range from 0 to 4).
             */
            stack.push("difference(character_expression, character_expression) > 2");
        }
        else if ( ORACLE.equalsIgnoreCase(databaseProductName) )
        {
            stack.push("soundex(string) = soundex(string)");
        }
        else {
            // Databases without a handled dialect get "1 = 1" as the operator fragment.
            stack.push("1 = 1");
        }
        return approx;
    }

    public Object visitPresent(Present present)
    {
        // visitSimple adds no " ?" for Present, so this operator takes no bound value.
        stack.push("IS NOT NULL");
        return present;
    }

    public Object visitLike(Like like)
    {
        stack.push("LIKE");
        return like;
    }

    public Object visitGreater(Greater greater)
    {
        stack.push(">");
        return greater;
    }

    public Object visitLess(Less less)
    {
        stack.push("<");
        return less;
    }

    public abstract Object visitSimple(Simple simple);

    public Object visitEmpty(Empty empty)
    {
        // An empty string marks "no condition"; And, Or, Not and toSQL all test for it.
        stack.push(SQL_EMPTY);
        return empty;
    }
    
    public static void containInvalidCharacters(String attrName) { 
		// The name is trimmed first, so leading or trailing whitespace is allowed while inner
		// whitespace is rejected.
		Matcher matcher = pattern.matcher(attrName.trim());
		
		if (matcher != null && matcher.find()) {
			throw new UnexpectedDataStoreException("Attribute name ["+attrName+"] contains invalid characters");
		}
	}    
}
