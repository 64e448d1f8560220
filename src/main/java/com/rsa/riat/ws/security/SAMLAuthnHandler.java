/*
 * Authenticates WS-Security requests that carry a SAML 2.0 assertion in the security header;
 * without one, the request passes straight to the successor. The assertion is unmarshalled into an
 * RSAGenericToken, which records whether it is delegated, rejects bearer confirmation, and decodes
 * the subject confirmation certificate. The SOAP envelope's document is then fetched, and the
 * assertion's own signature must hold exactly one Reference, to the assertion ID, and no Object
 * elements. The request signature is verified against the token's certificates through
 * bstSignatureEngine. Only after these checks is the token sent to authenticationBroker, and user
 * attributes are fetched for the resulting opaque principal.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.impl.WSTrustElementFactoryImpl;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.ReferenceType;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.SignatureType;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Condition;
import org.opensaml.saml2.core.KeyInfoConfirmationDataType;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.impl.AssertionUnmarshaller;
import org.opensaml.samlext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.X509Certificate;
import org.opensaml.xml.signature.X509Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAMLAuthnHandler extends AuthnHandler {
	
	/**
	 * This static logger is declared here so messages go under this class's name, and it shadows
	 * the logger field that sibling handlers inherit.
	 */
	private static TraceLog logger = TraceLog.getTraceLogger(SAMLAuthnHandler.class);
	
    /**
     * Built once in the constructor and used only to parse the certificate decoded from the
     * subject confirmation data.
     */
    private final java.security.cert.CertificateFactory certificateFactory;
	
	@Autowired(required=true)
	private SignatureVerifier bstSignatureEngine;

    /**
     * The constructor propagates CertificateException if no provider supports the X509 type, so
     * the handler cannot be built without one.
     */
    public SAMLAuthnHandler() throws CertificateException
    {
    	super();
    	certificateFactory = CertificateFactory.getInstance("X509");
    }

	@Override
	protected void doInvoke(STSAuthenticationContext stsAuthnContext,
							Element secHeader,
							AuthnInfo authnInfo) throws CoreException 
	{        
		Element samlToken = stsAuthnContext.getWsSecInfo().getSamlToken();
        
        // With no SAML token in the header, authnInfo is left untouched here.
        if (null != samlToken) 
        {
        	// Building the token first means bearer assertions and undecodable certificates are
        	// rejected before any signature work.
        	RSAGenericToken token = createAuthenticationToken(samlToken);
            org.w3c.dom.Document doc=null;

            // need to verify the signature of the request and also verify subject confirmation method.
            SOAPPart soapPart = stsAuthnContext.getWsSecInfo().getMessageContext().getMessage().getSOAPPart();
              
            try
             {
                // Signature verification works on the DOM document that owns the SOAP envelope.
                doc = soapPart.getEnvelope().getOwnerDocument();
            }
            catch (SOAPException ex)
            {
            	logger.log(Level.ERROR, "Invalid security header", ex);
                throw new WSSESecurityException("Invalid security header", STSMessageKey.INVALID_SEC_HEADER, "InvalidSecurity", ex);
            }
            	// The signature is checked before authenticate, so the broker is reached only for
            	// requests whose signature matched the assertion's certificate.
            	checkSignature(doc, secHeader, token);
            
            authenticate(token, authnInfo);
            // Attributes are fetched for whatever opaque value authnInfo holds after the broker
            // call.
            AttributeInfo[] attributes = fetchUserAttributes.fetch(authnInfo.getOpaque());            
            authnInfo.setAttributeInfos(attributes);
            // This is the single certificate that createAuthenticationToken decoded from the first
            // subject confirmation's key info.
            authnInfo.setSubjectConfirmationCertificate((Certificate) token.getCertificates().get(0));
        }

        successor.invoke(stsAuthnContext, secHeader, authnInfo);
	}
	
	private RSAGenericToken createAuthenticationToken(Element samlTokenElement) throws CoreException 
	{
		// The unmarshaller comes from OpenSAML's global configuration, which must already be
		// initialised.
		UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		AssertionUnmarshaller unm = (AssertionUnmarshaller) unmFactory.getUnmarshaller(samlTokenElement);
        Assertion samlAssertion=null;
        boolean isSAMLAssertionDelegated = false;
        
        try {
                samlAssertion = (Assertion) unm.unmarshall(samlTokenElement);
                
                //check for delegation data in SAML assertion
                isSAMLAssertionDelegated = isSAMLAssertionDelegated(samlAssertion);
        }
    	catch (UnmarshallingException ex)
        {
    		String message = "Unable to extract SAML token from the request";
            logger.log(Level.ERROR, message, ex);
            throw new WSSESecurityException(message, STSMessageKey.SAML_TOKEN_EXTRACTION_FAILED, "InvalidSecurity", ex);
        }
        
        // The token keeps the raw element and the SAML 2.0 assertion token type URI, along with
        // the parsed assertion and delegation flag set below.
        RSAGenericToken token = new RSAGenericToken(samlTokenElement, "urn:oasis:names:tc:SAML:2.0:assertion");
        token.setSamlAssertion(samlAssertion);
        token.setIsSAMLTokenDelegated(isSAMLAssertionDelegated);
        
        // verify the subject confirmation method (bearer is not allowed)
        Subject subject = samlAssertion.getSubject();
        // Only the first subject confirmation is inspected, and its method is trimmed, so
        // surrounding whitespace does not get a bearer token past the check.
        SubjectConfirmation subConfirmation = subject.getSubjectConfirmations().get(0);
        
        if(subConfirmation!=null
        		&& subConfirmation.getMethod().trim().equals("urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
        	String msg = "Authentication using SAML bearer token is not allowed";
        	throw new WSSESecurityException(msg, STSMessageKey.SAML_BEARER_TKN_AUTH_NOT_ALLOWED, "UnsupportedSecurityToken");
        }
        
        // Only the first KeyInfo, its first X509Data and that element's first certificate are
        // used, so the token's certificate list has exactly one entry.
        KeyInfoConfirmationDataType subjectConfirmationData =
        	(KeyInfoConfirmationDataType) samlAssertion.getSubject().getSubjectConfirmations().get(0).getSubjectConfirmationData();
        String errorMsg = "Request Signature Verification Failed";
        if (subjectConfirmationData != null)
        {
        	logger.log(Level.VERBOSE, "Found subject confirmation data in SAML token");
        	KeyInfo keyInfo = (KeyInfo) subjectConfirmationData.getKeyInfos().get(0);
        	X509Data x509Data = keyInfo.getX509Datas().get(0);
        	org.opensaml.xml.signature.X509Certificate assertionCertificate = x509Data.getX509Certificates().get(0);
        	java.security.cert.X509Certificate x509AssertionCert = null;
        	List<java.security.cert.X509Certificate> certificates = new ArrayList<java.security.cert.X509Certificate>();
        	try
        	{
        		logger.log(Level.VERBOSE, "Base64 decoding certificate from subject confirmation field");
        		// Any failure in Base64 decoding or certificate parsing is reported as a request
        		// signature verification failure.
        		byte[] certBytes = Base64.decode(assertionCertificate.getValue());
        		x509AssertionCert = (java.security.cert.X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certBytes));
        		certificates.add(x509AssertionCert);
        		token.setCertificates(certificates);
        	}
        	catch (Exception ex)
        	{
       			logger.log(Level.ERROR, errorMsg, ex);
       			throw new WSSESecurityException(errorMsg, STSMessageKey.REQ_SIGN_VERIFICATION_FAILED, "InvalidSecurity", ex);
        	}
        }
        
        return(token);		
	}

	//the assertion is considered delegated if its conditions contain
	//a delegation restriction with at least one delegate
	private boolean isSAMLAssertionDelegated(Assertion assertion) {
		// For example, a DelegationRestriction listing two delegates returns true, while one with
		// no delegates, or conditions without such a restriction, returns false.
		List<Condition> listOfRestrictions = assertion.getConditions().getConditions();
    	for(Condition restriction: listOfRestrictions) {
    		if(restriction instanceof DelegationRestrictionType) {
    			DelegationRestrictionType delegationRestriction= ((DelegationRestrictionType)restriction);
    			if(delegationRestriction.getDelegates().size()>0) {
    				return true;
    			}
    		}
    	}
    	return false;
	}

	private void authenticate(RSAGenericToken token, AuthnInfo authnInfo) throws CoreException {
		// The broker gets the same authnInfo object that doInvoke reads afterwards.
		AuthnRequest authnRequest = new AuthnRequest();
		authnRequest.setToken(token);
		authnRequest.setAuthnInfo(authnInfo);
		authenticationBroker.authenticate(authnRequest);
	}

	/**
     * Verifies the SAML assertion's signature format and the request signature
     * against the certificates of the SAML token.
     *
     * @param doc
     * @param secHeader
     * @param token
     * @throws CoreException    If an error occurred.
     */
    private void checkSignature(Document doc, Element secHeader, RSAGenericToken token) throws CoreException {
    	// Verify that the signature references only the assertion from this request.
    	verifySAMLAssertion((Assertion)token.getSamlAssertion());
    	
        // The certificates passed here are those decoded from the assertion's subject
        // confirmation, and a false result is raised with fault code FailedCheck.
        boolean validSignature = this.bstSignatureEngine.verifySignature(secHeader, doc, token.getCertificates());
        if(!validSignature) {
        	String msg = "Request Signature Verification Failed";
                logger.log(Level.ERROR, "Request Signature Verification Failed");
                throw new WSSESecurityException(msg, STSMessageKey.REQ_SIGN_VERIFICATION_FAILED, "FailedCheck");
        }
    }
    
    /**
     * This will verify that the signature of the SAML token has a single reference to the assertion
     * and no enveloping Object elements.
     * 
     * @param samlAssertion Assertion to be verified.
     */
    private void verifySAMLAssertion(Assertion samlAssertion) throws CoreException {
    	// The signature's DOM element is re-read through the JAXB context of
    	// WSTrustElementFactoryImpl so its Reference and Object children can be inspected as bound
    	// types.
    	Element sigElement = samlAssertion.getSignature().getDOM();
    	
    	 try {
				JAXBContext context = WSTrustElementFactoryImpl.getContext();
				Unmarshaller unmarshaller = context.createUnmarshaller();
	    		JAXBElement jaxbObj = (JAXBElement) unmarshaller.unmarshal(sigElement);
					Object obj = jaxbObj.getValue();
					
					// If the unmarshalled value is not a SignatureType, no checks are applied and
					// the method returns normally.
					if(obj!=null && obj instanceof SignatureType) {
					SignatureType signType = (SignatureType)obj;
					List<ReferenceType> refTypes = signType.getSignedInfo().getReference();
			        
			        // For example, an assertion with ID a1 passes only with one Reference whose
			        // URI is #a1 and an empty Object list; a second Reference or any other URI
			        // fails.
			        if(refTypes==null || refTypes.size()>1 ||
			        		!refTypes.get(0).getURI().equals("#"+samlAssertion.getID()) || !signType.getObject().isEmpty()) /* an enveloping Object element indicates a signature wrapping attack */
			        {
			        	//there must be exactly one reference and it must match the ID of the SAML token;
			        	//more than one reference indicates a signature wrapping attack
		                String errMsg = "Request Signature Verification Failed";
		                logger.log(Level.ERROR, errMsg);
		                throw new WSSESecurityException(errMsg, STSMessageKey.REQ_SIGN_VERIFICATION_FAILED, "FailedCheck");
			        }
					}

				} catch (JAXBException e) {
					// JAXB parsing errors are raised as CoreException with
					// SIGN_VERIFICATION_ERROR, unlike the FailedCheck fault raised for a reference
					// mismatch.
					String errMsg = "Error occurred while verifying signature of SAML token";
					logger.log(Level.ERROR, errMsg, e);
					throw new CoreException(errMsg, STSMessageKey.SIGN_VERIFICATION_ERROR, e);
				}
    	
    }
}
