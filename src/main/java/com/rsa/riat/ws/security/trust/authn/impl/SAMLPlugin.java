/*
 * Authenticates a request whose token carries a SAML 2.0 assertion by filling in the AuthnInfo
 * that came with the request. The subject's NameID value becomes the user id and, through IMSUtil
 * with the listed states, the opaque principal. The first token certificate becomes the
 * subject-confirmation certificate. An optional NameID in the first subject confirmation is
 * resolved to a delegate principal. The first authn statement's class reference is recorded as the
 * authn method.
 */
package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;

import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.NameID;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SAML plugin class
 *
 */
public class SAMLPlugin implements AuthnPlugin {

    /**
     * Trace logger for this class
     */
    private final static TraceLog logger = TraceLog.getTraceLogger(BinarySecurityPlugin.class);

    private static String authn_failed_msg = "Authentication Failed";

    private STSConfigUtil stsConfigUtil;
    /**
     * These states are checked for both the subject principal and the delegate principal lookups.
     */
    private static PrincipalStates[] statesToBeVerified = { PrincipalStates.EXPIRATION_DATE, PrincipalStates.EXTERNAL_IS_DISABLED,
            PrincipalStates.LOCAL_ENABLED, PrincipalStates.NATIVE_EXPIRATION_DATE, PrincipalStates.START_DATE };

    @Autowired(required = true)
    private PluginUtils pluginUtils;

    @Autowired(required = true)
    private IMSUtil imsUtil;

	/**
	 * API that the plugins provide to validate the supplied in tokens
	 * 
	 * @param authnRequest
	 * @return
	 * @throws CoreException
	 */
	public AuthnInfo authenticate(AuthnRequest authnRequest) throws CoreException {
        //get the token.
    	RSAGenericToken token = (RSAGenericToken) authnRequest.getToken();
    	
        // verify certificates in VP for now just extract the certificate
        List<X509Certificate> certificates = token.getCertificates();
        
        // Only the first certificate is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        X509Certificate x509TokenCert = certificates.get(0);
        
        AuthnInfo authnInfo = authnRequest.getAuthnInfo();
        Assertion assertion = (Assertion) token.getSamlAssertion();
        // The NameID value is used as given, with no domain qualifier added, both for the
        // principal lookup and as the user id.
        String subjectId = assertion.getSubject().getNameID().getValue();
        
        //get Principal for given SAMl subjectId 
        Principal imsPrincipal = imsUtil.getIMSPrincipal(subjectId, statesToBeVerified);
        // The principal lookup runs before any field is set, so if it throws, the AuthnInfo is
        // left untouched.
        authnInfo.setOpaque(imsPrincipal);
        authnInfo.setUserId(subjectId);
        authnInfo.setToken(token);
        authnInfo.setSubjectConfirmationCertificate(x509TokenCert);
       
        // Only the first subject confirmation is read; when it has no NameID, no delegate
        // principal is set and the method goes on.
        NameID delegateNameId = assertion.getSubject().getSubjectConfirmations().get(0).getNameID();
        if (delegateNameId != null) {
            String delegateId = delegateNameId.getValue();
            Principal delegatePrincipal = imsUtil.getIMSPrincipal(delegateId, statesToBeVerified);
            authnInfo.setSubjectConfirmationPrincipal(delegatePrincipal);
        }
        // Only the first authn statement is read; an assertion without one makes get(0) throw,
        // after the fields above are already set.
        String authnMethod = assertion.getAuthnStatements().get(0).getAuthnContext().getAuthnContextClassRef().getAuthnContextClassRef();
        authnInfo.setAuthnMethods(new String[] { authnMethod });
        authnInfo.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
       
        // The same AuthnInfo object taken from the request is returned, now changed in place.
        return authnInfo;


    }

}
