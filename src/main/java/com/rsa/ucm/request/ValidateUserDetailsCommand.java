package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * The Executive is a private class that contains the execution code. The
 * rest of the class is the Command interface implementation.
 */
public class ValidateUserDetailsCommand extends TargetableCommand {

	private static final long serialVersionUID = -2287406375832300251L;

	/**
	 * Required input; isReadyToCallExecute returns false while this is null.
	 */
	private UCMRequestDTO ucmRequestDTO;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {

		/**
		 * Creates a new Executive instance.
		 */
		protected Executive() {
		}

		public static void execute(ValidateUserDetailsCommand cmd)
				throws CommandException, SystemException {
			try {
				SelfServiceOperationsManager selfServiceOperationsManager = (SelfServiceOperationsManager) ComponentUtils
						.getBean("SelfServiceOperationsManager");

				UCMRequest ucmRequest = RequestManagementConverter
						.convert(cmd.ucmRequestDTO);
				// fixed self-service operation ID used for the validation
				ucmRequest.setSelfServiceOperationID("ENR");
				// Validation only: nothing is returned, and a failure surfaces as one of the
				// exceptions caught below.
				selfServiceOperationsManager.validateRequest(ucmRequest);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(
						e);
			}
		}
	}

	/**
	 * This is called before the command is re-used. Set the fields on the
	 * command back to their initial values to avoid possible mistakes on reuse.
	 */
	@Override
	public void reset() {
		this.ucmRequestDTO = null;
	}

	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// A null DTO means execute is never reached, so the convert call never receives null from
		// this command.
		if (ucmRequestDTO != null) {
			return true;
		}
		return false;
	}

	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}

}
