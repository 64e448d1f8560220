package com.rsa.ims.logging.tamper;

/**
 * Unchecked, so signing failures pass through logging code that declares no checked exceptions.
 */
public class LogSigningException extends RuntimeException
{
	private final static long serialVersionUID = 8680566430724888670L;

	/**
	 * Construct a new runtime exception with the specified detail message and cause.
	 *
	 * @param message the detail message
	 * @param cause the cause
	 */
	public LogSigningException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Construct a new runtime exception with the specified detail message.
	 *
	 * @param message the detail message
	 */
	public LogSigningException(String message)
	{
		super(message);
	}

	/**
	 * Construct a new runtime exception with the specified cause.
	 *
	 * @param cause the cause
	 */
	public LogSigningException(Throwable cause)
	{
		super(cause);
	}

}
