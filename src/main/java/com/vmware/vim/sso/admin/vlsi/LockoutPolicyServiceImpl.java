/*
 * Lets remote clients read and replace the account lockout policy by forwarding to a
 * LockoutPolicyConfigurator. Both operations wrap their work in an anonymous VmodlMethod with a
 * fixed audit message and pass it with the caller's future and the class logger to
 * VmodlEnhancer.invokeVmodlMethod. VmodlTypeConversions translates between the binding
 * LockoutPolicy and the delegate's policy type in each direction.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.LockoutPolicy;
import com.vmware.vim.binding.sso.admin.LockoutPolicyService;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LockoutPolicyServiceImpl extends ManagedObjectBase
   implements LockoutPolicyService {

   private static final Log log = LogFactory.getLog(
         LockoutPolicyServiceImpl.class);

   private final LockoutPolicyConfigurator _delegate;

   public LockoutPolicyServiceImpl(final String managedObjectId,
         final AdapterServer adapterServer,
         final LockoutPolicyConfigurator lockoutConfigurator) {
      super(managedObjectId, adapterServer);
      // Enforced only with assertions enabled; otherwise a null configurator fails on the first
      // call().
      assert lockoutConfigurator != null;
      _delegate = lockoutConfigurator;
   }

   @Override
   public void getLockoutPolicy(final Future<LockoutPolicy> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<LockoutPolicy>() {
         @Override
         public String getAuditLog() {
            return "Getting the lockout policy";
         }

         @Override
         public LockoutPolicy call() throws NotAuthenticatedException {
            // The delegate's policy is converted to the binding type before it becomes the result.
            return VmodlTypeConversions.toVmodl(_delegate.getLockoutPolicy());
         }
      }, future, log);
   }

   @Override
   public void updateLockoutPolicy(final LockoutPolicy policy,
         final Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Updating lockout policy";
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            // The incoming binding policy is converted inside call(), so a conversion failure
            // leaves by the same route as a delegate failure; on success the Void result is null.
            _delegate.updateLockoutPolicy(VmodlTypeConversions.fromVmodl(policy));
            return null;
         }
      }, future, log);
   }
}
