/*
 * Inverts NameContains, and also matches sessions with no principal, a null name, or a read error.
 */
package com.rsa.ims.session.impl.search;

public class NameDoesNotContain extends NameContains {
	public NameDoesNotContain(String match) {
		super(match);
	}

	@Override
	protected boolean compare(String name) {
		return !super.compare(name);
	}

	@Override
	protected boolean compareNull() {
		return true;
	}
}
