/*
 * Matches when the pattern's one to four octets appear as a consecutive run anywhere in the client
 * IP.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;

public class ClientIPContains extends ClientIPComparison {
	private byte[] match = null;

	public ClientIPContains(String matchStr)
		throws InvalidArgumentException {
		match = getClientIP(matchStr);
		
		if ((match.length == 0) || (match.length > 4)) {
			throw new InvalidArgumentException(
				"The IP address pattern contains too many or too few octets.",
				"IP_ADDRESS_BYTES_INSUFFICIENT");
		}
	}

	protected boolean compare(byte[] clientIp) {
		// Number of start positions: a 4-byte address and a 2-byte pattern give 4 - 2 + 1 = 3
		// offsets (0, 1, 2).
		int limit = clientIp.length - match.length + 1;
		
		for (int index = 0; index < limit; index++) {
			if (arrayEquals(clientIp, index, match)) {
				return true;
			}
		}

		return false;
	}
	
	protected boolean compareNull() {
		return false;
	}
}
