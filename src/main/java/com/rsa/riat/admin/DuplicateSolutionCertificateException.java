package com.rsa.riat.admin;

import com.rsa.command.exception.DuplicateDataException;

/**
 * Command-layer form of the common duplicate-certificate exception; because it extends
 * DuplicateDataException, callers catching that type also catch it.
 */
public class DuplicateSolutionCertificateException extends DuplicateDataException {

	/** The Constant serialVersionUID */
	private static final long serialVersionUID = -1682070830036971104L;

	/**
	 * Instantiates a new duplicate solution certificate exception.
	 */
	public DuplicateSolutionCertificateException() {
		super();
	}
	
	/**
	 * Instantiates a new duplicate solution certificate exception.
	 * 
	 * @param de
	 *            the duplicate data exception
	 */
	public DuplicateSolutionCertificateException(
			com.rsa.common.DuplicateSolutionCertificateException de) {
		super(de);
	}
}
