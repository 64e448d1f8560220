package com.rsa.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;

import java.util.Arrays;

/**
 * This class provides a means of "wrapping" or "switching" an existing managed
 * key to a new managed key.
 * 
 * @see ManagedKeyDTO
 * 
 */
public final class UpdateKeyCommand extends TargetableCommand {

	private static final long serialVersionUID = -7313014954326357079L;

	/** the key to be replaced in the key manager */
	private ManagedKeyDTO keyToUpdate = null;
	/** the key to replace in the key manager */
	private ManagedKeyDTO replacementKey = null;
	/** the password used to authorize this operation */
	private byte[] keyPassword = null;

	/**
	 * Sets the password that authorizes this operation.
	 * 
	 * @param keyPassword
	 *            the password that authorizes this operation
	 */
	public void setKeyPassword(byte[] keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Retrieves the password that authorizes this operation.
	 * 
	 * @return the password that authorizes this operation
	 */
	public byte[] getKeyPassword() {
		return this.keyPassword;
	}

	/**
	 * Sets the key to be replaced in the key manager.
	 * 
	 * @param keyToUpdate
	 *            the key to be replaced in the key manager
	 */
	public void setKeyToUpdate(ManagedKeyDTO keyToUpdate) {
		this.keyToUpdate = keyToUpdate;
	}

	/**
	 * Retrieves the key to be replaced in the key manager.
	 * 
	 * @return the key to be replaced in the key manager
	 */
	public ManagedKeyDTO getKeyToUpdate() {
		return this.keyToUpdate;
	}

	/**
	 * Sets the key to replace in the key manager.
	 * 
	 * @param replacementKey
	 *            the key to replace in the key manager
	 */
	public void setReplacementKey(ManagedKeyDTO replacementKey) {
		this.replacementKey = replacementKey;
	}

	/**
	 * Retrieves the key to replace in the key manager.
	 * 
	 * @return the key to replace in the key manager
	 */
	public ManagedKeyDTO getReplacementKey() {
		return this.replacementKey;
	}

	/** see {@link com.rsa.command.Command#execute} */
	public void execute() throws KeyPasswordCheckException, KeyNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/** see {@link com.rsa.command.Command#execute(CommandTarget)} */
	public void execute(CommandTarget cmdTarget) throws KeyPasswordCheckException, KeyNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/** clears both keys and wipes the password */
	public void reset() {
		this.keyToUpdate = null;
		this.replacementKey = null;
		// Zeroing happens before the reference is dropped so the password bytes do not linger in
		// the shared array.
		if (this.keyPassword != null) {
			Arrays.fill(this.keyPassword, (byte) 0);
			this.keyPassword = null;
		}
	}

	/** @return true if this command has keyToUpdate and replacementKey set. */
	protected boolean isReadyToCallExecute() {
		// The password is not required here; whether a null password is accepted is left to the
		// key manager.
		if (this.keyToUpdate == null || this.replacementKey == null)
			return false;
		return true;
	}

	/** copies the replacement key value from the executed command */
	protected void copyResult(TargetableCommand tc) {
		// Only the replacement key comes back from the executed copy; the password and key to
		// update on the caller's instance are left untouched.
		this.replacementKey = ((UpdateKeyCommand) tc).getReplacementKey();
	}

	/** @return true -- if this command has returned values */
	protected boolean hasReturnResult() {
		// True makes the framework call copyResult, which is how the updated key reaches the
		// caller.
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/** holds the impl of the execution on the server side */
	private static final class Executive {

		/**
		 * performs the actual update of the key.
		 * 
		 * @param cmd
		 *            the command object that holds all relevant info to
		 *            accomplish updating a key from the key manager.
		 * @throws CommandException
		 *             if any problems occur when updating the key within the
		 *             key manager
		 */
		public static void execute(UpdateKeyCommand cmd) throws CommandException, SystemException {
			KeyManager manager = (KeyManager)ComponentUtils.getBean("KeyManager");
			try {
				// The password and both keys are read before reset clears them; moving reset above
				// this call would send nulls.
				ManagedKey k = manager.update(cmd.getKeyPassword(), Convertor.toManagedKey(cmd.getKeyToUpdate()), Convertor.toManagedKey(cmd.getReplacementKey()));
				// Reset must come before setting the result, because reset also nulls
				// replacementKey and would otherwise wipe the returned key.
				cmd.reset();
				// After this the replacement key field holds the key manager's result, not the
				// caller's input; keyToUpdate and the password are null.
				cmd.setReplacementKey(Convertor.toManagedKeyDTO(k));
			} catch(com.rsa.ims.security.keymanager.KeyPasswordCheckException kpce) {
				throw new KeyPasswordCheckException(kpce);
			} catch(com.rsa.ims.security.keymanager.KeyNotFoundException knfe) {
				throw new com.rsa.security.keymanager.KeyNotFoundException(knfe);
			} catch(com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			}
		}
	}

}
