/*
 * Command-layer exception for a UCM request whose processing failed; it can carry a message key
 * with parameters and a cause.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;

/**
 * Exception thrown when processing of a UCMRequest fails.
 */
public class ProcessingFailedException extends CommandException {
	
	private static final long serialVersionUID = -8596075704298555486L;

	public ProcessingFailedException(String msg, String msgKey,
			Object... params) {
		super(msg, msgKey, params);
	}

	public ProcessingFailedException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}

	/**
	 * Wraps the common-layer ProcessingFailedException of the same name so it can leave through
	 * command APIs.
	 */
	public ProcessingFailedException(
			com.rsa.ucm.common.ProcessingFailedException pfe) {
		super(pfe);
	}
	

}
