/*
 * Matches when the client IP ends with the pattern's one to four octets.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;

public class ClientIPEndsWith extends ClientIPComparison {
	private byte[] match = null;

	public ClientIPEndsWith(String matchStr)
		throws InvalidArgumentException {
		match = getClientIP(matchStr);
		
		if ((match.length == 0) || (match.length > 4)) {
			throw new InvalidArgumentException(
				"The IP address pattern contains too many or too few octets.",
				"IP_ADDRESS_BYTES_INSUFFICIENT");
		}
	}

	protected boolean compare(byte[] clientIp) {
		// Offset is the length difference, so 4 - 2 = 2 compares the last two bytes; a longer
		// pattern gives a negative offset that throws, and matches returns false.
		return arrayEquals(clientIp, clientIp.length - match.length, match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
