/*
 * Serves reading and updating of the SMTP configuration, and sending mail, as VMODL methods. Each
 * method wraps one SmtpConfigurator call in VmodlEnhancer.invokeVmodlMethod with a fixed audit
 * text. Values are converted between VMODL and internal types on the way in or out, and the
 * outcome reaches the caller's Future.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.MailContent;
import com.vmware.vim.binding.sso.admin.SmtpConfig;
import com.vmware.vim.binding.sso.admin.SmtpManagementService;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SmtpConfigNotSetException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmtpManagementServiceImpl extends ManagedObjectBase implements SmtpManagementService {

   private static final Log log = LogFactory.getLog(SmtpManagementServiceImpl.class);

   /**
    * All three operations call this; the constructor asserts it is non-null.
    */
   private final SmtpConfigurator _delegate;

   public SmtpManagementServiceImpl(String moId, AdapterServer server, SmtpConfigurator delegate) {
      super(moId, server);
      assert delegate != null;
      _delegate = delegate;
   }

   @Override
   public void getSmtpConfiguration(Future<SmtpConfig> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<SmtpConfig>() {
         @Override
         public String getAuditLog() {
            return "Retrieving SMTP configuration";
         }

         @Override
         public SmtpConfig call() throws NotAuthenticatedException,
               SmtpConfigNotSetException {
            // The delegate's internal configuration is converted back to the VMODL SmtpConfig
            // before it is returned.
            return VmodlTypeConversions.toVmodl(_delegate.getSMTPConfiguration());
         }
      }, future, log);
   }

   @Override
   public void updateSmtpConfiguration(final SmtpConfig config, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Updating SMTP configuration";
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            // The VMODL config is converted to the internal type before it reaches the delegate.
            _delegate.updateSMTPConfiguration(VmodlTypeConversions.fromVmodl(config));
            // Void calls must return null, the only value of type Void.
            return null;
         }
      }, future, log);
   }

   @Override
   public void sendMail(final MailContent content, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Sending email requested";
         }

         @Override
         public Void call() throws SmtpConfigNotSetException, NotAuthenticatedException {
            // The mail content is converted with VmodlTypeConvertions from the vlsi util package,
            // a different class from the VmodlTypeConversions used for the SMTP configuration.
            _delegate.sendMail(VmodlTypeConvertions.fromVmodl(content));
            return null;
         }
      }, future, log);
   }
}
