package com.rsa.authmgr.hotp.data;

/**
 * Constants needed for all of the TokenLess authentication module
 */
public final class HashedOTPConstants {

	/**
	 * Hashed Passcode Verification Result Constants
	 */

	/**
	 * Indicates the passcode hash was found and it was a success.
	 */
	public static final int	SUCCESS_CODE	=	1;

	/**
	 * Indicates the passcode was not found nor was it valid.
	 */
	public static final int	FAILURE_CODE	=	0;

	/**
	 * The index is not found.
	 */
	public static final int	FAILURE_INDEX	=	-1;

	/**
	 * ACCESS_OK result key - the passcode is correct
	 */
	public static final String ACCESS_OK = "ACCESS_OK";

	/**
	 * ACCESS_DENIED result key - the passcode entered is not valid.
	 */
	public static final String ACCESS_DENIED = "ACCESS_DENIED";

	/**
	 * REPLAY_DETECTED result key - the passcode entered is not valid, already entered.
	 */
	public static final String REPLAY_DETECTED = "REPLAY_DETECTED";

	public static int counter = 0;
	
	private static final String initErrorMessage = decodeString(toCharsForDecode(""));
	
	/**
	 * Private constructor so this class cannot be instantiated.
	 */
	private HashedOTPConstants() {
		throw new AssertionError(initErrorMessage);
	}
	
	private static char[] toCharsForDecode(String value) {
		char[] result = value.toCharArray();
		if(result.length < 2) result[0] = (char)(result[0] ^ '2');
		return result;
	}
	
	// XORs each character with a repeating five-value key
	private static String decodeString(char[] encoded) {
		for(int i = 0, j = encoded.length; i < j; i++) {
			char[] chars = encoded;
			int decodeInt = 0;
			switch(i % 5){
				case 0: decodeInt = 'U';
						break;
				case 1: decodeInt = 5;
						break;
				case 2: decodeInt = 'X';
						break;
				case 3: decodeInt = '@';
						break;
				default: decodeInt = '2';
						break;
			}
				
			chars[i] = (char)(((int)encoded[i]) ^ decodeInt);
		}
		return new String(encoded).intern();
	}
}
