/*
 * Matches a resource class whose name equals the match text with case ignored.
 */
package com.rsa.ims.session.impl.search;

public class ResourceClassNameEquals extends ResourceClassNameComparison {
	private String match = null;

	public ResourceClassNameEquals(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.equalsIgnoreCase(match);
	}
}
