/*
 * Builds two lookup tables at class load. validationMap maps message keys to entries holding two
 * keys and a message, and enforcementMap maps reason keys to entries holding two keys only. Every
 * key and value comes from running a string literal through toXorChars and then decodeString.
 * validationMap is wrapped unmodifiable once filled. TokenPolicyErrorConverterBase reads both maps
 * through the getters and branches on mode.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TokenPolicyMessageKeyMap {
    /**
     * Both maps are created here, before the static block runs. Java runs static initializers in
     * source order, and the block puts into these maps.
     */
    private static Map<String, PolicyMessageKey> validationMap = new HashMap<String, PolicyMessageKey>();
    private static Map<String, PolicyMessageKey> enforcementMap = new HashMap<String, PolicyMessageKey>();
    /**
     * Public and not final, and Java starts it at 0. The converter treats 0 as the path with
     * lookups and fallback logging.
     */
    public static int mode;


    static {
		// Each validation entry uses the three-argument constructor, so getMessage returns the
		// decoded third string. If two keys decode to the same string, the later put replaces the
		// earlier entry.
		validationMap
		.put(decodeString(toXorChars("")),new PolicyMessageKey(
				decodeString(toXorChars("")),
				decodeString(toXorChars("")),
				decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
            		decodeString(toXorChars("")), 
            		decodeString(toXorChars("")),
            		decodeString(toXorChars(""))));
        validationMap.put(
        		decodeString(toXorChars("")),
                new PolicyMessageKey(
                		decodeString(toXorChars("")),
                		decodeString(toXorChars("")), 
                		decodeString(toXorChars(""))));
        validationMap.put(
        		decodeString(toXorChars("")),
                new PolicyMessageKey(
                		decodeString(toXorChars("")),
                		decodeString(toXorChars("")),
                		decodeString(toXorChars(""))));
        validationMap.put(
        		decodeString(toXorChars("")),
                new PolicyMessageKey(
                		decodeString(toXorChars("")), 
                		decodeString(toXorChars("")),
                		decodeString(toXorChars(""))));
        validationMap.put(
        		decodeString(toXorChars("")),
                new PolicyMessageKey(
                		decodeString(toXorChars("")), 
                		decodeString(toXorChars("")),
                		decodeString(toXorChars(""))));
        validationMap.put(
        		decodeString(toXorChars("")),
                new PolicyMessageKey(
                		decodeString(toXorChars("")), 
                		decodeString(toXorChars("")),
                		decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        validationMap.put(
    		decodeString(toXorChars("")),
            new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        // After this line the field holds an unmodifiable view, so getValidationMap callers get
        // UnsupportedOperationException on any change. Every validation put must stay above this
        // line.
        validationMap = Collections.unmodifiableMap(validationMap);

        // Enforcement entries use the two-argument constructor, so their message is null. The
        // converter's enforcement path reads only a key from them, through extractKey.
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
        // The enforcement map is not wrapped the way validationMap is, so getEnforcementMap
        // returns the HashMap itself.
        enforcementMap.put(
    		decodeString(toXorChars("")), new PolicyMessageKey(
    			decodeString(toXorChars("")), 
            	decodeString(toXorChars(""))));
    }

  /**
   * Private constructor, because the class offers only static state and getters.
   */
  private TokenPolicyMessageKeyMap() {
  }

    public static Map<String, PolicyMessageKey> getEnforcementMap() {
        return enforcementMap;
    }

    /**
     * Returns the unmodifiable view that the static block installs.
     */
    public static Map<String, PolicyMessageKey> getValidationMap() {
        return validationMap;
    }
    
    /**
     * Turns the literal into a new char array that decodeString can change in place. For a
     * one-character literal, that character is XORed with 45 here and then again with the
     * position-0 key in decodeString.
     */
    private static char[] toXorChars(String str){
    	char[] xorChars = str.toCharArray();
    	if (xorChars.length < 2)
    	  xorChars[0] = (char)(((int)xorChars[0])^45);
    	return xorChars;
    }

	// Reverses the XOR obfuscation of the string constants with a five-char repeating key.
	private static String decodeString(char[] xorChars	) {
		// Walks the array once and picks each char's key by its position modulo 5. For example,
		// position 7 gives 7 % 5 = 2 and key 11, and position 9 falls to the default case and key
		// 45.
		int pos = 0;
		int len = xorChars.length;
		while (pos < len) {
			int xorKey;
			switch (pos % 5) {
				case 0:
					xorKey = 127;
					break;
				case 1:
					xorKey = 49;
					break;
				case 2:
					xorKey = 11;
					break;
				case 3:
					xorKey = 120;
					break;
				default:
					xorKey = 45;
					break;
			}
			xorChars[pos] = (char) (xorChars[pos] ^ xorKey);
			pos++;
		}
		// intern returns the canonical instance, so repeated decodings of equal text share one
		// String.
		return new String(xorChars).intern();
	}
}
