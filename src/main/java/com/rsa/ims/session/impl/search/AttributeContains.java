/*
 * Matches when the named attribute's value contains the match text anywhere; sessions without the
 * attribute never match.
 */
package com.rsa.ims.session.impl.search;

public class AttributeContains extends AttributeComparison {
	private String match = null;

	public AttributeContains(String name,
			String match) {
		super(name);
		this.match = match;
	}

	protected boolean compare(String value) {
		return value.indexOf(match) != -1;
	}

	protected boolean compareNull() {
		return false;
	}
}
