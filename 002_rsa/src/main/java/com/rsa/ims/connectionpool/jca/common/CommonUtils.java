package com.rsa.ims.connectionpool.jca.common;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * This class contains common functionality used by both JNDI and JDBC JCA
 * connection pool implementation.
 */
public final class CommonUtils {
    /**
     * Private constructor.
     */
    private CommonUtils() {

    }

    /**
     * Find a PasswordCredential from a Subject, or build one from the
     * ConnectionRequestInfo when no Subject is given.<BR>
     * 
     * @param mcf
     *            ManagedConnectionFactory
     * @param subject
     *            Subject
     * @param info
     *            ConnectionRequestInfo, expected to be an
     *            IMSConnectionRequestInfo.
     * @return PasswordCredential
     * @throws ResourceException
     *             declared for callers of the JCA API.
     */
    public static PasswordCredential getPasswordCredential(
            final ManagedConnectionFactory mcf, final Subject subject,
            ConnectionRequestInfo info) throws ResourceException {
        // With no Subject the credential is built from the request info instead; a null info then
        // yields null rather than an exception.
        if (subject == null) {
            if (info == null) {
                return null;
            }
            // The cast fails with ClassCastException for any ConnectionRequestInfo that is not an
            // IMSConnectionRequestInfo.
            IMSConnectionRequestInfo connectionReqInfo = (IMSConnectionRequestInfo) info;
            // A null password in the request info throws NullPointerException here, since
            // toCharArray is called on it.
            PasswordCredential pc = new PasswordCredential(
                    connectionReqInfo.getUser(), connectionReqInfo
                            .getPassword().toCharArray());
            pc.setManagedConnectionFactory(mcf);
            return pc;

        }
        // Reading private credentials of a Subject needs a permission check; running privileged
        // lets callers without that permission still obtain the credential.
        return (PasswordCredential) AccessController
                .doPrivileged(new PrivilegedAction<PasswordCredential>() {
                    @Override
                    public PasswordCredential run() {
                        Set<PasswordCredential> set = subject
                                .getPrivateCredentials(PasswordCredential.class);
                        // Only a credential bound to this exact factory is returned; credentials
                        // for other factories in the same Subject are skipped, and null is
                        // returned when none matches.
                        for (PasswordCredential pc : set) {
                            // A credential with no factory set throws NullPointerException here.
                            if (pc.getManagedConnectionFactory().equals(mcf)) {
                                return pc;
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * Tell whether two char arrays are identical char-by-char.
     * 
     * @param a
     *            a char array.
     * @param b
     *            another char array.
     * @return a boolean value.
     */
    public static boolean isEqual(char[] a, char[] b) {
        boolean iseq = true;
        // Two null arrays count as equal; one null and one non-null never do.
        if (a == null) {
            return b == null;
        }
        // Arrays of different length are unequal without any char comparison.
        if (b == null || a.length != b.length) {
            return false;
        } else {
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
        }
        return iseq;
    }

    /**
     * Tell whether two PasswordCredentials are identical. The password is
     * compared char-by-char.
     * 
     * @param pc1
     *            PasswordCredential.
     * @param pc2
     *            PasswordCredential.
     * @return a boolean value.
     */
    public static boolean isPasswordCredentialEqual(PasswordCredential pc1,
            PasswordCredential pc2) {
        // Same reference, including both null, is equal.
        if (pc1 == pc2) {
            return true;
        }

        if (pc1 != null && pc2 != null) {
            // A credential with a null user name throws NullPointerException when it is the first
            // argument.
            if (!pc1.getUserName().equals(pc2.getUserName())) {
                return false;
            }
        } else {
            // One is not null while the other is null.
            return pc1 == pc2;
        }
        char[] passA = null;
        char[] passB = null;

        // Null passwords pass through as null, so isEqual treats two null passwords as equal.
        if (pc1.getPassword() != null) {
            passA = pc1.getPassword();
        }
        if (pc2.getPassword() != null) {
            passB = pc2.getPassword();
        }
        return isEqual(passA, passB);
    }
}
