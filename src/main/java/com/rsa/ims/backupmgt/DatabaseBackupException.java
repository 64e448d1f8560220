package com.rsa.ims.backupmgt;

import com.rsa.common.LocalizableException;

/**
 * 
 * An exception thrown when there is a failure in backing up the database.
 *
 */
public class DatabaseBackupException extends LocalizableException {
	private static final long serialVersionUID = -1186916525808131153L;

	/**
	 * Construct with a message key, mostly for localization.
	 * 
	 * @param msg
	 *            the English message of the exception
	 * @param key
	 *            the message key used for localization.
	 * @param args
	 *            the arguments to be used in a message formatter to generate
	 *            the localized message.
	 */
	public DatabaseBackupException(String msg, String key, Object[] args) {
		super(msg, key, args);
	}

	public DatabaseBackupException(String msg, String key, Object obj) {
		// Wraps the single argument so the message formatter sees one placeholder value.
		this(msg, key, new Object[] { obj });
	}

	public DatabaseBackupException(String msg, String key) {
		// An empty argument array is passed so the localized message can be formatted with no
		// placeholders.
		this(msg, key, new Object[] {});
	}


}
