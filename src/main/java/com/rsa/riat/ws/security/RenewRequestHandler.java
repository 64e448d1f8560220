/*
 * Handles WS-Trust renew requests inside an authentication handler chain, leaving any other
 * request type untouched. The caller's certificate comes from the first entry of the BST's
 * certificate chain, or, if there is no BST, from the subject confirmation of the SAML assertion
 * in the security header. The assertion in the RST RenewTarget is then unmarshalled, and its
 * subject confirmation certificate must equal the caller's certificate when the caller has one. A
 * renewal is refused if either assertion's first subject confirmation method is bearer. The
 * target's NameID is looked up as a principal, and authnInfo is filled in as complete before
 * control passes to the successor.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.saml2.SAML20TokenUtil;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.RenewTarget;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.impl.AssertionUnmarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

/**
 * Authentication handler for renew request.
 * This handler handles renew requests where the client
 * sends either bst or SAML token along with the signature
 * containing the renew request.
 */
public class RenewRequestHandler extends AuthnHandler {
	
	
	/**
	 * Passed with the user ID to imsUtil.getIMSPrincipal near the end of doInvoke; static, so
	 * every handler instance shares the same array.
	 */
	private static PrincipalStates[] statesToBeVerified = 
	{
		PrincipalStates.EXPIRATION_DATE, PrincipalStates.EXTERNAL_IS_DISABLED,
		PrincipalStates.LOCAL_ENABLED, PrincipalStates.NATIVE_EXPIRATION_DATE,
		PrincipalStates.START_DATE
	};
	
	/**
	 * Spring injects this, and required=true makes context startup fail if no IMSUtil bean can be
	 * wired.
	 */
	@Autowired(required=true)
	private IMSUtil imsUtil;

	public RenewRequestHandler() {
		super();
	}

