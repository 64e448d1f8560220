/*
 * Matches a resource class whose name contains the match text anywhere, case included.
 */
package com.rsa.ims.session.impl.search;

public class ResourceClassNameContains extends ResourceClassNameComparison {
	private String match = null;
	
	public ResourceClassNameContains(String match) {
		super();
		this.match = match;
	}

	protected boolean compare(String name) {
		return name.indexOf(match) != -1;
	}
}
