/*
 * Matches sessions created in the same whole minute as the given millisecond time.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

public class CreationTimeEquals implements Comparison {
	private static final long MILLISECONDS_IN_A_MINUTE = 1000 * 60L;
	private long match = 0;

	public CreationTimeEquals(long match) {
		// Integer division cuts both sides to whole minutes, so 125000 ms and 179999 ms both give
		// minute 2.
		this.match = match / MILLISECONDS_IN_A_MINUTE;
	}

	public boolean matches(Session session) {
		try {
			return (session.getCreationTime() / MILLISECONDS_IN_A_MINUTE) == match;
		} catch (InvalidSessionException e) {
			return false;
		}
	}	
}
