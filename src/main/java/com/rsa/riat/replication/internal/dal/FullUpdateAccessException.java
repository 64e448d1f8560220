package com.rsa.riat.replication.internal.dal;

/**
 * Exception for the full update access related operations.
 */
public class FullUpdateAccessException extends Exception {

	/**
	 * Serialization version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs and initializes a new FullUpdateAccessException without
	 * detail message and cause.
	 */
	public FullUpdateAccessException() {
		// All four constructors only delegate to Exception, so message and cause follow the
		// standard Throwable rules.
		super();
	}

	/**
	 * Constructs and initializes a new FullUpdateAccessException with the 
	 * specified detail message and cause.
	 * @param message the detail message
	 * @param cause the cause
	 */
	public FullUpdateAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs and initializes a new FullUpdateAccessException with the 
	 * specified detail message.
	 * @param message the detail message
	 */
	public FullUpdateAccessException(String message) {
		super(message);
	}

	/**
	 * Constructs and initializes a new FullUpdateAccessException with the 
	 * specified cause.
	 * @param cause the cause
	 */
	public FullUpdateAccessException(Throwable cause) {
		// With only a cause, Throwable takes the detail message from the cause's toString, or null
		// when the cause is null.
		super(cause);
	}
	
}
