package com.rsa.ims.authn.dal.sql;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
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
import com.rsa.ims.common.search.CaseInsensitiveColumnLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Renders a {@link Filter} as a SQL WHERE clause over the columns of a table,
 * with values bound as prepared statement parameters.
 */
public class AuthenticationFilterVisitor implements FilterVisitor {

	/**
	 * Marks a subfilter that contributes no condition; And, Or and Not drop such operands instead
	 * of writing empty parentheses.
	 */
	private static final String SQL_EMPTY = "";
	/**
	 * Also used as a regex and as a replacement string in the replaceAll calls of visitSimple,
	 * where "/" has no special meaning. It must differ from "%", "_", "*" and "?", which that code
	 * rewrites.
	 */
	private static final String ESCAPE_STRING = "/";
	/**
	 * Compared, ignoring case, with the product name from the connection's metadata.
	 */
	private static final String SYBASE = "Adaptive Server Enterprise";
	
	/**
	 * SimpleDateFormat is not thread-safe, and the stack and args change on every render, so an
	 * instance must not be shared between threads. The format shows no fraction of a second and
	 * uses the JVM default time zone.
	 */
	private final SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Postfix evaluation: a comparison pushes its operator, then the Simple node pops it and
	 * pushes a full predicate; And and Or pop two results, so children must be visited before
	 * their parent.
	 */
	private final Stack<String> stack = new Stack<String>();

	/**
	 * Bind values in the order their "?" markers appear in the SQL.
	 */
	private final List<Object> args = new ArrayList<Object>();
	private final String tableName;
	private final Filter filter;

	public AuthenticationFilterVisitor(String tableName, final Filter filter) {
		this.tableName = tableName;
		this.filter = filter;
	}

	public Object visitFilter(final Filter filter) {
		return filter;
	}

	public Object visitAnd(final And left) {
		// The right operand was pushed last, so it is popped first.
		final String arg2 = stack.pop().toString();
		final String arg1 = stack.pop().toString();
		final StringBuffer s = new StringBuffer();
		// An empty operand drops out: X AND empty gives X, and two empties stay empty, so the
		// WHERE falls back to 1=1.
		if (SQL_EMPTY.equals(arg2) && SQL_EMPTY.equals(arg1)) {
			s.append(SQL_EMPTY);
		} else if (SQL_EMPTY.equals(arg2)) {
			s.append(arg1);
		} else if (SQL_EMPTY.equals(arg1)) {
			s.append(arg2);
		} else {
			s.append("(").append(arg1).append(" AND ").append(arg2).append(")");
		}
		stack.push(s.toString());
		return left;
	}

	public Object visitOr(final Or left) {
		// Same pop order and empty handling as visitAnd.
		final String arg2 = stack.pop().toString();
		final String arg1 = stack.pop().toString();
		final StringBuffer s = new StringBuffer();
		if (SQL_EMPTY.equals(arg2) && SQL_EMPTY.equals(arg1)) {
			s.append(SQL_EMPTY);
		} else if (SQL_EMPTY.equals(arg2)) {
			s.append(arg1);
		} else if (SQL_EMPTY.equals(arg1)) {
			s.append(arg2);
		} else {
			s.append("(").append(arg1).append(" OR ").append(arg2).append(")");
		}
		stack.push(s.toString());
		return left;
	}

	public Object visitNot(final Not not) {
		final String arg1 = stack.pop().toString();
		final StringBuffer s = new StringBuffer();
		// NOT of an empty condition stays empty, so the negation of "no filter" still matches
		// every row.
		if (!SQL_EMPTY.equals(arg1)) {
			s.append("NOT (").append(arg1).append(")");
		}
		stack.push(s.toString());
		return not;
	}

	public Object visitEqual(final Equal left) {
		stack.push("=");
		return left;
	}

	public Object visitLike(final Like left) {
		stack.push("LIKE");
		return left;
	}

	/**
	 * Approx, Present and In throw during traversal, so toSQL fails before any statement is
	 * prepared.
	 */
	public Object visitApprox(final Approx left) {
		throw new UnsupportedOperationException("APPROX not supported");
	}

	public Object visitPresent(final Present left) {
		throw new UnsupportedOperationException("PRESENT not supported");
	}

	public Object visitGreater(final Greater left) {
		stack.push(">");
		return left;
	}

	public Object visitLess(final Less left) {
		stack.push("<");
		return left;
	}

