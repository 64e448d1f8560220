/*
 * Base for tests on a resource class config's name; any throwable from the lookup or the compare
 * counts as no match.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.ResourceClassConfig;

public abstract class ResourceClassNameComparison {
	public boolean matches(ResourceClassConfig resourceClassConfig) {
		try {
			return compare(resourceClassConfig.getName());
		} catch (Throwable e) {
			return false;
		}
	}
	
	protected abstract boolean compare(String name);
}
