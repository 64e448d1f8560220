/*
 * Authenticates WS-Trust requests that carry SPNEGO BinaryExchange tokens, possibly over several
 * round trips. authenticate checks the token's type, value type and encoding, then picks the
 * client's context id or makes a new one. A static map rejects a second request that arrives while
 * another with the same id is still running. The request resumes a saved negotiation context or
 * creates one, feeds it the decoded client leg, and writes any server challenge and the status
 * into the request's AuthnInfo. The context is then either saved for the next leg or disposed; on
 * completion the user is looked up through the shared IMSUtil and reported in UPN form.
 */
package com.vmware.vim.sso.authnplugin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.Base64;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.impl.BinaryExchangeTokenImpl;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.BinaryExchangeType;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ietf.jgss.Oid;
import org.springframework.beans.factory.annotation.Autowired;

public class SPNegoAuthnPlugin implements AuthnPlugin {
   private static final String MSG_AUTHENTICATE_BY_MECH =
         "Authenticated user by mechanism: %s";
   private static final String MSG_USER_REMOVED_ERROR =
         "The authenticated user no longer exists.";
   
   /**
    * Authentication classes reported to the caller: the Kerberos 5 mechanism gets the Kerberos
    * class, while NTLMSSP and any unrecognised mechanism both get the Windows class.
    */
   private static final String AUTHN_CLASS_KERBEROS5 =
         "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos";
   private static final String AUTHN_CLASS_WINDOWS =
         "urn:federation:authentication:windows";

   private static final Log log =
         LogFactory.getLog(SPNegoAuthnPlugin.class);

   // The value given to remember currently-processed context ids
   private static final Object marker = new Object();

   // Context ids of the requests currently being processed
   private static final ConcurrentMap<String, Object> activeRequests =
         new ConcurrentHashMap<String, Object>(128);

   //Static used for all instances 
   @Autowired(required=true)
   private static IMSUtil _imsUtil;
   /**
    * Used only when no saved context exists for the request's context id.
    */
   private final NegotiationContextFactory _contextFactory;
   /**
    * Keeps negotiation contexts between legs, keyed by context id; authenticate looks one up by id
    * and saves the context again when the negotiation needs another leg.
    */
   private final IncompleteContextsMaintainer _incompleteNegotiations;
   
   /**
    * All three arguments must be non-null. The IMSUtil goes into a static field, so the most
    * recently constructed instance sets the value every instance uses.
    */
   public SPNegoAuthnPlugin(
         NegotiationContextFactory contextFactory,
         IncompleteContextsMaintainer incompleteNegotiations,
         IMSUtil imsUtil) {
      
      ValidateUtil.validateNonNull("contextFactory", contextFactory);
      ValidateUtil.validateNonNull("incompleteNegotiations",
            incompleteNegotiations);
      ValidateUtil.validateNonNull("imsUtil", imsUtil);
      
      this._contextFactory = contextFactory;
      this._incompleteNegotiations = incompleteNegotiations;
      //Set the static elements
      _imsUtil = imsUtil;
   }

   /*
    * A note on exceptions:
    * 
    * This method throws WSTrustException to indicate a protocol error, which
    * is not expected to occur. AuthnPluginException is thrown to indicate
    * failure of the authentication itself.
    */
   public AuthnInfo authenticate(AuthnRequest authnRequest)
         throws CoreException {
      log.trace("Start authenticate");

      final BinaryExchangeToken binaryExchange = getSPNegoExchange(authnRequest);
      // Without a client-supplied id, a fresh "urn:" plus random UUID id is used for duplicate
      // detection and as the key under which an incomplete context is saved.
      final String contextId = (binaryExchange.getContextId() != null)
            ? binaryExchange.getContextId()
            : ("urn:" + UUID.randomUUID().toString());

      // Called before the try so that finishRequestProcessing runs only after this request has
      // registered the id; a rejected duplicate must not remove the id still held by the running
      // request.
      startRequestProcessing(contextId);
      try {

         final NegotiationContext incomplete =
               _incompleteNegotiations.retrieve(contextId);
         // A context saved by an earlier leg under the same id is continued; otherwise a new
         // negotiation starts.
         final NegotiationContext context = (incomplete != null)
               ? incomplete
               : createNegotiationContext();

         // Starts true so that any exception from negotiating or filling the response disposes the
         // context; only an incomplete negotiation that reaches save keeps it alive.
         boolean shouldDiscardContext = true;
         try {
            final NegotiationResult result =
                  processClientLeg(context, (String)binaryExchange.getTokenValue());

            // All good, prepare the result!
            final AuthnInfo response = authnRequest.getAuthnInfo();
            // The challenge is set whether or not authentication completed, so a server token
            // produced on the final leg is still returned to the client.
            setServerChallenge(response, result.getServerLeg());
            setAuthenticationInfo(response, result);

            // A null authenticated user means the GSS exchange needs another client leg.
            if (result.getAuthenticatedUser() == null) {
               // There is more to the negotiation, so save the context for
               // the subsequent request
               shouldDiscardContext = false;
               _incompleteNegotiations.save(contextId, context);
            }

            return response;

         } finally {
            if (shouldDiscardContext) {
               context.dispose();
            }
         }
      } finally {
         // The id is released even when authentication fails, so a client can retry with the same
         // id afterwards.
         finishRequestProcessing(contextId);
      }
   }

