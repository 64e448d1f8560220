/*
 * Serializable holder that pairs a security domain identifier with a flag saying whether its
 * sub-domains are included; both private fields are read and written only through the plain
 * accessors below.
 */
package com.rsa.reportframework.common;

import java.io.Serializable;

public class SecurityDomainGUID2 implements Serializable {

	private static final long serialVersionUID = 5305247711322678928L;
	
	private com.rsa.common.GUID securityDomainID;
	
	private boolean includeSubDomain;
	
	public com.rsa.common.GUID getSecurityDomainID() {
		return securityDomainID;
	}

	public void setSecurityDomainID(com.rsa.common.GUID securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	public boolean isIncludeSubDomain() {
		return includeSubDomain;
	}

	public void setIncludeSubDomain(boolean includeSubDomain) {
		this.includeSubDomain = includeSubDomain;
	}
	
}
