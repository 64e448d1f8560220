/*
 * Fetches the FullDataAssistant component, asks it for a full snapshot of replicated transactions,
 * and keeps the returned chunks as this command's result. performExecute fills the result,
 * copyResult takes it from another instance of this command, and reset clears it. A checked
 * privilege failure is rewrapped as the command-layer privilege exception, and any runtime failure
 * is rewrapped as SystemException.
 */
package com.vmware.vim.sso.replication.attended.cmd;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.vmware.vim.sso.replication.attended.FullDataAssistant;

import java.util.List;

public final class ExportFullDataCommand extends TargetableCommand {

   private static final long serialVersionUID = -1634207259285347936L;

   /**
    * Null until performExecute succeeds or copyResult runs, and null again after reset.
    */
   private List<ReplicatedTransactionDTO> _fullData;

   public List<ReplicatedTransactionDTO> result() {
      return _fullData;
   }

   @Override
   public void reset() {
      _fullData = null;
   }

   @Override
   protected void performExecute() throws CommandException, SystemException {
      final FullDataAssistant assistant = ComponentUtils
            .getBean(FullDataAssistant.class);
      assert assistant != null : "Missing component due to either bad server-side deployment or wrong client-side invocation!";
      try {
         _fullData = assistant.exportData();
      } catch (InsufficientPrivilegeException ipe) {
         // Fully qualified because the imported checked exception has the same simple name.
         throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
      } catch (RuntimeException ex) {
         throw new SystemException(ex);
      }
   }

   @Override
   protected void copyResult(TargetableCommand tc) throws SystemException {
      // The cast throws ClassCastException if tc is any other command type.
      final ExportFullDataCommand cmd = (ExportFullDataCommand) tc;
      _fullData = cmd.result();
   }

   @Override
   protected boolean hasReturnResult() {
      return true;
   }
}
