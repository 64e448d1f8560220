package com.rsa.ims.logging.tamper;

/**
 * Unchecked, so validation failures can leave callers without declared throws clauses.
 */
public class LogValidationException extends RuntimeException
{
	private final static long serialVersionUID = 6072738775484434546L;

	/**
	 * Construct a new runtime exception with the specified detail message and cause.
	 *
	 * @param message the detail message
	 * @param cause the cause
	 */
	public LogValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Construct a new runtime exception with the specified detail message.
	 *
	 * @param message the detail message
	 */
	public LogValidationException(String message)
	{
		super(message);
	}

	/**
	 * Construct a new runtime exception with the specified cause.
	 *
	 * @param cause the cause
	 */
	public LogValidationException(Throwable cause)
	{
		super(cause);
	}
}
