package com.rsa.ims.sso.filter;

/**
 * A resource filter over two lists of path patterns: a path is protected when it matches a
 * protected pattern and no excluded pattern. A pattern that ends in "*" matches every path that
 * starts with the text before it; any other pattern matches that path exactly. With no protected
 * patterns set, every path that is not excluded is protected.
 */
public class SimpleResourceFilterImpl implements ResourceFilter {

	private String[] protectedResources = null;

	private String[] excludedResources = null;

	public void setProtectedResources(String[] protectedResources) {
		this.protectedResources = protectedResources;
	}

	public void setExcludedResources(String[] excludedResources) {
		this.excludedResources = excludedResources;
	}

	public boolean isProtected(String path) {
		// A null path is never protected.
		if (path == null) {
			return false;
		}
		// Exclusions are checked first, so they win over a protected match.
		if (excludedResources != null && matchesAny(path, excludedResources)) {
			return false;
		}
		return protectedResources == null || matchesAny(path, protectedResources);
	}

	private static boolean matchesAny(String path, String[] patterns) {
		for (int i = 0; i < patterns.length; i++) {
			String pattern = patterns[i];
			// Skips empty patterns left by splitting on repeated whitespace. A lone "*" matches
			// every path.
			if (pattern.length() == 0) {
				continue;
			}
			if (pattern.endsWith("*")) {
				if (path.startsWith(pattern.substring(0, pattern.length() - 1))) {
					return true;
				}
			} else if (path.equals(pattern)) {
				return true;
			}
		}
		return false;
	}
}
