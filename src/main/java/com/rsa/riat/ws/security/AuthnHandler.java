/*
 * Base of a chain of authentication handlers. Callers use the final invoke method, which wraps the
 * subclass's doInvoke with a check that the principal's user ID did not change. Handlers pass
 * control on by calling successor.invoke inside doInvoke, so a handler that forwards needs
 * setSuccessor called first. All handlers share one AuthnInfo, and each handler gets the attribute
 * fetcher and the authentication broker injected by Spring.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.FetchUserAttributes;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.authn.impl.AuthenticationBroker;

import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

public abstract class AuthnHandler {
   
   protected static final TraceLog logger = TraceLog.getTraceLogger(AuthnHandler.class);
   
   protected static final WSTrustElementFactory trustElementFactory = WSTrustElementFactory
                                                                          .getInstance();
   
   @Autowired(required = true)
   protected FetchUserAttributes fetchUserAttributes;

   @Autowired(required = true)
   protected AuthenticationBroker authenticationBroker;

   protected AuthnHandler successor;

   protected final void invoke(STSAuthenticationContext stsAuthnContext, Element secHeader,
            AuthnInfo authnInfo) throws CoreException
   {
      // The ID is captured before doInvoke. Because doInvoke also runs every handler further down
      // the chain, the check below covers tokens found anywhere later in the request.
      String userId = null;
      if (isUserIdSet(authnInfo))
         userId = authnInfo.getOpaque().getUserID();
      doInvoke(stsAuthnContext, secHeader, authnInfo);
      // The check fires only when an ID existed both before and after, and it ignores case. For
      // example, "Alice" followed by "alice" passes, while "Alice" followed by "bob" throws
      // MULTIPLE_AUTHN_TOKENS_IN_REQ.
      if (isUserIdSet(authnInfo) && userId != null
          && !authnInfo.getOpaque().getUserID().equalsIgnoreCase(userId)) {
         String message = "Multiple authentication tokens refering to different principals found in the request";
         throw new AuthnPluginException(message, STSMessageKey.MULTIPLE_AUTHN_TOKENS_IN_REQ);
      }
   }

   /**
    * True only when authnInfo, its principal and that principal's user ID are all non-null.
    */
   private boolean isUserIdSet(AuthnInfo authnInfo)
   {
      return null != authnInfo && null != authnInfo.getOpaque()
             && null != authnInfo.getOpaque().getUserID();
   }

   protected abstract void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader,
            AuthnInfo authnInfo) throws CoreException;

   /**
    * Links the next handler, which forwarding subclasses call from doInvoke.
    */
   public void setSuccessor(AuthnHandler successor)
   {
      this.successor = successor;
   }
}
