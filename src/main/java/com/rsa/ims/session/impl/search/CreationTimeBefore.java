/*
 * Matches sessions created strictly before a fixed time given at construction.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

public class CreationTimeBefore
	implements Comparison {

	private long match = 0;


	public CreationTimeBefore (long match) {

		this.match = match;
	}


	public boolean matches (Session session) {

		try {
			// The comparison is strict, so a session created exactly at match does not match; an
			// invalid session also yields false.
			return session.getCreationTime () < match;
		}
		catch (InvalidSessionException ise) {
			return false;
		}
	}
}
