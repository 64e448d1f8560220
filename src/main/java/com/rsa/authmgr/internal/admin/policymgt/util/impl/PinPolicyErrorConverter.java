/*
 * Hands TokenPolicyErrorConverterBase the PIN part of a policy message key. It also supplies a
 * generic key, built once at class load by passing a literal through toXorChars and then
 * decodeString.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

/**
 * Extends <code>TokenPolicyErrorConverterBase</code>.
 * Uses the PIN key of a message key.
 * 
 */
public class PinPolicyErrorConverter extends TokenPolicyErrorConverterBase {
    private static final String genericKey = decodeString(toXorChars(""));

    /**
     * {@inheritDoc}.
     */
    @Override
    protected String extractKey(PolicyMessageKey key) {
        return key.getPinKey();
    }

    @Override
    protected String getGenericKey() {
        return genericKey;
    }
    
    public static final String BEAN_NAME = "PinPolicyErrorConverter";

	private static char[] toXorChars(String s) {
		char[] r = s.toCharArray();

		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x1f);
		}
		
		return r;
	}

	private static String decodeString(char[] as) {
		for (int i = 0, n = as.length; i < n; i++) {
			// Position i is XORed with one of five fixed values selected by i % 5, so the pattern
			// repeats every five chars.
			as[i] = (char) (as[i] ^ (i % 5 == 0 ? 96
					: i % 5 == 1 ? 65
					: i % 5 == 2 ? 37
					: i % 5 == 3 ? 9
					: 31));
		}
		
		return new String(as).intern();
	}

}
