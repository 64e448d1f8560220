package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command provides the ability to modify an radius profile. Accepetd
 * parameters are specified in a RadiusProfileDTO object and returns a flag
 * indicating success or failure.
 *
 */
public class UpdateRadiusProfileCommand extends TargetableCommand {

	private static final long serialVersionUID = 560508136170055687L;
	private RadiusProfileDTO dto;
	/**
	 * Defaults to false and is only set from the bean's return value or through setStatus.
	 */
	private boolean status;

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {

		// The executive reads dto and writes status directly on this instance.
		Executive.execute(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the status flag is carried back from the executed copy.
		UpdateRadiusProfileCommand result = (UpdateRadiusProfileCommand) tc;
		this.status = result.getStatus();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		// Returns true because status is a result that copyResult carries back.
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
		// Clears the input and the result so the command can be reused with a new dto.
		status = false;
	}

	public RadiusProfileDTO getDto() {
		return dto;
	}

	public void setDto(RadiusProfileDTO dto) {
		this.dto = dto;
	}

	@Override
	protected boolean isReadyToCallExecute() {

		// A null dto stops execution before the administration bean is looked up.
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
		 * @throws ConcurrentUpdateException
		 * @throws DuplicateDataException
		 * @throws DataNotFoundException
		 */
		public static void execute(UpdateRadiusProfileCommand cmd)
				throws InvalidArgumentException,
				InsufficientPrivilegeException, ConcurrentUpdateException,
				DuplicateDataException, DataNotFoundException {

			// Looked up by name on every run, so the name must match the registered component.
			RadiusProfileAdministration admin = (RadiusProfileAdministration) ComponentUtils
					.getBean("RadiusProfileAdministration");

			try {
				// The status is whatever the administration bean returns; an exception leaves it
				// unchanged from its earlier value.
				cmd.status = admin.updateRadiusProfile(cmd.dto);
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				// Library exceptions are rethrown as the command exceptions of the same name,
				// built from the original.
				throw new InsufficientPrivilegeException(privException);
			} catch (com.rsa.common.ConcurrentUpdateException conExp) {
				throw new ConcurrentUpdateException(conExp);
			} catch (com.rsa.common.DuplicateDataException dupExp) {
				throw new DuplicateDataException(dupExp);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
