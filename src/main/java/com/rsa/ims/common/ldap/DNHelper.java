package com.rsa.ims.common.ldap;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.ldap.DN;
import com.rsa.ims.ldap.EscapeChars;
import com.rsa.ims.ldap.RDN;
import com.rsa.ims.ldap.RDNComponent;
import com.rsa.ims.ldap.RDNList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * A set of DN helper methods.
 *
 * Whenever a public method accepts a DN String, it is meant to be an
 * unescaped String. Methods are responsible for DN escaping.
 *
 */
public abstract class DNHelper {

    private DNHelper() {
    } // static methods only

    /**
     * These characters are escaped by the deprecated escapeDNAttributeValue and rejected by
     * validateName.
     */
    public static final char[] ESCAPED_CHAR = new char[] { '=', '#', ',', '+', '"', '<', '>', '\\', ';' };
    public static final String ESCAPED_CHAR_STRING = new String(ESCAPED_CHAR);

    /**
     * Escapes a DN string according to RFC 2253 with additional rules that attempt
     * to deal with commas, semicolons, and equals signs.
     * <pre>
	 *   	UNESCAPED   ESCAPED
	 *   	value       value
	 *   	------------------
	 *   	=           \=        Equals sign (Only when it is not the separator of a type and value)
	 *   	,           \,        Comma (Only when it does not separate RDNs)
	 *   	\           \\        Backslash (Only escaped when it doesnt already indicate an escaped char)
	 *   	#           \#        Pound sign
	 *   	+           \+        Plus sign
	 *   	"           \"        Double quote
	 *   	<           \<        Less than sign
	 *   	>           \>        Greater than sign
	 *   	;           \;        Semicolon sign (Only when it does not separate RDNs)
	 *   	</pre>
     */
    public static String escapeDN(String in) {

    	// Null or blank DN there's nothing to escape.
    	if (in == null || in.equals("")) return in;

    	// Index just after the last '=', ',' or ';' that was kept unescaped; it marks where the
    	// current type or value token starts.
    	int prevTokenEndIndex = 0;
    	StringBuilder buf = new StringBuilder();

    	// A leading space or pound sign is preceded by a backslash.
    	if (in.length() > 0 && (in.charAt(0) == ' ' || in.charAt(0) == '#')) {
    		buf.append('\\');
    	}

    	int sz = in.length();
        for(int i=0; i < sz; i++) {
            char c = in.charAt(i);

            switch (c) {
                case '"':
                    buf.append("\\\"");
                    break;
                case '#':
                    buf.append("\\#");
                    break;
                case '+':
                    buf.append("\\+");
                    break;
                case ',':
                	// Kept as RDN separator when the next token up to '=' has no comma or semicolon
                	if ( containsNoCommaOrSemicolonBeforeEquals(in.substring(i+1)) ) {
                		buf.append(c);
                    	prevTokenEndIndex = i+1;
                	}
                	else
                		buf.append("\\,");
                    break;
                case ';':
                	// Kept as RDN separator when the next token up to '=' has no comma or semicolon
                	if ( containsNoCommaOrSemicolonBeforeEquals(in.substring(i+1)) ) {
                		buf.append(c);
                    	prevTokenEndIndex = i+1;
                	}
                	else
                		buf.append("\\;");
                    break;
                case '<':
                    buf.append("\\<");
                    break;
                case '=':

                	/**
                	 * The equals sign is kept only when it follows a non-empty token at the
                	 * start of the DN or after an RDN separator; otherwise it is escaped.
                	 */

                	String curRdnToken = in.substring(prevTokenEndIndex, i);

                	if ( curRdnToken.equals("") ) {
                		buf.append("\\=");

                	}
                	else if ( prevTokenEndIndex == 0 || isCommaOrSemicolonPreceding( in.substring(0, prevTokenEndIndex) ) ) {
                		buf.append(c);
                	}
                	else {
                		buf.append("\\=");
                	}

                	// Advances even when the '=' was escaped, so the next '=' measures its token
                	// from this point.
                	prevTokenEndIndex = i+1;

                    break;
                case '>':
                    buf.append("\\>");
                    break;
                case '\\':
                	// A backslash as the last character makes this read fail with
                	// StringIndexOutOfBoundsException.
                	char nextCh = in.charAt(i+1);
                	if ( isRFC2253MetaChar(nextCh) ) {
                		if ( nextCh == ',' || nextCh == ';' ) {
                    		int curIndex = i; // position to start search for '='
                    		curIndex++;		  // account for \
                    		curIndex++;		  // account for , or ;
                    		// If no '=' follows, nextEqualSign is -1 and the substring call below
                    		// throws.
                    		int nextEqualSign = in.indexOf('=', curIndex);
                			if ( constainsNoCommaOrSemicolon( in.substring(i+2, nextEqualSign) ) ) {
                				// the separator is handled on its own, so escape the backslash
                				buf.append("\\\\");
                			}
                			else {
                    			// The already-escaped separator is copied through unchanged, and i
                    			// is advanced past it.
                    			buf.append(c).append(nextCh);
                    			i++;
                			}
                		}
                		else {
                			buf.append(c).append(nextCh);
                			i++;
                		}
                	}
                	else {
                		// A backslash followed by two hex digits from the list is kept as a hex
                		// escape; any other backslash is doubled.
                		if ( i+2 < in.length() ) {
                			// at least two chars left
                			char c2 = in.charAt(i+2);
                			if ( !isOpenLDAPSpecialChar(nextCh, c2) )
                				buf.append("\\\\");
                			else {
                				// Is an OpenLDAP hex escaped character
                				buf.append(c).append(nextCh).append(c2);
                				i += 2;
                			}
                		}
                		else {
                			buf.append("\\\\");
                		}
                	}

                    break;
                case ' ':
                default:
                	buf.append(c);
                    break;
            }
        }

        return buf.toString();
    }

