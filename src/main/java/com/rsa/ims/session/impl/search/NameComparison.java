/*
 * Base for tests on the session principal's name: a present principal passes its name, possibly
 * null, to compare; no principal or any throwable goes to compareNull.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.Session;
import com.rsa.security.RSAPrincipal;

public abstract class NameComparison implements Comparison {
	public boolean matches(Session session) {
		try {
			RSAPrincipal principal = session.getPrincipal();
			
			if (principal != null) {
				return compare(principal.getName());
			}
		}
		catch (Throwable e) {}
		return compareNull();
	}

	protected abstract boolean compare(String name);

	protected abstract boolean compareNull();
}
