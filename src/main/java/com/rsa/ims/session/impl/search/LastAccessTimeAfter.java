/*
 * Matches sessions whose last access time is strictly later than a fixed time given at
 * construction.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

public class LastAccessTimeAfter
	implements Comparison {

	private long match = 0;


	public LastAccessTimeAfter (long match) {

		this.match = match;
	}


	public boolean matches (Session session) {

		try {
			return session.getLastAccessedTime () > match;
		}
		catch (InvalidSessionException ise) {
			// An invalid session is reported as a non-match rather than throwing.
			return false;
		}
	}
}
