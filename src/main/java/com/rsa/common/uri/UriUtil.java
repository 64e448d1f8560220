package com.rsa.common.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides utility methods for encoding, decoding and parsing URIs.
 */
public class UriUtil {

    /**
     * Encoding used by the methods that take no encoding.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * URL-encodes a string as UTF-8 (application/x-www-form-urlencoded).
     * @param value the string to encode
     * @return the encoded string
     */
    public static String URLEncode(String value) {
        return urlEncode(value, DEFAULT_ENCODING);
    }

    /**
     * URL-encodes a string as UTF-8.
     * @param value the string to encode
     * @return the encoded string
     */
    public static String urlEncode(String value) {
        return urlEncode(value, DEFAULT_ENCODING);
    }

    /**
     * URL-encodes a string in the given encoding.
     * @param value the string to encode
     * @param encoding the character encoding
     * @return the encoded string
     */
    public static String urlEncode(String value, String encoding) {
        try {
            // URLEncoder turns spaces into '+', so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            // The checked UnsupportedEncodingException is rethrown unchecked, so callers declare
            // nothing. An unknown encoding name fails here, at call time.
            throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
        }
    }

    /**
     * Decodes a UTF-8 URL-encoded string.
     * @param value the string to decode
     * @return the decoded string
     */
    public static String URLDecode(String value) {
        return urlDecode(value, DEFAULT_ENCODING);
    }

    /**
     * Decodes a URL-encoded string in the given encoding.
     * @param value the string to decode
     * @param encoding the character encoding
     * @return the decoded string
     */
    public static String urlDecode(String value, String encoding) {
        try {
            // URLDecoder turns '+' back into a space and throws IllegalArgumentException on a
            // malformed escape such as "%zz".
            return URLDecoder.decode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
        }
    }

    /**
     * Tells whether a string is URL-encoded: it holds at least one escape, and
     * every '%' starts a well-formed escape of two hex digits.
     * @param value the string to check
     * @return true if the string is URL-encoded
     */
    public static boolean isURLEncoded(String value) {
        // A string with no '%' counts as not encoded, even if it holds a '+' that decoding would
        // turn into a space.
        if (value == null || value.indexOf('%') < 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '%') {
                // Each '%' needs two hex digits after it. "a%20b" passes. "100%" and "%2" fail
                // because the escape runs past the end, and "%g1" fails on the digit check.
                if (i + 2 >= value.length() || Character.digit(value.charAt(i + 1), 16) < 0
                        || Character.digit(value.charAt(i + 2), 16) < 0) {
                    return false;
                }
                i += 2;
            }
        }
        return true;
    }

    /**
     * Escapes the characters that are markup in HTML.
     * @param value the text to escape, may be null
     * @return the escaped text
     */
    public static String HTMLEncode(String value) {
        if (value == null) {
            return null;
        }
        // The 16 extra chars leave room for a few escapes before the builder must grow. Each
        // escape adds three to five chars.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes "." and ".." segments from a path, so that "/a/./../b" becomes "/b".
     * A ".." above the root is dropped.
     * @param path the path to normalize
     * @return the normalized path
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        boolean absolute = path.startsWith("/");
        // The trailing check uses the raw path, so "a/b/.." becomes "a/" and keeps its directory
        // form.
        boolean trailing = path.endsWith("/") || path.endsWith("/.") || path.endsWith("/..");
        LinkedList<String> segments = new LinkedList<String>();
        for (String segment : path.split("/")) {
            // Empty segments from leading or repeated slashes are skipped, so "a//b" becomes
            // "a/b".
            if (segment.length() == 0 || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                // A ".." with nothing to remove is dropped, for relative paths too, so "../a"
                // becomes "a".
                if (!segments.isEmpty()) {
                    segments.removeLast();
                }
                continue;
            }
            segments.add(segment);
        }
        StringBuilder sb = new StringBuilder(path.length());
        if (absolute) {
            sb.append('/');
        }
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(segments.get(i));
        }
        // When every segment cancels out, no slash is added here. "/a/.." gives "/" and "a/.."
        // gives an empty string.
        if (trailing && !segments.isEmpty()) {
            sb.append('/');
        }
        return sb.toString();
    }

    /**
     * Parses a query string into a map from each decoded parameter name to the
     * array of its decoded values, in the order they appear.
     * @param queryString the query string, without the leading '?'; may be null
     * @return the parameters
     */
    public static Map<String, String[]> parseParameters(String queryString) {
        // LinkedHashMap keeps names in the order they first appear, and repeated names collect
        // their values in the order seen. A null query string gives an empty map.
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        if (queryString != null) {
            // split drops trailing empty strings and empty pairs are skipped, so "a=1&&b=2&"
            // yields only a and b.
            for (String pair : queryString.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // The pair is split on its first '=' before decoding, so "a=b=c" gives value "b=c"
                // and an encoded "%3D" stays inside the name.
                String name = URLDecode(eq < 0 ? pair : pair.substring(0, eq));
                // A pair without '=' maps to an empty string, so "a=1&a=2&b" gives a=[1,2] and
                // b=[""].
                String value = eq < 0 ? "" : URLDecode(pair.substring(eq + 1));
                List<String> list = values.get(name);
                if (list == null) {
                    list = new ArrayList<String>();
                    values.put(name, list);
                }
                list.add(value);
            }
        }
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
        }
        return parameters;
    }
}
