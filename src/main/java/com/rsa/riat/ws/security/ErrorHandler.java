/*
 * Closes the authentication chain and never calls a successor. If no earlier handler set a
 * principal, a challenge token or a user ID, it rejects the request with a FailedAuthentication
 * WSTrustException. WS-Trust Validate requests are exempt from this check.
 */
package com.rsa.riat.ws.security;

import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.constants.WSTrustErrorCodes;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;

import java.net.URI;

import org.w3c.dom.Element;

public class ErrorHandler extends AuthnHandler {

   @Override
   protected void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader,
            AuthnInfo authnInfo) throws CoreException
   {
      URI requestType = stsAuthnContext.getRequestSecurityToken().getRequestType();
      boolean opaqueOrChlngTokenNotPresent = authnInfo.getOpaque() == null
                                             && authnInfo.getChallengeToken() == null
                                             && authnInfo.getUserId() == null;
      // Both the plain Validate URI and its RST form are accepted. The comparison is exact string
      // equality, so a URI that differs only by a trailing slash would not count as Validate.
      boolean validRequestType = requestType.toString().equals(
                                          "http://docs.oasis-open.org/ws-sx/ws-trust/200512/Validate")
                                 || requestType.toString().equals(
                                          "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate");
      if (opaqueOrChlngTokenNotPresent && !validRequestType)
      {
         String msg = "Credential Information is missing";
         throw new WSTrustException(msg, STSMessageKey.CRED_INFO_MISSING,
                  WSTrustErrorCodes.FAILED_AUTHN_ERROR_CODE);
      }
   }
}
