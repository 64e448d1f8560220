/*
 * Exception that signals a failed batch job and passes a locale id, message and message arguments
 * unchanged to LocalizableException.
 */
package com.rsa.ims.batchjob;

import com.rsa.common.LocalizableException;

public class BatchJobFailedException extends LocalizableException {
	private static final long serialVersionUID = -2192284820034776026L;

	public BatchJobFailedException(String localeId, String msg, Object[] args) {
		super(localeId, msg, args);
	}

}
