package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * This class is not meant to contact the trusted Realm; executing it only
 * marks the realm as contacted.
 */
public class ContactTrustedRealmCommand extends TargetableCommand {
	/**
	 * Not part of the command's state semantics; only ties serialized forms to this class version.
	 */
	private static final long serialVersionUID = 6439785439579054244L;
	boolean realmContacted = false;

	@Override
	protected byte getCmdCategory() {
		// Fixed category value used for routing.
		return 66;
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws CommandException,
			SystemException {
		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		// No message is sent; only the realm-contacted state is set.
		realmContacted = true;
	}

	@Override
	public void reset() {
		// Lets a reused command report not contacted until it runs again.
		realmContacted = false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// No input is needed, so the command can always run.
		return true;
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	public boolean isRealmContacted() {
		return realmContacted;
	}

	public void setRealmContacted(boolean realmContacted) {
		this.realmContacted = realmContacted;
	}
}
