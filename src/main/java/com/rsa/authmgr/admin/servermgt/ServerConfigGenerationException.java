package com.rsa.authmgr.admin.servermgt;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Exception thrown if a server configuration cannot be generated successfully.
 *
 */
public class ServerConfigGenerationException extends CommandException {
	/**
	 * The constructor.
	 *
	 * @param paramMessage a <code>String</code> object representing the message.
	 * @param paramId a <code>String</code> object representing the resource ID.
	 * @param args an <code>Object</code> set of arguments.
	 */
	public ServerConfigGenerationException(final String paramMessage, final String paramId, final Object... args) {
		super(paramMessage, paramId, args);
	}

	/**
	 * The constructor.
	 *
	 * @param paramMessage a <code>String</code> object representing the message.
	 * @param paramId a <code>String</code> object representing the resource ID.
	 * @param paramCause a <code>Throwable</code> object representing the cause.
	 * @param args an <code>Object</code> set of arguments.
	 */
	public ServerConfigGenerationException(final String paramMessage, final String paramId, final Throwable paramCause, final Object... args) {
		super(paramMessage, paramId, paramCause, args);
	}

	/**
	 * The constructor.
	 *
	 * @param paramCause a <code>LocalizableException</code> object representing the cause.
	 */
	public ServerConfigGenerationException(final LocalizableException paramCause) {
		super(paramCause);
	}

    /**
     * serial id of this version.
     */
    private static final long serialVersionUID = -2472502972756984062L;
}
