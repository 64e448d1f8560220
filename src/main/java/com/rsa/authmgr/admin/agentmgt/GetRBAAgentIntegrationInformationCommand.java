/*
 * Carries a request for the integration details of one agent. The caller sets an agent ID, and
 * after execution the command holds the target host name and port, whether a virtual host is
 * targeted, the agent host name and the agent type names. isReadyToCallExecute requires only a
 * non-null ID, copyResult transfers all five outputs from the executed copy onto this instance,
 * and reset returns every field to its default so the command can be reused.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

public class GetRBAAgentIntegrationInformationCommand extends TargetableCommand {
   private static final long serialVersionUID = -7596437019741004191L;

   // Input parameters
   private String agentID;

   // Output parameters
   private String targetHostName;
   /**
    * Reset sets this to 0, the same value an unexecuted instance holds.
    */
   private int targetHostPort;
   private boolean isTargetingVirtualHost;
   private String agentHostName;
   /**
    * The getter and setter pass the array reference through as is, so callers share it.
    */
   private String[] agentTypes;

   public String getAgentID() {
      return agentID;
   }

   public void setAgentID(String id) {
      agentID = id;
   }

   public String getTargetHostName() {
      return targetHostName;
   }

   public void setTargetHostName(String targetHostName) {
      this.targetHostName = targetHostName;
   }

   public int getTargetHostPort() {
      return targetHostPort;
   }

   public void setTargetHostPort(int targetHostPort) {
      this.targetHostPort = targetHostPort;
   }

   public boolean isTargetingVirtualHost() {
      return isTargetingVirtualHost;
   }

   public void setTargetingVirtualHost(boolean isTargetingVirtualHost) {
      this.isTargetingVirtualHost = isTargetingVirtualHost;
   }

   public String getAgentHostName() {
      return agentHostName;
   }

   public void setAgentHostName(String agentHostName) {
      this.agentHostName = agentHostName;
   }

   public String[] getAgentTypes() {
      return agentTypes;
   }

   public void setAgentTypes(String[] agentTypes) {
      this.agentTypes = agentTypes;
   }

   @Override
   protected boolean isReadyToCallExecute() {
      // Only null is rejected; unlike the other two commands, an empty or whitespace ID passes and
      // is left to GUID parsing in the executive.
      if (agentID != null)
         return true;
      else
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
      // Each field uses its own cast; a srcCmd of another type fails at this first cast with
      // ClassCastException before anything is copied.
      this.targetHostName = ((GetRBAAgentIntegrationInformationCommand) srcCmd).targetHostName;
      this.targetHostPort = ((GetRBAAgentIntegrationInformationCommand) srcCmd).targetHostPort;
      this.isTargetingVirtualHost = ((GetRBAAgentIntegrationInformationCommand) srcCmd).isTargetingVirtualHost;
      this.agentHostName = ((GetRBAAgentIntegrationInformationCommand) srcCmd).agentHostName;
      // The array reference is shared with the source command rather than copied.
      this.agentTypes = ((GetRBAAgentIntegrationInformationCommand) srcCmd).agentTypes;
   }

   @Override
   protected boolean hasReturnResult() {
      return true;
   }

   @Override
   public void reset() {
      agentID = null;
      targetHostName = null;
      // Primitive outputs go back to the values a fresh instance has.
      targetHostPort = 0;
      isTargetingVirtualHost = false;
      agentHostName = null;
      agentTypes = null;
   }
}
