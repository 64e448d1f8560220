/*
 * Finds the credential a request asks for and compares two credentials by user name and password
 * characters.
 */
package com.rsa.ims.connectionpool.jca.common;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Set;

import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;

public final class CommonUtils {

	private CommonUtils() {
	}

	public static PasswordCredential getPasswordCredential(final ManagedConnectionFactory mcf, final Subject subject,
			final IMSConnectionRequestInfo info) {
		// Without a subject the credential comes from the request info, and only when both user
		// and password are non-empty; otherwise null.
		if (subject == null) {
			if (info == null) {
				return null;
			}
			if (!StringUtils.isEmpty(info.getUser()) && !StringUtils.isEmpty(info.getPassword())) {
				PasswordCredential pc = new PasswordCredential(info.getUser(), info.getPassword().toCharArray());
				pc.setManagedConnectionFactory(mcf);
				return pc;
			}
			else {
				return null;
			}
		}
		// Reading private credentials needs permission, hence doPrivileged; the first credential
		// whose factory equals mcf wins, so any factory with equal slot fields qualifies.
		PasswordCredential pc = AccessController.doPrivileged(new PrivilegedAction<PasswordCredential>() {
			public PasswordCredential run() {
				Set<PasswordCredential> creds = subject.getPrivateCredentials(PasswordCredential.class);
				for(PasswordCredential cred : creds) {
					if (cred.getManagedConnectionFactory().equals(mcf)) {
						return cred;
					}
				}
				return null;
			}
		});
		return pc;
	}

	public static boolean isEqual(char[] c1, char[] c2) {
		return Arrays.equals(c1, c2);
	}

	public static boolean isPasswordCredentialEqual(PasswordCredential pC1, PasswordCredential pC2) {
		if (pC1 == pC2) {
			return true;
		}
		// Exactly one null is unequal; user a with password x against user a with password y gives
		// false.
		if (pC1 == null || pC2 == null) {
			return (pC1 == pC2);
		}
		if (!pC1.getUserName().equals(pC2.getUserName())) {
			return false;
		}
		return isEqual(pC1.getPassword(), pC2.getPassword());
	}
}
