/*
 * Runs an out-of-band update pull as a command. performExecute looks up the
 * PrincipalAdministration bean, calls pullOutOfBandUpdates and rewraps the two checked failures
 * that call can raise. The command takes no input and returns no result, so it always reports
 * itself ready and copies nothing back.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class PullOutOfBandUpdatesCommand extends TargetableCommand {

	private static final long serialVersionUID = -4337631427518801903L;

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 'B';
	}

	@Override
	public void execute() throws UnexpectedDataStoreException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws UnexpectedDataStoreException, InvalidArgumentException, CommandException,
			SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws UnexpectedDataStoreException, InvalidArgumentException {
		PrincipalAdministration pa = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		// The data-store failure is rethrown as a new instance wrapping the original. The common
		// InvalidArgumentException becomes the command-layer one that performExecute declares.
		try {
			pa.pullOutOfBandUpdates();
		} catch (com.rsa.common.UnexpectedDataStoreException e) {
			throw new UnexpectedDataStoreException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	/**
	 * Empty because hasReturnResult is false, so there is no result to take from another instance.
	 */
	@Override
	protected void copyResult(TargetableCommand obj) {
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return true;
	}

	public void reset() {
	}

}
