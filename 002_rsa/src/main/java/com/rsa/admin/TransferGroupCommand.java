package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 *
 * This command transfers the ownership of a group to a specified security domain
 * <br />
 * Input data:
 * <br />
 * - THE GUID TRANSLATED TO GROUP ID
 * <br />
 * - THE SECURITY DOMAIN GUID TRANSLATED TO DOMAIN ID
 * <br />
 * <br/>
 * Comments/restrictions: None
 *
 */
public class TransferGroupCommand extends TargetableCommand
{
   /**
    * Serial ID.
    */
   private static final long serialVersionUID = -6114974397377811276L;


   /**
    * Security domain GUID.
    */
   private String securityDomainGuid = null;


   /**
    * Array of group Guids to be transferred.
    */
   private String[] guids = null;


   /**
    * Executes this command.
    * @throws DuplicateDataException DuplicateDataException
    * thrown when data being added already exists. 
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws ConcurrentUpdateException ConcurrentUpdateException
    * thrown when concurrent update fails.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException,
         InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException
   {
      super.execute();
   }


   /**
    * Executes this command on specified target.
    * @param target cm target
    * @throws DuplicateDataException DuplicateDataException
    * thrown when data being added already exists.
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws ConcurrentUpdateException ConcurrentUpdateException
    * thrown when concurrent update fails.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute(CommandTarget target) throws DuplicateDataException, DataNotFoundException,
         InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, CommandException,
         SystemException
   {
      super.execute(target);
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#performExecute()
    */
   protected void performExecute() throws DuplicateDataException, DataNotFoundException,
         InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException
   {
      // The bean is looked up before the guids are checked, so a bad domain guid still needs the
      // bean to resolve.
      GroupAdministration admin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration"); //$NON-NLS-1$

      try
      {
         // The destination domain is parsed once and checked before the loop, so a bad domain guid
         // fails before any group is changed.
         GUID domainGuid = GUID.parse(securityDomainGuid);
         if (null == domainGuid)
            throw new InvalidArgumentException("Null or empty destination domain guid value.", //$NON-NLS-1$
                  "GROUP_TRANSFER_REQ_DOMAIN_GUID"); //$NON-NLS-1$

         Group group;
         // A single-element modification array is reused for every group; the slot is refilled
         // each time round.
         Modification[] modifications = new Modification[1];
         // Transfer each group
         for (int i = 0; i < guids.length; i++)
         {
            GUID groupGuid = GUID.parse(guids[i]);
            if (null == groupGuid)
               throw new InvalidArgumentException("Null or empty group guid value.", //$NON-NLS-1$
                     "GROUP_TRANSFER_REQ_GROUP_GUID"); //$NON-NLS-1$

            // The lookup supplies the identity source and row version that the update needs; a
            // group changed between lookup and update surfaces as ConcurrentUpdateException.
            group = admin.lookup(groupGuid);

            // Ownership is changed by replacing OWNER_ID with the domain's internal id, not its
            // guid string.
            modifications[0] = Modification.replace("OWNER_ID", new Object[] { domainGuid.getId() }); //$NON-NLS-1$
            admin.update(group.getIdentitySourceGuid(), group.getRowVersion(), groupGuid, modifications);
            // Clears the shared slot so the modification does not stay referenced after the
            // update.
            modifications[0] = null;
         }
      }
      catch (com.rsa.common.InsufficientPrivilegeException ipex)
      {
         throw new InsufficientPrivilegeException(ipex);
      }
      catch (UnknownGUIDTypeException ugEx)
      {
         throw new InvalidArgumentException(ugEx.getMessage(), "INVALID_GUID"); //$NON-NLS-1$
      }
      catch (com.rsa.common.ConcurrentUpdateException cuEx)
      {
         throw new ConcurrentUpdateException(cuEx);
      }
      catch (com.rsa.common.InvalidArgumentException iaEx)
      {
         throw new InvalidArgumentException(iaEx);
      }
      catch (com.rsa.common.DataNotFoundException dnfEx)
      {
         throw new DataNotFoundException(dnfEx);
      }
      catch (com.rsa.common.DuplicateDataException ddEx)
      {
         throw new DuplicateDataException(ddEx);
      }
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#hasReturnResult()
    */
   protected boolean hasReturnResult()
   {
      return false;
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
    */
   protected boolean isReadyToCallExecute()
   {
      // Requires a destination domain and at least one group guid; an empty array counts as not
      // ready.
      if ((null != securityDomainGuid) && (null != guids) && (0 != guids.length))
         return true;
      else
         return false;
   }


   /**
   * Resets all of the properties of this command.
   * This is called by the command framework to allow command instances to be reused (i.e. pooled)
   */
   public void reset()
   {
      // Both inputs are cleared so a pooled instance carries nothing over into its next use.
      this.securityDomainGuid = null;
      this.guids = null;
   }


   /**
    * Gets array of group guids to be transferred.
    * @return array of guids.
    */
   @GUIDValidator
   public String[] getGuids()
   {
      return guids;
   }


   /**
    * Sets array of group guids to be transferred.
    * @param guids array of string guids to be transferred.
    */
   public void setGuids(String[] guids)
   {
      this.guids = guids;
   }


   /**
    * Gets security domain guid.
    * @return the guid of the security domain to which the group will be transferred to.
    */
   @GUIDValidator
   public String getSecurityDomainGuid()
   {
      return securityDomainGuid;
   }


   /**
    * Sets the security domain guid.
    * @param securityDomainGuid guid of the security domain to which the group will be transferred to.
    */
   public void setSecurityDomainGuid(String securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
   }
}
