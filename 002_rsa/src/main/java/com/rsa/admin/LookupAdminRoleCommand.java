/*
 * Looks up one admin role by its GUID string through AdminRoleAdministration and converts it to an
 * AdminRoleDTO with Converter. It then fills in the DTO's security domain name from
 * SecurityDomainAdministration. The caller sets guid and reads the result from getAdminRole, and
 * copyResult moves that result from another instance of this command. Privilege and not-found
 * errors from the core layer are rethrown as command exceptions, and an unparsable GUID becomes
 * InvalidArgumentException keyed INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class looks up an Admin Role based on the Guid and returns an
 * AdminRoleDTO object
 */
public final class LookupAdminRoleCommand extends TargetableCommand
{

	/**
	 * The fixed byte values 0 and 66 returned by these two methods match those of the attribute
	 * definition and group lookup commands.
	 */
	protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

	private String guid = null;
	private AdminRoleDTO adminRole = null;

	private static final long serialVersionUID = 3873869236071507097L;

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute();
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute(CommandTarget CT) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute(CT);
	}

	/**
	 * Looks up the AdminRole and the name of its security domain.
	 * 
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			UnexpectedDataStoreException
	{
		try
		{
			AdminRoleAdministration adminRoleAdminService = 
				(AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
			SecurityDomainAdministration sdAdminService = (SecurityDomainAdministration)
				                        ComponentUtils.getBean("SecurityDomainAdministration");

			AdminRole adminRoleCore = adminRoleAdminService.lookup(GUID
					.parse(guid));

			// The DTO is stored in the field before the domain name is set, so the name is written
			// into the same object that getAdminRole returns.
			adminRole = Converter.convert(adminRoleCore);
            
            
            // The name service is asked only when the role has a security domain whose id is
            // non-null. A role with no domain, or with a domain that lacks an id, gets a null name
            // instead.
            adminRole.setSecurityDomainName((adminRoleCore.getSecurityDomain() != null && adminRoleCore
                    .getSecurityDomain().getId() != null) ? sdAdminService
                    .getSecurityDomainName(adminRoleCore.getSecurityDomain())
                    : null);

		} catch (GUID.UnknownGUIDTypeException e)
		{
			throw new InvalidArgumentException(e.getMessage(),
					"INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		}
	}

	/**
	 * Only adminRole is copied; the argument must be a LookupAdminRoleCommand, or the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void copyResult(TargetableCommand command)
	{
		this.adminRole = ((LookupAdminRoleCommand) command).adminRole;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// A non-null guid is the only input required; its format is checked only when
		// performExecute parses it.
		return guid != null;
	}

	/**
	 * Resets the <tt>guid</tt> and <tt>AdminRole</tt> to <code>null</code>.
	 */
	public void reset()
	{
		guid = null;
		adminRole = null;
	}

	/**
	 * Gets the <tt>LookupAdminRole</tt> Guid field.
	 */
	@GUIDValidator
	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	/**
	 * Gets the <tt>AdminRole</tt> DTO object.
	 */
	public AdminRoleDTO getAdminRole()
	{
		return adminRole;
	}

	public void setAdminRole(AdminRoleDTO adminRole)
	{
		this.adminRole = adminRole;
	}
}
