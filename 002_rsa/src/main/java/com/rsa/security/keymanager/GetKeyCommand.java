/*
 * Command that fetches a named key, optionally at a given version, from the KeyManager component
 * and returns it as a ManagedKeyDTO in the key field. The base TargetableCommand runs
 * performExecute once isReadyToCallExecute passes, which needs only keyName. The nested Executive
 * rewrites a typed version GUID into its plain id and calls fetch with the password, name and
 * version. It translates the key manager's exceptions, then resets the command and stores the
 * result.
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
 * This command fetches the key with the given name and version from the key
 * manager and returns the result.<BR>
 * Returns the requested ManagedKey.
 */
public final class GetKeyCommand extends TargetableCommand {
	private static final long serialVersionUID = 3467210192133614238L;
	/**
	 * Result field: empty before execute, set by Executive or copyResult, and cleared by reset.
	 */
	private ManagedKeyDTO key = null;
	private String keyName = null;
	/**
	 * Supplied as a typed GUID string; Executive overwrites it with the plain id before calling
	 * fetch.
	 */
	private String keyVersion = null;
	private byte[] keyPassword = null;

	public void setKey(ManagedKeyDTO key) {
		this.key = key;
	}
	public ManagedKeyDTO getKey() {
		return key;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public String getKeyName() {
		return keyName;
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

	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}
	public String getKeyVersion() {
		return keyVersion;
	}
	
	/**
	 * Overridden only to declare the exceptions a caller of this command can catch; the work is
	 * done by the base class.
	 */
	public void execute() throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}
	public void execute(CommandTarget target) throws KeyPasswordCheckException, KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		keyName = null;
		keyVersion = null;
		key = null;
        if (keyPassword != null) {
            Arrays.fill(keyPassword, (byte) 0);
            keyPassword = null;
        }
	}

	protected boolean isReadyToCallExecute() {
		// Key version and password may both be null; they reach fetch unchanged.
		if (keyName == null) {
			return false;
		}
		return true;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	protected void copyResult(TargetableCommand command) {
		key = ((GetKeyCommand)command).getKey();
	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		public static void execute(GetKeyCommand command) throws CommandException, SystemException {
			KeyManager bean = (KeyManager)ComponentUtils.getBean("KeyManager");
			ManagedKey keyTmp;
			try {
				if(command.getKeyVersion() != null) {
					// An unknown GUID type surfaces here as a SystemException from Convertor,
					// which none of the catches below handles.
					command.setKeyVersion(Convertor.typedGuid2Guid(command.getKeyVersion()));
				}
				keyTmp = bean.fetch(command.getKeyPassword(), command.getKeyName(), command.getKeyVersion());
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
			// reset must precede setKey, since reset nulls key; it also zero-fills the password
			// array the caller passed in.
			command.reset();
			command.setKey(Convertor.toManagedKeyDTO(keyTmp));
		}
	}
}
