/*
 * Matches when the named attribute's value starts with the match text; a missing or unreadable
 * attribute never matches.
 */
package com.rsa.ims.session.impl.search;

public class AttributeStartsWith extends AttributeComparison {
	private String match = null;
	
	public AttributeStartsWith(String name,
			String match) {
		super(name);
		this.match = match;
	}

	protected boolean compare(String value) {
		return value.startsWith(match);
	}
	
	protected boolean compareNull() {
		return false;
	}
}
