/*
 * Decides whether a request path must pass SSO access checking.
 */
package com.rsa.ims.sso.filter;

public interface ResourceFilter {
	public boolean isProtected(String path);
}
