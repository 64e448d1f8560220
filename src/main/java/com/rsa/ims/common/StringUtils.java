package com.rsa.ims.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to perform common string operations.
 */
public final class StringUtils {
	/**
	 * Matches any value holding a comma, quote, CR or LF; DOTALL lets ".*" span line breaks in the
	 * value.
	 */
	private static final Pattern PATTERN = Pattern.compile(
		".*[,\"\r\n].*", 
		Pattern.DOTALL
	);

	private StringUtils() { }

	/**
	 * Convert an array of CSV elements into a comma separated string.
	 * @param args the array of strings to convert.
	 * @return returns the CSV string.
	 */
	public static String arrayToCSV(String[] args) 
	{
		// A null array throws NullPointerException here, before any element is read.
		return arrayToCSV(args, 0, args.length);
	}
	
	/**
	 * Convert an array of CSV elements into a comma separated string.
	 * @param args the array of strings to convert.
	 * @param safe if <code>true</code> each element will be checked for special CSV characters
	 * (comma, ", carrage return, and new line). If any of these are not found, the element will not be
	 * quoted by this method, otherwise quotes will be added and quotes will be replaced with
	 * double quotes.
	 * @return returns the CSV string.
	 */
	public static String arrayToCSV(String[] args, boolean safe) {
		return arrayToCSV(args, 0, args.length, safe);
	}
	
	/**
	 * Convert an array of CSV elements into a comma separated string. The <code>safe</code>
	 * value is assumed to be <code>true</code>
	 * @param args the array of strings to convert.
	 * @param offset the offset into the array to start.
	 * @param length the maxmum number of elements to process.
	 * @return returns the CSV string.
	 */
	public static String arrayToCSV(String[] args, int offset, int length) 
	{
		return arrayToCSV(args, offset, length, true);
	}
	
	/**
	 * Convert an array of CSV elements into a comma separated string.
	 * @param args the array of strings to convert.
	 * @param offset the offset into the array to start.
	 * @param length the max number of elements to process.
	 * @param safe see the <code>safe</code> parameter for {@link #arrayToCSV(String[], boolean)}
	 * @return returns the CSV string.
	 * @throws an {@link ArrayIndexOutOfBoundsException} if the length is greater than the array size.
	 */
	public static String arrayToCSV(String[] args, int offset, int length, boolean safe) {
        // use a string builder here so we don't continually 
        // call toString (which in turn uses new, which is slow)
        StringBuilder builder = new StringBuilder();
        // Reads args[offset] through args[offset + length - 1]; a range past the array end throws.
        for (int i = offset; i < offset + length; i++) {
            String s = args[i];
            // A null element becomes an empty field, so {"a", null, "b"} gives "a,,b".
            if (s == null) {
            	// no value, leave empty
                builder.append(',');
            } else {
                if (safe && PATTERN.matcher(s).matches()) {
                    // Quotes the field and doubles inner quotes, e.g. say "hi" becomes "say
                    // ""hi""".
                    builder.append('"').append(s.replace("\"", "\"\"")).append("\",");
                } else {
                    builder.append(s).append(',');
                }
            }
        }
        // drop the trailing comma, if any element was written
        if (builder.length() > 0) {
            // Every element, null ones included, adds a trailing comma, so this drops exactly one;
            // zero elements give "".
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }
	
	public static String[] toStringArray(Object[] asObjects) {
		String[] asStrings;
		
		// A String[] or null array is returned as is, not copied.
		if((asObjects instanceof String[]) || (asObjects == null)) { 
			asStrings = (String[]) asObjects;
		} else {
			asStrings = new String[asObjects.length];
			
			for(int i = 0; i < asObjects.length; i++) {
				Object asObject = asObjects[i];
				
				if(asObject == null) {
					asStrings[i] = null;
				} else {
					asStrings[i] = asObjects[i].toString();
				}
			}
		}
		
		return asStrings;
	}

	/**
	 * Return the first group-matching portion of the given value using the supplied pattern. If the
	 * pattern does not match, null is returned.
	 * 
	 * @param pattern the pattern to match the whole value against.
	 * @param value the value to match, <code>null</code> is treated as empty.
	 * @return returns the first group of the match, or <code>null</code>.
	 */
	public static String useFirstMatch(Pattern pattern, String value) {
		Matcher matcher = pattern.matcher(org.apache.commons.lang.StringUtils.defaultString(value));
		if (!matcher.matches()) {
			return null;
		}

		// The pattern needs at least one capturing group, otherwise group(1) throws.
		return matcher.group(1);
	}
	
	/**
	 * Find the location of the nth occurrence of the given character.
	 * @param str the string to search.
	 * @param c the character to match.
	 * @param n the nth occurrence to match.
	 * @return returns the index of the occurrence or -1 if not found.
	 */
	public static int findNthOccurrence(String str, char c, int n) {
		// For n <= 1 the first occurrence is returned, e.g. ("a.b.c", '.', 2) gives 3.
		int position = str.indexOf(c, 0);

		while (--n > 0 && position != -1) {
			position = str.indexOf(c, position + 1);
		}
		return position;
	}
	
}
