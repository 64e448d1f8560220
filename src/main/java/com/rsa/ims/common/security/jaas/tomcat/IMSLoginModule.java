/*
 * Concrete login module that gives the base class its principal types: GroupImpl for groups,
 * PrincipalImpl for password logins and CertificateHolder when a certificate chain was received.
 * The base class calls these factories during login and adds the results to the Subject on commit.
 */
package com.rsa.ims.common.security.jaas.tomcat;

import com.rsa.ims.common.security.jaas.AbstractCertificateLoginModule;
import com.rsa.ims.common.security.jaas.CertificateHolder;
import com.rsa.ims.common.security.jaas.Group;
import com.rsa.ims.common.security.jaas.GroupImpl;
import com.rsa.ims.common.security.jaas.PrincipalImpl;
import com.rsa.ims.common.security.jaas.X509CertificateHolder;

import java.security.Principal;
import java.security.cert.X509Certificate;

public class IMSLoginModule extends AbstractCertificateLoginModule {

	@Override
	protected Group newContainerGroup(String name) {
		// Also called with the defaultGroup option, which is null when that option is not
		// configured.
		return new GroupImpl(name);
	}

	@Override
	protected Principal newContainerUser(String name) {
		return new PrincipalImpl(name);
	}

	@Override
	protected X509CertificateHolder newContainerX509CertificateHolder(
			String name, X509Certificate[] certs) {
		return new CertificateHolder(name, certs);
	}	
	

}
