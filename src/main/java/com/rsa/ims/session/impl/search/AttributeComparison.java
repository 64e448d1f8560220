/*
 * Base for attribute tests: matches reads the named attribute as a string and passes a non-null
 * value to the subclass's compare.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.Session;

public abstract class AttributeComparison implements Comparison {
	private String name = null;

	public AttributeComparison(String name) {
		this.name = name;
	}

	public boolean matches(Session session) {
		try {
			String value = (String) session.getAttribute(name);

			if (value != null) {
				return compare(value);
			}
		}
		catch (Throwable e) {}
		// Reached on a null value or any throwable, including a non-string attribute failing the
		// cast.
		return compareNull();
	}

	protected abstract boolean compare(String value);

	protected abstract boolean compareNull();
}
