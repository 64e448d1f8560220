/*
 * Matches when the client IP equals a full four-octet pattern; an empty pattern leaves match null
 * and then matches only sessions with no readable client IP.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;

public class ClientIPEquals extends ClientIPComparison {
	private byte[] match = null;

	public ClientIPEquals(String matchStr)
		throws InvalidArgumentException {
		if (!"".equals(matchStr)) {
			match = getClientIP(matchStr);
			
			if (match.length != 4) {
				throw new InvalidArgumentException(
					"The IP address pattern contains too many or too few octets.",
					"IP_ADDRESS_BYTES_INSUFFICIENT");
			}
		}
	}

	protected boolean compare(byte[] clientIp) {
		if (match == null) {
			return false;
		}
		// Length is checked first because arrayEquals walks only the pattern's length.
		if (clientIp.length != match.length) {
			return false;
		}
		return arrayEquals(clientIp, 0, match);
	}
	
	protected boolean compareNull() {
		return (match == null);
	}
}