    /**
     * RFC 2253 special characters, including space.
     */
    private static boolean isRFC2253MetaChar(char c) {

        switch (c) {
            case '"':
            case '+':
            case ',':
            case ';':
            case '<':
            case '>':
            case '\\':
            case '=':
            case '#':
            case ' ':
                return true;
            default:
                return false;
        }

    }

    private static boolean isOpenLDAPSpecialChar(char c1, char c2) {

        String hexChar = String.valueOf(c1) + String.valueOf(c2);

        // Binary search only works on a sorted array, so new entries must keep the order, and the
        // match is case-sensitive, so "2c" is not found.
        String[] sortedOpenLDAPSpecialChars = { "22", "2C", "3C", "3E" }; // sorted for the binary search

        if (  Arrays.binarySearch(sortedOpenLDAPSpecialChars, hexChar) >= 0 )
        	return true;

        return false;

    }

    /**
     * Gets a boolean indicating whether or not the trimmed fragment ends with ',' or ';'
     */
    private static boolean isCommaOrSemicolonPreceding(String dnFragment) {

    	// Trims the text, and blank text is treated as having no trailing separator.
    	dnFragment = StringUtils.trimToNull(dnFragment);
    	if ( dnFragment != null ) {
    		if ( dnFragment.endsWith(",") )
    			return true;
    		else if ( dnFragment.endsWith(";") )
    			return true;
    	}

    	return false;
    }

    private static boolean containsNoCommaOrSemicolonBeforeEquals(String dnFragment) {

    	boolean ret = false;
    	int index = dnFragment.indexOf('=');

		// index > 0 requires at least one character before the '=', so an '=' at the very start,
		// or no '=' at all, counts as false.
		if ( index > 0 ) {
			String token = dnFragment.substring(0, index);
			ret = constainsNoCommaOrSemicolon(token);
		}

    	return ret;
    }

    private static boolean constainsNoCommaOrSemicolon(String dnFragment) {
    	boolean ret = false;

		if ( (dnFragment.indexOf(",") < 0) && (dnFragment.indexOf(";") < 0) )
			ret = true;

    	return ret;
    }


    /**
     * Escape an LDAP attribute value.
     */
    public static String escapeDNAttributeValue(String attrValue) {
		// This form delegates all escaping to EscapeChars.AllChars.
		return EscapeChars.AllChars.escape(attrValue);
    }

