/*
 * Carries a request for the authentication policy that applies to one agent. The caller sets an
 * agent ID, the inherited execute methods run the command, and the policy ID comes back in the
 * output field. isReadyToCallExecute allows execution only for a non-blank ID, copyResult moves
 * the answer from the executed copy onto this instance, and reset clears both fields so the object
 * can be reused.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

import org.apache.commons.lang.StringUtils;

public class GetRBAAgentAuthnPolicyCommand extends TargetableCommand {
   private static final long serialVersionUID = 6200348826751020921L;

   // Input parameters
   private String agentID;

   // Output parameters
   private String authnPolicyID;

   public String getAgentID() {
      return agentID;
   }

   public void setAgentID(String id) {
      this.agentID = id;
   }

   public String getAuthnPolicyID() {
      return authnPolicyID;
   }

   public void setAuthnPolicyID(String authnPolicyID) {
      this.authnPolicyID = authnPolicyID;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // Blank means null, empty or whitespace only, so an ID of "   " stops execution here.
      return !StringUtils.isBlank(agentID);
   }

   @Override
   public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
      // Delegates unchanged; the override only restates the checked exceptions callers must
      // handle.
      super.execute();
   }

   @Override
   public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
      super.execute(target);
   }

   @Override
   protected void copyResult(TargetableCommand srcCmd) throws SystemException {
      // Only the output is copied, and the cast requires srcCmd to be this same command type,
      // otherwise ClassCastException.
      this.authnPolicyID = ((GetRBAAgentAuthnPolicyCommand) srcCmd).authnPolicyID;
   }

   @Override
   protected boolean hasReturnResult() {
      return true;
   }

   @Override
   public void reset() {
      agentID = null;
      authnPolicyID = null;
   }

   @Override
   protected byte getCmdCategory() {
      return 66;
   }

}
