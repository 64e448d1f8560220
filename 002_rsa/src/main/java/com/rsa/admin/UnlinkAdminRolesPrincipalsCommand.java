package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 *
 * This command unlinks Admin roles from principals. 
 * <br />
 * Input data:
 * <br />
 * - THE GUIDs TRANSLATED TO ADMIN ROLE IDs
 * <br />
 * - THE USER GUIDs, TRANSLATED TO A PRINCIPAL IDs
 * <br />
 * <br/>
 * Comments/restrictions: None
 *
 */
public class UnlinkAdminRolesPrincipalsCommand extends TargetableCommand
{
   /**
    * The guid of the roles.
    */
   private String[] adminRoleGuids = null;


   /**
    * The guids of principals to unlink.
    */
   private String[] principalGuids = null;


   /**
    * A flag to indicate if not linked roles or principals should be ignored.
    */
   private boolean ignoreNotLinked = true;


   /**
    * Serial id.
    */
   private static final long serialVersionUID = -2492795416100601874L;


   /**
    * Executes this command. 
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
         CommandException, SystemException
   {
      super.execute();
   }


   /**
    * Executes this comamand in specified target.
    * @param target cm target
    * @throws DataNotFoundException DataNotFoundException
    * thrown when data is not found.
    * @throws InsufficientPrivilegeException InsufficientPrivilegeException
    * thrown when actor does not have privileges to execute.
    * @throws InvalidArgumentException InvalidArgumentException
    * thrown when argument is invalid.
    * @throws CommandException CommandException
    * thrown when command is executed but a problem occurred.
    * @throws SystemException SystemException
    * thrown when system exception occurs.
    */
   public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException,
         InvalidArgumentException, CommandException, SystemException
   {
      super.execute(target);
   }


   /* (non-Javadoc)
    * @see com.rsa.command.TargetableCommand#performExecute()
    */
   protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
         InvalidArgumentException
   {
      AdminRoleAdministration adminRoleAdmin = (AdminRoleAdministration) ComponentUtils
            .getBean("AdminRoleAdministration"); //$NON-NLS-1$

      try
      {
         // convert the guids to GUID objects
         GUID[] gAdminRoleGuids = GUID.toGuidArray(this.adminRoleGuids);
         GUID[] gUserGuids = GUID.toGuidArray(this.principalGuids);

         // All roles and principals go to one call. ignoreNotLinked, true by default, tells it to
         // skip pairs that are not linked rather than raise an error.
         adminRoleAdmin.unlinkPrincipals(gAdminRoleGuids, gUserGuids, this.ignoreNotLinked);
      }
      catch (UnknownGUIDTypeException ugEx)
      {
         throw new InvalidArgumentException(ugEx.getMessage(), "INVALID_GUID"); //$NON-NLS-1$
      }
      catch (com.rsa.common.DataNotFoundException dnfEx)
      {
         throw new DataNotFoundException(dnfEx);
      }
      catch (com.rsa.common.InsufficientPrivilegeException ipEx)
      {
         throw new InsufficientPrivilegeException(ipEx);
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
      // Both arrays must be non-null and non-empty before execute may run.
      return (adminRoleGuids != null) && (adminRoleGuids.length > 0) && (principalGuids != null)
            && (principalGuids.length > 0);
   }


   /**
   * Resets all of the properties of this command.
   * This is called by the command framework to allow command instances to be reused (i.e. pooled)
   */
   public void reset()
   {
      // ignoreNotLinked is not reset, so a pooled instance keeps the last flag value set on it.
      this.adminRoleGuids = null;
      this.principalGuids = null;
   }


   /**
    * Gets array of string guids of admin roles.
    * @return adminRoleGuids array of admin role guids.
    */
   @GUIDValidator(allowNull = false)
   public String[] getAdminRoleGuids()
   {
      return adminRoleGuids;
   }


   /**
    * Sets the guid of admin roles to be unlinked.
    * @param adminRoleGuids array of guid string values to be unlinked.
    */
   public void setAdminRoleGuids(String[] adminRoleGuids)
   {
      this.adminRoleGuids = adminRoleGuids;
   }


   /**
    * Gets array of string guids of principals.
    * @return principalGuids array of guid string values of principals to be unlinked.
    */
   @GUIDValidator(allowNull = false)
   public String[] getPrincipalGuids()
   {
      return principalGuids;
   }


   /**
    * Sets the array of string guids of principals to be unlinked.
    * @param principalGuids array of principal string guid to be unlinked.
    */
   public void setPrincipalGuids(String[] principalGuids)
   {
      this.principalGuids = principalGuids;
   }


   /**
    * Tests if this command should ignore link errors.
    * @return whether admin roles or principals that are not currently linked should be ignored.
    */
   public boolean isIgnoreNotLinked()
   {
      return ignoreNotLinked;
   }


   /**
    * Sets if this command should ignore link erros.
    * @param ignoreNotLinked whether admin roles or principals that are not currently linked should be ignored.
    */
   public void setIgnoreNotLinked(boolean ignoreNotLinked)
   {
      this.ignoreNotLinked = ignoreNotLinked;
   }

}
