/*
 * Matches a resource class whose name starts with the match text, case included.
 */
package com.rsa.ims.session.impl.search;

public class ResourceClassNameStartsWith extends ResourceClassNameComparison {
	private String match = null;

	public ResourceClassNameStartsWith(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.startsWith(match);
	}
}
