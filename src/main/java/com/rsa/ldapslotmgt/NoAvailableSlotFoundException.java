/*
 * Command-layer exception for the case where no LDAP slot is free; each constructor only forwards
 * to CommandException. The add command raises it with the key LDAP_SLOT_NONE_AVAILABLE.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class NoAvailableSlotFoundException extends CommandException {

	private static final long serialVersionUID = -8155141874107446984L;

	public NoAvailableSlotFoundException() {
	}

	public NoAvailableSlotFoundException(LocalizableException exception) {
		super(exception);
	}

	public NoAvailableSlotFoundException(String msg, String msgKey,
			Object... params) {
		super(msg, msgKey, params);
	}

	public NoAvailableSlotFoundException(String msg, String messageKey,
			Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
}
