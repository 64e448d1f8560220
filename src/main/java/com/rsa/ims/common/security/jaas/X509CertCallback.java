package com.rsa.ims.common.security.jaas;

import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;

/**
 * Callback through which a login module obtains the certificate chain that the client
 * presented.
 */
public class X509CertCallback implements Callback {

	private final String prompt;

	/**
	 * Stays null until a handler sets it. The array is stored and returned without copying.
	 */
	private X509Certificate[] certs;

	public X509CertCallback(String prompt) {
		// The prompt is only stored and returned.
		this.prompt = prompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public X509Certificate[] getCerts() {
		return certs;
	}

	public void setCerts(X509Certificate[] certs) {
		this.certs = certs;
	}
}
