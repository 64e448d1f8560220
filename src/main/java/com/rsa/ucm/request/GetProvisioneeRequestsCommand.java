/*
 * Lists the workflow requests for one provisionee. The caller sets either userGuid or
 * principalLoginID. Execute falls back to the login ID when userGuid is null or empty, asks the
 * RequestHandler for that user's requests and converts them to DTOs, which copyResult copies onto
 * the caller's instance. An unrecognised GUID is reported as an invalid-argument error with code
 * INVALID_GUID, and other handler exceptions are rewrapped as command-layer types.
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

public class GetProvisioneeRequestsCommand extends TargetableCommand {

	private static final long serialVersionUID = 3514027345032045664L;

	/**
	 * Result array, set by execute from the converted handler output and replaced wholesale by
	 * copyResult.
	 */
	private UCMRequestDTO[] ucmRequests;

	private String principalLoginID;
	private String userGuid;
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Get Provisionee Requests Command Executive Class
	 * 
	 */
	private static final class Executive {
		protected Executive() {
		}

		public static void execute(GetProvisioneeRequestsCommand cmd) 
		throws CommandException, SystemException {
			try {

				RequestHandler requestHandler = 
					(RequestHandler) ComponentUtils.getBean("RequestHandler");
				
				// The fallback writes the login ID into userGuid itself, so after execute this
				// instance's getUserGuid returns it; for example, with userGuid "" and
				// principalLoginID "abc", "abc" is what getProvisioneeRequests receives.
				if(cmd.userGuid==null || "".equals(cmd.userGuid)){
					cmd.userGuid=cmd.principalLoginID; 
				}
			
				UCMRequest[] ucmRequest = requestHandler.getProvisioneeRequests(cmd.userGuid);
				cmd.ucmRequests= RequestManagementConverter.convert(ucmRequest);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			}catch(DataNotFoundException e){
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch(LicenseException le) {
				throw new UCMLicenseException(le);
			}catch(GUID.UnknownGUIDTypeException ue){
				throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID");
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * Clears the result and both identity inputs, so a reused instance fails isReadyToCallExecute
	 * until one of them is set again.
	 */
	public void reset() {
		ucmRequests = null;
		userGuid = null;
		principalLoginID = null;
	}

	protected void copyResult(TargetableCommand tc) {
		GetProvisioneeRequestsCommand result = (GetProvisioneeRequestsCommand) tc;
		ucmRequests = result.getUcmRequests();
	}

	public UCMRequestDTO[] getUcmRequests() {
		return ucmRequests;
	}

	public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
		this.ucmRequests = ucmRequests;
	}

	public String getPrincipalLoginID() {
		return principalLoginID;
	}

	public void setPrincipalLoginID(String principalLoginID) {
		this.principalLoginID = principalLoginID;
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.ims.engine.BaseCommand#getTxOption()
	 */
	protected byte getTxOption() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.ims.engine.BaseCommand#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Ready when at least one of userGuid and principalLoginID is non-null and non-empty, which
	 * guarantees the fallback in execute has an identity to use; with both missing it returns
	 * false.
	 */
	protected boolean isReadyToCallExecute() {
		if ((userGuid==null || userGuid.equals(""))  && (principalLoginID ==null || principalLoginID.equals("")))
			return false;

		return true;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
}
