/*
 * Inverts the contains test; a null name still fails, since the base catches the exception and
 * returns false.
 */
package com.rsa.ims.session.impl.search;

public class ResourceClassNameDoesNotContain extends ResourceClassNameContains {
	public ResourceClassNameDoesNotContain(String match) {
		super(match);
	}

	@Override
	protected boolean compare(String name) {
		return !super.compare(name);
	}
}
