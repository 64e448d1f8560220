/*
 * Reports failures while importing data as a localizable system exception, built from a bundle
 * name, message key and arguments with an optional cause, or wrapping an existing localizable
 * exception.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

public class ImportDataException extends LocalizableSystemException {

	private static final long serialVersionUID = -5090486710075913882L;

	/**
	 * @param bundleName
	 * @param messageKey
	 * @param args
	 */
	public ImportDataException(final String bundleName, final String messageKey, final Object... args) {
		super(bundleName, messageKey, args);
	}

	/**
	 * @param exception
	 */
	public ImportDataException(LocalizableException exception) {
		super(exception);
	}

	/**
	 * @param exception
	 */
	public ImportDataException(LocalizableSystemException exception) {
		// The separate overload for the system exception kind means the argument's static type,
		// not its runtime class, picks the constructor.
		super(exception);
	}

	/**
	 * @param bundleName
	 * @param messageKey
	 * @param cause
	 * @param args
	 */
	public ImportDataException(final String bundleName, final String messageKey, final Throwable cause,
			final Object... args) {
		super(bundleName, messageKey, cause, args);
	}

}
