package com.rsa.ims.components;

/**
 * Thrown when a component manager fails initialization.
 *
 */
public class ComponentInitializationException extends Exception {
	/**
	 * Generated serialization ID.
	 */
	private static final long serialVersionUID = -1658310289140963923L;
	
	/**
	 * Default Constructor.
	 */
	public ComponentInitializationException() {
		// The no-argument form leaves the message and cause null, so callers that log getMessage()
		// should expect null here.
		super();
	}
	
	/**
	 * Constructor taking a message.
	 * @param msg The message associated with this exception.
	 */
	public ComponentInitializationException(String msg) {
		// The message is kept as given, so a null msg is stored as null.
		super(msg);
	}
	
	/**
	 * Constructor taking a message and a nested exception.
	 * @param msg The message associated with this exception.
	 * @param ex The nested exception.
	 */
	public ComponentInitializationException(String msg, Throwable ex) {
		// The nested exception stays reachable through getCause(), so a Spring bootstrap failure
		// keeps its original stack trace.
		super(msg, ex);
	}
}
