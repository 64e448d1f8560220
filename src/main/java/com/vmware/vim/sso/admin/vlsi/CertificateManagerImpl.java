/*
 * Serves certificate management requests by passing each one to a CertificateManagement delegate.
 * Every method wraps its work in an anonymous VmodlEnhancer.VmodlMethod. That object's getAuditLog
 * gives a description, and its call converts between string forms and certificate objects where
 * needed and invokes the delegate. The method, the caller's future and the class logger are then
 * handed to VmodlEnhancer.invokeVmodlMethod.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.CertificateManager;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.security.cert.CertificateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertificateManagerImpl extends ManagedObjectBase implements CertificateManager {

   private static final Log log = LogFactory.getLog(CertificateManagerImpl.class);

   /**
    * Holds the certificate store that all four operations act on, and the constructor asserts that
    * it is non-null.
    */
   private final CertificateManagement _delegate;

   private CertificateManagerImpl(String moId, AdapterServer server, CertificateManagement delegate) {
      super(moId, server);
      assert delegate != null;
      _delegate = delegate;
   }

   @Override
   public void addCertificate(final String certificate, Future<Boolean> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Boolean>() {
         @Override
         public String getAuditLog() {
            return "Adding certificate";
         }

         @Override
         public Boolean call() throws NotAuthenticatedException, CertificateException {
           // The string is turned into a certificate object before the delegate sees it, and the
           // declared CertificateException covers failures in converting or adding it.
           return _delegate.addCertificate(VmodlTypeConversions.certificateFromVmodl(certificate));
         }
      }, future, log);
   }

   @Override
   public void getAllCertificates(Future<String[]> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<String[]>() {
         @Override
         public String getAuditLog() {
            return "Getting all the certificates";
         }

         @Override
         public String[] call() throws NotAuthenticatedException {
           // The delegate's certificates are turned back into an array of strings for the remote
           // caller.
           return VmodlTypeConvertions.certificatesToVmodl(_delegate.getAllCertificates());
         }
      }, future, log);
   }

   @Override
   public void findCertificate(final String fingerprint, Future<String> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<String>() {
         @Override
         public String getAuditLog() {
            return "Finding certificate by fingerpring";
         }

         @Override
         public String call() throws NotAuthenticatedException {
            // The fingerprint is passed through unchanged, and only the certificate found is
            // converted to its string form.
            return VmodlTypeConversions.certificateToVmodl(_delegate.findCertificate(fingerprint));
         }
      }, future, log);
   }

   @Override
   public void deleteCertificate(final String fingerprint, Future<Boolean> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Boolean>() {
         @Override
         public String getAuditLog() {
            return "Deleting certificate by fingerprint";
         }

         @Override
         public Boolean call() throws NotAuthenticatedException {
           // The delegate's Boolean is returned as is, with no conversion.
           return _delegate.deleteCertificate(fingerprint);
         }
      }, future, log);
   }

}
