package com.rsa.ims.rba;

/**
 * Generic RBA exception.
 * 
 *
 */
public class RBAException extends RuntimeException
{
	/**
	 * serial version id.
	 */
	private static final long serialVersionUID = 23988132345193671L;

	/**
	 * default constructor.
	 */
	public RBAException()
	{
		// Leaves both message and cause null.
		super();
	}

	/**
	 * Constructor that accepts a String message describing the Exception.
	 * 
	 * @param msg Brief description of the exception.
	 */
	public RBAException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructor that accepts a Throwable.
	 * 
	 * @param cause An exception.
	 */
	public RBAException(Throwable cause)
	{
		// The message becomes the cause's toString, or null when the cause is null.
		super(cause);
	}

	/**
	 * Constructor that accepts a String message along with a Throwable.
	 * 
	 * @param message Brief description of the exception.
	 * @param cause An exception.
	 */
	public RBAException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
