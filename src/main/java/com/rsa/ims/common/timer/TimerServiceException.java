/*
 * Checked exception thrown by timer services, carrying either a message alone or the scheduler or
 * JMX failure that caused it.
 */
package com.rsa.ims.common.timer;

/**
 * Exception class for TimerService exceptions.
 * 
 * 
 */
public class TimerServiceException extends Exception {

	private static final long serialVersionUID = 3122192595699205244L;

	public TimerServiceException(String message) {
		super(message);
	}

	public TimerServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
