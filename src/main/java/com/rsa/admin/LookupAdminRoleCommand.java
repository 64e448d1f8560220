package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This is the API front-end for the lookup admin role functionality.
 */
public final class LookupAdminRoleCommand extends TargetableCommand {
	/**
	 * Class version.
	 */
	private static final long serialVersionUID = 3873869236071507097L;

	// input parameters
	private String guid = null;

	// output parameters
	private AdminRoleDTO adminRole = null;

	// Standard Constructor
	public LookupAdminRoleCommand() {
	}

	/** Used internally only */
	@Override
	protected byte getTxOption() {
		// Returns 0, the same transaction option used by the other lookup commands here.
		return 0;
	}

	/** Used internally only */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Lookup Admin Role
	 *
	 * @throws DataNotFoundException
	 *             if admin role not found
	 * @throws InsufficientPrivilegeException
	 *             if the caller does not have sufficient privilege to perform
	 *             this task
	 * @throws InvalidArgumentException
	 *             if the admin role guid is invalid
	 * @throws CommandException
	 * @throws SystemException
	 */
	@Override
	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException {
		super.execute();
	}

	/**
	 * Lookup Admin Role from the specified command target
	 *
	 * @throws DataNotFoundException
	 *             if admin role not found
	 * @throws InsufficientPrivilegeException
	 *             if the caller does not have sufficient privilege to perform
	 *             this task
	 * @throws InvalidArgumentException
	 *             if the admin role guid is invalid
	 * @throws CommandException
	 * @throws SystemException
	 */
	@Override
	public void execute(CommandTarget ct)
			throws DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(ct);
	}

	/**
	 * This method does the work that is at the heart of this command.
	 */
	@Override
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			UnexpectedDataStoreException {

		try {
			com.rsa.ims.admin.AdminRoleAdministration roleAdmin
				= (com.rsa.ims.admin.AdminRoleAdministration)
				ComponentUtils.getBean(
					"AdminRoleAdministration");
			com.rsa.ims.admin.SecurityDomainAdministration sdAdmin =
				(com.rsa.ims.admin.SecurityDomainAdministration)
				ComponentUtils.getBean(
					"SecurityDomainAdministration");
			// GUID.parse can throw UnknownGUIDTypeException, which is mapped to INVALID_GUID
			// below.
			com.rsa.ims.admin.AdminRole result = roleAdmin.lookup(
					com.rsa.common.GUID.parse(guid));
			// The security domain name is set after conversion; the name is only looked up when
			// the role has a domain with a non-null id, and is null otherwise.
			adminRole = Converter.convert(result);
			// set the security domain name when the role has a security domain
			adminRole.setSecurityDomainName(
				(result.getSecurityDomain() != null && result.getSecurityDomain().getId() != null)
					? sdAdmin.getSecurityDomainName( result.getSecurityDomain() ) : null );

		} catch (com.rsa.common.GUID.UnknownGUIDTypeException ugte) {
			throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.DataNotFoundException dnfe) {
			throw new DataNotFoundException(dnfe);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		}
	}

	/**
	 * Copy-up result data
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// need super-type so force type here...
		final LookupAdminRoleCommand results = (LookupAdminRoleCommand) tc;
		// Only the output is copied back; the guid input stays as the caller set it.
		this.adminRole = results.adminRole;
	}

	/**
	 * Verify that all input parameters has been specified.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// The guid is the only required input; its format is checked by GUIDValidator and by
		// GUID.parse during execution.
		if (guid != null) {
			return true;
		}
		return false;
	}

	/** Used internally only */
	@Override
	public void reset() {
		// Clears the input and the output so the command can be reused.
		guid = null;
		adminRole = null;
	}

	/**
	 * The formatted (common representation of) guid of the admin role to look up
	 */
	@GUIDValidator
	public String getGuid() {
		return this.guid;
	}

	public void setGuid(final String role) {
		this.guid = role;
	}

	/**
	 * The DTO of the admin role to return
	 */
	public AdminRoleDTO getAdminRole() {
		return this.adminRole;
	}

	public void setAdminRole(final AdminRoleDTO role) {
		this.adminRole = role;
	}

}
