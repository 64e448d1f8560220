package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.admin.Converter;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.TrustChecker;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Binary Security Plugin class
 **/

public class BinarySecurityPlugin implements AuthnPlugin {
    /**
     * Trace logger for this class
     */
    private final static TraceLog logger = TraceLog.getTraceLogger(BinarySecurityPlugin.class);

    private static String authn_failed_msg = "Authentication Failed";
    /**
     * States checked on every principal lookup from a certificate; SAMLPlugin keeps the same list.
     */
    private static PrincipalStates[] statesToBeVerified = {PrincipalStates.EXPIRATION_DATE,
                                                           PrincipalStates.EXTERNAL_IS_DISABLED,
                                                           PrincipalStates.LOCAL_ENABLED,
                                                           PrincipalStates.NATIVE_EXPIRATION_DATE,
                                                           PrincipalStates.START_DATE};

    private AuditLog auditLogger = AuditLogFactory.getLog(BinarySecurityPlugin.class);

    @Autowired(required = true)
    private PluginUtils pluginUtils;

    @Autowired(required = true)
    private TrustChecker trustChecker;
    
    @Autowired(required = true)
    private IdentitySourceAdministration identitySrcAdm;
    
	/**
	 * Authentication API for BinarySecurityToken Plugin
	 * 
	 * @param authnRequest
	 * @return
	 * @throws CoreException
	 */
	public AuthnInfo authenticate(AuthnRequest authnRequest) throws CoreException {

		// Assumes the request carries a BinarySecurityToken; any other token class fails this
		// cast.
		BinarySecurityToken token = (BinarySecurityToken) authnRequest.getToken();
		//Get the certificate or cert chain.
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		// A single certificate takes precedence, so when both are set the chain is ignored; with
		// neither, an InvalidSecurity fault is raised.
		if (null != token.getCertificate()) {
			certificates.add(token.getCertificate());
		} else if (null != token.getCertificateChain()) {
			certificates.addAll(token.getCertificateChain());
		} else {
			String errMessage = "Failed to retrieve the certificate(s) sent in Binary Security Token";
			logger.log(Level.ERROR, errMessage);
			throw new WSSESecurityException(errMessage, STSMessageKey.RETRIEVE_CERT_FROM_BST_FAILED, "InvalidSecurity");
		}
		//Get the certificate from the token
		X509Certificate x509TokenCert = certificates.get(0);
		//Get the registered certificate for the User whose DN matches with the DN certificate sent in the token.
		X509Certificate registeredCertificate = pluginUtils.checkForPrincipalCertExistence(x509TokenCert);
		// Principal and solution stay null when the lookup below fails, and the three branches
		// that follow depend on which of them are set.
		AuthnInfo authnInfo = authnRequest.getAuthnInfo();
		Principal principal = null;
		SolutionDTO solution = null;
		/*
		 * Update authentication info with the Principal and retrieve Solution introduction
		 * if enhanced trust mode set to enabled.
		 */
		try{
			// A lookup failure is not thrown here. It is logged at INFO for a request whose
			// AuthnInfo is already complete with an opaque value, and at ERROR otherwise. Later
			// branches may repeat the lookup.
			principal = pluginUtils.getPrincipalFromCertificate(x509TokenCert, statesToBeVerified);
			solution = Converter.convert(principal);
		} catch (Exception ex) {
			String message = "Principal not found for the authentication certificate DN";
			//If its a IAT request for that entitled solution doesn't exists
			if (authnInfo.getOpaque()!= null && AuthenticationStatus.AUTHENTICATION_COMPLETE.equals(authnInfo.getAuthenticationStatus())) {
				logger.log(Level.INFO, message);
			}else{
				logger.log(Level.ERROR, message, ex);
			}			
		}
		//If enhanced trust mode is set to enabled then use that certificate for verification
		if(null != solution && null != principal && solution.isEnhancedTrustMode()){
			// Enhanced trust mode needs three things: a registered certificate, an exact match
			// with it, and a chain that passes the trust checker. Each failure is audited and
			// rejected.
			if(registeredCertificate == null){
				logger.log(Level.ERROR, "There is no certificate registered for the solution");
				logAuthnEventException(getSolutionUserIdWithDnQ(principal.getUserID()));
				throw new AuthnPluginException(authn_failed_msg, STSMessageKey.NO_CERT_REGISTERED_FOR_THE_SOLN);
			}else{
				// Certificate.equals compares the encoded forms, so a match requires the identical
				// certificate and not just the same subject DN.
				if(!x509TokenCert.equals(registeredCertificate)){
					logger.log(Level.ERROR, "Comparison of registered certificate with BST certificate failed");
					logAuthnEventException(getSolutionUserIdWithDnQ(principal.getUserID()));
					throw new AuthnPluginException(authn_failed_msg, STSMessageKey.STS_AUTHENTICATION_FAILED);
				}else{	
					try {
						//if certificate is matching and enhance trust mode is configured, then validate the certificate 
						//based on the configuration being used.					
						trustChecker.checkTrusted(certificates);
						//if certificate is trusted set in the AuthnInfo
						setAuthnInfo(authnInfo, x509TokenCert, principal, token);
					} catch (WSTrustException e) {
						String message = "Failed to trust the certificate(s) sent in Binary Security Token";
						logger.log(Level.ERROR, message, e);
						logAuthnEventException(getSolutionUserIdWithDnQ(principal.getUserID()));
						throw new AuthnPluginException(authn_failed_msg, STSMessageKey.STS_AUTHENTICATION_FAILED, e);						
					}
				}
			}
			//Enhanced trust is disabled.
		} else if (registeredCertificate != null){
			//Comparison of certificate(s) if registered certificate is not null and its not IAT request.
			if (!x509TokenCert.equals(registeredCertificate)) {
				logger.log(Level.ERROR, "Comparison of registered certificate with BST certificate failed");
				// With no principal, the audit subject falls back to the certificate's subject DN.
				logAuthnEventException(null != principal ? getSolutionUserIdWithDnQ(principal.getUserID()) : x509TokenCert.getSubjectDN().toString());
				throw new AuthnPluginException(authn_failed_msg, STSMessageKey.STS_AUTHENTICATION_FAILED);
			}else{
				// In this branch the exact match with the registered certificate replaces the
				// trust check, and the chain is never passed to trustChecker.
				try{
					//Populate AuthnInfo with User details and Token details
					principal = null != principal ? principal : pluginUtils.getPrincipalFromCertificate(x509TokenCert,statesToBeVerified);
					setAuthnInfo(authnInfo, registeredCertificate, principal, token);					
				} catch (Exception ex) {
					String message = "Principal not found for the authentication certificate DN";
					logger.log(Level.ERROR, message, ex);
					logAuthnEventException(x509TokenCert.getSubjectDN().toString());
					throw new AuthnPluginException(authn_failed_msg,
							STSMessageKey.STS_AUTHENTICATION_FAILED, ex);
				}
			}
		}else {
			//If there is no certificate registered for the solution validate the certificate as per the configuration
			//and if validation succeeds, populate AuthnInfo with token details (BST/BET) and corresponding Principal for the "User"
			try {
				// Neither a registered certificate nor enhanced mode applies, so the presented
				// chain must pass the configured trust checks.
				trustChecker.checkTrusted(certificates);
				//Update authenticationinfo with the Principal
				principal = null != principal ? principal : pluginUtils.getPrincipalFromCertificate(x509TokenCert,statesToBeVerified);
				setAuthnInfo(authnInfo, x509TokenCert, principal, token);
			} catch (WSTrustException e) {
				/**
				 * If not IAT Request throw Exception else update AuthnInfo
				 */
				if (authnInfo.getOpaque() == null && authnInfo.getChallengeToken() == null && authnInfo.validIssueRequest()) {
					String message = "Failed to trust the certificate(s) sent in Binary Security Token";
					logger.log(Level.ERROR, message, e);
					logAuthnEventException(null != principal ? getSolutionUserIdWithDnQ(principal.getUserID()) : x509TokenCert.getSubjectDN().toString());
					throw new AuthnPluginException(authn_failed_msg, STSMessageKey.STS_AUTHENTICATION_FAILED, e);	
				} else {
					// The trust failure is tolerated when the request has opaque data, has a
					// challenge token, or is not a valid issue request. Only the certificate and
					// token are recorded; the status is not set to complete and no user ID is set.
					authnInfo.setSubjectCertificate(x509TokenCert);
					authnInfo.setToken(token);
				}
			}
		}
		//return the Authnentication wrapper(AuthnInfo) object.
		return authnInfo;
	}
    
