/*
 * Moves the full replication state of a multi-site deployment in and out as a Java-serialized byte
 * stream. Each public operation first checks that the deployment is multi-site, then runs a
 * replication command through the shared CommandExecutor. Export runs its command, serializes the
 * result into an in-memory buffer and returns that buffer as a stream. Import deserializes a list
 * under a class filter, wraps it in an import command and runs it. Command and system failures are
 * translated into the admin API's exceptions in one place.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.replication.attended.cmd.ExportFullDataCommand;
import com.vmware.vim.sso.replication.attended.cmd.ImportFullDataCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

final
class ReplicationImpl implements Replication {
   /**
    * The classes exportFullState writes (the list's element array is an Object array);
    * importFullState reads no others.
    */
   private static final ObjectInputFilter FULL_STATE_CLASSES = ObjectInputFilter.Config.createFilter(
         "java.util.ArrayList;java.lang.Object;com.rsa.riat.replication.data.ReplicatedTransactionDTO;"
         + "com.rsa.riat.replication.data.ReplicaId;!*");

   private final CommandExecutor _exec;
   private final DeploymentInformation _deploymentInformation;

   ReplicationImpl(final CommandExecutor exec, final DeploymentInformation deploymentInformation) {
      assert exec != null;
      assert deploymentInformation != null;

      _exec = exec;
      _deploymentInformation = deploymentInformation;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public InputStream exportFullState()
      throws NotAuthenticatedException, UnsupportedOperationException, InternalError {

      checkDeployment();

      final ExportFullDataCommand cmd = new ExportFullDataCommand();
      // The command must run before its result is read for serialization.
      execInt(cmd);

      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      try {
         final ObjectOutputStream oos = new ObjectOutputStream(os);
         try {
            oos.writeObject(cmd.result());
         }
         finally {
            // Closing flushes the object stream's buffered bytes into os, so toByteArray below
            // sees the complete serialized result.
            oos.close();
         }
      }
      catch (final IOException e) {
         throw new InternalError("Error serializing replication state!", e);
      }
      finally {
         try {
            os.close();
         }
         catch (final IOException e) {
            // Should never happen, as ByteArrayOutputStream.close() is a no-op
            throw new InternalError("Unable to close the buffer!", e);
         }
      }

      // The whole state is held in memory, and the returned stream reads a copy of those bytes.
      return new ByteArrayInputStream(os.toByteArray());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void importFullState(final InputStream fullState)
      throws NotAuthenticatedException, IOException, UnsupportedOperationException,
             IllegalArgumentException, InternalError {
      checkDeployment();

      List<ReplicatedTransactionDTO> fullData = null;
      try {
         final ObjectInputStream ois = new ObjectInputStream(fullState);
         try {
            // The filter is installed before readObject, because it cannot be set once reading has
            // begun. Any class outside the list makes readObject throw InvalidClassException,
            // which reaches the caller as the declared IOException.
            ois.setObjectInputFilter(FULL_STATE_CLASSES);
            fullData = (List<ReplicatedTransactionDTO>) ois.readObject();
         }
         finally {
            // Closing the object stream also closes the caller's fullState.
            ois.close();
         }
      }
      catch (final ClassNotFoundException e) {
         throw new InternalError("Error derializing the replication state!", e);
      }

      final ImportFullDataCommand cmd;
      try {
         cmd = new ImportFullDataCommand(fullData);
      }
      catch (final InvalidArgumentException ex) {
         // A list rejected by the import command's constructor is reported as a bad argument
         // before any command executes.
         throw new IllegalArgumentException("Bad argument provided!", ex);
      }
      execInt(cmd);
   }

   private void checkDeployment()
      throws NotAuthenticatedException {
      // A single-site deployment rejects both operations before any data is read or any command
      // runs.
      if (!_deploymentInformation.isMultiSiteDeployment()) {
         throw new UnsupportedOperationException("This operation is valid only in multi-site deployments!");
      }
   }

   /**
    * Runs the command and maps its failures: the command's own unsupported-operation exception
    * becomes the standard UnsupportedOperationException, and other command errors and system
    * errors become InternalError.
    */
   private void execInt(final TargetableCommand cmd) {
      try {
         _exec.execute(cmd);
         return;
      }
      catch (final com.vmware.vim.sso.replication.attended.cmd.UnsupportedOperationException e) {
         throw new UnsupportedOperationException(e);
      }
      catch (final CommandException e) {
         throw new InternalError("Unexpected application exception occured!", e);
      }
      catch (final SystemException e) {
         throw new InternalError("System error occured!", e);
      }
   }
}
