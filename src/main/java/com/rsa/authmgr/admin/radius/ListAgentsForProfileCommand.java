package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is used for listing the agents linked to a profile.
 * 
 */
public class ListAgentsForProfileCommand extends TargetableCommand
{
   /**
    * Class UID.
    */
   private static final long serialVersionUID = -1192342679796215629L;
   /**
    * Profile Id.
    */
   private GUID profileGuid = null;
   /**
    * Security Domain GUID passed.
    */
   private GUID securityDomainGuid = null;
   /**
    * Number to limit the Number of rows returned from the query.
    */
   private int limit = 0;
   /**
    * Array of agents returned.
    */
   AgentDTO[] agents = null;

   /**
    * Default constructor.
    */
   public ListAgentsForProfileCommand()
   {
   }

   /**
    * Constructor for this class.
    * @param profileId
    *           - profile id.
    * @param securityDomainGuid
    *           - Security Domain GUID.
    * @throws GUID.UnknownGUIDTypeException
    */
   public ListAgentsForProfileCommand(String profileId, String securityDomainGuid) throws GUID.UnknownGUIDTypeException
   {
      // The String setters parse at once, so a malformed GUID makes this constructor throw instead
      // of failing at run time.
      setProfileGuid(profileId);
      setSecurityDomainGuid(securityDomainGuid);
   }
   
   @Override
   protected byte getCmdCategory()
   {
      return 66;
   }
   
   @Override
   protected byte getTxOption()
   {
      // Transaction option passed to the framework; this command returns 0 where the others use
      // the default.
      return 0;
   }

   /**
    * This method checks whether this method is ready to call the Executive execute().
    */
   @Override
   protected boolean isReadyToCallExecute()
   {
      // Both GUIDs are parsed when set, so a non-null value here is already a valid GUID.
      if (this.profileGuid != null && this.securityDomainGuid != null)
      {
         return true;
      }
      return false;
   }

   /**
    * This method overrides the performExecute of Command.java and just calls the execute of the
    * Executive class. Exceptions cascaded from the Executive class are thrown.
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
      ConcurrentUpdateException
   {
      Executive.execute(this);
   }

   /**
    * This method overrides the reset in the Command.java framework to just clear out the ids.
    */
   @Override
   public void reset()
   {
      this.profileGuid = null;
      this.securityDomainGuid = null;
      // limit is not reset and keeps its last value.
      this.agents = null;
   }

   /**
    * Adds this result of this command to this target's parameter object.
    * @param tc
    *           - command containing the result.
    */
   @Override
   protected void copyResult(TargetableCommand tc)
      throws SystemException
   {
      // The array reference is shared with the executed command.
      this.agents = ((ListAgentsForProfileCommand) tc).agents;
   }

   /**
    * @return Returns the profileId.
    */
   public GUID getProfileGuid()
   {
      return this.profileGuid;
   }

   /**
    * @param profileId
    *           The profileId to set.
    */
   public void setProfileGuid(String profileId) throws GUID.UnknownGUIDTypeException
   {
      // The parse happens at set time; on failure the exception propagates and the previous value
      // is kept.
      this.profileGuid = GUID.parse(profileId);
   }

   public void setProfileGuid(GUID profileId)
   {
      this.profileGuid = profileId;
   }

   /**
    * @return Returns the agents.
    */
   public AgentDTO[] getAgents()
   {
      return this.agents;
   }

   /**
    * @param agents
    *           The agents to set.
    */
   public void setAgents(AgentDTO[] agents)
   {
      this.agents = agents;
   }

   /**
    * @return Returns the securityDomainGuid.
    */
   public GUID getSecurityDomainGuid()
   {
      return this.securityDomainGuid;
   }

   /**
    * @param securityDomainGuid
    *           The securityDomainGuid to set.
    */
   public void setSecurityDomainGuid(String securityDomainGuid) throws GUID.UnknownGUIDTypeException
   {
      this.securityDomainGuid = GUID.parse(securityDomainGuid);
   }
   
   public void setSecurityDomainGuid(GUID securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
   }

   /**
    * @return Returns the limit.
    */
   public int getLimit()
   {
      return this.limit;
   }

   /**
    * @param limit
    *           The limit to set.
    */
   public void setLimit(int limit)
   {
      this.limit = limit;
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
       * This method does the actual work of listing the agents for RADIUS profile.
       * 
       * @throws ObjectInUseException
       * @throws DataNotFoundException
       * @throws InvalidArgumentException
       * @throws InsufficientPrivilegeException
       * @throws ConcurrentUpdateException
       */
      public static void execute(ListAgentsForProfileCommand cmd) throws
         InvalidArgumentException,
         DataNotFoundException,
         ObjectInUseException,
         InsufficientPrivilegeException,
         ConcurrentUpdateException
      {
         RadiusProfileLinkAdministration linkAdmin =
            (RadiusProfileLinkAdministration) ComponentUtils.getBean("RadiusProfileLinkAdministration");
         try
         {
            // Only the profile GUID is passed to the search; securityDomainGuid and limit are not
            // used in this call.
            final Collection<Agent> agents = linkAdmin.searchAgentsByProfileId(cmd.getProfileGuid());
            // The list is sized to the result, so a profile with no agents yields an empty array,
            // not null.
            final ArrayList<AgentDTO> dtoList = new ArrayList<AgentDTO>(agents.size());
            for (Agent agent : agents)
            {
               dtoList.add(Converter.convertDalDTO2AgentDTO(agent));
            }
            // A zero-length array is passed so that toArray creates a new array of the right size
            // and type.
            AgentDTO[] arrAgents = new AgentDTO[0];
            arrAgents = dtoList.toArray(arrAgents);
            cmd.setAgents(arrAgents);
         }
         catch(com.rsa.common.InvalidArgumentException e)
         {
            throw new InvalidArgumentException(e);
         }
      }
   }
}
