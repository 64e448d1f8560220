/*
 * Principal type that also carries an X.509 certificate chain.
 */
package com.rsa.ims.common.security.jaas;

import java.security.Principal;
import java.security.cert.X509Certificate;

public interface X509CertificateHolder extends Principal {

	public X509Certificate[] getCerts();
}
