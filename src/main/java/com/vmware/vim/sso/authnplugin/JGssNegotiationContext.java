/*
 * Accepts server-side SPNEGO or Kerberos 5 security contexts through the Java GSS-API. The
 * constructor logs in a service subject using the named JAAS login configuration, acquires
 * accept-only credentials as that subject and builds one GSS context from them. Each negotiate
 * call feeds one client token into that same context and returns the reply token, the mechanism
 * and, once the context is established, the user. After dispose the context is null, so negotiate
 * throws IllegalStateException.
 */
package com.vmware.vim.sso.authnplugin;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class uses standardized Java GSS-API to implement GSS SPNEGO negotiation context.
 */
@Deprecated
public final class JGssNegotiationContext implements NegotiationContext {
   private static final Log log = LogFactory.getLog(JGssNegotiationContext.class);

   private final LoginContext _serviceLoginContext;
   private GSSContext _gssContext;

   public JGssNegotiationContext(String serviceLoginConfig, final String serviceName) throws NegotiationException {
      Subject serviceSubject = new Subject();
      try {
         _serviceLoginContext = new LoginContext(serviceLoginConfig, serviceSubject);
         // The login must come before credential creation, because createCredential below runs as
         // serviceSubject and relies on what this login puts into that subject.
         _serviceLoginContext.login();
      } catch (LoginException e){
         throw new NegotiationException(e);
      }

      try {
         final GSSManager manager = GSSManager.getInstance();
         // The service name is parsed as a host-based service name, in the service@host form.
         final GSSName serviceNameId = manager.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);
         // Subject.doAs runs the credential creation with serviceSubject as the current subject.
         // Checked exceptions thrown from run arrive wrapped in a PrivilegedActionException, which
         // the second catch below handles.
         GSSCredential serviceCred = Subject.doAs(serviceSubject,
                  new PrivilegedExceptionAction<GSSCredential>() {
                     @Override
                     public GSSCredential run() throws Exception {
                        // Both mechanisms are requested so that the context can accept
                        // SPNEGO-wrapped tokens as well as raw Kerberos 5 tokens. ACCEPT_ONLY
                        // limits the credential to the acceptor role.
                        return manager.createCredential(
                                 serviceNameId, GSSCredential.INDEFINITE_LIFETIME,
                                 new Oid[] { SPNegoConstants.GSS_MECH_SPNEGO, SPNegoConstants.GSS_MECH_KERBEROS5 },
                                 GSSCredential.ACCEPT_ONLY);
                     }
                  });

         _gssContext = manager.createContext(serviceCred);

      } catch (GSSException e) {
         throw new NegotiationException(e);
      } catch (PrivilegedActionException e) {
         throw new NegotiationException(e);
      }
   }

   @Override
   public NegotiationResult negotiate(byte[] clientToken) throws NegotiationException {
      if (_gssContext == null)
         throw new IllegalStateException("Cannot `negotiate' with disposed context.");

      // This method name is somewhat misleading since this will actually handle only a single leg in the negotiation.
      // It is a responsibility of the caller to keep the context around as long as the negotiation is not over.
      byte[] serverLeg;
      try {
         // One leg only: the context keeps its state between calls. The returned token may be null
         // when there is nothing to send back, and it is passed to the result unchanged.
         serverLeg = _gssContext.acceptSecContext(clientToken, 0, clientToken.length);
      } catch (GSSException e) {
         throw new NegotiationException(e);
      }

      Oid mech;
      try {
         mech = _gssContext.getMech();
      } catch (GSSException e) {
         throw new NegotiationException(e);
      }

      // A null user tells the caller that negotiation is not finished, so it must keep this
      // context for the next client token.
      NegotiationResult.UserId authnUser = _gssContext.isEstablished() ? getAuthenticatedUserFromContext() : null;

      return new NegotiationResult(serverLeg, mech, authnUser);
   }

   /**
    * Reads the initiator's name from the established context and treats it as a UPN. A null name
    * and an empty name both fail with "Authentication failed".
    */
   private NegotiationResult.UserId getAuthenticatedUserFromContext() throws NegotiationException {
      assert _gssContext.isEstablished();

      // Extract username from the completed GSS negotiation context

      GSSName srcName;
      try {
         srcName = _gssContext.getSrcName();
      } catch (GSSException e) {
         throw new NegotiationException(e);
      }
      final String username = srcName == null ? null : srcName.toString();
      if (username == null || username.isEmpty()) {
         throw new NegotiationException("Authentication failed");
      }

      return NegotiationResult.UserId.fromUpn(username);
   }

   @Override
   public void dispose() {
      // The null check lets dispose run more than once. Later calls do nothing.
      if (_gssContext != null) {
         try {
            _gssContext.dispose();
         } catch (Exception masked) {
            /* At least swallow the exception and warn. */
            log.warn("Unexpected error disposing for GSS Context", masked);
         }
         // Clearing the field is what makes any later negotiate call throw IllegalStateException.
         _gssContext = null;
      }
   }
}
