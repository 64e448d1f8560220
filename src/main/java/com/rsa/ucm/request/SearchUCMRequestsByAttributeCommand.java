/*
 * Searches the requests of one principal by attribute values and keeps the matching requests on
 * the command as DTOs. The caller sets a principal GUID string and a non-empty attribute array;
 * isReadyToCallExecute refuses to run otherwise. Executive converts the attributes, parses the
 * GUID to its id, queries the RequestHandler bean and converts the returned requests back into
 * ucmRequests. Back-end exceptions are mapped to command-layer exceptions, and copyResult carries
 * only ucmRequests from an executed command back into this one.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class SearchUCMRequestsByAttributeCommand extends
		TargetableCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Output of the search, filled in by execute or copyResult; null until then.
	 */
	private UCMRequestDTO[] ucmRequests;
	private String principalGuid = null;
	private UCMAttributeDTO[] ucmAttributes = null;

	@Override
	protected void performExecute() throws CommandException, SystemException,
			UCMLicenseException, InsufficientPrivilegeException, InvalidArgumentException {
		Executive.execute(this);
	}

	private static final class Executive {
		/**
		 * Creates a new Executive instance.
		 */
		protected Executive() {
		}

		/**
		 * Searches the requests of the given principal by attribute values.
		 * 
		 * @param cmd
		 *            Contains the details of the request.
		 */
		public static void execute(SearchUCMRequestsByAttributeCommand cmd)
				throws CommandException, SystemException, UCMLicenseException, InvalidArgumentException {
			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils
						.getBean("RequestHandler");
				
				UCMAttribute[] ucmBizAttributes = RequestManagementConverter
						.convert(cmd.ucmAttributes);
				// GUID.parse throws UnknownGUIDTypeException for a string it cannot interpret,
				// which is turned into an InvalidArgumentException below.
				UCMRequest[] ucmBizRequests = requestHandler.searchByAttributeValue(GUID.parse(cmd.principalGuid).getId(), ucmBizAttributes);
				// The result is written onto the command itself, which is where copyResult later
				// reads it from.
				cmd.ucmRequests = RequestManagementConverter
						.convert(ucmBizRequests);
				
				
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (GUID.UnknownGUIDTypeException e) {
				// The parse failure is replaced by a fixed message and the code INVALID_GUID, so
				// the original exception is not kept as a cause.
				throw new InvalidArgumentException("Invalid GUID","INVALID_GUID");
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}  catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				// The unqualified ProcessingFailedException is the command-layer class in this
				// package, wrapping the one from com.rsa.ucm.common.
				throw new ProcessingFailedException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * This is called before the command is re-used. Set the fields on the
	 * command back to their initial values to avoid possible mistakes on reuse.
	 */
	@Override
	public void reset() {
		ucmRequests = null;
		principalGuid = null;
		ucmAttributes = null;
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast fails with a ClassCastException if the framework passes any other command type;
		// only the output array is copied, not the inputs.
		SearchUCMRequestsByAttributeCommand result = (SearchUCMRequestsByAttributeCommand) tc;
		this.ucmRequests = result.getUcmRequests();
	}

	/**
	 * Checks whether all the inputs required for execution have been set.
	 * 
	 * @return <code>true</code> if all required inputs have been provided and
	 *         the command execution should proceed,
	 *         <code>false</code> otherwise.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Blocks execution when either input is missing; for example a principalGuid of "" or an
		// attribute array of length 0 both return false, while a non-empty GUID with one attribute
		// returns true.
		if (principalGuid == null || principalGuid.equals("")
				|| ucmAttributes == null || ucmAttributes.length <= 0) {
			return false;
		}
		return true;
	}

	public UCMRequestDTO[] getUcmRequests() {
		return ucmRequests;
	}

	public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
		this.ucmRequests = ucmRequests;
	}

	public String getPrincipalGuid() {
		return principalGuid;
	}

	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

	public UCMAttributeDTO[] getUcmAttributes() {
		return ucmAttributes;
	}

	public void setUcmAttributes(UCMAttributeDTO[] ucmAttributes) {
		this.ucmAttributes = ucmAttributes;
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
