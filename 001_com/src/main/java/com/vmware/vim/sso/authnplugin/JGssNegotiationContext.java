/*
 * Accepts SPNEGO or Kerberos 5 tokens on the service side through JAAS and Java GSS. The
 * constructor logs a fresh subject in with the named JAAS configuration. Acting as that subject,
 * it gets an accept-only credential for the host-based service name and builds one GSS context
 * from it. Each negotiate call feeds the next client token into that same context and returns the
 * reply token, the mechanism and, once the context is established, the user. dispose releases the
 * context, after which negotiate throws.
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
 * An implementation of {@link NegotiationContext} based on JAAS/JGSS.
 *
 * This NegotiationContext implements SPNEGO support and will prefer the gss_mech_spnego mechanism among its
 * supported mechanisms (SPNEGO, KRB5).
 */
@Deprecated
public final class JGssNegotiationContext implements NegotiationContext {

   private static final Log log = LogFactory.getLog(JGssNegotiationContext.class);

   private final LoginContext _serviceLoginContext;
   /**
    * Not final because dispose sets it to null, and null is the disposed state that negotiate
    * checks for.
    */
   private GSSContext _gssContext;

   public JGssNegotiationContext(String serviceLoginConfig, String serviceName) throws NegotiationException {
      final Subject service = new Subject();
      try {
         _serviceLoginContext = new LoginContext(serviceLoginConfig, service);
         // Login failures are wrapped, so callers only see NegotiationException from construction.
         _serviceLoginContext.login();
      } catch (LoginException e) {
         throw new NegotiationException(e);
      }

      try {
         final GSSManager manager = GSSManager.getInstance();
         // NT_HOSTBASED_SERVICE names take the "service@host" form, so serviceName must follow it.
         final GSSName serviceNameId = manager.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);

         // Runs inside doAs on the logged-in subject, so the credential lookup sees what the login
         // placed in that subject.
         GSSCredential serviceCred = Subject.doAs(service, new PrivilegedExceptionAction<GSSCredential>() {
            public GSSCredential run() throws Exception {
               return manager.createCredential(
                     serviceNameId,
                     GSSCredential.INDEFINITE_LIFETIME,
                     // Ordered by preference.
                     new Oid[] { SPNegoConstants.GSS_MECH_SPNEGO, SPNegoConstants.GSS_MECH_KERBEROS5 },
                     GSSCredential.ACCEPT_ONLY
               );
            }
         });

         // One acceptor context is created here and reused by every leg of a multi-round exchange,
         // which is why the instance holds state.
         _gssContext = manager.createContext(serviceCred);
      } catch (GSSException e) {
         throw new NegotiationException(e);
      } catch (PrivilegedActionException e) {
         throw new NegotiationException(e);
      }
   }

   public NegotiationResult negotiate(byte[] clientToken) throws NegotiationException {
      if (_gssContext == null) {
         throw new IllegalStateException("Cannot `negotiate' with disposed context.");
      }

      byte[] serverLeg;
      try {
         // The whole token is consumed from offset 0, so clientToken must be non-null; the
         // returned reply token is passed through unchanged.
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

      // Intermediate legs return a null user, which tells the caller to send serverLeg and wait
      // for the next client token.
      NegotiationResult.UserId authnUser = _gssContext.isEstablished() ? getAuthenticatedUserFromContext() : null;

      return new NegotiationResult(serverLeg, mech, authnUser);
   }

   private NegotiationResult.UserId getAuthenticatedUserFromContext() throws NegotiationException {
      assert _gssContext.isEstablished();

      GSSName srcName;
      try {
         srcName = _gssContext.getSrcName();
      } catch (GSSException e) {
         throw new NegotiationException(e);
      }

      String username = (srcName == null) ? null : srcName.toString();

      // The authenticated name is assumed to be of type Kerberos Principal.
      if (username == null || username.isEmpty()) {
         // Complain about contexts established but with unknown username
         throw new NegotiationException("Authentication failed");
      } else {
         // A non-empty name is taken as a UPN as is; null or empty fails even though the context
         // is established.
         return NegotiationResult.UserId.fromUpn(username);
      }
   }

   /**
    * The null check makes a second dispose a no-op.
    */
   public void dispose() {
      if (_gssContext != null) {
         try {
            _gssContext.dispose();
         } catch (Exception masked) {
            // Any exception is logged rather than thrown, so dispose never propagates a failure
            // from the GSS context.
            log.warn("Unexpected error disposing for GSS Context", masked);
         }
         // Cleared even when dispose failed, so negotiate rejects this instance from now on.
         _gssContext = null;
      }
   }
}
