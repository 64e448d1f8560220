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
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 *
 * This command transfers the ownership of principals to a specified security domain
 * <br />
 * Input data:
 * <br />
 * - THE GUID TRANSLATED TO PRINCIPAL ID
 * <br />
 * - THE SECURITY DOMAIN GUID TRANSLATED TO DOMAIN ID
 * <br />
 * <br/>
 * Comments/restrictions: None
 *
 */
public class TransferPrincipalsCommand extends TargetableCommand
{
   /**
    * Serail ID.
    */
   private static final long serialVersionUID = 2456602325116365456L;


   /**
    * Guid of the security domain to which principal shall be transferred to.
    */
   private String securityDomainGuid = null;


   /**
    * Array of principal guids to be transferred.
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
    * @param target target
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
      // Same flow as group transfer, applied to principals through PrincipalAdministration.
      PrincipalAdministration admin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration"); //$NON-NLS-1$

      try
      {
         // The destination domain is checked before the loop, so an invalid domain fails before
         // any principal changes.
         GUID domainGuid = GUID.parse(securityDomainGuid);
         if (null == domainGuid)
            throw new InvalidArgumentException("Null or empty destination domain guid value.", //$NON-NLS-1$
                  "PRINCIPAL_TRANSFER_REQ_DOMAIN_GUID"); //$NON-NLS-1$

         Principal principal;
         // One modification slot is reused for each principal and cleared after each update.
         Modification[] modifications = new Modification[1];

         // Transfer each principal
         for (int i = 0; i < guids.length; i++)
         {
            GUID principalGuid = GUID.parse(guids[i]);
            if (null == principalGuid)
               throw new InvalidArgumentException("Null or empty principal guid value.", //$NON-NLS-1$
                     "PRINCIPAL_TRANSFER_REQ_PRINCIPAL_GUID"); //$NON-NLS-1$

            // The lookup provides the identity source and row version for the update; an
            // intervening change surfaces as ConcurrentUpdateException.
            principal = admin.lookup(principalGuid);

            // Ownership moves by replacing OWNER_ID with the domain's internal id.
            modifications[0] = Modification.replace("OWNER_ID", new Object[] { domainGuid.getId() }); //$NON-NLS-1$
            admin.update(principal.getIdentitySource(), principal.getRowVersion(), principalGuid, modifications);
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
      // Both a domain guid and a non-empty principal list are required before execute may run.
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
      // Clears both inputs so a pooled instance starts empty on reuse.
      this.guids = null;
      this.securityDomainGuid = null;
   }


   /**
    * Gets array of string guids of the principals to be transferred.
    * @return array of string guids of principals to be transferred.
    */
   @NullValidator
   public String[] getGuids()
   {
      return guids;
   }


   /**
    * Sets the array of string guids of principals to be transferred.
    * @param guids array of string guids to be transferred.
    */
   public void setGuids(String[] guids)
   {
      this.guids = guids;
   }


   /**
    * Gets the guid of the security domain the principals will be transferred to.
    * @return guid of the security domain where principals will be transferred to.
    */
   @NullValidator
   public String getSecurityDomainGuid()
   {
      return securityDomainGuid;
   }


   /**
    * Sets the guid of the security domain the principals will be transferred to.
    * @param securityDomainGuid guid of the security domain to which principals will be transferred to.
    */
   public void setSecurityDomainGuid(String securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
   }

}
