package com.rsa.command.exception;

import com.rsa.common.NameValuePair;

/**
 * Signals an exception in validating input data using Validation Facility.
 */
public class ValidationException extends InvalidArgumentException {

	private static final long serialVersionUID = -6438595097017969540L;

	private NameValuePair[] failures;

	/**
	 * Default constructor. Creates generic exception without list of failures.
	 */
	public ValidationException() {
		// getFailures returns null after this constructor.
		super( "Invalid input data. Validation failed", "INVALID_DATA" );
	}

	/**
	 * Constructor. Creates generic exception with list of failures.
	 * 
	 * @param failures
	 *            array with name and problem description.
	 */
	public ValidationException( NameValuePair[] failures ) {
		// The failures are passed both as message parameters, flattened by NameValuePair.toArray,
		// and kept as the original array. A later setFailures call does not change the message
		// parameters.
		super( "Invalid input data. Validation failed", "INVALID_DATA", NameValuePair.toArray( failures ) );
		this.failures = failures;
	}

	/**
	 * Creates new instance with a localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters to inject into message template
	 */
	public ValidationException( String msg, String msgKey, Object... params ) {
		// Only the message, message key and parameters are set here, so failures stays null unless
		// setFailures is called.
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance with a localized message and a cause.
	 * 
	 * @param msg
	 *            Original non-localized message
	 * @param messageKey
	 *            Message key for localized version
	 * @param cause
	 *            Root cause of this exception
	 * @param params
	 *            List of parameters to inject into message template
	 */
	public ValidationException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * Returns list of potential input errors.
	 * 
	 * @return array with fields names and error messages, may be null.
	 */
	public NameValuePair[] getFailures() {
		return failures;
	}

	/**
	 * Sets input errors for validation service.
	 * 
	 * @param failures
	 *            array of potential errors.
	 */
	public void setFailures( NameValuePair[] failures ) {
		this.failures = failures;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder( super.toString() );
		// Each failure appends ". Field: 'name', message: 'value'", so a single failure named a
		// adds ". Field: 'a', message: '...'".
		if ( failures != null ) {
			for ( int i = 0; i < failures.length; i++ ) {
				// format: . Field: '%s', message: '%s'
				builder.append( ". Field: '" ).append( failures[i].getName() ).append( "', message: '" ).append( failures[i]
						.getValue() ).append( "'" );
			}
		}
		return builder.toString();
	}
}
