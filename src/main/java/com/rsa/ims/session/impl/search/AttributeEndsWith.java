/*
 * Matches when the named attribute's value ends with the match text; a missing or unreadable
 * attribute never matches.
 */
package com.rsa.ims.session.impl.search;

public class AttributeEndsWith extends AttributeComparison {
	private String match = null;
	
	public AttributeEndsWith(String name,
			String match) {
		super(name);
		this.match = match;
	}

	protected boolean compare(String value) {
		return value.endsWith(match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
