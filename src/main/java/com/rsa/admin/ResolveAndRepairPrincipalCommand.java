/*
 * Passes one principal GUID and an immediacy flag to the PrincipalMoveAcrossISTracker bean's
 * trackPrincipalMovesAcrossIS call. Callers set the principal GUID string and optionally
 * processImmediately; readiness requires only the GUID. performExecute delegates to the nested
 * Executive. Executive parses the string with GUID.parse2, makes the one tracker call and maps
 * administration-layer exceptions to command-layer types, reporting an unknown GUID type as
 * INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalMoveAcrossISTracker;
import com.rsa.ims.components.ComponentUtils;

public class ResolveAndRepairPrincipalCommand extends TargetableCommand {

	private static final long serialVersionUID = 3482019885971154402L;
	private String principalGuid;
	/**
	 * A new instance holds the Java default false until the setter or reset runs, while reset sets
	 * it to true, so the value sent depends on which of those ran last.
	 */
	private boolean processImmediately;
	
	/**
	 * Get the unique ID of the principal object
	 * @return the principalGuid
	 */
	public String getPrincipalGuid() {
		return principalGuid;
	}
	
	/**
	 * Set the unique ID of the principal object
	 * @param principalGuid the principalGuid to set
	 */
	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

	/**
	 * @return the processImmediately
	 */
	public boolean getProcessImmediately() {
		return processImmediately;
	}

	/**
	 * @param processImmediately the processImmediately to set
	 */
	public void setProcessImmediately(boolean processImmediately) {
		this.processImmediately = processImmediately;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only the GUID is checked, because the boolean flag always has a value.
		if (principalGuid != null){
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() {
		principalGuid = null;
		// After reset, a command sends true unless setProcessImmediately is called again.
		processImmediately = true;
	}
	
	@Override
	public void execute(
			)
			throws InsufficientPrivilegeException,
				InvalidArgumentException,
				DataNotFoundException,
				CommandException,
				SystemException {
		
		super.execute();
	}
	
	@Override
	public void execute(
		CommandTarget commandTarget
		)
		throws InsufficientPrivilegeException,
			InvalidArgumentException,
			DataNotFoundException,
			CommandException,
			SystemException {
		
		super.execute(commandTarget);
	}
	
	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
		Executive.performExecute(this);
	}
	
	private static final class Executive {
		
		public static void performExecute(
			ResolveAndRepairPrincipalCommand command)
			throws InsufficientPrivilegeException,
				InvalidArgumentException,
				DataNotFoundException,
				CommandException,
				SystemException {
			
			try {
				// The tracker bean is fetched on each run, inside the try block, so a failure to
				// obtain it is not converted by the catches below.
				PrincipalMoveAcrossISTracker principalMoveAcrossISTracker = (PrincipalMoveAcrossISTracker) ComponentUtils.getBean("PrincipalMoveAcrossISTracker");				
				GUID principalGuid = GUID.parse2(command.getPrincipalGuid());
				// The flag is passed through unchanged from the command's current state.
				principalMoveAcrossISTracker.trackPrincipalMovesAcrossIS(principalGuid,command.getProcessImmediately());
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// An unrecognised GUID type in the input string is reported as an invalid argument
				// with the INVALID_GUID code and the parser's message.
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
			}
		}
	}
}
