/*
 * Updates an existing admin role by converting the AdminRoleDTO held by the command and passing
 * the result to the AdminRoleAdministration component. The command is ready once a role is set,
 * and reset clears it so the instance can be filled again. Each com.rsa.common exception the
 * update raises is rewrapped as its command-layer counterpart, which the execute overrides
 * redeclare for callers.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Update an admin role
 * @see AdminRoleAdministration
 */
public final class UpdateAdminRoleCommand extends TargetableCommand
{

	/** private member *************************************************************************   **/

	private AdminRoleDTO	adminRole			= null;
	private static final long	serialVersionUID	= 4539009307951445547L;


	/** constructors **************************************************************************   **/

	public UpdateAdminRoleCommand()
	{
	}


	/** Public Methods ************************************************************************ **/
	public void execute()
			throws ConcurrentUpdateException,
			DataNotFoundException, 
			DuplicateDataException,
			InsufficientPrivilegeException, 
			InvalidArgumentException, 
			CommandException, SystemException
	{
		// Delegates to the inherited execute; the override only widens the declared checked
		// exceptions to include concurrent-update and duplicate-data failures.
		super.execute();
	}


	public void execute(CommandTarget target)
			throws ConcurrentUpdateException,
			DataNotFoundException,
			DuplicateDataException,
			InsufficientPrivilegeException, 
			InvalidArgumentException, 
			CommandException, SystemException
	{
		super.execute(target);
	}

	protected void performExecute()
			throws 
			ConcurrentUpdateException,
			DataNotFoundException,
			DuplicateDataException,
			InsufficientPrivilegeException, 
			InvalidArgumentException
	{

		final AdminRoleAdministration bean = (AdminRoleAdministration)ComponentUtils
				.getBean("AdminRoleAdministration");
		try
		{
			// Conversion runs inside the try, so an UnknownGUIDTypeException from either
			// converting or updating is reported as InvalidArgumentException with code
			// INVALID_GUID.
			bean.update(Converter.convert(adminRole));

		} 
		catch (SystemException systemException)
		{
			// Caught first and rethrown unchanged, so a SystemException reaches the caller
			// unwrapped instead of being converted like the exceptions below.
			throw systemException;
		} 
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		} 
		catch (com.rsa.common.DuplicateDataException e)
		{
			throw new DuplicateDataException(e);
		} 
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
		catch(com.rsa.common.ConcurrentUpdateException e)
		{
		    throw new ConcurrentUpdateException(e);
		}
		
		catch (com.rsa.common.DataNotFoundException e)
        {
		    throw new DataNotFoundException(e);
		}
		
		catch (GUID.UnknownGUIDTypeException e)
		{
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		}
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only the presence of a role is checked; none of its fields are examined here.
		if (adminRole != null) { 
			return true;
		} 
		else return false;
	}


	public void reset()
	{
		// Clearing the role makes isReadyToCallExecute false until setAdminRole is called again.
		adminRole = null;

	}

	/**
	 * Gets the admin role.
	 * @return the admin role
	 */
	@NullValidator
	@CompositeValidator(excludeFields = "")
	public AdminRoleDTO getAdminRole()
	{
		return adminRole;
	}

	/**
	 * Sets the admin role.
	 * @param adminRole The admin role to set
	 */
	public void setAdminRole(AdminRoleDTO adminRole)
	{
		this.adminRole = adminRole;
	}

}
