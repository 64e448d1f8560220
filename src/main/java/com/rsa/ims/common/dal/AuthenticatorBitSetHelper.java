package com.rsa.ims.common.dal;

import com.rsa.ims.common.AuthenticatorBitSet;

/**
 * Helper class for formating {@link AuthenticatorBitSet} to string and back.
 */
public final class AuthenticatorBitSetHelper {

	private AuthenticatorBitSetHelper() {
		// Ensures non instantiation
	}
	
	/**
	 * Max length of the {@link AuthenticatorBitSet} array that will be persisted in DB.
	 */
	private static final int MAX_BIT_SET_LENGTH = 10;
	
	/**
	 * Converts the bit set object into string representation by storing first ten bits and converting them to '0' or '1' .
	 * Indices are stored in a string for 0 is located in the first and 9th bit is located in the array's tenth position. 
	 * 
	 * @param bitset - bit set to be converted
	 * @return string of '0' and '1' characters, or null if the bit set is null
	 */
	public static String formatBitSet(AuthenticatorBitSet bitset) {
		
		if (bitset == null) {
			return null;
		}
		
		// Since currently only first ten bits are used, they'll be stored in a string representation
		int arrSize = Math.min(MAX_BIT_SET_LENGTH, AuthenticatorBitSet.getMaxBitIndex() + 1);
		char[] bitFlags = new char[arrSize];
		
		for (int i = 0; i < arrSize; i++) {
			// Position i in the string is bit i, so bits {0, 3} give "1001000000" when ten bits
			// are used.
			bitFlags[i] = bitset.isSet(i) ? '1' : '0'; 
		}
		
		return new String(bitFlags);
	}
	
	/**
	 * The inverse of {@link #formatBitSet(AuthenticatorBitSet)} method which parses bit set data value string and fills up the bit set object.
	 * 
	 * @param bitSetData - string of '0' and '1' characters
	 * @return bit set with the bits marked '1' set
	 */
	public static AuthenticatorBitSet parseBitSet(String bitSetData) {
		
		// A null argument fails with NullPointerException on length(), unlike formatBitSet, which
		// returns null for null.
		AuthenticatorBitSet bitset = new AuthenticatorBitSet();
		
		int length = bitSetData.length();
		for (int i = 0; i < length; i++) {
			// Any character other than '1' leaves the bit clear, so an empty string yields an
			// empty bit set.
			if (bitSetData.charAt(i) == '1') {
				bitset.set(i);
			}
		}
		
		return bitset;
	}
}
