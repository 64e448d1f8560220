/*
 * Matches when the principal name starts with the match text; a null name throws and falls to
 * false.
 */
package com.rsa.ims.session.impl.search;

public class NameStartsWith extends NameComparison {
	private String match = null;

	public NameStartsWith(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.startsWith(match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
