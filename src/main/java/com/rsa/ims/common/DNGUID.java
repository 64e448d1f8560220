package com.rsa.ims.common;

import com.rsa.common.GUID;
import com.rsa.common.uri.UriUtil;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.ldap.DN;

/**
 * DNGUID object type
 */
public class DNGUID extends GUID {

    private static final long serialVersionUID = 6542043066241451390L;

    private static final String TYPE = "dn"; // uid generator prefix

    
    /**
     * Returns a new DNGUID with this id
     * @param id The id to give the new GUID.
     */
    public DNGUID(String id) {
        // The id is stored exactly as given, with no decoding.
        this.id = id;
    }
    
    /**
     * Returns a new DNGUID with this id.
     * The id is URL-decoded if it appears to be URL-encoded; the boolean
     * parameter is not used.
     * 
     * @param id The id to give the new GUID.
     * @param is_encoded Unused.
     */
    public DNGUID(String id, boolean is_encoded) {
        // Decoding happens only when a '%' appears after position 0; a leading '%' leaves the id
        // as given.
        if ((id.indexOf('%') > 0) && (UriUtil.isURLEncoded(id))){
            this.id = UriUtil.urlDecode(id, "UTF8");    
        } else {
           this.id = id;
        }
    }

    /**
     * Associates the "dn" prefix with this class through registerGuid.
     */
    public static void register() {
        registerGuid(TYPE, DNGUID.class);
    }

    public String getType() {
        return TYPE;
    }

	// Returns a typed, urlEncoded string
	public final String getTypedGuid() {

		StringBuffer sb = new StringBuffer(64);
        // The id is URL-encoded, e.g. "cn=a b" becomes something like "dn.cn%3Da+b" depending on
        // UriUtil's encoding.
        sb.append(this.getType()).append('.').append(UriUtil.urlEncode(this.id));
		return sb.toString();
    }
 
    /**
	 * Given an DN, returns it in normalized form
	 * 
	 * @param dn the DN to normalize; null or empty is returned unchanged
	 */

  
    public static String normalize( String dn)
    {
        String dn_norm;
        
        // Do not normalize a null or empty DN
        if ((dn == null) || (dn.equals("")))
            return dn;

        // DNHelper normalization runs before lower-casing.
        dn_norm = DNHelper.normalize( dn);
        // Lower-casing makes the normalized form case-insensitive.
        dn_norm = dn_norm.toLowerCase();

        return dn_norm;
    }

    /**
     * Determine if the object is equal to this one after DN normalization.
     * @param object The object you want to compare it to.
     * @return true if both DN's are equal.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        
        // Subclasses of DNGUID pass this check, so they can compare equal to a plain DNGUID.
        if (!(object instanceof DNGUID)) {
            return false;
        }

        // Equality and hashCode both use the parsed DN, so ids that DNHelper treats as equal
        // but spell differently hash alike.
        return DNHelper.equals(id, ((DNGUID) object).id);
    }
    
    /**
     * Returns a hash code value for the object.
     *
     * @return Returns a hash code value for the object.
     */
    public int hashCode() {
        // The id is parsed into a DN on every call; the result is not kept.
        return new DN(this.id).hashCode();
    }
    
    /*
	 * Static method to validate a URLEncoded typed guid. The string must start with "dn.".
	 * A decoded string containing "<", a second "<", then "/" and then ">" is rejected.
	 */
	public static boolean validateTypedGuidString(String guidString) {

		// Null or empty input is treated as valid.
		if ((guidString == null) || (guidString.length() == 0)) {
			return true;
		}
		try {
		    String guidStringDecoded = null;
			// This uses the constructor's decode rule: a '%' at position 0 leaves the string
			// undecoded.
			if((guidString.indexOf('%') > 0) && (UriUtil.isURLEncoded(guidString))) {
				guidStringDecoded = UriUtil.urlDecode(guidString, "UTF8");
			} else {
				guidStringDecoded = guidString;
			}
			// The "dn." prefix is checked on the decoded string; anything else is rejected.
			if ((guidStringDecoded != null) && (guidStringDecoded.startsWith("dn."))) {
				// Verify there are no invalid characters present in the decoded string.
				//	- problems when passing "<" and ">" on LDAP back-end
					int strLen = guidStringDecoded.length();
					// indexOf returns -1 when absent, so adding 1 makes 0 mean "not found"; each
					// next search starts just past the previous hit.
					int idxA = guidStringDecoded.indexOf("<") + 1;
					// A "<" that is the last character counts as absent, e.g. "dn.a<" is accepted.
					if ((idxA <= 0) || (idxA >= strLen)) {
						// No "<"
						return true;
					} else {
						idxA = guidStringDecoded.indexOf("<", idxA) + 1;
						if ((idxA <= 0) || (idxA >= strLen)) {
							// No second "<"
							return true;
						} else {
							idxA = guidStringDecoded.indexOf("/", idxA) + 1;
							if ((idxA <= 0) || (idxA >= strLen)) {
								// No "/" after two "<"s
								return true;
							} else {
								idxA = guidStringDecoded.indexOf(">", idxA) + 1;
								// Nothing needs to follow the ">", so it has no length check;
								// "dn.<<a/>" is rejected while "dn.<a/>" (one "<") is accepted.
								if (idxA > 0) {
									// There is a ">" after two "<<" followed by a "/"
									return false;
								} else {
									// No ">" after two "<<" and "/"
									return true;
								}
							} 
						}
					}
			} else {
				// A string without the "dn." prefix is always rejected, even before any "<" check.
				return false;
			}
		} catch (Exception exp) {
			// Because the purpose or this validation is to filter out corruption guids there is no way to 
			// detect "failure to parse" differently from identifing corruption.
			return false;
		}
	}

}
