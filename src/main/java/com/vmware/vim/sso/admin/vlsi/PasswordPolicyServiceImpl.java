/*
 * Lets remote clients read and replace the local password policy by forwarding to a
 * PasswordPolicyConfigurator. Both operations wrap their work in an anonymous VmodlMethod with a
 * fixed audit message and pass it with the caller's future and the class logger to
 * VmodlEnhancer.invokeVmodlMethod. VmodlTypeConversions translates between the binding
 * PasswordPolicy and the delegate's policy type in each direction, converting on the way in for
 * updates and on the way out for reads.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.PasswordPolicy;
import com.vmware.vim.binding.sso.admin.PasswordPolicyService;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PasswordPolicyServiceImpl extends ManagedObjectBase
   implements PasswordPolicyService {

   private static final Log log = LogFactory.getLog(
         PasswordPolicyServiceImpl.class);

   private final PasswordPolicyConfigurator _delegate;

   public PasswordPolicyServiceImpl(final String managedObjectId,
         final AdapterServer adapterServer,
         final PasswordPolicyConfigurator policyConfigurator) {
      super(managedObjectId, adapterServer);
      // Enforced only with assertions enabled; otherwise a null configurator fails on the first
      // call().
      assert policyConfigurator != null;
      _delegate = policyConfigurator;
   }

   @Override
   public void getLocalPasswordPolicy(final Future<PasswordPolicy> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PasswordPolicy>() {
         @Override
         public String getAuditLog() {
            return "Getting local password policy";
         }

         @Override
         public PasswordPolicy call() throws NotAuthenticatedException {
            // The delegate's policy is converted to the binding type before it becomes the result.
            return VmodlTypeConversions.toVmodl(_delegate.getLocalPasswordPolicy());
         }
      }, future, log);
   }

   @Override
   public void updateLocalPasswordPolicy(final PasswordPolicy policy,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Updating local password policy";
         }

         @Override
         public Void call() throws InvalidPasswordPolicyException,
               NotAuthenticatedException {
            // Conversion happens inside call(), so its failures leave the same way as the
            // delegate's; a policy the delegate rejects is declared to fail with
            // InvalidPasswordPolicyException, and success yields a null Void.
            _delegate.updateLocalPasswordPolicy(VmodlTypeConversions.fromVmodl(policy));
            return null;
         }
      }, future, log);
   }
}
