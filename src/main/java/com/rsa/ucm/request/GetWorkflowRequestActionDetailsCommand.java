/*
 * Fetches one workflow request by its ID through the RequestHandler bean and stores it on the
 * command as a converted UCMRequestDTO. performExecute delegates to the nested Executive,
 * copyResult copies that DTO onto the caller's command, and reset clears input and output. A null
 * result from the handler is reported as data not found, and each caught library exception is
 * rethrown as its command-layer counterpart.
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

public final class GetWorkflowRequestActionDetailsCommand extends TargetableCommand {

	/**
	 * Default Serial version ID.
	 */
	private static final long serialVersionUID = 2810654660143149336L;

	/**
	 * Output; it stays null until a request has been found and converted.
	 */
	private UCMRequestDTO ucmRequest;

	/**
	 * Input passed unchanged to the handler. Nothing here checks it for null or blank, so any such
	 * rejection comes from the handler.
	 */
	private String requestID;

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
		};

		/**
		 * Request action details
		 * 
		 * @param cmd
		 *            <code>GetWorkflowRequestActionDetailsCommand</code>
		 * @throws CommandException
		 * @throws SystemException
		 */
		public static void execute(GetWorkflowRequestActionDetailsCommand cmd) throws CommandException, SystemException {
			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
				// Looks up the request's action details by the raw ID string.
				UCMRequest bizUcmRequest = requestHandler.getWorkflowRequestActionDetails(cmd.requestID);
				// Null means nothing was found. The exception thrown here is caught by the
				// DataNotFoundException clause below, so the caller sees the command-layer
				// DataNotFoundException.
				if (null == bizUcmRequest) {
					throw new DataNotFoundException("Unable to retrieve workitem details", "DATA_NOT_FOUND");
				} else {
					// Conversion runs only for a non-null request, so ucmRequest is never set to a
					// converted null.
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
				// A malformed ID reaches the caller as INVALID_GUID; the original exception and
				// its message are not kept.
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
	 *            the TargetableCommand corresponding to GetWorkflowRequestActionDetailsCommand
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes tc is an instance of this same command class.
		GetWorkflowRequestActionDetailsCommand result = (GetWorkflowRequestActionDetailsCommand) tc;
		this.ucmRequest = result.getUcmRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		// Resets both fields, so requestID must be set again before the command is reused.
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
