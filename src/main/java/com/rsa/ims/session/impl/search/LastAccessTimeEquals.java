/*
 * Matches sessions last accessed in the same whole minute as the given millisecond time.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

public class LastAccessTimeEquals implements Comparison {
	private static final long MILLISECONDS_IN_A_MINUTE = 1000 * 60L;
	private long match = 0;
	
	public LastAccessTimeEquals(long match) {
		// Integer division cuts both sides to whole minutes, so 60000 ms and 119999 ms both give
		// minute 1.
		this.match = match / MILLISECONDS_IN_A_MINUTE;		
	}
	
	public boolean matches(Session session) {
		try {
			return (session.getLastAccessedTime() / MILLISECONDS_IN_A_MINUTE) == match;
		} catch (InvalidSessionException e) {
			return false;
		}
	}
}
