/*
 * Completes a single workflow work item. The caller sets a request DTO. Execute then looks up the
 * shared RequestHandler component, converts the DTO to the internal request form with
 * RequestManagementConverter and passes it to completeWorkflowRequestAction. Handler and converter
 * failures are rethrown as the command-layer exception types of the same names, and license
 * failures as UCMLicenseException. Both isReadyToCallExecute and the check inside execute require
 * the DTO, and reset clears it so the instance can be reused.
 */
package com.rsa.ucm.request;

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
 * Command to Complete a workitem.
 */
public final class CompleteWorkitemCommand extends TargetableCommand {

	private static final long serialVersionUID = 1443647288301031030L;

	/**
	 * The only input; execute reads it and writes nothing back to the command, so success is
	 * signalled only by execute returning without an exception.
	 */
	private UCMRequestDTO ucmRequestDTO;

	/**
	 * {@inheritDoc}
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(CompleteWorkitemCommand cmd) 
		throws CommandException, SystemException {
			try {
				RequestHandler requestHandler = 
					(RequestHandler) ComponentUtils.getBean("RequestHandler");
				// This repeats the isReadyToCallExecute check so that a missing DTO still fails
				// inside execute, as an InvalidArgumentException with code INSUFFICIENT_DATA,
				// which the matching catch below rewraps as the command-layer type; note the
				// handler lookup has already happened by this point.
				if(cmd.ucmRequestDTO==null) {
					throw new InvalidArgumentException(
							"Request Object is not provided with proper values", "INSUFFICIENT_DATA");
				}
				UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
				
				//Processing
				requestHandler.completeWorkflowRequestAction(ucmRequest);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch(LicenseException le) {
				throw new UCMLicenseException(le);
			}catch(DataNotFoundException e){
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * Check to be sure that the command is properly populated and ready to execute.
	 * 
	 * @return true if the command is ready to execute
	 */
	protected boolean isReadyToCallExecute() {
		if (ucmRequestDTO != null){
			return true;
		}
		return false;	
	}


	public void reset() {
		ucmRequestDTO=null;
	}

	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}

	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}

}
