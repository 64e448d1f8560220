package com.rsa.ims.common;

import java.util.regex.Pattern;

/**
 * Utility class for string processing functions.
 */
public class StringUtils {

    /**
     * A value is quoted only when it contains a comma, a quote, a CR or an LF; DOTALL lets '.'
     * span line breaks.
     */
    private static final Pattern PATTERN = Pattern.compile(".*[,\"\r\n].*", Pattern.DOTALL);

    /**
     * Converts an array of strings into a CSV string.
     * 
     * @param input
     *                the input
     * 
     * @return the CSV string
     */
    public static String arrayToCSV(String[] input) {

        return arrayToCSV(input, 0, input.length);
    }
    
    /**
     * Converts an array of strings into a CSV string.
     * 
     * @param input
     *                the input
     * @param quote
     *                whether values need to be quoted
     * 
     * @return the CSV string
     */
    public static String arrayToCSV(String[] input, boolean quote) {

        return arrayToCSV(input, 0, input.length, quote);
    }
    /**
     * Converts an array of strings into a CSV string.
     * 
     * @param input
     *                the input
     * @param start
     *                the first element to include
     * @param count
     *                the number of elements to include starting from {@code start}
     * 
     * @return the CSV string
     */
    public static String arrayToCSV(String[] input, int start, int count) {

        return arrayToCSV(input, start, count, true);
    }

    /**
     * Converts an array of strings into a CSV string.
     * 
     * @param input
     *                the input
     * @param start
     *                the first element to include
     * @param count
     *                the number of elements to include starting from {@code start}
     * @param quote
     *                whether values need to be quoted
     * 
     * @return the CSV string
     */
    public static String arrayToCSV(String[] input, int start, int count, boolean quote) {

        StringBuilder sb = new StringBuilder();

        // The caller must keep start plus count within the array; otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = start; i < start + count; i++) {
            String value = input[i];

            if (value == null) {
                // empty field
                sb.append(',');
            } else if (quote
                    && PATTERN.matcher(value).matches()) {
                sb.append('"');
                // Embedded quotes are doubled as in CSV, so a"b becomes "a""b".
                sb.append(value.replace("\"", "\"\""));
                sb.append("\",");
            } else {
                sb.append(value);
                sb.append(',');
            }
        }

        // drop the trailing separator
        if (sb.length() > 0) {
            // Removing the trailing comma from "a,b," leaves "a,b"; an empty range gives "".
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Converts an array of objects into an array of strings. The conversion calls <code>toString()</code> method.
     * 
     * @param array
     *                the input array of objects
     * 
     * @return the corresponding array of strings.
     */
    public static String[] toStringArray(Object[] array) {

        // A String array is returned as the same instance, not a copy, and null is returned as
        // null.
        if ((array instanceof String[]) || (array == null)) {
            return (String[])array;
        }

        String[] result = new String[array.length];

        // we do not directly cast to TargetObject[] as it fails
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                result[i] = null;
            } else {
                result[i] = array[i].toString();
            }
        }

        return result;
    }

    private StringUtils() {
    }
}
