/*
 * Carries a migration failure's message, error code, optional format arguments and optional root
 * cause straight to CommandException.
 */
package com.rsa.authmgr.admin.acemigrate;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Used by Ace Migration operations for throwing exceptions
 * 
 */
@Deprecated
public class AceMigrationException extends CommandException {

	private static final long serialVersionUID = 1473884053014993076L;

	public AceMigrationException(String message, String errorCode) {
		// The cast hands the varargs constructor a null array rather than a one-element array
		// holding null.
		this(message, errorCode, (Object[]) null);
	}

	public AceMigrationException(String message, String errorCode,
			Object... args) {
		super(message, errorCode, args);
	}

	public AceMigrationException(String message, String errorCode,
			Throwable rootCause, Object... args) {
		super(message, errorCode, rootCause, args);

	}

	public AceMigrationException(LocalizableException e) {
		super(e);
	}

}
