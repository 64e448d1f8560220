package com.rsa.ucm.request;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * This command is used to update the workflow task of a selfservice
 * request.
 * 
 * The Executive is a private class that contains the execution code. The
 * rest of the class is the Command interface implementation.
 */

public final class UpdateWorkflowRequestActionCommand extends TargetableCommand {

	/**
	 * Same value as in UpdateWorkitemCommand; serial UIDs are checked per class, so the two do not
	 * clash.
	 */
	private static final long serialVersionUID = -1567592003704186535L;

	/**
	 * Required: execute rejects a null request with INSUFFICIENT_DATA.
	 */
	private UCMRequestDTO ucmRequest;
	/**
	 * Defaults to true. Execute may switch it off, and reset restores it.
	 */
	private boolean validateRequest = true;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Executive<br />
	 * Implementation that establishes connection with the back-end component
	 * used for update the workflow action.
	 */
	private static final class Executive {
		/**
		 * Creates a new Executive instance.
		 */
		protected Executive() {
		}

		/**
		 * Converts the request and passes it to the RequestHandler component
		 * for update. Validation is skipped when the request carries no
		 * modifications.
		 */

		public static void execute(UpdateWorkflowRequestActionCommand cmd)
				throws CommandException, SystemException {
			// Exceptions other than those caught below, such as SystemException, pass on
			// unchanged.
			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils
						.getBean("RequestHandler");

				// This check is here because this class does not override isReadyToCallExecute, so
				// execution can arrive with no request set.
				if (cmd.ucmRequest == null) {
					throw new InvalidArgumentException(
							"Request Object is not provided with proper values",
							"INSUFFICIENT_DATA");
				}

				ModificationDTO[] modificationDTO = cmd.ucmRequest.getModificationDTO(); 
				
				// A request with no modifications (null or an empty array) is sent without
				// validation. Once set, false stays on the command until reset restores the
				// default.
				if(modificationDTO == null || modificationDTO.length < 1) {
					cmd.validateRequest = false;
				}
				
				// Conversion runs only once the request is known to be non-null and the validation
				// flag is settled.
				UCMRequest ucmRequest = RequestManagementConverter
						.convert(cmd.ucmRequest);
				// The final argument is always true for this command; only the validation flag
				// varies.
				requestHandler.updateUCMRequest(ucmRequest, cmd.validateRequest, true); 
			} catch (InsufficientPrivilegeException ipe) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(
						ipe);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				// The unqualified name is the ProcessingFailedException of this command's own
				// package, not the com.rsa.ucm.common one that is caught.
				throw new ProcessingFailedException(e);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(
						e);
			}
		}
	}

	@Override
	public void reset() {
		// The request is cleared and validateRequest is restored to its default.
		this.ucmRequest = null;
		this.validateRequest = true;
	}

	public UCMRequestDTO getUCMRequest() {
		return ucmRequest;
	}

	public void setUCMRequest(UCMRequestDTO ucmRequest) {
		this.ucmRequest = ucmRequest;
	}

	public boolean isValidateRequest() {
		return validateRequest;
	}

	/**
	 * Execute overrides a caller's true with false when the request has no modifications, but
	 * never turns a caller's false back to true.
	 */
	public void setValidateRequest(boolean validateRequest) {
		this.validateRequest = validateRequest;
	}

}
