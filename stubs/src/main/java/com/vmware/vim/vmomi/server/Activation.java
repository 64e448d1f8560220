/*
 * Stand-in for com.vmware.vim.vmomi.server.Activation of the web-service framework (not to be had):
 * one call of a managed method, with its request and the caller's session.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.List;

public class Activation {
   private final Request request;
   private final Session session;
   private final ManagedMethod method;

   public Activation(Request request, Session session, ManagedMethod method) {
      this.request = request;
      this.session = session;
      this.method = method;
   }

   public Request getRequest() {
      return request;
   }

   public Session getSession() {
      return session;
   }

   public ManagedMethod getMethod() {
      return method;
   }

   /**
    * @return the SAML token of the request, its signature checked against the given certificates,
    *         or null when the request carries none.
    */
   public SamlToken findSamlToken(List<X509Certificate> trustedCertificates)
         throws InvalidSignatureException, SignatureValidationException {
      String xml = request.getSamlToken();
      if (xml == null) {
         return null;
      }
      try {
         return DefaultTokenFactory.createToken(xml,
               trustedCertificates.toArray(new X509Certificate[trustedCertificates.size()]));
      } catch (InvalidTokenException e) {
         throw new SignatureValidationException(e.getMessage(), e);
      } catch (RuntimeException e) {
         throw new InvalidSignatureException(e.getMessage(), e);
      }
   }
}
