package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class is used for performing the Profile Agent Linking.
 * 
 */
public class LinkAgentsToProfileCommand extends TargetableCommand
{
   /**
    * Class UID.
    */
   private static final long serialVersionUID = 4082134944536711942L;
   /**
    * Holds the agent ids passed.
    */
   private String[] agentGuids = null;
   /**
    * Holds the profile id passed.
    */
   private String profileGuid = null;
   /**
    * Holds the Security Domain GUID.
    */
   private String securityDomainGuid = null;

   /**
    * Default constructor.
    */
   public LinkAgentsToProfileCommand()
   {
   }

   /**
    * Constructor for this class.
    * @param agentIds
    *           - agent ids array.
    * @param profileId
    *           - id of the profile.
    * @param securityDomainGuid
    *           - Security Domain GUID.
    */
   public LinkAgentsToProfileCommand(String[] agentIds, String profileId, String securityDomainGuid)
   {
      // The array is stored as passed, so later changes by the caller to its elements are seen by
      // the command.
      this.agentGuids = agentIds;
      this.profileGuid = profileId;
      this.securityDomainGuid = securityDomainGuid;
   }

   /**
    * Returns true if command is set properly for calling the execute method of the framework else false.
    * @return true if command is set properly
    */
   @Override
   protected boolean isReadyToCallExecute()
   {
      // All three fields must be set; an empty agent array still passes this check and is left to
      // validateList.
      if (this.agentGuids != null && this.profileGuid != null && this.securityDomainGuid != null)
      {
         return true;
      }
      return false;
   }

   /**
    * This method overrides the performExecute in the Command.java framework and calls the execute on its Executive
    * class.
    * @throws InvalidArgumentException
    *            if validation fails on the parameters.
    * @throws DataNotFoundException
    *            if the requested data is not found.
    * @throws ObjectInUseException
    *            if no data managers for the requested data is available.
    * @throws InsufficientPrivilegeException
    *            if the caller doesn't have enough privileges to perform the execute call.
    * @throws ConcurrentUpdateException
    *            if concurrent modifications are performed.
    */
   @Override
   protected void performExecute() throws 
      InvalidArgumentException, 
      DataNotFoundException, 
      ObjectInUseException, 
      InsufficientPrivilegeException, 
      ConcurrentUpdateException,
      DuplicateDataException
   {
      Executive.execute(this);
   }

   /**
    * This method overrides the reset in the Command.java framework to clear the ids.
    */
   @Override
   public void reset()
   {
      // Clearing the fields leaves the command not ready until all three are set again.
      this.profileGuid = null;
      this.agentGuids = null;
      this.securityDomainGuid = null;
   }

   /**
    * Indicates that this command doesn't have a return result for this command.
    * @return false - if command has no return result.
    */
   @Override
   protected boolean hasReturnResult()
   {
      // The command reports no result, so no copyResult is needed.
      return false;
   }

   /**
    * This method returns the profile id.
    * @return id of the profile.
    */
   public String getProfileGuid()
   {
      return this.profileGuid;
   }


   /**
    * This method sets the profile id.
    * @param profileId
    *           - id of the profile.
    */
   public void setProfileGuid(String profileId)
   {
      this.profileGuid = profileId;
   }


   /**
    * This returns the Security Domain GUID.
    * @return the Security Domain GUID.
    */
   public String getSecurityDomainGuid()
   {
      return this.securityDomainGuid;
   }


   /**
    * This sets the Security Domain GUID.
    * @param securityDomainGuid
    *           - the Security Domain GUID.
    */
   public void setSecurityDomainGuid(String securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
   }

   /**
    * This method returns an array of agents passed.
    * @return Array of agents.
    */
   public String[] getAgentGuids()
   {
      return this.agentGuids;
   }

   /**
    * This method sets the array of agent ids.
    * @param agentIds
    *           - array of agent ids.
    */
   public void setAgentGuids(String[] agentIds)
   {
      this.agentGuids = agentIds;
   }

   /**
    * Performs the performExecute of the command.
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
       * This method does the actual work of linking the agents to RADIUS profile.
       * @param cmd
       *           - The Link Command.
       * @throws DuplicateDataException 
       * @throws ConcurrentUpdateException 
       * @throws InsufficientPrivilegeException 
       * @throws ObjectInUseException 
       * @throws DataNotFoundException 
       * @throws InvalidArgumentException 
       */
      public static void execute(LinkAgentsToProfileCommand cmd) throws 
         InvalidArgumentException, 
         DataNotFoundException, 
         ObjectInUseException, 
         InsufficientPrivilegeException, 
         ConcurrentUpdateException, 
         DuplicateDataException
      {
         // Both GUIDs are parsed before any link is made, so a bad profile or domain fails the
         // whole call with nothing changed.
         GUID profileGuid = CmdValidatorUtil.guidParse(cmd.getProfileGuid(),"Profile");
         GUID sdGuid = CmdValidatorUtil.guidParse(cmd.getSecurityDomainGuid(),"Security Domain");
         // The agent list is checked as a whole before the loop starts.
         CmdValidatorUtil.validateList(cmd.getAgentGuids(),"Agent");
         
         RadiusProfileLinkAdministration linkAdmin =
            (RadiusProfileLinkAdministration) ComponentUtils.getBean("RadiusProfileLinkAdministration");
         try
         {
            // Each agent is linked in its own call with no rollback here, so a failure part way
            // leaves earlier agents linked.
            for (String agentGuidString : cmd.getAgentGuids())
            {
               // Each element is parsed just before use; a bad GUID stops the loop at that point.
               GUID agentGuid = CmdValidatorUtil.guidParse(agentGuidString, "Agent");
               linkAdmin.updateAgentProfile(agentGuid, profileGuid, sdGuid);
            }
         }
         catch(com.rsa.common.DataNotFoundException e)
         {
            // Each checked exception from the common layer is wrapped in the command-layer
            // exception of the same name, so callers see only command exceptions.
            throw new DataNotFoundException(e);
         }
         catch(com.rsa.common.InvalidArgumentException e)
         {
            throw new InvalidArgumentException(e);
         }
         catch(com.rsa.common.InsufficientPrivilegeException e)
         {
            throw new InsufficientPrivilegeException(e);
         }
         catch(com.rsa.common.ConcurrentUpdateException e)
         {
            throw new ConcurrentUpdateException(e);
         }
         catch(com.rsa.common.DuplicateDataException e)
         {
            throw new DuplicateDataException(e);
         }
         
      }
   }
}
