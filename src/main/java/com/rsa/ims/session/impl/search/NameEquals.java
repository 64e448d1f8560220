/*
 * Matches a case-insensitive equal name; an empty pattern leaves match null and then matches only
 * sessions without a principal or with a read error.
 */
package com.rsa.ims.session.impl.search;

public class NameEquals extends NameComparison {
	private String match = null;

	public NameEquals(String match) {
		super();
		if (!"".equals(match)) {
			this.match = match;
		}
	}

	protected boolean compare(String name) {
		if (match == null) {
			return false;
		}
		return name.equalsIgnoreCase(match);
	}
	
	protected boolean compareNull() {
		return (match == null);
	}
}
