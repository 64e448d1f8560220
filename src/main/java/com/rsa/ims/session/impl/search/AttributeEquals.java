/*
 * Matches when the named attribute exactly equals the match text, case included; a missing
 * attribute never matches.
 */
package com.rsa.ims.session.impl.search;

public class AttributeEquals extends AttributeComparison {
	private String match = null;

	public AttributeEquals(String name,
			String match) {
		super(name);
		this.match = match;
	}

	protected boolean compare(String value) {
		return value.equals(match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
