package com.rsa.ims.batchjob;

import com.rsa.common.LocalizableException;

/**
 * Checked exception carrying a localization key and arguments, so callers can render the failure
 * message in the user's locale.
 */
public class BatchJobFailedException extends LocalizableException {
	
	private static final long serialVersionUID = -2192284820034776026L;

	/**
	 * Full constructor.
	 * 
	 * @param reason
	 *            Brief explanation of error.
	 * @param element
	 *            The localization key.
	 * @param args
	 *            The localization arguments.
	 */
	public BatchJobFailedException(String reason, String element, Object[] args) {
		super(reason, element, args);
	}
}
