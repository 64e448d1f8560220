/*
 * Carries a request for the integration script of one agent and agent type. The caller sets both
 * inputs, execution runs through the inherited execute methods, and the script text comes back in
 * javaScript. isReadyToCallExecute requires both inputs to be non-blank, copyResult transfers the
 * script from the executed copy, and reset clears all three fields for reuse.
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

public class GetRBAAgentIntegrationScriptCommand extends TargetableCommand {
   private static final long serialVersionUID = 7746345343159802985L;

   // Input parameters
   private String agentID;
   private String agentType;

   // Output parameters
   private String javaScript;

   public String getAgentID() {
      return agentID;
   }

   public void setAgentID(String id) {
      agentID = id;
   }

   public String getAgentType() {
      return agentType;
   }

   public void setAgentType(String agentType) {
      this.agentType = agentType;
   }

   public String getJavaScript() {
      return javaScript;
   }

   public void setJavaScript(String javaScript) {
      this.javaScript = javaScript;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // Both must be non-blank, so a valid ID with a type of "" or " " still blocks execution.
      if (!StringUtils.isBlank(agentID) && !StringUtils.isBlank(agentType)) {
         return true;
      }
      return false;
   }

   @Override
   public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      // Delegates unchanged; the override only restates the checked exceptions callers must
      // handle.
      super.execute();
   }

   @Override
   public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      super.execute(target);
   }

   @Override
   protected void copyResult(TargetableCommand srcCmd) throws SystemException {
      // Only the output moves; the inputs on this instance stay as the caller set them.
      this.javaScript = ((GetRBAAgentIntegrationScriptCommand) srcCmd).javaScript;
   }

   @Override
   protected boolean hasReturnResult() {
      return true;
   }

   @Override
   public void reset() {
      agentID = null;
      agentType = null;
      javaScript = null;
   }
}
