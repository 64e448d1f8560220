package com.rsa.ims.common.ldap;

/**
 * A set of LDAP search filter helper methods.
 * 
 */
public abstract class FilterHelper {
    
    private FilterHelper() {} // static methods only
    
    /**
     * Escape an LDAP attribute value for use in a search filter.
     * This does not throw an exception.
     * 
     * A leading or trailing asterisk is preserved as a wildcard; the rest of the
     * value has "(", ")", "*", "\" and NUL replaced by their hex escapes.
     * A null or empty value yields an empty string.
     */
    public static final String escapeAttributeValue(String attrValue) {
        
        StringBuilder sb = new StringBuilder();
        
        if ( attrValue == null || attrValue.equals("") )
            return sb.toString();
        
        int firstIndex = 0;
        int lastIndex  = attrValue.length()-1;
        
        // For example, "*a(b*" becomes "*a\28b*"; only the outermost asterisks stay as wildcards.
        if ( attrValue.charAt(0) == '*' ) {
            // Keep the leading asterisk and skip it
            sb.append('*');
            firstIndex++;
        }
        
        if ( attrValue.charAt(lastIndex) == '*' ) {
            // Only the trailing asterisk remains
            if ( firstIndex == lastIndex )
                sb.append('*');
            // This makes sure that something exists between the first and last character
            // and if so, we encode it
            else if ( firstIndex < lastIndex ) {
                // Encode everything before the trailing asterisk
                sb.append( escapeAttributeValueHelper( attrValue.substring(firstIndex, lastIndex) ) );
                
                // Now append the trailing asterisk, since we know it exists
                sb.append('*');
            }
        }
        else {
            sb.append( escapeAttributeValueHelper(attrValue.substring(firstIndex)) );
        }
        
        return sb.toString();
    }
    
    /**
     * Helper method to hex-escape the filter special characters.
     */
    private static final String escapeAttributeValueHelper(String attrValue) {
        
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < attrValue.length(); i++ ) {
            char curChar = attrValue.charAt(i);
            switch (curChar) {
                
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '\\':
                    sb.append("\\5c");
                    break;
                // Unlike DNHelper's search escaping, NUL is also escaped here.
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(curChar);
                    break;
            }
        }
        
        return sb.toString();
    }
    
}
