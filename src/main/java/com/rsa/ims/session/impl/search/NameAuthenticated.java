/*
 * Matches sessions whose principal has a non-null name; sessions without a principal never match.
 */
package com.rsa.ims.session.impl.search;

public class NameAuthenticated extends NameComparison {
	public NameAuthenticated() {
		super();
	}

	protected boolean compare(String name) {
		return name != null;
	}
	
	protected boolean compareNull() {
		return false;
	}
}
