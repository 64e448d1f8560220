package com.rsa.ims.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the algorithm for group path pattern matching. The supported
 * wildcards are:
 * <ul>
 * <li>{@code ?} takes the place of any one character;</li>
 * <li>{@code *} takes the place of any characters at a single level in the group hierarchy;</li>
 * <li>{@code **} takes the place of any characters spanning several levels in the group hierarchy;
 * at the end of a pattern it also matches the parent path itself.</li>
 * </ul>
 */
public class PatternMatcher {

    /**
     * The name of the property the determines the maximum number of expressions that will be cached.
     */
    public static final String CACHE_SIZE_PROPERTY_NAME = "com.rsa.pattern.cache_limit";

    /**
     * The cache stores the compiled patterns.
     */
    private static Map<String, Pattern> cache = new LinkedHashMap<String, Pattern>() {
        // Because removeEldestEntry is overridden, the cache drops its oldest entry once the size
        // passes the limit. The map is unsynchronized and shared across all callers.
        private static final long serialVersionUID = 1644072623805770723L;

        private int limit;

        {
            // The limit is read once, when the class initializes; a non-numeric value makes class
            // initialization fail.
            String limitStr = System.getProperty(CACHE_SIZE_PROPERTY_NAME, "1000");

            try {
                limit = Integer.parseInt(limitStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid integer value for " + CACHE_SIZE_PROPERTY_NAME
                        + ": " + limitStr);
            }
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > limit;
        }
    };

    private PatternMatcher() {

    }

    /**
     * Checks if a given path pattern matches a path group.
     * 
     * @param pathPattern the path pattern
     * @param group the group
     * @param caseInsensitive whether case of the path pattern matters.
     * @return <code>true</code> whether the path pattern matches the group
     */
    public static boolean matchPath(String pathPattern, String group, boolean caseInsensitive) {

        String cacheKey = caseInsensitive + ":" + pathPattern;
        Pattern pattern;

        synchronized (cache) {
            pattern = cache.get(cacheKey);

            if (pattern == null) {

                pattern = compileExpression(pathPattern, caseInsensitive);
                cache.put(cacheKey, pattern);
            }
        }

        // When caseInsensitive is false, both the pattern and the group are lowercased, so the
        // match ignores case; when it is true, the match is exact.
        if (!caseInsensitive) {

            group = group.toLowerCase();
        }

        return pattern.matcher(group).matches();
    }

    /**
     * Check if a given name path pattern matches a group that has that name at any level.
     * 
     * @param pattern the name pattern
     * @param group the group
     * @param caseInsensitive whether case of the path pattern matters.
     * @return <code>true</code> whether the path pattern matches the group
     */
    public static boolean match(String pattern, String group, boolean caseInsensitive) {

        // Wrapping the name in multi-level wildcards lets it match a whole segment at any depth,
        // for example "b" matches "a/b/c".
        return matchPath("**/" + pattern + "/**", group, caseInsensitive);
    }

    /**
     * For a path pattern and path, this method returns the distance from the beginning of the expression to
     * the first occurence of <code>*</code>.
     * 
     * @param pathPattern the path pattern
     * @param group the group
     * @param caseInsensitive whether case of the path pattern matters.
     * @return the depth where the match occured
     */
    public static int getMatchDepth(String pathPattern, String group, boolean caseInsensitive) {

        if (matchPath(pathPattern, group, caseInsensitive)) {

            // The result is the position of the first '*' in the pattern and does not depend on
            // the group; a match in a pattern with no '*' returns -1.
            return pathPattern.indexOf('*');
        }

        return -1;
    }

    /**
     * Compiles the pattern into a regular expression.
     * 
     * @param expr the expressio to compile
     * @param caseInsensitive whether the case matters for the path pattern
     * @return the compiled pattern
     */
    private static Pattern compileExpression(String expr, boolean caseInsensitive) {

        if (!caseInsensitive) {

            expr = expr.toLowerCase();
        }

        char[] chars = expr.toCharArray();

        StringBuffer allChars = new StringBuffer(chars.length * 2);

        allChars.append('^');

        for (int i = 0, j = chars.length; i < j; i++) {
            switch (chars[i]) {
            case '*':
                // "**" consumes both stars; where it is followed by more characters, the next
                // character, normally '/', is consumed too.
                if ((i + 1 < j) && (chars[i + 1] == '*')) {
                    i++;

                    if (i + 1 == j) {
                        // A trailing multi-level wildcard: drop the preceding separator already
                        // added to the buffer, so that the parent path itself matches as well.
                        if (allChars.charAt(allChars.length() - 1) == '/') {

                            allChars.deleteCharAt(allChars.length() - 1);
                        }

                        allChars.append("(|/.*)");
                    } else {
                        // Otherwise, we handle a multi-level wildcard as in /a/**/b

                        allChars.append("(.*/)?");
                        i++;
                    }
                } else {

                    // A single '*' stops at '/', so it matches within one level only.
                    allChars.append("[^/]*");
                }

                break;
            case '(':
            case ')':
            case '+':
            case '.':
            case '$':

                // These characters fall through to the default case after the backslash, so they
                // match literally. Other regex metacharacters such as '[' or '|' pass through
                // unescaped.
                allChars.append("\\");
            default:
                allChars.append(chars[i]);
                break;
            case '?':

                // '?' becomes '.', which matches any one character, including '/'.
                allChars.append('.');
                break;
            }
        }

        allChars.append('$');
        return Pattern.compile(allChars.toString());
    }
}
