package com.rsa.riat.utils;

import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;

import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class TrustChecker.
 */
public class TrustChecker {

    /** The Constant Logger. */
    private static final TraceLog logger = TraceLog
            .getTraceLogger(TrustChecker.class);

    /** IMS Certificate Manager for performing trust operations. */
    @Autowired(required = true)
    private CertificateManager certManager;

    /**
     * Validates the provided certificates as a partial or complete chain with
     * the certificate manager. If they cannot be trusted a WSTrustException
     * will be thrown.
     * 
     * @param certificates
     *            - List of certificates to check trust status for.
     */
    public void checkTrusted(List<X509Certificate> certificates)
            throws WSTrustException {
        try {
            certManager.trustedValidatePartialOrCompleteChain(certificates);
            return;
        }
        catch (Exception e) {
            String message = "Failed to trust the certificate(s) present in the token";
            // Any failure from the certificate manager, including an unexpected runtime error, is
            // reported as an untrusted certificate.
            throw new WSTrustException(message,
                    STSMessageKey.CERTIFICATE_NOT_TRUSTED, null, e);
        }

    }
}
