package com.rsa.ims.common.security.jaas;

import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands the credentials of one request to the IMS login modules: either a user name and
 * password, or a client certificate chain whose first certificate names the user.
 */
public class IMSCallbackHandler implements CallbackHandler {

	private final String username;

	private final char[] password;

	private final X509Certificate[] certs;

	/**
	 * Handler for a user name and password login.
	 */
	public IMSCallbackHandler(String username, String password) {
		this.username = username;
		// PasswordCallback takes a char array. A null password stays null and is passed on as
		// null.
		this.password = password == null ? null : password.toCharArray();
		this.certs = null;
	}

	/**
	 * Handler for a certificate login; the user name is the common name of the subject of the
	 * first certificate, or its whole subject name when it has none.
	 */
	public IMSCallbackHandler(X509Certificate[] certs) {
		this.certs = certs;
		this.password = null;
		// With a null or empty chain the user name is null, and a NameCallback then receives null.
		this.username = (certs == null || certs.length == 0) ? null : userNameOf(certs[0]);
	}

	@Override
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		// Callbacks are filled in order. The first unsupported type throws, and the callbacks
		// before it have already been set.
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(username);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password);
			} else if (callback instanceof X509CertCallback) {
				((X509CertCallback) callback).setCerts(certs);
			} else {
				throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
			}
		}
	}

	private static String userNameOf(X509Certificate cert) {
		// getName() returns the RFC 2253 form, which LdapName parses.
		String subject = cert.getSubjectX500Principal().getName();
		try {
			// getRdns() lists the RDNs from the rightmost one in the string form, so with several
			// CNs the rightmost is taken.
			for (Rdn rdn : new LdapName(subject).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// fall back to the whole subject name
		}
		return subject;
	}
}
