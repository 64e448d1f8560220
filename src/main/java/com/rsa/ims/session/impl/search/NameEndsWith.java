/*
 * Matches when the principal name ends with the match text; a null name throws and falls to false.
 */
package com.rsa.ims.session.impl.search;

public class NameEndsWith extends NameComparison {
	private String match = null;

	public NameEndsWith(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.endsWith(match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
