/*
 * Carries a list of replicated-transaction chunks and hands it to the FullDataAssistant component
 * for import. The constructor validates the list before storing it, so a bad data set fails when
 * the command is built rather than when it executes. During execution, a privilege failure becomes
 * the command-layer privilege exception. The platform UnsupportedOperationException becomes this
 * package's command exception of the same name, and any other runtime failure becomes
 * SystemException. The command returns no result.
 */
package com.vmware.vim.sso.replication.attended.cmd;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.vmware.vim.sso.replication.attended.FullDataAssistant;

import java.util.List;

public final class ImportFullDataCommand extends TargetableCommand {

   private static final long serialVersionUID = 737581107746338272L;

   private final List<ReplicatedTransactionDTO> _fullData;

   public ImportFullDataCommand(List<ReplicatedTransactionDTO> fullData)
         throws InvalidArgumentException {
      // Rejects a null or empty list, a null chunk, or chunks naming different replicas; the list
      // is then kept by reference, not copied.
      check(fullData);
      _fullData = fullData;
   }

   @Override
   public void reset() {
      // No protocol state information.
   }

   @Override
   protected void performExecute() throws CommandException, SystemException {
      final FullDataAssistant assistant = ComponentUtils
            .getBean(FullDataAssistant.class);
      assert assistant != null : "Missing component due to either bad server-side deployment or wrong client-side invocation!";
      try {
         assistant.importData(_fullData);
      } catch (InsufficientPrivilegeException ipe) {
         throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
      } catch (java.lang.UnsupportedOperationException ex) {
         throw new UnsupportedOperationException(ex.getMessage());
      } catch (RuntimeException ex) {
         throw new SystemException(ex);
      }
   }

   @Override
   protected boolean hasReturnResult() {
      return false;
   }

   private void check(List<ReplicatedTransactionDTO> fullData)
         throws InvalidArgumentException {
      if (fullData == null || fullData.isEmpty()) {
         throw newInvalidExc("Import data not provided!");
      } else {
         // Holds the previous chunk's replica Id and is null before the first chunk, so each chunk
         // is compared only with the one before it. For Ids A, A, B, the third chunk throws.
         Id replicaId = null;

         for (ReplicatedTransactionDTO chunk : fullData) {
            if (chunk == null) {
               throw newInvalidExc("Null data chunk provided!");
            } else if (replicaId != null
                  && !replicaId.equals(chunk.getReplicaId())) {
               throw newInvalidExc("More than one replica Id found!");
            }
            replicaId = chunk.getReplicaId();
         }
      }
   }

   /**
    * Passes null and an empty array as the two further constructor arguments, as this package's
    * UnsupportedOperationException also does.
    */
   private InvalidArgumentException newInvalidExc(String msg) {
      return new InvalidArgumentException(msg, null, new Object[0]);
   }
}
