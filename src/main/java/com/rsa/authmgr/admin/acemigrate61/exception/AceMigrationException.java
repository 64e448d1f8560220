package com.rsa.authmgr.admin.acemigrate61.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class AceMigrationException extends CommandException {

	/**
	 * The Serial Version Unique Identifier to be used for this class.
	 */
	private static final long serialVersionUID = 5652265490153851249L;

	//Constructors
	/**
	 * Constructor
	 * @param backupMessage the backupMessage.
	 * @param exceptionKey the exceptionKey.
	 */
	public AceMigrationException(String backupMessage, String exceptionKey) {
		// A one-element array holding null is passed instead of a null array, so params is never
		// null for this constructor.
		this(backupMessage, exceptionKey, new Object[]{null});
	}
	
	/**
	 * Constructor
	 * @param backupMessage the backupMessage.
	 * @param exceptionKey the exceptionKey.
	 * @param params params for the message.
	 */
	public AceMigrationException(String backupMessage, String exceptionKey,
			Object[] params) {
		super(backupMessage, exceptionKey, params);
	}

	/**
	 * Constructor
	 * @param le the cause of this exception.
	 */
	public AceMigrationException(LocalizableException le) {
		super(le);
	}

}
