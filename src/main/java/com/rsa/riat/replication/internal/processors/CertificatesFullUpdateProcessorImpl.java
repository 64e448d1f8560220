/*
 * Full-update step for certificates. It wraps the given callback in a
 * CertificatesAccessCallbackImpl and has the injected certificate manager access object feed its
 * certificates through it.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.security.certmanager.dal.CertificateManagerAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class CertificatesFullUpdateProcessorImpl  extends AbstractOrderedFullUpdateProcessor {
	private CertificateManagerAccessReplication certManagerAccess;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		CertificatesAccessCallbackImpl certificatesAccessCallback = new CertificatesAccessCallbackImpl(callback);
		// The access object comes from the required setter and must be set before this is called.
		certManagerAccess.processAllCertificates(certificatesAccessCallback);
	}
	
	@Required
	public void setCertManagerAccess(
			CertificateManagerAccessReplication certManagerAccess) {
		this.certManagerAccess = certManagerAccess;
	}

}
