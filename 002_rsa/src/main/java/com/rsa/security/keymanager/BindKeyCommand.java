/*
 * Command that asks the KeyManager component to store a key under a name and hands the stored key
 * back as a DTO. A caller sets the key DTO, the binding name and an optional password, then calls
 * execute. The TargetableCommand base checks isReadyToCallExecute and runs performExecute, which
 * passes the command to the nested Executive. Executive converts the DTO with Convertor and calls
 * bind. It maps the key manager's exceptions onto this package's command exceptions, then resets
 * the command and stores the converted result in boundKey.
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
 * This command binds the given key, created using
 * {@link ManagedKeyDTO#getCryptoDefName()}, under the given binding name.<BR>
 * Returns the created {@link ManagedKeyDTO}
 */
public final class BindKeyCommand extends TargetableCommand {
	private static final long serialVersionUID = 4368135743186226462L;
	/**
	 * Result slot, filled by Executive after a successful bind or by copyResult; reset clears it.
	 */
	private ManagedKeyDTO boundKey = null;
	private ManagedKeyDTO keyToBind = null;
	private String bindingName = null;
	/**
	 * Held by reference, not copied: reset zero-fills this same array, so the buffer the caller
	 * passed in is wiped by the reset that follows a successful bind.
	 */
	private byte[] keyPassword = null;

	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}
	public String getBindingName() {
		return bindingName;
	}

	public void setBoundKey(ManagedKeyDTO boundKey) {
		this.boundKey = boundKey;
	}
	public ManagedKeyDTO getBoundKey() {
		return boundKey;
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

	public void setKeyToBind(ManagedKeyDTO keyToBind) {
		this.keyToBind = keyToBind;
	}
	public ManagedKeyDTO getKeyToBind() {
		return keyToBind;
	}

	/**
	 * Overridden only to declare the specific exceptions callers can catch; the work is done by
	 * the base class.
	 */
	public void execute() throws KeyNameAlreadyBoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}
	public void execute(CommandTarget target) throws KeyNameAlreadyBoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		keyToBind = null;
		bindingName = null;
		boundKey = null;
        if (keyPassword != null) {
            Arrays.fill(keyPassword, (byte) 0);
            keyPassword = null;
        }
	}

	/**
	 * The password is not checked, so a null password goes to bind unchanged.
	 */
	protected boolean isReadyToCallExecute() {
		if (keyToBind != null &&
		    bindingName != null) {
			return true;
		}
		return false;
	}

	/**
	 * Takes only the result from the other instance; the cast fails with ClassCastException for
	 * any other command type.
	 */
	protected void copyResult(TargetableCommand command) {
		boundKey = ((BindKeyCommand)command).boundKey;
	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		public static void execute(BindKeyCommand command) throws CommandException, SystemException {
			KeyManager bean = (KeyManager)ComponentUtils.getBean("KeyManager");
			ManagedKey key;
			try {
				key = bean.bind(command.getKeyPassword(),
								Convertor.toManagedKey(command.getKeyToBind()),
								command.getBindingName());
			}
			catch (com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException ex) {
				throw new KeyNameAlreadyBoundException(ex);
			}
			catch (com.rsa.common.InsufficientPrivilegeException ex) {
				throw new InsufficientPrivilegeException(ex);
			}
			catch (com.rsa.common.InvalidArgumentException ex) {
				throw new InvalidArgumentException(ex);
			}
			// reset must come before setBoundKey because reset nulls boundKey; the other order
			// would drop the result.
			command.reset();
			command.setBoundKey(Convertor.toManagedKeyDTO(key));
		}
	}
}
