/*
 * Matches when the client IP begins with the pattern's one to four octets.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;

public class ClientIPStartsWith extends ClientIPComparison {
	private byte[] match = null;

	public ClientIPStartsWith(String matchStr)
		throws InvalidArgumentException {
		match = getClientIP(matchStr);
		
		if ((match.length == 0) || (match.length > 4)) {
			throw new InvalidArgumentException(
				"The IP address pattern contains too many or too few octets.",
				"IP_ADDRESS_BYTES_INSUFFICIENT");
		}
	}

	protected boolean compare(byte[] clientIp) {
		// Compares from offset 0; a client IP shorter than the pattern throws inside arrayEquals,
		// and matches then returns false.
		return arrayEquals(clientIp, 0, match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