	public Object visitGreaterThanEqual(final GreaterThanEqual left) {
		stack.push(">=");
		return left;
	}

	public Object visitLessThanEqual(final LessThanEqual left) {
		stack.push("<=");
		return left;
	}

	public Object visitIn(final In left) {
		throw new UnsupportedOperationException("IN not supported");
	}

	public Object visitSimple(final Simple left) {
		boolean escaped = false;
		final StringBuffer s = new StringBuffer(512);

		// A dot after the first character means the attribute is already table-qualified, so it is
		// used as given.
		final boolean isQualified = left.attr.indexOf('.') > 0;

		// Qualified names are looked up by the full name, unqualified ones by table and column.
		final boolean caseInsensitive = isQualified
				? CaseInsensitiveColumnLocator.isCaseInsensitive(left.attr)
				: CaseInsensitiveColumnLocator.isCaseInsensitive(
						tableName, left.attr);
		// Case-insensitive columns are compared as UPPER(column) against an upper-cased value, so
		// both sides match in case.
		if (caseInsensitive) {
			s.append("UPPER(");
		}
		if (isQualified) {
			s.append(left.attr);
		} else {
			s.append(tableName).append('.').append(left.attr);
		}
		if (caseInsensitive) {
			s.append(")");
		}

		// The operator comes from the type node visited just before this one.
		s.append(" ").append(stack.pop()).append(" ?");

		String value = null;
		if (left.value instanceof Date) {
			// Dates and Calendars are normalized, and bound as Dates, so comparisons use one
			// timestamp form.
			args.add(TimestampHelper.normalize((Date) left.value));
		} else if (left.value instanceof Calendar) {
			Date date = ((Calendar) left.value).getTime();
			args.add(TimestampHelper.normalize(date));
		} else if (left.value instanceof String
				|| left.value instanceof Filter.Parameter
				|| left.value instanceof GUIDWrapper) {
			if (left.value instanceof String) {
				value = (String) left.value;
			} else if (left.value instanceof Filter.Parameter) {
				value = ((Filter.Parameter) left.value).getRepresentation();
			} else {
				try {
					// An unwrap failure becomes an IllegalArgumentException carrying only the
					// message.
					value = ((GUIDWrapper) left.value).unwrap().getId();
				} catch (GUID.UnknownGUIDTypeException e) {
					throw new IllegalArgumentException(
							"Failed to unwrap the GUID: "
									+ e.getLocalizedMessage());
				}
			}
			// LIKE values escape "/", "%" and "_" first, then map "*" to "%" and "?" to "_". For
			// example "a_b*" becomes "a/_b%" with ESCAPE "/". The escape character must be doubled
			// first, or the escapes added next would be escaped again.
			if (left.type instanceof Like) {
				final String v = value.replaceAll(ESCAPE_STRING,
						ESCAPE_STRING + ESCAPE_STRING).replaceAll("%",
						ESCAPE_STRING + '%').replaceAll("_",
						ESCAPE_STRING + '_');
				// An ESCAPE clause is added only when an escape was actually inserted.
				escaped = !value.equals(v);
				// "*" and "?" are turned into wildcards after escaping, so a literal "*" or "?"
				// cannot be matched; "a?c" also matches "abc".
				value = v.replace('*', '%').replace('?', '_');
				if (caseInsensitive) {
					value = value.toUpperCase();
				}
				args.add(value);
			} else {
				// toUpperCase uses the JVM default locale.
				if (caseInsensitive) {
					value = value.toUpperCase();
				}
				args.add(value);
			}
		} else {
			// Other types such as Boolean and Integer are bound as they are, with no case folding.
			args.add(left.value);
		}

		if (escaped) {
			// The escape character is bound as a parameter and appended after the value, matching
			// the order of the markers.
			s.append(" ESCAPE ?");
			args.add(ESCAPE_STRING);
		}
		stack.push(s.toString());
		return left;
	}

	public Object visitEmpty(final Empty empty) {
		// A filter that is only an Empty leaves this on the stack, and toSQL then writes "1=1".
		stack.push(SQL_EMPTY);
		return empty;
	}

