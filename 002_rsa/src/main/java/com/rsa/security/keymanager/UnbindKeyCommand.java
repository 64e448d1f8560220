/*
 * Command that removes a key binding through the KeyManager component and returns nothing. Once
 * isReadyToCallExecute sees a key DTO, performExecute hands the command to Executive. Executive
 * converts the DTO with Convertor and calls unbind with the optional password. It maps the key
 * manager's password, not-found and privilege exceptions onto this package's types, then resets
 * the command.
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

import java.util.Arrays;

/**
 * This commands unbinds the specified key in the key manager.<BR>
 * Doesn't return a result.
 */
public final class UnbindKeyCommand extends TargetableCommand {
	private static final long serialVersionUID = -3231404601527959172L;
	private ManagedKeyDTO key = null;
	/**
	 * Stored by reference; reset zero-fills the caller's array, so a caller that needs the
	 * password again must pass a copy.
	 */
	private byte[] keyPassword = null;

	public void setKey(ManagedKeyDTO key) {
		this.key = key;
	}
	public ManagedKeyDTO getKey() {
		return key;
	}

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

	public void execute() throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}
	public void execute(CommandTarget target) throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		key = null;
        if (keyPassword != null) {
            Arrays.fill(keyPassword, (byte) 0);
            keyPassword = null;
        }
	}

	/**
	 * Only the key is required; a null password goes to unbind unchanged.
	 */
	protected boolean isReadyToCallExecute() {
		if (key == null) {
			return false;
		}
		return true;
	}

	/**
	 * Reports that this command produces no result; no copyResult is defined here.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		public static void execute(UnbindKeyCommand command) throws CommandException, SystemException {
			KeyManager bean = (KeyManager)ComponentUtils.getBean("KeyManager");
			try {
				bean.unbind(command.getKeyPassword(), Convertor.toManagedKey(command.getKey()));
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
			// Reached only when unbind succeeds; after a thrown exception the key and password
			// stay set.
			command.reset();
		}
	}
}
