package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 *
 * Unregister the principals
 * <br />
 * Input data:
 * <br />
 * - THE GUID TRANSLATED TO PRINCIPAL ID
 * <br />
 * <br/>
 * Comments/restrictions: None
 *
 */
public class UnRegisterPrincipalsCommand extends TargetableCommand
{
   /**
    * Serial ID for this class.
    */
   static final long serialVersionUID = -8081117998760605507L;


   /**
    * Arrray of string guids for unregister.
    */
   private String[] guids = null;


   /**
    * Gets array of string guids of principals to be unregistered.
    * @return array of string guids.
    */
   @NullValidator
   public String[] getGuids()
   {
      return guids;
   }


   /**
    * Sets the array of string guids of principals to be unregistered.
    * @param guids array of string guids to be unregisterd.
    */
   public void setGuids(String[] guids)
   {
      this.guids = guids;
   }


   /**
    * Executes this command.
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws ConcurrentUpdateException ConcurrentUpdateException
    * thrown when concurrent update fails.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
         ConcurrentUpdateException, CommandException, SystemException
   {
      super.execute();
   }


   /**
    * Executes this command on specified target.
    * @param target target
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws ConcurrentUpdateException ConcurrentUpdateException
    * thrown when concurrent update fails.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException,
         DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException
   {
      super.execute(target);
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#performExecute()
    */
   protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
         DataNotFoundException, ConcurrentUpdateException
   {
      PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
            .getBean("PrincipalAdministration"); //$NON-NLS-1$

      try
      {
         // execute command
         for (int i = 0; i < guids.length; i++)
         {
            // Unlike the group command there is no null check after parsing, so whatever lookup
            // does with a null guid decides the outcome.
            GUID currentPrincipalGuid = GUID.parse(guids[i]);

            // Only principals whose registration flag is set are unregistered; the rest are
            // skipped silently, so repeating the command is harmless.
            Principal principal = principalAdmin.lookup(currentPrincipalGuid);
            if (principal.isRegistrationFlag())
               principalAdmin.unregisterExplicit(currentPrincipalGuid);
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
      catch (com.rsa.common.DataNotFoundException dnfEx)
      {
         throw new DataNotFoundException(dnfEx);
      }
      catch (com.rsa.common.ConcurrentUpdateException cuEx)
      {
         throw new ConcurrentUpdateException(cuEx);
      }
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
    */
   protected boolean isReadyToCallExecute()
   {
      // Only null is rejected; an empty array is accepted and does nothing.
      return (null != guids);
   }


   /**
   * Resets all of the properties of this command.
   * This is called by the command framework to allow command instances to be reused (i.e. pooled)
   */
   public void reset()
   {
      this.guids = null;
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#hasReturnResult()
    */
   protected boolean hasReturnResult()
   {
      return false;
   }
}
