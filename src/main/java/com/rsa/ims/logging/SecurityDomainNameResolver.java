/*
 * Extends GUIDNameResolver with no new methods and adds only the BEAN_ID constant.
 */
package com.rsa.ims.logging;

public interface SecurityDomainNameResolver extends GUIDNameResolver {
	public static final String BEAN_ID = "SecurityDomainNameResolver";
}
