/*
 * Retrieves the details of one workitem by request ID: the RequestHandler bean's
 * getWorkflowRequestActionDetails result is converted to a UCMRequestDTO and kept on the command.
 * performExecute delegates to the nested Executive, copyResult copies the DTO onto the caller's
 * command, and reset clears both fields. A null result becomes a data-not-found error, and each
 * caught library exception is rethrown as its command-layer type.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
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
 * This command get the details of a workflow request
 */

public final class GetWorkitemDetailsCommand extends TargetableCommand {

	/**
	 * Default Serial version ID.
	 */
	private static final long serialVersionUID = 2810654660143149336L;

	/**
	 * Output; it remains null until a workitem has been found and converted.
	 */
	private UCMRequestDTO ucmRequest;

	/**
	 * Input handed unchanged to the handler, with no null or blank check in this class.
	 */
	private String requestID;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * The class used to execute the command method.
	 */
	private static final class Executive {
		/**
		 * Constructor
		 */
		protected Executive() {
		}

		/**
		 * Retrieves the workitem details
		 * 
		 * @param cmd
		 *            <code>GetWorkitemDetailsCommand</code>
		 * @throws CommandException
		 * @throws SystemException
		 */
		public static void execute(GetWorkitemDetailsCommand cmd) throws CommandException, SystemException {
			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
				// Fetches the workflow request action details for this ID; the result can be null
				// when nothing is found.
				UCMRequest bizUcmRequest = requestHandler.getWorkflowRequestActionDetails(cmd.requestID);
				// The DataNotFoundException thrown here is caught by the clause below and rethrown
				// as the command-layer DataNotFoundException.
				if (null == bizUcmRequest) {
					throw new DataNotFoundException("Unable to retrieve workitem details", "DATA_NOT_FOUND");
				} else {
					// Reached only for a non-null request, so the stored DTO always comes from a
					// real result.
					cmd.ucmRequest = RequestManagementConverter.convert(bizUcmRequest);
				}
			} catch (final com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch (final DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (final InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (final InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (final LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (final GUID.UnknownGUIDTypeException e) {
				// A malformed ID is reported as INVALID_GUID with a fixed message; the original
				// exception is not attached.
				throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID");
			} catch (final ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * Copies the result of the executed command.
	 * 
	 * @param tc
	 *            the TargetableCommand corresponding to GetWorkitemDetailsCommand
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast requires tc to be a GetWorkitemDetailsCommand.
		GetWorkitemDetailsCommand result = (GetWorkitemDetailsCommand) tc;
		this.ucmRequest = result.getUcmRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() {
		// Clears the result and the input, so requestID must be set again before the next
		// execution.
		this.ucmRequest = null;
		this.requestID = null;
	}

	/**
	 * @return the ucmRequest
	 */
	public UCMRequestDTO getUcmRequest() {
		return ucmRequest;
	}

	/**
	 * @param ucmRequest
	 *            the ucmRequest to set
	 */
	public void setUcmRequest(UCMRequestDTO ucmRequest) {
		this.ucmRequest = ucmRequest;
	}

	/**
	 * @return the requestID
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * @param requestID
	 *            the requestID to set
	 */
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

}
