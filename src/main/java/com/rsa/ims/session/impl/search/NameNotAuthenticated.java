/*
 * Matches sessions with no principal, a principal with a null name, or a read error.
 */
package com.rsa.ims.session.impl.search;

public class NameNotAuthenticated extends NameComparison {
	public NameNotAuthenticated() {
		super();
	}

	protected boolean compare(String name) {
		return name == null;
	}
	
	protected boolean compareNull() {
		return true;
	}
}
