/*
 * Deletes emergency authentication policies named by an array of GUID strings. performExecute
 * looks up the EmergencyAuthenticationPolicyAdministration bean, then parses each string in array
 * order and deletes that policy. isReadyToCallExecute requires only a non-null array, and
 * hasReturnResult returns false because nothing is returned. Common-layer not-found, privilege,
 * in-use and argument exceptions are rethrown as command-layer types, and an unparsable GUID
 * becomes an InvalidArgumentException with code INVALID_GUID.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class DeleteEmergencyAuthenticationPolicyCommand extends
		TargetableCommand {
	/**
	 * (non-Javadoc)
	 * 
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = 5431497310351922370L;

	/**
	 * Input GUID strings, held by reference as passed in.
	 */
	private String[] guids = null;

	/**
	 * Generic constructor
	 */
	public DeleteEmergencyAuthenticationPolicyCommand() {
	}

	/**
	 * @param guids
	 *            an array of policy guids
	 */
	public DeleteEmergencyAuthenticationPolicyCommand(String[] guids) {
		this.guids = guids;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException,
			ObjectInUseException, CommandException, SystemException {
		// Delegates to the base class while re-declaring the checked exceptions callers must
		// handle.
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget ct) throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException,
			ObjectInUseException, CommandException, SystemException {
		super.execute(ct);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException,
			ObjectInUseException, CommandException, SystemException {
		EmergencyAuthenticationPolicyAdministration eapa = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
				.getBean("EmergencyAuthenticationPolicyAdministration");
		try {
			GUID tguid;
			// A failure on one entry ends the loop: entries before it have already been passed to
			// delete, and later ones are skipped. An empty array makes no calls.
			for (int i = 0; i < guids.length; i++) {
				tguid = GUID.parse(guids[i]);
				eapa.delete(tguid);
			}
		} catch (GUID.UnknownGUIDTypeException ugue) {
			// Only the message and the INVALID_GUID code are reported; the parse exception is not
			// attached.
			throw new InvalidArgumentException("Invalid GUID",
					"INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException dnfe) {
			// Each catch wraps the common-layer exception in the command-layer type of the same
			// name.
			throw new DataNotFoundException(dnfe);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.ObjectInUseException oe) {
			throw new ObjectInUseException(oe);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		}

	}

	public void reset() {
		this.guids = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// Only null is rejected; an empty array is accepted and deletes nothing.
		return this.guids != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		// No output to return, so there is no copyResult override.
		return false;
	}

	public void setGuids(String[] guids) {
		this.guids = guids;
	}

	public String[] getGuids() {
		return guids;
	}
}