    /**
     * Create an audit log in case of Exceptions
     */
    private void logAuthnEventException(String subject){
    	// The audit entry names only the subject (a qualified user ID or a certificate DN); no
    	// other user details are filled in.
    	UserDetails userDetails = new SimpleUserDetails("", null, null, null, subject, null, null);
    	auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.STS_AUTHENTICATION_FAILED,
    					userDetails, null, null, new String[] {});
    }
    
	/**
	 * Returns Solution User Id with Domain Qualifier
	 * If a user id is already qualified with domain value then return the user id as it is.
	 * @param userId
	 * @return
	 */
	private String getSolutionUserIdWithDnQ(String userId){
		if(userId != null && !userId.contains("@")){
			String defaultDownDomainName = identitySrcAdm.getInternalIdentitySource().getDomainName();
			return userId += "@" + defaultDownDomainName;
		}
		return userId;
	}

    /**
     * Set authentication info (tokens/principal)
     */
    private void setAuthnInfo( AuthnInfo authnInfo, X509Certificate certificate, Principal principal, BinarySecurityToken token ) {
    	// The principal must not be null because its user ID is read below. It is stored as the
    	// opaque value, which is what authenticate later checks to recognise a completed request.
    	authnInfo.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
		authnInfo.setSubjectCertificate(certificate);
		authnInfo.setUserId(getSolutionUserIdWithDnQ(principal.getUserID()));
		authnInfo.setAuthnMethods(new String[] {"urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig"});
		authnInfo.setToken(token);
		authnInfo.setOpaque(principal);
    }
}
