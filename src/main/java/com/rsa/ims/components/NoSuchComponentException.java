package com.rsa.ims.components;

/**
 * Runtime exception thrown when a component cannot be located.
 *
 */
public class NoSuchComponentException extends RuntimeException {
	/**
	 * Generated serial version ID.
	 */
	private static final long serialVersionUID = -4979978391121533787L;

	/**
	 * Default Constructor.
	 */
	public NoSuchComponentException() {
		// Unchecked, so getBean failures travel up through callers that do not declare them.
		super();
	}
	
	/**
	 * Constructor taking a message.
	 * @param msg The message associated with this exception.
	 */
	public NoSuchComponentException(String msg) {
		// The message is kept as given, so a null msg is stored as null.
		super(msg);
	}
	
	/**
	 * Constructor taking a message and a nested exception.
	 * @param msg The message associated with this exception.
	 * @param ex The nested exception.
	 */
	public NoSuchComponentException(String msg, Throwable ex) {
		// The BeansException that caused the lookup failure is kept as the cause.
		super(msg, ex);
	}
}
