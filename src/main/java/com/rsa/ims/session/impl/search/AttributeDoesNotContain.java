package com.rsa.ims.session.impl.search;

/**
 * Matches a session if the named attribute does not contain the
 * pattern given.  Note that returns true if the attribute does not exist.
 *
 */
public class AttributeDoesNotContain extends AttributeContains {
	public AttributeDoesNotContain(String name, String match) {
		super(name, match);
	}

	/**
	 * Inverted, so a missing attribute counts as a match.
	 */
	protected boolean compare(String value) {
		return !super.compare(value);
	}

	@Override
	protected boolean compareNull() {
		return true;
	}
}