   private void startRequestProcessing(String contextId)
         throws CoreException {

      // putIfAbsent is atomic. For two simultaneous requests with id "urn:abc", the first inserts
      // the marker and gets null; the second gets the marker back and is rejected with BadRequest.
      if (activeRequests.putIfAbsent(contextId, marker) != null) {
         final String message =
               String.format("Rejecting request: there is active concurrent authentication with the same Context Id: %s", contextId);
         log.info(message);
         throw new WSTrustException(message,
               "DUPLICATE_RST_CONTEXT_ID",
               "BadRequest",
               null, contextId);
      }
   }

   private void finishRequestProcessing(String contextId) {

      activeRequests.remove(contextId);
   }

   /**
    * Each of the three URIs is compared after trimming. A missing value becomes "", so it fails
    * the comparison and shows as empty in the error. Failures are protocol errors
    * (WSTrustException), not authentication failures.
    */
   private BinaryExchangeToken getSPNegoExchange(AuthnRequest authnRequest)
         throws CoreException {

      assert (authnRequest != null);
      final Token authnToken = authnRequest.getToken();

      if (authnToken == null) {
         throw new WSTrustException("Contract error: authnRequest must not be null",
               "INT_ERROR_CONTRACT",
               "RequestFailed");
      }

      final String tokenType = trimmed(authnToken.getType());
      if (!"http://docs.oasis-open.org/ws-sx/ws-trust/200512#BinaryExchange".equals(tokenType)) {
         final String message =
               String.format("Internal error: cannot handle tokens of type `%s' (expected: `%s')",
                     tokenType,
                     "http://docs.oasis-open.org/ws-sx/ws-trust/200512#BinaryExchange");
         log.warn(message);
         throw new WSTrustException(message, STSMessageKey.TOKEN_TYPE_NOT_SUPPORTED,
               "BadRequest",
               null, tokenType);
      }

      // The same object is read as a BinaryExchangeType to reach its value and encoding types, and
      // is then returned as a BinaryExchangeToken.
      final BinaryExchangeType binaryExchange = (BinaryExchangeType)authnToken;

      final String valueType = trimmed(binaryExchange.getValueType());
      if (!"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego".equals(valueType)) {
         final String message =
               String.format("Internal error: unsupported token value type `%s' (expected: `%s')",
                     valueType,
                     "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego");
         log.warn(message);
         throw new WSTrustException(message, STSMessageKey.TOKEN_VALUE_TYPES_NOT_SUPPORTED,
               "BadRequest",
               null, tokenType, valueType);
      }

      final String encodingType = trimmed(binaryExchange.getEncodingType());
      if (!"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary".equals(encodingType)) {
         final String message =
               String.format("Rejecting BinaryExchange with unsupported encoding type `%s' (expected: `%s')",
                     encodingType,
                     "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
         log.info(message);
         throw new WSTrustException(message,
               STSMessageKey.BET_INVALID_ENCODING_TYPE,
               "BadRequest");
      }

      return (BinaryExchangeToken)authnToken;
   }

   /**
    * Base64-decodes the client token and hands it to the context. A bad encoding is reported as
    * BadRequest and a rejected GSS token as FailedAuthentication, both as AuthnPluginException,
    * the authentication-failure type.
    */
   private NegotiationResult processClientLeg(
         NegotiationContext context, String authnToken)
         throws CoreException {
      assert (context != null);
      assert (authnToken != null);

      if (log.isTraceEnabled()) {
         log.trace("Processing client's GSS token:\n" + authnToken);
      }

      try {
         return context.negotiate(Base64.decode(authnToken));
      } catch (IOException e) {
         final String message = "Failed to base64-decode client's GSS authentication token";
         log.info(message, e);
         throw new AuthnPluginException(message, "BET_BASE64_DECODE_FAILED", "BadRequest", e);
      } catch (NegotiationException e) {
         final String message = "GSS authentication from client could not be accepted";
         log.info(message, e);
         throw new AuthnPluginException(message, STSMessageKey.STS_AUTHENTICATION_FAILED, "FailedAuthentication", e);
      }
   }

   private void setServerChallenge(AuthnInfo stsAuthnInfo, byte[] serverLeg) {
      // A null or empty server leg leaves the AuthnInfo without a challenge token.
      if (serverLeg != null && serverLeg.length > 0) {
         final String serverLegBase64 = Base64.encode(serverLeg);

         if (log.isTraceEnabled()) {
            log.trace("Server-side GSS stack produced challenge:\n" + serverLegBase64);
         }

         final BinaryExchangeToken challengeToken = new BinaryExchangeTokenImpl(
               "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary",
               serverLegBase64,
               "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego");
         stsAuthnInfo.setChallengeToken(challengeToken);
      } else {
         log.trace("Server-side GSS stack produced no challenge");
      }
   }

   private void setAuthenticationInfo(
         AuthnInfo response, NegotiationResult negotiationResult)
         throws CoreException {
      // The status is COMPLETE only when the negotiation produced a user, and only then are the
      // authentication methods, principal and user id filled in.
      final NegotiationResult.UserId authUser = negotiationResult.getAuthenticatedUser();
      if (authUser != null) {
         response.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
         setAuthenticatedUser(response, negotiationResult.getMechanism(), authUser);

      } else {
         response.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_INCOMPLETE);
      }
   }

