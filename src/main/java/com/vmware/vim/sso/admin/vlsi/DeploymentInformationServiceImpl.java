/*
 * Exposes deployment facts as a remotely callable managed object by forwarding three asynchronous
 * operations to a DeploymentInformation delegate. Each operation builds an anonymous VmodlMethod
 * whose getAuditLog() gives a fixed message and whose call() queries the delegate, then passes it
 * with the caller's future and the class logger to VmodlEnhancer.invokeVmodlMethod. The two
 * package retrievals share streamToVmodlBinary, which turns the delegate's InputStream into a
 * Binary and takes charge of closing that stream.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.DeploymentInformationService;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeploymentInformationServiceImpl extends ManagedObjectBase
   implements DeploymentInformationService {

   private static final Log log =
         LogFactory.getLog(DeploymentInformationServiceImpl.class);

   private final DeploymentInformation _delegate;

   public DeploymentInformationServiceImpl(
         final String managedObjectId,
         final AdapterServer adapterServer,
         final DeploymentInformation deploymentInfo) {
      super(managedObjectId, adapterServer);
      // Checked only when the JVM runs with assertions enabled; otherwise a null delegate is not
      // rejected here and shows up later as a NullPointerException inside call().
      assert deploymentInfo != null;
      _delegate = deploymentInfo;
   }

   @Override
   public void isMultiSiteDeployment(final Future<Boolean> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Boolean>() {
         @Override
         public String getAuditLog() {
            return "Checking for multisite deployment";
         }

         @Override
         public Boolean call() throws NotAuthenticatedException {
            return _delegate.isMultiSiteDeployment();
         }
      }, future, log);
   }

   @Override
   public void retrieveHaBackupConfigurationPackage(
         final Future<Binary> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Binary>() {
         @Override
         public String getAuditLog() {
            return "Retrieving HA backup configuration package";
         }

         @Override
         public Binary call() throws NotAuthenticatedException {
            // The stream the delegate returns goes straight into streamToVmodlBinary, which closes
            // it, so neither this call() nor its caller closes the stream.
            return streamToVmodlBinary(_delegate
                  .retrieveHaBackupConfigurationPackage());
         }
      }, future, log);
   }

   @Override
   public void retrieveReplicaConfigurationPackage(final Future<Binary> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<Binary>() {
         @Override
         public String getAuditLog() {
            return "Retrieving replication configuration package";
         }

         @Override
         public Binary call() throws NotAuthenticatedException {
            // Same shape as the HA package above: the delegate's stream is converted and closed in
            // one step inside call().
            return streamToVmodlBinary(_delegate
                  .retrieveReplicaConfigurationPackage());
         }
      }, future, log);
   }

   /**
    * Reads the whole stream into a Binary via VmodlTypeConversions.toVmodl; the try-with-resources
    * closes the stream after conversion whether it succeeds or throws, and any IOException from
    * reading or closing is rethrown as InternalError, which leaves call() in place of a result.
    */
   private Binary streamToVmodlBinary(final InputStream stream)
         throws InternalError {
      try (stream) {
         return VmodlTypeConversions.toVmodl(stream);
      } catch (final IOException e) {
         throw new InternalError(
               "Error reading from local file or in-memory stream!", e);
      }
   }

}
