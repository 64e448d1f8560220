/*
 * Base for tests on a session's client IP bytes: matches passes a non-null address to compare and
 * falls back to compareNull on null or any throwable. Subclasses turn their dotted pattern into
 * bytes with getClientIP and test it with arrayEquals.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.session.Session;

import java.util.StringTokenizer;

public abstract class ClientIPComparison implements Comparison {
	public boolean matches(Session session) {
		try {
			byte[] clientIp = session.getClientIP();
			
			if (clientIp != null) {
				return compare(clientIp);
			}
		}
		catch (Throwable e) {}
		return compareNull();
	}

	protected abstract boolean compare(byte[] clientIp);

	protected abstract boolean compareNull();
	
	/**
	 * Splits on dots, so "10.2" gives two bytes {10, 2}; a non-numeric token or a value outside
	 * 0..255 becomes InvalidArgumentException.
	 */
	protected byte[] getClientIP(String matchStr)
		throws InvalidArgumentException {
		try {
			StringTokenizer stringTokenizer = new StringTokenizer(matchStr, ".");
			byte[] match = new byte[stringTokenizer.countTokens()];
			for (int index = 0; index < match.length; index++) {
				int value = Integer.valueOf(stringTokenizer.nextToken());
				if ((value < 0) || (value > 255)) {
					throw new RuntimeException("IP address octet value out of range");
				}
				match[index] = (byte) value;
			}
			
			return match;
		}
		catch (RuntimeException e) {
			throw new InvalidArgumentException(
				"The IP address pattern is invalid.",
				"IP_ADDRESS_PATTERN_INVALID");
		}
	}
	
	/**
	 * Compares all of array2 against array1 from offset on; an offset outside array1 throws, which
	 * matches then catches.
	 */
	protected boolean arrayEquals(byte[] array1, int offset, byte[] array2) {
		for (int bIndex = 0, sIndex = offset; 
			 bIndex < array2.length;
			 bIndex++, sIndex++) {
			if (array1[sIndex] != array2[bIndex]) {
				return false;
			}
		}
		return true;
	}
}
