/*
 * Chain handler for requests that carry a binary exchange token. When the token is present, it
 * builds an AuthnRequest with the context, the token and the shared AuthnInfo, and lets the broker
 * authenticate it. If authentication completes, it copies the user's attributes, and any
 * certificate from a binary security token, into the same AuthnInfo. It forwards to its successor
 * in every case, including when no token is present.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;

import org.w3c.dom.Element;

public class BETAuthnHandler extends AuthnHandler {

   @Override
   protected void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader,
            AuthnInfo authnInfo) throws CoreException
   {
      if (stsAuthnContext.getWsSecInfo().getBetToken() != null) {
         logger.log(Level.VERBOSE, "BET found in the security header");
         authenticate(stsAuthnContext, authnInfo);
         logger.log(Level.VERBOSE, "Copying atributes of resultant authninfo to "
                                   + "authn processor handler authninfo");
      }
      successor.invoke(stsAuthnContext, secHeader, authnInfo);
   }

   private void authenticate(STSAuthenticationContext stsAuthnContext, AuthnInfo authnInfo)
            throws CoreException
   {
      AuthnRequest authnRequest = new AuthnRequest();
      authnRequest.setAuthnContext(stsAuthnContext);
      BinaryExchangeToken bet = stsAuthnContext.getWsSecInfo().getBetToken();
      authnRequest.setToken(bet);
      authnRequest.setAuthnInfo(authnInfo);
      authenticationBroker.authenticate(authnRequest);
      // The broker records its outcome in the passed AuthnInfo, so the status is read from there
      // and not from a return value.
      if (AuthenticationStatus.AUTHENTICATION_COMPLETE.equals(authnInfo.getAuthenticationStatus())) {
         AttributeInfo[] attributes = null;
         Principal principal = authnInfo.getOpaque();
         // The principal is preferred and the plain user ID is the fallback. If neither is set,
         // the attributes are stored as null.
         if (principal != null) {
            attributes = fetchUserAttributes.fetch(principal);
         } else if (authnInfo.getUserId() != null) {
            attributes = fetchUserAttributes.fetch(authnInfo.getUserId());
         }
         // Save the original user attribute contents
         authnInfo.setAttributeInfos(attributes);
         // The subject certificate is taken from a BST in the same request, if one was sent
         // alongside the BET.
         BinarySecurityToken bst = stsAuthnContext.getWsSecInfo().getBstToken();
         if(bst != null){
            authnInfo.setSubjectCertificate(bst.getCertificate());
         }
      }
  }

}