	@Override
	protected void doInvoke(STSAuthenticationContext stsAuthnContext,
			Element secHeader, AuthnInfo authnInfo) throws CoreException {
		
	     // Two forms of the Renew URI are accepted; any other request type skips straight to the
	     // successor call without changing authnInfo.
	     String requestType = stsAuthnContext.getRequestSecurityToken().getRequestType().toString();
		if(requestType.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Renew") 
				|| requestType.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Renew")) {
			// A BST takes precedence, and the SAML token in the header is looked at only when no
			// BST is present.
			BinarySecurityToken bstToken = stsAuthnContext.getWsSecInfo().getBstToken();
			if(bstToken==null) {
				Element samlAuthnTokenElem = stsAuthnContext.getWsSecInfo().getSamlToken();
				if (samlAuthnTokenElem==null) {
					logger.log(Level.ERROR, "SAML or BST token missing from SOAP security heder for renew request");
	                throw new WSSESecurityException("Invalid security header", STSMessageKey.INVALID_SEC_HEADER, "SecurityTokenUnavailable");
				}
					
					// The header assertion is parsed only to get its subject confirmation
					// certificate, which then stands as the caller's certificate in the comparison
					// below.
					UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
					AssertionUnmarshaller unm = (AssertionUnmarshaller) unmFactory.getUnmarshaller(samlAuthnTokenElem);
					try {
						Assertion authnAssertion = (Assertion) unm.unmarshall(samlAuthnTokenElem);
			            String tokenType = (authnAssertion.getSubject().getSubjectConfirmations().get(0).getMethod());
			            X509Certificate authAssertionSubjConfCert;
			            // bearer tokens cannot be renewed
			            if(tokenType.equals("urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
			            	String msg="Renewal of bearer token is not allowed";
								logger.log(Level.ERROR, msg);
								throw new WSTrustException(msg, STSMessageKey.BEARER_TKN_RENEWAL_FAILED, "UnableToRenew");
			            } else {
			            	authAssertionSubjConfCert = SAML20TokenUtil.getSubjectConfirmationCertificate(authnAssertion);
							authnInfo.setSubjectCertificate(authAssertionSubjConfCert);
			    		}
					} catch (UnmarshallingException ex) {
						String message = "Unable to extract SAML token from SOAP header";
						logger.log(Level.ERROR, message, ex);
						throw new WSSESecurityException(message, STSMessageKey.INVALID_SEC_HEADER, "InvalidSecurityToken", ex);
			    	}
			} else {
				// The first certificate of the BST chain is taken as the caller's certificate.
				authnInfo.setSubjectCertificate((Certificate) bstToken.getCertificateChain().get(0));
			}
			// A missing RenewTarget and a RenewTarget without a token give different message keys,
			// but both carry the fault code InvalidRequest.
			RenewTarget renewTarget = stsAuthnContext.getRequestSecurityToken().getRenewTarget();
			if(renewTarget==null) {
				String message = "SAML token is not present in RST renew target";
				logger.log(Level.ERROR, message);
				throw new WSTrustException(message, STSMessageKey.SAML_TOKEN_NOT_PRESENT_IN_RST_RT, "InvalidRequest");
			}
			RSAGenericToken token = (RSAGenericToken) renewTarget.getToken();
			if(token==null) {
			String message = "Renew target not set";
			logger.log(Level.ERROR, message);
					throw new WSTrustException(message, STSMessageKey.RENEW_TARGET_NOT_SET, "InvalidRequest");
			}
			// OpenSAML's global configuration picks the unmarshaller from the element, and the
			// result is cast to AssertionUnmarshaller, so the renew target must hold a SAML 2.0
			// assertion element.
			Element tokenElem = (Element) token.getTokenValue();
			UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
			AssertionUnmarshaller unm = (AssertionUnmarshaller) unmFactory.getUnmarshaller(tokenElem);
			Assertion targetAssertion = null;
			try {
					// extract SAML assertion from the token
	                targetAssertion = (Assertion) unm.unmarshall(tokenElem);
		            String tokenType = (targetAssertion.getSubject().getSubjectConfirmations().get(0).getMethod());
		            
		            // bearer tokens cannot be renewed
		            if(tokenType.equals("urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
		            	String msg="Renewal of bearer token is not allowed";
							logger.log(Level.ERROR, msg);
							throw new WSTrustException(msg, STSMessageKey.BEARER_TKN_RENEWAL_FAILED, "UnableToRenew");
		            }
			} 
			
	    	catch (UnmarshallingException ex) {
	    		String message = "Unable to extract token from renew target";
	                logger.log(Level.ERROR, message, ex);
	                throw new WSTrustException(message, STSMessageKey.UNABLE_TO_EXTRACT_TKN, "UnableToRenew", ex);
	        }
			 
			 // This holds whichever certificate the BST or SAML branch above stored.
			 X509Certificate x509AuthCert = (X509Certificate) authnInfo.getSubjectCertificate();

			 // verify the subject confirmation of the authentication certificate and the certificate in the assertion
		        X509Certificate x509AssertionCert = SAML20TokenUtil.getSubjectConfirmationCertificate(targetAssertion);
		        // The comparison runs only when a caller certificate was found, and
		        // X509Certificate.equals compares the encoded certificates.
		        if(x509AuthCert!=null) {
		        	if (!x509AuthCert.equals(x509AssertionCert)) {
		        		String msg="Subject Confirmation check has failed";
		        		logger.log(Level.ERROR, msg);
		        		throw new WSTrustException(msg, STSMessageKey.SUBJECT_CONFIRMATION_CHECK_FAILED, "UnableToRenew");
		        	}
		        }
			// The principal is taken from the target assertion's NameID, not from the credential
			// that signed the request.
			String userId = targetAssertion.getSubject().getNameID().getValue();
	        // The principal lookup is given the static state list, and its attributes are fetched
	        // from the principal it returns.
	        Principal principal = imsUtil.getIMSPrincipal(userId, statesToBeVerified);
			AttributeInfo[] attributesInfo = fetchUserAttributes.fetch(principal);
			
	        // Renewal is recorded as an XMLDSig-based authentication, with the principal kept as
	        // the opaque value for later handlers.
	        authnInfo.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
	        authnInfo.setOpaque(principal);
	        authnInfo.setAttributeInfos(attributesInfo);
	        authnInfo.setUserId(userId);
	        authnInfo.setAuthnMethods(new String[]{"urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig"});
	        authnInfo.setSubjectConfirmationCertificate(x509AssertionCert);
	        // In the SAML branch bstToken is null, and it is stored unchanged.
	        authnInfo.setToken(bstToken);
		    
		}
		
		// Every request reaches this call unless an exception above has already ended the chain.
		successor.invoke(stsAuthnContext, secHeader, authnInfo);
	}
}