    @Deprecated
    public static String escapeDNAttributeValue(String inputString, String escapeString) {
        StringBuilder outputString = new StringBuilder();
        char c;

        String escape = null;
        // A null escapeString means the default ESCAPED_CHAR set is used; a null inputString
        // throws NullPointerException.
        if ( escapeString == null )
            escape = DNHelper.ESCAPED_CHAR_STRING;
        else
            escape = escapeString;

        final int inputStringSize = inputString.length();

        for (int index = 0 ; index < inputStringSize; index++) {
            c = inputString.charAt(index);

            // Check if this character is in the escape list
            if ( escape.indexOf(c) != -1 )
                outputString.append('\\');    // escape it

            // Append this character
            outputString.append(c);
        }

        return outputString.toString();
    }

    /**
     * Given a DN attribute that was previously escaped, this method unescapes this
     * to allow for LDAP queries to be formulated properly.
     */
    public static String unescapeDNAttributeValue(String value) {
        StringBuffer buf = new StringBuffer();
        int len = value.length();

        for (int i = 0; i < len; i++){
            char currentChar = value.charAt(i);
            // Drops each backslash and keeps the character after it, so "\\\\" gives "\\" and a
            // trailing lone backslash is dropped.
            if (currentChar == '\\' && ++i < len){
                currentChar = value.charAt(i);
            }
            buf.append(currentChar);
        }
        return buf.toString();
    }

    /**
     * Validates if the specified <code>name</code> is an acceptable name according
     * to DN escaped character positions.
     *
     * @param name A valid name.
     * @throws UnexpectedDataStoreException If the specified name is <code>null</code>
     *              or contains a escaped character.
     */
	@Deprecated
    public static void validateName(String name) throws UnexpectedDataStoreException {
        validateName(name, null);
    }

    @Deprecated
    public static void validateName(String name, String escapeString) throws UnexpectedDataStoreException {
        if (name == null)
            throw new UnexpectedDataStoreException("Required parameter name was null");

        // Characters listed in escapeString are allowed in the name; every other character of
        // ESCAPED_CHAR is rejected.
        for( char c : DNHelper.ESCAPED_CHAR )
            if (( escapeString == null || escapeString.indexOf(c) == -1 ) && name.indexOf(c) != -1 )
                throw new UnexpectedDataStoreException(new StringBuilder().append("The name \"").append(name).append("\" contains the disallowed character '").append(c).append("'.").toString());
    }

    /**
     * '"', "(", ")", "*", "\" need to be escaped before placed in an LDAP search string.
     * They are replaced by their hex escapes.
     */
    private static final Pattern SEARCH_CHARS_PAT = Pattern.compile("[\"()\\\\\\*]{1}"); // pattern for performance
    public static String escapeSearchString(String inputString) {
        return internalEscapeSearchString(SEARCH_CHARS_PAT, inputString, false);
    }

    /**
     * '"', "(", ")", "\" need to be escaped before placed in an LDAP search string;
     * "*" is kept as a wildcard.
     */
    private static final Pattern SEARCH_CHARS_ALLOW_STARS_PAT = Pattern.compile("[\"()\\\\]{1}"); // pattern for performance
    public static String escapeSearchStringAllowStars(String inputString) {
        return internalEscapeSearchString(SEARCH_CHARS_ALLOW_STARS_PAT, inputString, true);
    }

