/*
 * Extracts the X.509 certificate carried in a SAML 2.0 assertion's subject confirmation data. One
 * CertificateFactory is built when the class loads and is shared by every call. The method follows
 * only the first entry at each level (confirmation, KeyInfo, X509Data, certificate), then
 * Base64-decodes and parses it.
 */
package com.rsa.riat.ws.security.saml2;

import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.KeyInfoConfirmationDataType;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.X509Data;

/**
 * This class is a Util method class for SAML 2.0 Tokens
 */
public class SAML20TokenUtil {

    private static final TraceLog logger = TraceLog.getTraceLogger(SAML20TokenUtil.class);

    /**
     * Assigned once in the static block below and reused by every call.
     */
    private static CertificateFactory certificateFactory = null;

    static {
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        }
        catch(CertificateException ex) {
            String msg = "Internal Error while validating renew request";
            logger.log(Level.FATAL, msg, ex);
            // Throwing here makes class initialization fail, so no call can run with a null
            // factory.
            throw new RuntimeException(msg);
        }
    }

    public static X509Certificate getSubjectConfirmationCertificate(Assertion assertion)
            throws WSTrustException {
        // The cast and the get(0) calls run outside the try, so a different data subtype or an
        // empty list throws an unchecked exception that is not wrapped.
        KeyInfoConfirmationDataType subjectConfirmationData = (KeyInfoConfirmationDataType) assertion
                .getSubject().getSubjectConfirmations().get(0).getSubjectConfirmationData();
        X509Certificate x509AssertionCert = null;

        if (subjectConfirmationData != null) {
            logger.log(Level.VERBOSE, "Found subject confirmation data in SAML token");
            KeyInfo keyInfo = (KeyInfo) subjectConfirmationData.getKeyInfos().get(0);
            X509Data x509Data = keyInfo.getX509Datas().get(0);
            org.opensaml.xml.signature.X509Certificate assertionCertificate = x509Data
                    .getX509Certificates().get(0);
            try {
                logger.log(Level.VERBOSE, "Base64 decoding certificate from subject confirmation field");
                // A failure to decode or parse is rethrown as a signature verification failure
                // with the "UnableToRenew" code.
                byte certBytes[] = Base64.decode(assertionCertificate.getValue());
                x509AssertionCert = (X509Certificate) certificateFactory
                        .generateCertificate(new ByteArrayInputStream(certBytes));
            }
            catch(Exception ex) {
                String errorMsg = "Request Signature Verification Failed";
                logger.log(Level.ERROR, errorMsg, ex);
                throw new WSTrustException(errorMsg, STSMessageKey.REQ_SIGN_VERIFICATION_FAILED,
                        "UnableToRenew", ex);
            }
        }
        // Null when the first confirmation has no confirmation data.
        return x509AssertionCert;
    }

}
