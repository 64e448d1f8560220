/*
 * Chain handler for requests that carry a binary security token. It requires an XML signature in
 * the WS-Security header and verifies it against the token's certificates. If the AuthnInfo allows
 * an issue request, it then authenticates through the broker. Once authentication completes with a
 * subject certificate, it loads the user's attributes. All results go into the shared AuthnInfo,
 * and the request then moves on to the successor handler whether or not a token was present.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.logging.Level;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.XMLUtils;
import com.rsa.riat.ws.constants.WSSEErrorCodes;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;

import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BSTAuthnHandler extends AuthnHandler {

   /**
    * Injected by Spring, or replaced through setSignatureEngine. Only checkSignature uses it.
    */
   @Autowired(required = true)
   private SignatureVerifier bstSignatureEngine;

   private final XMLUtils xmlUtils = new XMLUtils();

   @Override
   protected void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader,
            AuthnInfo authnInfo) throws CoreException
   {
      BinarySecurityToken token = stsAuthnContext.getWsSecInfo().getBstToken();
      SOAPPart soapPart = stsAuthnContext.getWsSecInfo().getMessageContext().getMessage()
               .getSOAPPart();
      // The envelope is read before the token check, so a broken envelope fails with
      // InvalidSecurity even for requests without a BST, and no later handler runs.
      Document doc = null;
      try {
         doc = soapPart.getEnvelope().getOwnerDocument();
      } catch (SOAPException ex) {
         String msg = "Error while processing request";
         logger.log(Level.ERROR, msg, ex);
         throw new WSSESecurityException(msg, STSMessageKey.REQ_PROCESSING_ERROR,
                  WSSEErrorCodes.INVALID_SECURITY_ERROR_CODE, ex);
      }
      // Invoke this handler only if BST is present in the request
      if (token != null) {
         logger.log(Level.VERBOSE, "BST Token found in the request");
         // checkSignature either returns true or throws. A missing or invalid signature therefore
         // ends processing here with FailedCheck, before any authentication.
         checkSignature(doc, token, secHeader, authnInfo);
         // When validIssueRequest reports false, the broker is skipped, but the status check below
         // still runs on whatever status AuthnInfo already holds.
         if (authnInfo.validIssueRequest()) {
            authenticate(stsAuthnContext, authnInfo);
         }
         // Attributes are loaded only when authentication is complete and a subject certificate
         // has been recorded in AuthnInfo.
         if (authnInfo.getAuthenticationStatus().equals(
                  AuthenticationStatus.AUTHENTICATION_COMPLETE)
             && authnInfo.getSubjectCertificate() != null) {
            AttributeInfo[] attributes = fetchUserAttributes.fetch(authnInfo.getOpaque());
            // Save the original user attribute contents
            authnInfo.setAttributeInfos(attributes);
         }
      }
      successor.invoke(stsAuthnContext, secHeader, authnInfo);

   }

   /**
    * The broker records its result in authnInfo. Unlike the BET handler, this request carries no
    * authentication context.
    */
   private void authenticate(STSAuthenticationContext stsAuthnContext, AuthnInfo authnInfo)
            throws CoreException
   {
      BinarySecurityToken token = stsAuthnContext.getWsSecInfo().getBstToken();
      AuthnRequest authnRequest = new AuthnRequest();
      authnRequest.setToken(token);
      authnRequest.setAuthnInfo(authnInfo);
      authenticationBroker.authenticate(authnRequest);
   }

   /**
    * Looks up the XML-DSig Signature element in the header, stores its Id in AuthnInfo, and
    * verifies the header signature against the certificates taken from the token.
    */
   private boolean checkSignature(Document doc, BinarySecurityToken bstToken, Element secHeader,
            AuthnInfo authnInfo) throws CoreException
   {
      Element signatureElement = xmlUtils.getElement("http://www.w3.org/2000/09/xmldsig#", secHeader,
               "Signature");
      // signature check
      if (signatureElement == null) {
         throw new WSSESecurityException("Invalid Request", STSMessageKey.INVALID_REQUEST,
                  WSSEErrorCodes.FAILED_CHECK_ERROR_CODE);
      }
      String signatureID = signatureElement.getAttribute("Id");
      authnInfo.setSignatureID(signatureID);
      List<X509Certificate> certificates = new ArrayList<X509Certificate>();
      X509Certificate certificate = bstToken.getCertificate();
      List<X509Certificate> certificateChain = bstToken.getCertificateChain();
      // A single certificate takes precedence: when both are present, only that certificate is
      // used. The chain is used only when there is no single certificate. With neither, the
      // verifier receives an empty list.
      if (null != certificate) {
         certificates.add(certificate);
      } else if (null != certificateChain) {
         certificates.addAll(certificateChain);
      }
      boolean validSignature = bstSignatureEngine.verifySignature(secHeader, doc, certificates);
      if (!validSignature) {
         String msg = "Request Signature Verification Failed";
         logger.log(Level.ERROR, "Binary security token signature verification failed");
         throw new WSSESecurityException(msg, STSMessageKey.REQ_SIGN_VERIFICATION_FAILED,
                  WSSEErrorCodes.FAILED_CHECK_ERROR_CODE);
      }
      return validSignature;
   }

   /**
    * Lets subclasses and same-package code replace the injected verifier.
    */
   protected void setSignatureEngine(SignatureVerifier engine)
   {
      this.bstSignatureEngine = engine;
   }
}
