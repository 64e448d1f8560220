package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;

/**
 * Executes the deletion of an identity source object in the context of
 * an admin session.
 * 
 */
public final class DeleteIdentitySourceCommand extends TargetableCommand {

	private static final long serialVersionUID = -3594020098710328385L;
	private String guid = null;

	/**
	 * @see RemoteCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			ObjectInUseException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		// Delegates to the base class, which decides when performExecute runs; the override only
		// narrows the declared exceptions.
		super.execute();
	}

	/**
	 * @see RemoteCommand#execute(CommandTarget)
	 */
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, ObjectInUseException,
			DataNotFoundException, InvalidArgumentException, CommandException,
			SystemException {
		super.execute(target);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException,
			ObjectInUseException, DataNotFoundException,
			InvalidArgumentException, InvalidConfigurationException {

		try {

			// The GUID string is parsed twice, once for the lookup and once for the delete; a
			// malformed value fails at the first parse, before anything is deleted.
			final IdentitySourceAdministration bean = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");
			final IdentitySource identitySource = bean.trustedLookup(GUID.parse(guid));

			// The identity source is deleted before its slot, so a refused delete leaves the slot.
			bean.delete(GUID.parse(guid));

			// Delete the connection pool slot
			ConnectionPoolConfigHelper
					.deleteSlotUsedByIdentitySource(identitySource);
			// Refresh connection pool
			ConnectionPoolConfigHelper.refreshConnectionManager();

		} catch (com.rsa.common.InsufficientPrivilegeException ex) {
			throw new InsufficientPrivilegeException(ex);
		} catch (com.rsa.common.DataNotFoundException ex) {
			throw new DataNotFoundException(ex);
		} catch (com.rsa.common.ObjectInUseException ex) {
			throw new ObjectInUseException(ex);
		} catch (GUID.UnknownGUIDTypeException ex) {
			throw new InvalidArgumentException(ex.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException ex) {
			throw new InvalidArgumentException(ex);
		}

	}

	/**
	 * Indicates that the command has all the parameters required to execute.
	 * 
	 * @return True if the identity source GUID is set; false otherwise.
	 */
	protected boolean isReadyToCallExecute() {

		// Only null is rejected here; an empty or malformed string passes and fails later in
		// GUID.parse.
		if (null == this.guid) {
			return false;
		}

		return true;
	}

	/**
	 * This command returns no data.
	 * 
	 * @return False. This command returns no data to the caller.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * @see com.rsa.command.CommandBean#reset()
	 */
	public void reset() {
		this.guid = null;
	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @param guid
	 *            the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

}
