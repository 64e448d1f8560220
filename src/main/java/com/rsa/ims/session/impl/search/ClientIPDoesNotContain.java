/*
 * Inverts ClientIPContains: matches when the octet run is absent, and also when the client IP is
 * null or unreadable.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.common.InvalidArgumentException;

public class ClientIPDoesNotContain extends ClientIPContains {
	public ClientIPDoesNotContain(String matchStr)
		throws InvalidArgumentException {
		super(matchStr);
	}

	@Override
	protected boolean compare(byte[] clientIp) {
		return !super.compare(clientIp);
	}

	@Override
	protected boolean compareNull() {
		return true;
	}
}
