package com.rsa.command;

import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;

/**
 * Tests connection on Trust target object.
 */
public class TrustTestConnectionCommand extends TargetableCommand {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 3445362784954965521L;

	private String trustGuid;

	/**
	 * Creates a new instance of TrustTestConnectionCommand.
	 */
	public TrustTestConnectionCommand() {
		super();
	}

	@Override
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException,
			InvalidConfigurationException, CommandException, SystemException {
		// The override only delegates to the superclass and adds no behaviour.
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws InvalidArgumentException, InsufficientPrivilegeException,
			DataNotFoundException, InvalidConfigurationException, CommandException, SystemException {
		super.execute(ct);
	}

	/** {@inheritDoc} */
	public void reset() {
		// reset clears only trustGuid, so the command is not ready to execute again until
		// setTrustGuid is called.
		trustGuid = null;
	}

	/**
	 * @return ID of Trust targeted by this command
	 */
	public String getTrustGuid() {
		return this.trustGuid;
	}

	/**
	 * Sets ID of Trust targeted by this command
	 * 
	 * @param trustGuid
	 *             ID of the Trust whose connection needs to be tested
	 */
	public void setTrustGuid(String trustGuid) {
		this.trustGuid = trustGuid;
	}

	@Override
	protected byte getCmdCategory() {
		// The category code is a fixed value for this command and is returned as stated.
		return 66;
	}

	protected boolean hasReturnResult() {
		return false;
	}

	protected byte getTxOption() {
		return 2;
	}

	protected boolean isReadyToCallExecute() {
		// Only null is rejected; an empty ID still counts as ready.
		if ( trustGuid != null ) {
			return true;
		}
		return false;
	}

}
