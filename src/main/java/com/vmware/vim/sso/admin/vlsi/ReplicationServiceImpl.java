/*
 * Adapts a Replication delegate's full-state export and import to asynchronous VMODL operations.
 * Each method wraps its work in a VmodlMethod handed to VmodlEnhancer.invokeVmodlMethod with the
 * future and log. VmodlTypeConversions moves data between Binary and InputStream, and each stream
 * is closed through release.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.admin.ReplicationService;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ReplicationServiceImpl extends ManagedObjectBase implements
      ReplicationService {
   private static final Log log = LogFactory.getLog(ReplicationServiceImpl.class);

   private final Replication _delegate;

   public ReplicationServiceImpl(String moId, AdapterServer server,
         Replication delegate) {
      super(moId, server);
      assert delegate != null;
      _delegate = delegate;
   }

   @Override
   public void exportFullState(Future<Binary> future) {
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<Binary>() {
               @Override
               public String getAuditLog() throws Exception {
                  return "Exporting the replication state";
               }

               @Override
               public Binary call() throws NotAuthenticatedException,
                     UnsupportedOperationException, InternalError {
                  // The stream is fully converted to a Binary before release closes it in finally.
                  // An IOException becomes the imported sso InternalError, which shadows
                  // java.lang.InternalError.
                  InputStream stateIn = _delegate.exportFullState();
                  try {
                     return VmodlTypeConversions.toVmodl(stateIn);
                  } catch (IOException e) {
                     throw new InternalError(
                           "Error reading from in-memory stream!", e);
                  } finally {
                     release(stateIn);
                  }
               }
            }, future, log);
   }

   @Override
   public void importFullState(final Binary fullState, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<Void>() {
               @Override
               public String getAuditLog() {
                  return "Importing the replication state";
               }

               @Override
               public Void call() throws NotAuthenticatedException,
                     UnsupportedOperationException, InternalError {
                  // The delegate only reads the stream; this method keeps ownership and closes it
                  // whether or not the import throws.
                  InputStream fullStateStream = VmodlTypeConversions.fromVmodl(fullState);
                  try {
                     _delegate.importFullState(fullStateStream);
                  } catch (IOException e) {
                     throw new InternalError(
                           "Error reading from in-memory stream!", e);
                  } finally {
                     release(fullStateStream);
                  }
                  return null;
               }
            }, future, log);
   }

   /**
    * Turns a close failure into InternalError; thrown from a finally block, it replaces any
    * exception already propagating.
    */
   private void release(InputStream in) {
      try {
         in.close();
      } catch (IOException e) {
         throw new InternalError("Error releasing the in-memory stream!", e);
      }
   }
}
