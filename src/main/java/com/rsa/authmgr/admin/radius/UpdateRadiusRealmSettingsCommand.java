package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command provides the ability to modify the radius realm settings. Accepetd
 * parameters are specified in a RadiusRealmSettingsDTO object and returns a flag
 * indicating success or failure.
 *
 */
public class UpdateRadiusRealmSettingsCommand extends TargetableCommand {

	private static final long serialVersionUID = -402861977189867056L;
	private RadiusRealmSettingsDTO dto;
	/**
	 * Starts false and changes only through the executive or setStatus, so an update that throws
	 * leaves it false on a fresh command.
	 */
	private boolean status = false;

	/**
	 * Execute the UpdateRadiusRealmSettingsCommand with default target.
	 *
	 * @exception InvalidArgumentException
	 * @exception InsufficientPrivilegeException
	 * @exception ConcurrentUpdateException
	 * @exception DuplicateDataException
	 * @exception DataNotFoundException
	 * @exception CommandException
	 * @exception SystemException
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			ConcurrentUpdateException, DataNotFoundException, CommandException,
			SystemException {
		// Overridden only to list the checked exceptions callers must handle; the behaviour is the
		// superclass's.
		super.execute();
	}

	/**
	 * Execute the UpdateRadiusRealmSettingsCommand against a particular target.
	 *
	 * @param cmdTarget
	 *
	 * @exception InvalidArgumentException
	 * @exception InsufficientPrivilegeException
	 * @exception ConcurrentUpdateException
	 * @exception DuplicateDataException
	 * @exception DataNotFoundException
	 * @exception CommandException
	 * @exception SystemException
	 */
	@Override
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, ConcurrentUpdateException,
			DataNotFoundException, CommandException, SystemException {
		// Same as execute(), but run against the given target.
		super.execute(cmdTarget);
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {

		// The executive writes status directly on this instance.
		Executive.execute(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the status flag is carried back from the executed copy; the dto is not.
		UpdateRadiusRealmSettingsCommand result = (UpdateRadiusRealmSettingsCommand) tc;
		this.status = result.getStatus();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		// Returns true because status is the result that copyResult brings back.
		return true;
	}

	/**
	 * This method returns a boolean status of the update operation. True in
	 * success and false in failure.
	 * @return boolean
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.Command#reset()
	 */
	@Override
	public void reset() {
		dto = null;
		// Status goes back to false so a reused command does not report an earlier success.
		status = false;
	}

	/**
	 * @return the dto
	 */
	public RadiusRealmSettingsDTO getDto() {
		return dto;
	}

	/**
	 * @param dto
	 *            the dto to set
	 */
	public void setDto(RadiusRealmSettingsDTO dto) {
		this.dto = dto;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// A null dto stops execution; the settings inside it are checked by the policy
		// administration bean.
		if (null == dto) {
			return false;
		}
		return true;
	}

	private static final class Executive {

		protected Executive() {
			// prevent access to default constructor generated
		}

		/**
		 *
		 * @param cmd
		 * @throws InvalidArgumentException
		 * @throws InsufficientPrivilegeException
		 * @throws DuplicateDataException
		 * @throws ConcurrentUpdateException
		 * @throws DataNotFoundException
		 */
		public static void execute(UpdateRadiusRealmSettingsCommand cmd)
				throws InvalidArgumentException,
				InsufficientPrivilegeException, DuplicateDataException,
				ConcurrentUpdateException, DataNotFoundException {

			// The policy administration bean is fetched by name rather than a realm-specific one,
			// and the name must match the registered component.
			RadiusPolicyAdministration admin = (RadiusPolicyAdministration) ComponentUtils
					.getBean("RadiusPolicyAdministration");

			try {
				// Realm settings are saved through the policy administration bean, and its boolean
				// result is the command's status.
				cmd.status = admin.updateRadiusPolicy(cmd.dto);
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				// Library exceptions are rethrown as the command exceptions of the same name,
				// built from the original.
				throw new InsufficientPrivilegeException(privException);
			}  catch (com.rsa.common.DuplicateDataException dupExp) {
				throw new DuplicateDataException(dupExp);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
				throw new ConcurrentUpdateException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}
		}
	}
}
