package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class is used to link Radius Client to Agent.
 * <code>LinkRadiusClientToAgentCommand</code> will hold the Command object which will hold some parameters for
 * linking a radius client to agent.
 */
public class LinkRadiusClientToAgentCommand extends TargetableCommand
{
   /**
    * Class UID.
    */
   private static final long serialVersionUID = 613015881002789739L;
   /**
    * String variable to hold the Radius Client GUID.
    */
   private String radiusClientGuid;
   /**
    * Instance of Agent DTO.
    */
   private AgentDTO agentDTO;
   /**
    * Boolean variable to status.
    */
   private boolean status;

   /**
    * Getter for Radius Client GUID.
    * @return the radiusClientGuid
    */
   public String getRadiusClientGuid()
   {
      return this.radiusClientGuid;
   }

   /**
    * Setter for Radius Client GUID.
    * @param radiusClientGuid
    *           the radiusClientGuid to set
    */
   public void setRadiusClientGuid(String radiusClientGuid)
   {
      this.radiusClientGuid = radiusClientGuid;
   }

   /**
    * Getter for Agent DTO.
    * @return the agentDTO
    */
   public AgentDTO getAgentDTO()
   {
      return this.agentDTO;
   }

   /**
    * Setter for Agent DTO.
    * @param agentDTO
    *           the agentDTO to set
    */
   public void setAgentDTO(AgentDTO agentDTO)
   {
      this.agentDTO = agentDTO;
   }

   /**
    * This API invokes Executive class for the functionality of this API.
    * 
    * @throws DataNotFoundException
    *            If the requested data is not found.
    * @throws InvalidArgumentException
    *            If the arguments fail validation.
    * @throws InsufficientPrivilegeException
    *            If privilege is insufficient to perform the operation.
    * @throws DuplicateDataException
    *            If duplicate data is encountered.
    */
   @Override
   public void execute() throws 
      InvalidArgumentException, 
      InsufficientPrivilegeException, 
      DuplicateDataException, 
      DataNotFoundException, 
      ConcurrentUpdateException, 
      ObjectInUseException, 
      CommandException, 
      SystemException
   {
      // This override only delegates to the superclass, widening the declared exceptions to the
      // full list callers may catch.
      super.execute();
   }

   /**
    * Invokes <code>Executive</code> class for this command.
    */
   @Override
   public void execute(CommandTarget cmdTarget) throws 
      InvalidArgumentException, 
      InsufficientPrivilegeException, 
      DuplicateDataException, 
      DataNotFoundException, 
      ConcurrentUpdateException, 
      ObjectInUseException, 
      CommandException, 
      SystemException
   {
      // Same as execute(), for a call aimed at a given target.
      super.execute(cmdTarget);
   }

   /**
    * Links the agent to the radius client.
    * 
    * @throws DuplicateDataException
    *            if duplicate data is encountered.
    * @throws InvalidArgumentException
    *            if the attribute values are invalid.
    * @throws InsufficientPrivilegeException
    *            if insufficient privilege is encountered.
    */
   @Override
   protected void performExecute() throws 
      CommandException, 
      SystemException
   {
      Executive.execute(this);
   }

   /**
    * Adds this result of this command to this target's parameter and performing sync.
    */
   @Override
   protected void copyResult(TargetableCommand tc)
   {
      final LinkRadiusClientToAgentCommand result = (LinkRadiusClientToAgentCommand)tc;
      // Only the status flag is copied back; the input fields stay as the caller set them.
      this.status = result.getStatus();
   }

   /**
    * Returns the result for this command.
    * @return the status of this command.
    */
   public boolean getStatus()
   {
      return this.status;
   }

   /**
    * Sets the result for this command.
    * @param status is the returning status after executing this command.
    */
   public void setStatus(boolean status)
   {
      this.status = status;
   }

   /**
    * Overriding <code>hasReturnResult()</code> method.
    */
   @Override
   protected boolean hasReturnResult()
   {
      return true;
   }

   /**
    * Overriding <code>reset()</code> method.
    */
   @Override
   public void reset()
   {
      this.agentDTO = null;
      // radiusClientGuid is not cleared here, so it survives reset and may be reused on the next
      // run.
      this.status = false;
   }

   /**
    * Ready to call command framework's execute method if this method returns true.
    */
   @Override
   protected boolean isReadyToCallExecute()
   {
      // Both the agent and the client GUID must be set before the framework runs the command.
      if (this.agentDTO == null)
         return false;
      if (this.radiusClientGuid == null)
         return false;
      return true;
   }

   /**
    * <code>LinkRadiusClientToAgentCommand.Executive</code> performs the actual work for the this command.
    */
   private static final class Executive
   {
      /**
       * Constructor for this class.
       */
      protected Executive()
      {
      }

      /**
       * Executes a command object and access different components if required.
       * 
       * @param cmd
       *           - the command object
       * @throws DuplicateDataException 
       * @throws ConcurrentUpdateException 
       * @throws DataNotFoundException 
       * @throws InsufficientPrivilegeException 
       * @throws ObjectInUseException 
       * @throws InvalidArgumentException
       *            - if any arguments passed fails validation will throw this exception.
       */
      public static void execute(LinkRadiusClientToAgentCommand cmd) throws 
         InvalidArgumentException, 
         InsufficientPrivilegeException, 
         DuplicateDataException, 
         DataNotFoundException, 
         ConcurrentUpdateException, 
         ObjectInUseException
      {
         final RadiusClientAdministration admin =
            (RadiusClientAdministration) ComponentUtils.getBean("RadiusClientAdministration");
         try
         {
            // The client GUID is checked with the RADIUS validators before it is parsed.
            RadiusValidators.validateGUIDs(new String[] {cmd.radiusClientGuid});
            // status holds the value returned by the link call and is sent back through
            // copyResult.
            cmd.status = admin.linkAgentToRadiusClient(GUID.parse2(cmd.radiusClientGuid), cmd.agentDTO);
         }
         catch(com.rsa.common.InsufficientPrivilegeException privException)
         {
            throw new InsufficientPrivilegeException(privException);
         }
         catch(com.rsa.common.DuplicateDataException dupExp)
         {
            throw new DuplicateDataException(dupExp);
         }
         catch(com.rsa.common.InvalidArgumentException invExp)
         {
            throw new InvalidArgumentException(invExp);
         }
         catch(com.rsa.common.DataNotFoundException e)
         {
            throw new DataNotFoundException(e);
         }
         catch(com.rsa.common.ConcurrentUpdateException e)
         {
            throw new ConcurrentUpdateException(e);
         }
         catch(com.rsa.common.ObjectInUseException e)
         {
            throw new ObjectInUseException(e);
         }
         catch(GUID.UnknownGUIDTypeException exp)
         {
            // Unlike the other GUID errors in this package, the rejected value is not attached
            // here; null is passed in its place.
            throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", null);
         }
      }
   }
}
