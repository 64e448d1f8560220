package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 *
 * Unregister the groups
 * <br />
 * Input data:
 * <br />
 * - THE GUID TRANSLATED TO GROUP ID
 * <br />
 * <br/>
 * Comments/restrictions: None
 *
 */
public class UnRegisterGroupsCommand extends TargetableCommand
{
   /**
    * Serial id.
    */
   private static final long serialVersionUID = 6310940420977950485L;


   /**
    * Array of group guids to be unregistered.
    */
   private String[] guids = null;


   /**
    * Gets array string guid of groups to be unregistered.
    * @return array of group guids to be unregistered.
    */
   @GUIDValidator
   public String[] getGuids()
   {
      return guids;
   }


   /**
    * Sets array of string guid of groups to be unregistered.
    * @param guids array of group guids to be unregistered.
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
    * @param target cm target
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
         DataNotFoundException, ConcurrentUpdateException, ObjectInUseException
   {
      GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration"); //$NON-NLS-1$

      try
      {
         // Groups are unregistered in array order without rollback, so a failure leaves the
         // earlier groups unregistered.
         for (int i = 0; i < guids.length; i++)
         {
            GUID currentGroupGuid = GUID.parse(guids[i]);
            // A guid that parses to null is rejected with the same INVALID_GUID key used for an
            // unknown guid type.
            if (null == currentGroupGuid)
            {
               throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // The lookup result is discarded; it only makes a missing group fail with
            // DataNotFoundException before unregister is attempted.
            groupAdmin.lookup(currentGroupGuid);
            groupAdmin.unregister(currentGroupGuid);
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
      catch (com.rsa.common.InvalidArgumentException iaEx)
      {
         throw new InvalidArgumentException(iaEx);
      }
      catch (com.rsa.common.DataNotFoundException dnfEx)
      {
         throw new DataNotFoundException(dnfEx);
      }
      catch (com.rsa.common.ObjectInUseException obEx)
      {
         throw new ObjectInUseException(obEx);
      }
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
    */
   protected boolean isReadyToCallExecute()
   {
      // Only null is rejected; an empty array is ready and unregisters nothing.
      return (null != guids) && true;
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
