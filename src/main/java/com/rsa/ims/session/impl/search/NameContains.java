/*
 * Matches when the principal name contains the match text; a null name throws and so falls to
 * false.
 */
package com.rsa.ims.session.impl.search;

public class NameContains extends NameComparison {
	private String match = null;

	public NameContains(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.indexOf(match) != -1;
	}
	
	protected boolean compareNull() {
		return false;
	}
}
