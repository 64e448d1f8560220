package com.rsa.ims.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers matching wildcard paths against regexes, cached and shared across threads.
 */
public final class PatternMatcher {

	/**
	 * This system property sets the maximum number of compiled patterns kept in the cache. It
	 * defaults to 1000.
	 */
	public static final String CACHE_SIZE_PROPERTY_NAME = "com.rsa.pattern.cache_limit";

	/**
	 * The map is in insertion order and drops its oldest entry once the size exceeds the limit, so
	 * it acts as a bounded FIFO cache.
	 */
	private static Map<String, Pattern> cache = new LinkedHashMap<String, Pattern>() {

		private static final long serialVersionUID = 1644072623805770723L;

		// Read once at class initialization; with a limit of 0 or less, every put evicts the entry
		// just added, so nothing stays cached.
		private int limit;
	
		// define initializer to populate limit size
		{
			String value = System.getProperty(CACHE_SIZE_PROPERTY_NAME, "1000");
			try {
				this.limit = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// A non-numeric property value fails the class initialization, and with it every
				// later use of PatternMatcher.
				throw new IllegalArgumentException("Invalid integer value for "
						+ CACHE_SIZE_PROPERTY_NAME + ": " + value);
			}
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Pattern> eldest) {
			// Called after each put; one removal per insert keeps the size at most limit when
			// limit is 1 or more.
			if (size() > limit) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Restrict instantiation.
	 *
	 */
	private PatternMatcher() {
    }
    
    /**
     * Tests if a string path matches a given pattern.
     *
     * The pattern can contain "*", "**" and "?" wildcards.
     * "*" matches any characters except '/', ';', ':', '&amp;', '@' and '='.
     * "**" matches any number of whole path levels, none of them holding ';', ':', '&amp;', '@'
     *     or '='; a trailing "**" matches any remaining sub path.
     * "?" matches exactly one character.
     *
     *  @param pattern Pattern for expression matching.
     *  @param path The string path to test.
     *  @param caseSensitive Whether case should be considered
     *           (true) or not (false).
     *  @return true if the path matches the pattern, false otherwise.
     */
    public static boolean matchPath(String pattern, String path, boolean caseSensitive) {
    	// Case sensitivity is part of the key because the compiled regex differs by mode. For
    	// example, "true:*.txt" and "false:*.txt" are separate entries.
    	String key = caseSensitive + ":" + pattern;
    	Pattern p;
    	
    	// LinkedHashMap is not thread-safe; compiling inside the lock makes concurrent misses wait
    	// for one another.
    	synchronized (cache) {
    		p = cache.get(key);
    		if (p == null) {
    			p = compileExpression(pattern, caseSensitive);
    			// get() does not change insertion order, so a frequently used pattern is still
    			// evicted by age.
    			cache.put(key, p);
    		}
    	}

    	// In case-insensitive mode the pattern was lowercased at compile time, so the path is
    	// lowercased here to match it.
    	if(!caseSensitive) {
    		path = path.toLowerCase();
    	}
    	
    	Matcher matcher = p.matcher(path);
    	return matcher.matches();
    }
    
    /**
     * Tests if the given pattern is contained as a path segment in the given string.
     *
     * The pattern is wrapped as "**&#47;pattern/**" and matched with
     * {@link #matchPath(String, String, boolean)}.
     *
     *  @param pattern Pattern for expression matching.
     *  @param str The string path to test.
     *  @param isCaseSensitive Whether case should be considered
     *           (true) or not (false).
     *  @return true if the path matches the pattern, false otherwise.
     */
    public static boolean match(String pattern, String str, boolean isCaseSensitive) {
        return matchPath("**/" + pattern + "/**", str, isCaseSensitive);
    }
    
    /**
     * Get the resulting depth of a string path.
     *
     * @param pattern Pattern for expression matching.
     * @param str String path.
     * @param isCaseSensitive Whether case should be considered
     *           (true) or not (false).
     * @return Index of the first '*' in the pattern, -1 if the pattern does
     *           not match the string path.
     */
    public static int getMatchDepth(String pattern, String str, boolean isCaseSensitive) {
    	if (matchPath(pattern, str, isCaseSensitive)) {
    		// This returns -1 for a pattern with no '*' even when it matches, so callers cannot
    		// tell that result from a non-match.
    		return pattern.indexOf('*');
    	}
	return -1;
}
    
    private static Pattern compileExpression(String pattern, boolean caseSensitive) {
    	if (!caseSensitive) {
    		pattern = pattern.toLowerCase();
    	}
    	
        char[] chars = pattern.toCharArray();
        // Each wildcard expands into several regex characters, so the buffer starts at twice the
        // pattern length.
        StringBuffer buffer = new StringBuffer(chars.length * 2);
        // Together with the final '$', the anchor makes the regex cover the whole path.
        buffer.append('^');
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (chars[i]) {
                case '*':
		    // For a "**" pair, i is advanced past the second '*'.
		    if(i+1 < n && chars[i+1] == '*') {
			i++;
			if(i+1 == n) {

			    // Trailing '**'
			    // Remove trailing '/'
			    if(buffer.charAt(buffer.length()-1) == '/') {
				buffer.deleteCharAt(buffer.length()-1);
			    }
			    buffer.append("(|/.*)");
			}
			else {
			    // '**', also skips the following character
			    buffer.append("([^;:&@=]*/)?");
			    i++;
			}
		    }
		    else {
			// '*'
			buffer.append("[^/;:&@=]*");
		    }
		    break;
                case '?':
		    // '?'
                    buffer.append('.');
                    break;

                // Only these regex meta characters are escaped; any other character is appended as
                // is.
                case '$':
                case '(':
                case ')':
                case '+':
                case '.':
                    // escape regex meta character, then fall through to append it
                    buffer.append("\\");

                default:
                    buffer.append(chars[i]);
                    break;
            }
        }

	// The ^ and $ anchors make matches() require the whole path.
	buffer.append('$');

	// Unescaped regex characters such as '[' can make this throw PatternSyntaxException; it
	// propagates out of matchPath and nothing is cached.
	return Pattern.compile(buffer.toString());
    }
}
