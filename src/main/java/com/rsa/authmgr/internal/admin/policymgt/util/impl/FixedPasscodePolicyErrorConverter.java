/*
 * Hands TokenPolicyErrorConverterBase the passcode part of a policy message key. It also supplies
 * a generic key, built once at class load by running a literal through toXorChars and then
 * decodeString.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

/**
 * Extends <code>TokenPolicyErrorConverterBase</code>.
 * Uses the passcode key of a message key.
 * 
 */
public class FixedPasscodePolicyErrorConverter extends TokenPolicyErrorConverterBase {
    private static final String genericKey = decodeString(toXorChars(""));

    /**
     * {@inheritDoc}.
     */
    @Override
    protected String extractKey(PolicyMessageKey key) {
        return key.getPasscodeKey();
    }
    
    @Override
    protected String getGenericKey() {
        return genericKey;
    }
    
    public static final String BEAN_NAME = "FixedPasscodePolicyErrorConverter";

	private static char[] toXorChars(String s) {
		char[] r = s.toCharArray();

		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x2c);
		}
		
		return r;
	}

	private static String decodeString(char[] as) {
		for (int i = 0, n = as.length; i < n; i++) {
			// Each char is XORed with one of five fixed values chosen by i % 5, so the pattern
			// repeats every five positions.
			as[i] = (char) (as[i] ^ (i % 5 == 0 ? 33
					: i % 5 == 1 ? 5
					: i % 5 == 2 ? 39
					: i % 5 == 3 ? 86
					: 44));
		}
		
		return new String(as).intern();
	}

}
