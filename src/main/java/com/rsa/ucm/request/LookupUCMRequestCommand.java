/*
 * Looks up one UCM request by its ID and holds the result as a UCMRequestDTO. performExecute hands
 * the command to the nested Executive. Executive fetches the "RequestHandler" bean, asks it for
 * the business UCMRequest, converts that with RequestManagementConverter and stores it in the
 * ucmRequest field. requestID is the input set before execution and ucmRequest is the output;
 * reset clears both. Failures from the handler and the converter are rethrown as command-layer
 * exceptions.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public class LookupUCMRequestCommand extends TargetableCommand {

	private static final long serialVersionUID = -6645401299083084896L;
	/**
	 * Output of the lookup: filled by Executive.execute or by copyResult, and cleared by reset.
	 */
	private UCMRequestDTO    ucmRequest;
	/**
	 * Input of the lookup, passed unchanged to RequestHandler.getUCMRequestDetails.
	 */
	private String           requestID;

	
	@Override
	protected void performExecute() 
	throws CommandException, SystemException,UCMLicenseException,
	InvalidArgumentException, InsufficientPrivilegeException
	{
		Executive.execute(this);
	}
	
	private static final class Executive {
		
		protected Executive() {
			super();
		}
		
		public static void execute(LookupUCMRequestCommand cmd) throws CommandException, 
		SystemException,UCMLicenseException, InvalidArgumentException  {
			try{
				// The handler is fetched from the component registry by name on each execution
				// rather than held in a field.
				RequestHandler requestHandler = (RequestHandler)ComponentUtils.getBean("RequestHandler");
				UCMRequest bizUcmRequest = requestHandler.getUCMRequestDetails(cmd.requestID);

				if (bizUcmRequest == null) {
					// Thrown inside the try on purpose: the catch below turns this common-layer
					// exception into the command-layer DataNotFoundException, so the caller sees a
					// null result the same way as a miss the handler reports.
					throw new DataNotFoundException("Unable to retrieve request details", "DATA_NOT_FOUND");
				}

				cmd.ucmRequest = RequestManagementConverter.convert(bizUcmRequest);
				
			}
			catch(DataNotFoundException e){
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
			catch(com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
			catch ( LicenseException le ) {
				throw new UCMLicenseException( le );
			}
			catch (GUID.UnknownGUIDTypeException e) {
				// The caught exception is not chained; the caller gets only the fixed "Invalid
				// GUID" message and INVALID_GUID key.
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
			}			
			catch(com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
			catch (WorkflowException e) {
				// Workflow failures are reported as data-not-found with a fixed message, and the
				// WorkflowException itself is not passed on.
				throw new com.rsa.command.exception.DataNotFoundException(new DataNotFoundException("Unable to find workflow data.", "DATA_NOT_FOUND"));
			}
		}
		
		
	}
	
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only ucmRequest is copied; requestID on this instance keeps its own value.
		LookupUCMRequestCommand result = (LookupUCMRequestCommand) tc;
		this.ucmRequest = result.getUcmRequest();
	}
	
	public void reset() {
		ucmRequest = null;
		requestID  = null;		
	}
	
	public UCMRequestDTO getUcmRequest() {
		return ucmRequest;
	}
	public void setUcmRequest(UCMRequestDTO ucmRequest) {
		this.ucmRequest = ucmRequest;
	}


	public String getRequestID() {
		return requestID;
	}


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