	/**
	 * Converts the filter to a prepared statement.
	 * 
	 * @param connection
	 *            connection to the database on which to prepare this statement
	 * @param partialSQL
	 *            partial statement, prepended to the beginning of the filtering
	 *            SQL
	 * @return a prepared statement including all the binding of values
	 * @throws SQLException
	 *             should something go wrong in creating the statement or
	 *             binding it
	 */
	public PreparedStatement toPreparedStatement(
			final Connection connection,
			final String partialSQL) throws SQLException {
		// The empty extraSQL still leaves one trailing space after the condition.
		return toPreparedStatement(connection, partialSQL, "");
	}

	/**
	 * Converts the filter to a prepared statement.
	 * 
	 * @param connection
	 *            connection to the database on which to prepare this statement
	 * @param partialSQL
	 *            partial statement, prepended to the beginning of the filtering
	 *            SQL
	 * @param extraSQL
	 *            extra SQL to be appended to the prepared statement
	 * @return a prepared statement including all the binding of values
	 * @throws SQLException
	 */
	public PreparedStatement toPreparedStatement(
			final Connection connection,
			final String partialSQL,
			final String extraSQL) throws SQLException {
		// toSQL clears and refills args, so the values bound below are those of this rendering.
		final PreparedStatement st = connection.prepareStatement(
				toSQL(partialSQL, extraSQL).toString());
		// On Adaptive Server Enterprise, Booleans are bound as the strings "1" and "0", matching
		// the CHAR flag columns.
		if (SYBASE.equalsIgnoreCase(
			connection.getMetaData().getDatabaseProductName())) {
			for (int i = 0; i < args.size(); i++) {
				final Object arg = args.get(i);
				if (arg instanceof Boolean) {
					// JDBC parameter indexes start at 1.
					st.setString(1 + i, Boolean.TRUE.equals(arg) ? "1" : "0");
				} else {
					st.setObject(1 + i, arg);
				}
			}
		} else {
			// Other databases get every value, Booleans included, through setObject.
			for (int i = 0; i < args.size(); i++) {
				st.setObject(1 + i, args.get(i));
			}
		}
		return st;
	}

	@Override
	public String toString() {
		// For display only: values are put in quotes inline with no escaping, so this string must
		// never be executed.
		final StringBuilder s = toSQL("", "");
		int pos = 0;
		// Stops early when no "?" is left, so surplus values are dropped from the text.
		for (int i = 0; i < args.size() && pos >= 0; i++) {
			Object arg = args.get(i);
			String value = null;

			if (arg instanceof Date) {
				// Normalized timestamps are Dates, so they show here as yyyyMMddHHmmss without
				// fractions of a second.
				value = this.generalizedTimeFormat.format(arg);				
			} else if (arg instanceof Calendar) {
				Date date = ((Calendar) arg).getTime();
				value = this.generalizedTimeFormat.format(date);
			}
			else {
				value = String.valueOf(arg);
			}
			
			pos = s.indexOf("?");
			if (pos >= 0) {				
				// Each pass replaces the first remaining "?"; a "?" inside an earlier value would
				// shift the mapping.
				s.replace(pos, pos + 1,  "'" + value + "'");
			}
		}
		return s.toString();
	}

	/**
	 * Returns a prepared statement template for the filter.
	 * 
	 * @param partialSQL
	 *            partial statement, prepended to the beginning of the filtering
	 *            SQL
	 * @param extraSQL
	 *            extra SQL to be appended to the prepared statement
	 * @return a statement template where values are identified by "?"
	 *         characters
	 */
	private StringBuilder toSQL(final String partialSQL, final String extraSQL) {
		// Clearing first lets the visitor be rendered more than once, but each call rebuilds args,
		// so getArguments reflects the most recent rendering.
		stack.clear();
		args.clear();
		// accept calls back the visit methods above, filling the stack and args.
		this.filter.accept(this);

		final StringBuilder s = new StringBuilder(512);
		// " WHERE " is always appended, so partialSQL must not end with its own WHERE clause.
		s.append(partialSQL).append(" WHERE ");
		// After a full traversal exactly one entry, the whole condition, remains on the stack.
		final String where = stack.pop().toString();
		if (SQL_EMPTY.equals(where)) {
			s.append("1=1");
		} else {
			s.append(where);
		}
		s.append(" ").append(extraSQL);
		return s;
	}

	/**
	 * Returns the arguments for this filter.
	 * 
	 * @return an unmodifiable list of arguments
	 */
	public List<Object> getArguments() {
		// Empty until the filter has been rendered by toPreparedStatement or toString.
		return Collections.unmodifiableList(args);
	}
}
