/*
 * Matches a resource class whose name ends with the match text, case included.
 */
package com.rsa.ims.session.impl.search;

public class ResourceClassNameEndsWith extends ResourceClassNameComparison {
	private String match = null;

	public ResourceClassNameEndsWith(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.endsWith(match);
	}
}
