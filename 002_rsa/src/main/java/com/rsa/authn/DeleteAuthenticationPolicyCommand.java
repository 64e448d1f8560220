/*
 * Deletes authentication policies given as an array of GUID strings. performExecute fetches the
 * AuthenticationPolicyAdministration bean and, in array order, parses each string and deletes that
 * policy. isReadyToCallExecute requires only that the array is non-null. hasReturnResult returns
 * false and the command keeps no output field. Common-layer exceptions, including
 * concurrent-update failures, are rethrown as command-layer types, and an unparsable GUID becomes
 * an InvalidArgumentException with code INVALID_GUID.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete Authentication Policy Command.
 * 
 * Given an array of authentication policy GUIDs, this command will delete the associated policies.
 * 
 */
public final class DeleteAuthenticationPolicyCommand extends TargetableCommand {

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = 7157958810407481476L;

	/**
	 * Input GUID strings; the array reference is stored as given, not copied here.
	 */
	private String[] guids = null;

	/**
	 * Generic constructor
	 */
	public DeleteAuthenticationPolicyCommand() {
	}

	/**
	 * @param guids
	 *            an array of policy guids
	 */
	public DeleteAuthenticationPolicyCommand(String[] guids) {
		this.guids = guids;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
			ObjectInUseException, ConcurrentUpdateException, CommandException, SystemException {
		// Delegates to the base class, re-declaring this command's checked exceptions.
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget ct) throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException, ObjectInUseException, ConcurrentUpdateException, CommandException,
			SystemException {
		super.execute(ct);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException, ConcurrentUpdateException, ObjectInUseException, CommandException,
			SystemException {
		AuthenticationPolicyAdministration apa = (AuthenticationPolicyAdministration) ComponentUtils
				.getBean("AuthenticationPolicyAdministration");
		try {
			GUID tguid;
			// Entries are handled one at a time: if the second of [a, b, c] fails to parse or
			// delete, a has already been passed to delete and c is never reached. An empty array
			// makes no delete calls.
			for (int i = 0; i < guids.length; i++) {
				tguid = GUID.parse(guids[i]);
				apa.delete(tguid);
			}
		} catch (GUID.UnknownGUIDTypeException ugue) {
			// The parse failure's detail is dropped; only the message and the INVALID_GUID code
			// are reported.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException dnfe) {
			// Each common-layer exception is wrapped in the command-layer type of the same name.
			throw new DataNotFoundException(dnfe);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.ObjectInUseException oe) {
			throw new ObjectInUseException(oe);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		} catch (com.rsa.common.ConcurrentUpdateException cue) {
			throw new ConcurrentUpdateException(cue);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// Only null is rejected; an empty array passes and performExecute then deletes nothing.
		if (this.guids == null) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		// There is no output field to send back, which is why no copyResult override exists.
		return false;
	}

	public void reset() {
		// Clears the input so the instance can be reused.
		this.guids = null;
	}

	public void setGuids(String[] guids) {
		this.guids = guids;
	}

	public String[] getGuids() {
		return guids;
	}
}