    /**
     * Performs the search escaping based on the given criterion.
     */
    private static String internalEscapeSearchString(Pattern pat, String inputString, boolean allowStars) {

        // Determine how many characters need to be escaped
        Matcher m = pat.matcher(inputString);

        // First pass only counts matches, so text with nothing to escape is returned as the same
        // object without copying.
        int nMatch = 0;
        while(m.find())
            nMatch++;

        // If no matches found, just return input
        if ( nMatch == 0 )
            return inputString;

        // Determine the size of the output string
        int inputStringSize = inputString.length();
        // Each escape turns one character into three, for example "(" into "\28", so two extra
        // characters are needed per match.
        int outputStringSize = inputStringSize + (2 * nMatch); // add extra two characters for each escaped char

        // Create a new StringBuilder with the appropriate size
        StringBuilder outputString = new StringBuilder(outputStringSize);

        char c;

        for (int index = 0 ; index < inputStringSize; index++) {
            c = inputString.charAt(index);
            switch (c) {
                case '(':
                    outputString.append("\\28");
                    break;
                case ')':
                    outputString.append("\\29");
                    break;
                case '"':
                	outputString.append("\\22");
                	break;
                case '*':
                	if (allowStars)
                		outputString.append(c);
                	else
                		outputString.append("\\2a");
                	break;
                case '\\':
                	outputString.append("\\5c");
                	break;
                default:
                    // Append this character
                    outputString.append(c);
                    break;
            }
        }

        return outputString.toString();
    }

    /**
     * Given a string DN, grab the value for an attribute type (using exact match, case ignored)
     * from the first component of each RDN.
     * For example, if someone asked for ou in "ou=ou-value+ou=another-ou-value,o=o-value"
     * this method would only return the value of the first ou it found, which is "ou-value".
     */
    public static String getDNAttributeValue(String dnNameStr, String attributeType) throws UnexpectedDataStoreException {

        try {
	        // Create a new DN for the name string
            DN dn = new DN(dnNameStr);
        	// Go through RDNs looking for passed attribute type
            for (RDN rdn : dn.getRDNs()) {
            	// we only want the first component
            	RDNComponent rdnComponent = rdn.getComponents().get(0);
            	if (rdnComponent.getComponentType().equalsIgnoreCase(attributeType)) {
            		return rdnComponent.getComponentValue();
            	}
            }
        } catch (RuntimeException e) {
            throw new UnexpectedDataStoreException(new StringBuilder().append("Invalid DN \"").append(dnNameStr).append("\".").toString(), e);
        }

    	// if we get here, then we didn't find the attribute type
    	throw new UnexpectedDataStoreException(new StringBuilder().append("The attribute type \"").append(attributeType).append("\" is not present in the DN \"").append(dnNameStr).append("\".").toString());

    }

    /**
     * Gets the value of the first component of the first RDN.
     * For example, returns 'foo' for cn=foo,ou=users,o=example
     */
    public static String getChildRDNValueFromDN(String dnStr) {

        try {

        	// Create a new DN for the name string
            DN dn = new DN(dnStr);
            RDNList rdns = dn.getRDNs();

            // A DN with no RDNs falls through to the "no child RDN" exception below.
            if ( rdns.size() > 0 ) {
            	RDN rdn = rdns.get(0);
            	return rdn.getComponents().get(0).getComponentValue();
            }

        } catch (RuntimeException e) {
            throw new UnexpectedDataStoreException(new StringBuilder().append("Invalid DN \"").append(dnStr).append("\".").toString(), e);
        }

        throw new UnexpectedDataStoreException("DN \""+ dnStr + "\" does not have a child RDN.");

    }

    /**
     * Gets the parent DN of the given DN.
     */
    public static String getParentDN(String dnStr) {

        try {
	        // Create a new DN for the name string
            DN dn = new DN(dnStr);
            return dn.getParent().toString();

        } catch (RuntimeException e) {
            throw new UnexpectedDataStoreException(new StringBuilder().append("Invalid DN \"").append(dnStr).append("\".").toString(), e);
        }

    }

    /**
     * Escapes the given DN and returns its normalized form.
     */
    public static String normalize(String dn) {
        try {
            // The input is escaped first, so it must be an unescaped DN string as the class
            // comment requires.
            return new DN(escapeDN(dn)).toString();
        } catch (RuntimeException e) {
            throw new UnexpectedDataStoreException(new StringBuilder().append("Invalid DN \"").append(dn).append("\".").toString(), e);
        }
	}

    /**
     * Compares two DN strings as DNs.
     */
	public static boolean equals(String s1, String s2) {
		// Unlike the other methods, a parse failure here propagates as the raw RuntimeException.
		return (new DN(s1)).equals(new DN(s2));
	}

}
