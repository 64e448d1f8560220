package com.rsa.authmgr.admin.tokenmgt.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Thrown if the attemt is to assigh soft token what is no more to be
 * supported.
 *
 */
public class DeprecatedSoftTokenDeviceTypeException extends CommandException {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds while the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = -163606686428852672L;

	/**
	 * constructor
	 */
	public DeprecatedSoftTokenDeviceTypeException() {
	}

	/**
	 * constructor
	 * @param localizableException
	 */
	public DeprecatedSoftTokenDeviceTypeException(
			LocalizableException localizableException) {
		// Wraps an existing localizable exception and passes it to CommandException unchanged.
		super(localizableException);
	}

	/**
	 * constructor
	 * @param resourceName
	 * @param messageKey
	 * @param args
	 */
	public DeprecatedSoftTokenDeviceTypeException(String resourceName,
			String messageKey, Object... args) {
		// The message is named by a resource bundle and key; args fill its placeholders, and an
		// empty varargs call passes a zero-length array.
		super(resourceName, messageKey, args);
	}

	/**
	 * constructor 
	 * @param resourceName
	 * @param messageKey
	 * @param thrown
	 * @param args
	 */
	public DeprecatedSoftTokenDeviceTypeException(String resourceName,
			String messageKey, Throwable thrown, Object... args) {
		// Same as the resource form, with thrown kept as the underlying cause; args come after it
		// because varargs must be the last parameter.
		super(resourceName, messageKey, thrown, args);
	}

}