   private void setAuthenticatedUser(
         AuthnInfo response, final Oid authnMethod, final NegotiationResult.UserId authUser)
         throws CoreException {

      final String[] derivedAuthnMethods;
      // The mechanism Oid is compared against the known constants; anything else falls through to
      // the Windows class.
      if (SPNegoConstants.GSS_MECH_KERBEROS5.equals(authnMethod)) {
         log.info(String.format(MSG_AUTHENTICATE_BY_MECH, "Kerberos 5"));
         derivedAuthnMethods = new String[] {
               AUTHN_CLASS_KERBEROS5
         };
      } else if (SPNegoConstants.GSS_MECH_NTLMSSP.equals(authnMethod)) {
         log.info(String.format(MSG_AUTHENTICATE_BY_MECH, "NTLMSSP"));
         derivedAuthnMethods = new String[] {
               AUTHN_CLASS_WINDOWS
         };
      } else {
         // Unknown mechanism: log it, use the generic AC and carry on.
         log.info(String.format(
               MSG_AUTHENTICATE_BY_MECH + " (friendly name is unknown)",
               authnMethod.toString()));
         derivedAuthnMethods = new String[] {
               AUTHN_CLASS_WINDOWS
         };
      }

      // Set the client authentication methods
      response.setAuthnMethods(derivedAuthnMethods);

      Principal imsPrincipal = null;
      String principalDomain = null;
      try {
         // The lookup checks the principal's state as the other token plug-ins do. A principal
         // that no longer exists, or whose state fails a check, counts as a failed authentication,
         // while any other lookup error is reported as a request failure.
         imsPrincipal = _imsUtil.getPrincipal(authUser.getRealm(), authUser.getUsername(),
               PrincipalStates.EXPIRATION_DATE, PrincipalStates.EXTERNAL_IS_DISABLED, PrincipalStates.LOCAL_ENABLED,
               PrincipalStates.NATIVE_EXPIRATION_DATE, PrincipalStates.START_DATE);
         // The domain is resolved from the principal's identity source and is used below to build
         // the UPN in place of the realm the negotiation reported.
         principalDomain =_imsUtil.getDomainNameFromGUID(imsPrincipal.getIdentitySource());
      } catch (DataNotFoundException e) {
         log.warn(MSG_USER_REMOVED_ERROR, e);
         throw new AuthnPluginException(MSG_USER_REMOVED_ERROR, STSMessageKey.STS_AUTHENTICATION_FAILED, "FailedAuthentication", e);
      } catch (AuthnPluginException e) {
         throw e;
      } catch (LocalizableException e) {
         final String message = String.format(
               "Unexpected exception while searching for principal %s",
               authUser.toString());
         log.warn(message, e);
         throw new WSTrustException(message,
               STSMessageKey.INT_ERR_CREATING_SAML_TKN,
               "RequestFailed", e);
      }

      // First cache the Principal in the opaque field
      response.setOpaque(imsPrincipal);

      // Then Set the user name in UPN format
      final String normalizedName = NegotiationResult.UserId.toUpn(
            authUser.getUsername(),
            principalDomain);
      // The UPN is built from the negotiated username and the domain resolved from the directory
      // lookup.
      log.info(String.format("Authenticated user: %s", normalizedName));
      response.setUserId(normalizedName);
   }

   /**
    * A factory failure is a server-side problem, so it is reported as RequestFailed through
    * WSTrustException rather than as a failed authentication.
    */
   private NegotiationContext createNegotiationContext()
         throws CoreException {
      try {
         return _contextFactory.create();
      } catch (NegotiationException e) {
         final String message =
               "Unable to start authentication negotiation: error creating GSS context";
         log.error(message, e);
         throw new WSTrustException(message,
               "INT_ERROR_CREATING_GSS_CONTEXT", "RequestFailed", e);
      }
   }
   
   /**
    * Maps null to "" so that comparisons and messages never see null, and ignores surrounding
    * whitespace, so " value " matches "value".
    */
   private static String trimmed(String str) {
      return (str == null)
            ? ""
            : str.trim();
   }
}
