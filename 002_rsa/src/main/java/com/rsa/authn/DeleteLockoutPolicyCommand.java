/*
 * Deletes lockout policies identified by an array of GUID strings. performExecute fetches the
 * LockoutPolicyAdministration bean and loops over the array, parsing each string and passing it to
 * delete in order. isReadyToCallExecute requires only that the array is non-null, and
 * hasReturnResult returns false because the command produces no result. Common-layer not-found,
 * privilege, in-use and argument exceptions are rethrown as their command-layer equivalents, and
 * an unparsable GUID yields an InvalidArgumentException with code INVALID_GUID.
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
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class DeleteLockoutPolicyCommand extends TargetableCommand {
	/*
	 * (non-Javadoc)
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = -5308361161092427912L;

	/**
	 * Input GUID strings; the caller's array is stored directly.
	 */
	private String[] guids = null;

	/**
	 * Generic constructor
	 */
	public DeleteLockoutPolicyCommand() {}

	/**
	 * @param guids an array of policy guids
	 */
	public DeleteLockoutPolicyCommand(String[] guids) {
		this.guids = guids;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
		// Delegates to the base class, re-declaring this command's checked exceptions.
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget ct) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
		super.execute(ct);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException
	{
		LockoutPolicyAdministration pa = (LockoutPolicyAdministration)ComponentUtils.getBean("LockoutPolicyAdministration");
		try {
			GUID tguid;
			// Processing stops at the first failing entry; for [a, b, c] with b invalid, a has
			// already been passed to delete and c is not touched.
			for(int i=0;i<guids.length;i++){
				tguid = GUID.parse(guids[i]);
				pa.delete(tguid);
			}
		} catch (GUID.UnknownGUIDTypeException ugue) {
			// The parse exception is not attached; callers see only the message and the
			// INVALID_GUID code.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException otne) {
			// Wraps the common-layer exception in the command-layer type of the same name.
			throw new DataNotFoundException(otne);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.ObjectInUseException oe) {
			throw new ObjectInUseException(oe);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		}

	}

	public void reset() {
		this.guids  = null;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// Only a null array fails this check; an empty one leads to no deletions.
		return this.guids != null ;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		// Nothing is returned, so no copyResult override is defined.
		return false;
	}

	public void setGuids(String[] guids) {
		this.guids = guids;
	}

	public String[] getGuids() {
		return guids;
	}
}
