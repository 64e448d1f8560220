/*
 * Runs the authentication handler chain for one token request. invoke takes the SOAP document from
 * the message context and finds the WS-Security header. It then builds a fresh AuthnInfo and
 * records the request type on both the context and the AuthnInfo. Finally it hands everything to
 * the chain head and returns the AuthnInfo that the handlers filled in. setChainHead must be
 * called before invoke.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;

import org.apache.ws.security.SOAPConstants;
import org.apache.ws.security.util.WSSecurityUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthnProcessorChain {

   private final TraceLog logger = TraceLog.getTraceLogger(AuthnProcessorChain.class);

   private AuthnHandler chainHead;

   public void setChainHead(AuthnHandler chainHead)
   {
      this.chainHead = chainHead;
   }

   public AuthnInfo invoke(STSAuthenticationContext stsAuthnContext) throws CoreException
   {
      try {
         logger.log(Level.VERBOSE, "Establishing security context info");
         WSSecurityInfo wsSecInfo = stsAuthnContext.getWsSecInfo();
         SOAPPart soapPart = wsSecInfo.getMessageContext().getMessage().getSOAPPart();
         Document doc = soapPart.getEnvelope().getOwnerDocument();
         // The header is located once here and the same element is passed to every handler in the
         // chain.
         Element secHeader = getSecurityHeader(doc);

         logger.log(Level.VERBOSE, "Invoking authentication handlers");
         AuthnInfo authnInfo = new AuthnInfo();
         URI requestType = stsAuthnContext.getRequestSecurityToken().getRequestType();
         String soapAction = (String) wsSecInfo.getMessageContext().get(
                  "javax.xml.ws.soap.http.soapaction.uri");
         // A missing or blank SOAP action falls back to the RequestType of the token request.
         // Otherwise the SOAP action wins and must parse as a URI, or the request fails with a
         // BadRequest WSTrustException.
         if (soapAction == null || soapAction.trim().equals("")) {
            stsAuthnContext.setRequestType(requestType.toString());
            authnInfo.setRequestType((requestType));
         } else {
            stsAuthnContext.setRequestType(soapAction);
            try {
               authnInfo.setRequestType(new URI(soapAction));
            } catch (URISyntaxException ex) {
               throw new WSTrustException("Invalid soapAction header.",
                        STSMessageKey.INVALID_SOAP_ACTION_HEADER, "BadRequest", ex);
            }
         }
         // Any exception from a handler, such as a failed signature or missing credentials,
         // propagates out of invoke unchanged.
         chainHead.invoke(stsAuthnContext, secHeader, authnInfo);
         return authnInfo;
      } catch (SOAPException e) {
         logger.log(Level.ERROR, "Unexpected SOAP exception", e);
         throw new CoreException("Unexpected SOAP exception", STSMessageKey.UNSPECIFIED_ERROR,
                  "BadRequest", e);
      }
   }
   
   /**
    * Finds the WS-Security header through WSSecurityUtil, using SOAP version constants detected
    * from the document's root element.
    */
   Element getSecurityHeader(Document doc){
      String actor = "";
      if (isEmpty(actor)) {
           actor = "";
       }
      SOAPConstants sc = WSSecurityUtil.getSOAPConstants(doc.getDocumentElement());
      logger.log(Level.VERBOSE, "Trying to fetch WSSE security header");
      return WSSecurityUtil.getSecurityHeader(doc, actor, sc);
   }

   /**
    * True for null or the empty string.
    */
   private boolean isEmpty(String subject) {
       return subject == null || "".equals(subject);
   }
   
   
}
