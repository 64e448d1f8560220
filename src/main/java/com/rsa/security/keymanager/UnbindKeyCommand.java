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
 * This class provides a means of unbinding a managed key from the key manager
 * and therefore removing it from the key manager.
 * 
 * @see ManagedKeyDTO
 * 
 */
public final class UnbindKeyCommand extends TargetableCommand {

	private static final long serialVersionUID = -3231404601527959172L;

	/** the key to unbind */
	private ManagedKeyDTO key = null;
	/** the password used to authorize this operation */
	private byte[] keyPassword = null;

	/**
	 * Sets the key to be unbound.
	 * 
	 * @param managedKey
	 *            the key to be unbound
	 */
	public void setKey(ManagedKeyDTO managedKey) {
		this.key = managedKey;
	}

	/**
	 * Retrieves the key to be unbound.
	 * 
	 * @return the key to be unbound
	 */
	public ManagedKeyDTO getKey() {
		return this.key;
	}

	/**
	 * Sets the password that authorizes this operation.
	 * 
	 * @param password
	 *            the password that authorizes this operation
	 */
	public void setKeyPassword(byte[] password) {
		this.keyPassword = password;
	}

	/**
	 * Retrieves the password that authorizes this operation.
	 * 
	 * @return the password that authorizes this operation
	 */
	public byte[] getKeyPassword() {
		return this.keyPassword;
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

	/** clears the key and wipes the password */
	public void reset() {
		// Only the reference is dropped for the key; the password array is zeroed in place first,
		// so any caller still holding that same array sees zeros afterwards.
		this.key = null;
		if (this.keyPassword != null) {
			Arrays.fill(this.keyPassword, (byte) 0);
			this.keyPassword = null;
		}
	}

	/** @return true if this command has key set */
	protected boolean isReadyToCallExecute() {
		// Only the key is checked; a null password still reaches the key manager, which decides
		// whether the unbind is authorized.
		if (this.key == null)
			return false;
		return true;
	}

	/** @return false -- this command does not define a result to be filled in on the client side */
	protected boolean hasReturnResult() {
		// Returning false means nothing is copied back to the caller's instance, so the caller's
		// copy keeps its key and password after a remote run.
		return false;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/** holds the impl of the execution on the server side */
	private static final class Executive {

		/**
		 * performs the actual unbinding of the key.
		 * 
		 * @param cmd
		 *            the command object that holds all relevant info to
		 *            accomplish unbinding a key from the key manager.
		 * @throws CommandException
		 *             if any problems occur when unbinding the key from the key
		 *             manager
		 */
		public static void execute(UnbindKeyCommand cmd) throws CommandException, SystemException {
			KeyManager manager = (KeyManager)ComponentUtils.getBean("KeyManager");
			try {
				// The DTO is converted to the key manager's own key type before the call; the
				// password is passed as the raw array, not a copy.
				manager.unbind(cmd.getKeyPassword(), Convertor.toManagedKey(cmd.getKey()));
				// Reset runs only after a successful unbind; if the key manager throws, the key
				// and password stay on the command so it can be inspected or retried.
				cmd.reset();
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
