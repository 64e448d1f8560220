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
 * This class is used for performing the Profile Principal Linking.
 *
 */
public class LinkPrincipalsToProfileCommand
   extends TargetableCommand
{
   /**
    * Class UID.
    */
   private static final long serialVersionUID = 4082134944536711942L;
   /**
    * Array of Principal's id.
    */
   private String[] principalGuids = null;
   /**
    * Profile Id passed.
    */
   private String profileGuid = null;
   /**
    * Security Domain GUID Passed.
    */
   private String securityDomainGuid = null;
   /**
    * Identity Source GUID passed. 
    */
   private String identitySourceGuid = null;

   /**
    * Default constructor.
    */
   public LinkPrincipalsToProfileCommand()
   {
   }

   /**
    * Constructor for this class.
    * @param principalGuids
    *           - principal's id array.
    * @param profileId
    *           - profile id.
    * @param securityDomainGuid
    *           - Security DOmain GUID.
    * @param identitySourceGuid
    *           - Identity Source GUID.
    */
   public LinkPrincipalsToProfileCommand(String[] principalGuids, String profileId, 
      String securityDomainGuid, String identitySourceGuid)
   {
      // The array is kept by reference, as in LinkAgentsToProfileCommand.
      this.principalGuids = principalGuids;
      this.profileGuid = profileId;
      this.securityDomainGuid = securityDomainGuid;
      this.identitySourceGuid = identitySourceGuid;
   }

   /**
    * This method checks whether this method is ready to call the Executive execute().
    * true if ready to call Executive execute() else false.
    */
   protected boolean isReadyToCallExecute()
   {
      // identitySourceGuid is not required here, yet Executive still parses it, so a null value is
      // handled by guidParse.
      if (this.principalGuids != null && this.profileGuid != null && this.securityDomainGuid != null)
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
    * @throws DuplicateDataException
    *            if duplicate data is being inserted into the database.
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
    * This method overrides the reset in the Command.java framework to just clear out the ids.
    */
   @Override
   public void reset()
   {
      this.profileGuid = null;
      this.principalGuids = null;
      this.identitySourceGuid = null;
      this.securityDomainGuid = null;
   }

   /**
    * This method checks whether the command has a return result.
    * false.
    */
   @Override
   protected boolean hasReturnResult()
   {
      return false;
   }

   /**
    * @return Returns the identitySourceGuid.
    */
   public String getIdentitySourceGuid()
   {
      return this.identitySourceGuid;
   }

   /**
    * @param identitySourceId
    *           The identitySourceGuid to set.
    */
   public void setIdentitySourceGuid(String identitySourceId)
   {
      this.identitySourceGuid = identitySourceId;
   }
    
   /**
    * Returns the principalGuids.
    * @return Returns the principalGuids.
    */
   public String[] getPrincipalGuids()
   {
      return this.principalGuids;
   }

   /**
    * Sets the principalGuids.
    * @param principalGuids
    *           The principalGuids to set.
    */
   public void setPrincipalGuids(String[] principalGuids)
   {
      this.principalGuids = principalGuids;
   }

   /**
    * @return Returns the profileGuid.
    */
   public String getProfileGuid()
   {
      return this.profileGuid;
   }

   /**
    * @param profileId
    *           The profileGuid to set.
    */
   public void setProfileGuid(String profileId)
   {
      this.profileGuid = profileId;
   }

   /**
    * @return Returns the securityDomainGuid.
    */
   public String getSecurityDomainGuid()
   {
      return this.securityDomainGuid;
   }

   /**
    * @param securityDomainGuid
    *           The securityDomainGuid to set.
    */
   public void setSecurityDomainGuid(String securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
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
       * This method executes the link for the Principal.
       * @param cmd
       *           - the command class.
       * @throws DuplicateDataException 
       * @throws ConcurrentUpdateException 
       * @throws InsufficientPrivilegeException 
       * @throws ObjectInUseException 
       * @throws DataNotFoundException 
       * @throws InvalidArgumentException 
       */
      public static void execute(LinkPrincipalsToProfileCommand cmd) throws 
         InvalidArgumentException, 
         DataNotFoundException, 
         ObjectInUseException, 
         InsufficientPrivilegeException, 
         ConcurrentUpdateException, 
         DuplicateDataException
      {
         GUID profileGuid = CmdValidatorUtil.guidParse(cmd.getProfileGuid(),"Profile");
         GUID sdGuid = CmdValidatorUtil.guidParse(cmd.getSecurityDomainGuid(),"Security Domain");
         // The identity source is parsed along with the profile and domain, before the loop, and
         // the same parsed value is passed for every principal.
         GUID idsGuid = CmdValidatorUtil.guidParse(cmd.getIdentitySourceGuid(), "Identity Source");
         // The principal list is validated as a whole before any update is made.
         CmdValidatorUtil.validateList(cmd.getPrincipalGuids(),"Principal");

         RadiusProfileLinkAdministration linkAdmin =
            (RadiusProfileLinkAdministration) ComponentUtils.getBean("RadiusProfileLinkAdministration");
         try
         {
            // Principals are updated one at a time; a failure part way leaves earlier principals
            // already linked to the profile.
            for (String principalGuidStr : cmd.getPrincipalGuids())
            {
               GUID principalGuid = CmdValidatorUtil.guidParse(principalGuidStr, "Principal");
               linkAdmin.updatePrincipalProfile(principalGuid, profileGuid, sdGuid, idsGuid);
            }
         }
         catch(com.rsa.common.DataNotFoundException e)
         {
            // Each common-layer exception is wrapped in the matching command-layer exception.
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
