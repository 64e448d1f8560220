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
 * Use this command to change the password for a specific managed key.
 */
public final class ResetKeyPasswordCommand extends TargetableCommand {
	private static final long serialVersionUID = 20050222L;
	private String keyName = null;
	/**
	 * The array is kept by reference; reset() zeroes the caller's array as well.
	 */
	private byte[] newPassword = null;

	/**
	 * Sets the key name of the managed key whose password is to be reset.
	 *
	 * @param keyName -
	 *            the keyName to set
	 */
	public void setKeyName(final String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Gets the key name of the managed key whose password is to be reset.
	 *
	 * @return the keyName
	 */
	public String getKeyName() {
		return this.keyName;
	}

	/**
	 * Sets a new password to change the existing password with.
	 *
	 * @param newPassword -
	 *            the new password
	 */
	public void setNewPassword(final byte[] newPassword) {
		this.newPassword = newPassword;
	}

	/**
	 * Gets the new password to change the existing password with.
	 *
	 * @return the new password
	 */
	public byte[] getNewPassword() {
		return this.newPassword;
	}

	/**
	 * @hidden
	 */
    public void execute() throws KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }
    
    /**
     * @hidden
     */
    public void execute(CommandTarget target) throws KeyNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }
    
	/**
	 * @hidden
	 */
	public void reset() {
		keyName = null;
        if (newPassword != null) {
			Arrays.fill(newPassword, (byte)0);
			newPassword = null;
		}
	}

	/**
	 * @hidden
	 */
	protected boolean isReadyToCallExecute() {
		// Both the name and the new password are required, unlike the other commands where the
		// password may be null.
		if (keyName == null || newPassword == null) {
			return false;
		}
		return true;
	}

	/**
	 * @hidden
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		public static void execute(final ResetKeyPasswordCommand command)
		    throws CommandException, SystemException {
			KeyManager bean =
			    (KeyManager) ComponentUtils.getBean("KeyManager");
			// This command never calls reset() itself, so the new password is not zeroed after
			// execution here.
			try {
				// Any caught exception is rethrown as the command-layer type of the same kind;
				// others propagate unchanged.
				bean.resetPassword(command.getKeyName(),
				    command.getNewPassword());
			}
			catch (com.rsa.ims.security.keymanager.KeyNotFoundException ex) {
				throw new KeyNotFoundException(ex);
			}
			catch (com.rsa.common.InsufficientPrivilegeException ex) {
				throw new InsufficientPrivilegeException(ex);
			}
		}
	}
}
