/*
 * Finds, from a presented X.509 certificate, the principal and any registered certificate that the
 * authentication plugins need. getPrincipalFromCertificate builds a DN string from the certificate
 * and asks IMSUtil for the matching principal, checking the given states.
 * checkForPrincipalCertExistence scans the certificates that STSConfigUtil holds for the
 * PRINCIPAL_CERT purpose and returns the one whose subject name matches. Failures take different
 * paths: the principal lookup throws an AuthnPluginException, while the certificate lookup reports
 * failure as null.
 */
package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.admin.utils.SolutionUtil;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.security.certmanager.CertificatePurpose;

import java.security.cert.X509Certificate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class provides utilities for all the plugins 
 **/
public class PluginUtils {
	
    /**
     * Trace logger for this class
     */
    private final static TraceLog logger = TraceLog.getTraceLogger(PluginUtils.class);
    private static String authn_failed_msg = "Authentication Failed";

    @Autowired(required = true)
    private IMSUtil imsUtil;

    @Autowired(required = true)
    private STSConfigUtil stsConfigUtil;

    /**
     * This method get principal based on certificate
     * */
    public Principal getPrincipalFromCertificate(X509Certificate certificate, PrincipalStates... states) throws CoreException {

        String subjectName = SolutionUtil.constructCertDNValue(certificate);

        try {
            Principal principal = imsUtil.getPrincipalFromCertDN(subjectName, states);
            return principal;

        } catch(AuthnPluginException ex){
        	// Rethrown unchanged so that its own message key is kept and not replaced by the
        	// generic wrap below.
        	throw ex;
        } catch (Exception ex) {
            String message = "Unable to lookup user based on certificate: " + subjectName;
            logger.log(Level.ERROR, message, ex);
            // The caller gets only the generic "Authentication Failed" with
            // STS_AUTHENTICATION_FAILED; the subject DN appears only in the trace log line above.
            throw new AuthnPluginException(authn_failed_msg, STSMessageKey.STS_AUTHENTICATION_FAILED, ex);
        }
    }

    /**
     * Returns the registered principal certificate whose subject name matches the presented certificate, or null
     * */
    public X509Certificate checkForPrincipalCertExistence(X509Certificate certificate) throws CoreException {

        // Both sides are compared as getName() strings, so a match means equal subject-name text,
        // not an equal certificate; the caller still compares whole certificates.
        String subjectName = certificate.getSubjectX500Principal().getName();

        try {
            List<X509Certificate> imsPrincipalCerts = stsConfigUtil.getIMSCertificates(CertificatePurpose.PRINCIPAL_CERT);
            for (X509Certificate imsPrincipalCert : imsPrincipalCerts) {
                if (null != subjectName && null != imsPrincipalCert.getSubjectX500Principal()) {
                    String name = imsPrincipalCert.getSubjectX500Principal().getName();
                    // The first certificate in list order wins; a later certificate with the same
                    // subject name is never returned.
                    if (subjectName.equals(name)) {
                        return imsPrincipalCert;
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            logger.log(Level.ERROR, "Certificate Lookup Failed", ex);
            // A lookup error also yields null, so callers cannot tell it apart from "no
            // certificate registered for this subject".
            return null;
        }
    }
}
