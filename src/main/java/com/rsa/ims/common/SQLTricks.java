package com.rsa.ims.common;

public final class SQLTricks {

	private SQLTricks() {
	}
	
	
	/**
	 * Turns a user name filter with '*' wildcards into a SQL LIKE pattern, e.g. "ab*c" gives
	 * "%ab%c%" and "*x" gives "%x".
	 */
	public static String makeSQLSearchFilter(String nameFilter) {
		if ((nameFilter == null) || (nameFilter.length() == 0)) {
			// A null or empty filter matches everything.
			return "%";
		}

		// we will return something like %filter%, so account for the surrounding wildcards
		StringBuffer filter = new StringBuffer(nameFilter.length() + 2);

		// if the filter doesn't start with *, prefix a %
		if (nameFilter.charAt(0) != '*') {
			filter.append('%');
		}

		filter.append(nameFilter);

		// replace all wildcards with %
		for (int c = 0; c < filter.length(); c++) {
			if (filter.charAt(c) == '*') {
				filter.setCharAt(c, '%');
			}
		}

		// if the last character is not a wildcard, add one
		if (filter.charAt(filter.length() - 1) != '%') {
			filter.append('%');
		}

		return filter.toString();
	}
	
	/**
	 * Only swaps '*' for '%'; unlike makeSQLSearchFilter it adds no surrounding wildcards, and a
	 * null expr throws.
	 */
	public static String fixWildcards(String expr) {
		StringBuffer filter = new StringBuffer(expr);

		// replace all wildcards with %
		for (int c = 0; c < filter.length(); c++) {
			if (filter.charAt(c) == '*') {
				filter.setCharAt(c, '%');
			}
		}
		return filter.toString();
	}
	
}
