/*
 * Principal that pairs a user name with its certificate chain; the login module adds it to the
 * Subject when certificates were supplied.
 */
package com.rsa.ims.common.security.jaas;

import java.security.Principal;
import java.security.cert.X509Certificate;

public class CertificateHolder implements Principal, X509CertificateHolder {

	private String name;
	private X509Certificate[] certs;
	
	public CertificateHolder(String name, X509Certificate[] certs) {
		
		this.name = name;
		this.certs = certs;
		
	}

	@Override
	public X509Certificate[] getCerts() {
		// Returns the same array passed to the constructor, not a copy.
		return this.certs;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
}
