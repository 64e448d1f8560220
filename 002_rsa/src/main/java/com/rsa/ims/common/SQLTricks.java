package com.rsa.ims.common;

/**
 * Useful functions for patching the rough edges of SQL.
 */
public final class SQLTricks {

    private SQLTricks() {
    }

    /**
     * Makes a basic SQL "like" filter from a wildcard expression.
     * 
     * @param filter
     *                the wildcard expression
     * 
     * @return the SQL like expression
     */
    public static String makeSQLSearchFilter(String filter) {

        // A null or empty filter gives "%", which matches everything.
        if (filter == null || filter.length() == 0) {
            return "%";
        }

        StringBuffer buf = new StringBuffer(filter.length() + 2);
        // The filter is wrapped in '%' unless it already starts or ends with a wildcard, so "ab"
        // becomes "%ab%" and "*ab" becomes "%ab%". Existing '%' or '_' characters are passed
        // through unchanged.
        if (filter.charAt(0) != '*') {
            buf.append('%');
        }
        buf.append(filter);
        for (int i = 0; i < buf.length(); i++) {
            if (buf.charAt(i) == '*') {
                buf.setCharAt(i, '%');
            }
        }
        if (buf.charAt(buf.length() - 1) != '%') {
            buf.append('%');
        }
        return buf.toString();
    }

    /**
     * Converts the wildcard expression to the SQL semantic.
     * 
     * @param what
     *                the expression
     * 
     * @return the expression with &#x2a; replaced by % in it
     */
    public static String fixWildcards(String what) {

        // Only '*' is rewritten; a null input throws NullPointerException.
        StringBuffer buf = new StringBuffer(what);
        for (int i = 0; i < buf.length(); i++) {
            if (buf.charAt(i) == '*') {
                buf.setCharAt(i, '%');
            }
        }
        return buf.toString();
    }
}
