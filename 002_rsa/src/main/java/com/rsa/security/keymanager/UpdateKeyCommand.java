/*
 * Command that swaps an existing key for a replacement through the KeyManager component and hands
 * back the key that update returns, stored in replacementKey. Both DTOs must be set before
 * execute, and the base class then runs performExecute. Executive converts each DTO with Convertor
 * and calls update with the optional password. It translates the key manager's exceptions into
 * this package's types, then resets the command and stores the converted result.
 */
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
 * This command updates an existing key with a replacement key.
 * Returns the updated {@link ManagedKey} as the replacement key.
 */
public final class UpdateKeyCommand extends TargetableCommand {
	private static final long serialVersionUID = -7313014954326357079L;
	private ManagedKeyDTO keyToUpdate = null;
	/**
	 * Serves as both input and output: before execute it holds the replacement to apply,
	 * afterwards it holds the DTO built from the value update returns.
	 */
	private ManagedKeyDTO replacementKey = null;
	private byte[] keyPassword = null;

	/**
	 * @param keyPassword the keyPassword to set
	 */
	public void setKeyPassword(byte[] keyPassword) {
		this.keyPassword = keyPassword;
	}
	/**
	 * @return the keyPassword
	 */
	public byte[] getKeyPassword() {
		return keyPassword;
	}

	public void setKeyToUpdate(ManagedKeyDTO keyToUpdate) {
		this.keyToUpdate = keyToUpdate;
	}
	public ManagedKeyDTO getKeyToUpdate() {
		return keyToUpdate;
	}

	public void setReplacementKey(ManagedKeyDTO replacementKey) {
		this.replacementKey = replacementKey;
	}
	public ManagedKeyDTO getReplacementKey() {
		return replacementKey;
	}

	public void execute() throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}
	public void execute(CommandTarget target) throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		keyToUpdate = null;
		replacementKey = null;
        if (keyPassword != null) {
            Arrays.fill(keyPassword, (byte) 0);
            keyPassword = null;
        }
	}

	/**
	 * The password is optional; only the two keys are checked.
	 */
	protected boolean isReadyToCallExecute() {
		if (keyToUpdate == null ||
		    replacementKey == null) {
			return false;
		}
		return true;
	}

	/**
	 * Copies only replacementKey, the field that carries the result; the cast requires an
	 * UpdateKeyCommand.
	 */
	protected void copyResult(TargetableCommand command) {
		replacementKey = ((UpdateKeyCommand)command).getReplacementKey();
	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		public static void execute(UpdateKeyCommand command) throws CommandException, SystemException {
			KeyManager bean = (KeyManager)ComponentUtils.getBean("KeyManager");
			ManagedKey key;
			try {
				// Both DTOs are converted before update is called, so a bad GUID in either one
				// throws SystemException and update never runs.
				key = bean.update(command.getKeyPassword(),
								  Convertor.toManagedKey(command.getKeyToUpdate()),
								  Convertor.toManagedKey(command.getReplacementKey()));
			}
			catch (com.rsa.ims.security.keymanager.KeyPasswordCheckException ex) {
				throw new KeyPasswordCheckException(ex);
			}
			catch (com.rsa.ims.security.keymanager.KeyNotFoundException ex) {
				throw new KeyNotFoundException(ex);
			}
			catch (com.rsa.common.InsufficientPrivilegeException ex) {
				throw new InsufficientPrivilegeException(ex);
			}
			// reset nulls replacementKey and zero-fills the password, so the result must be set
			// after it.
			command.reset();
			command.setReplacementKey(Convertor.toManagedKeyDTO(key));
		}
	}
}
