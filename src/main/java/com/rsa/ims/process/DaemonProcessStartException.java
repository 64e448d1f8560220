package com.rsa.ims.process;

/**
 * This exception is raised if the process fails to start during an initial
 * startup or in response to restarting a process that has ended.
 */
public class DaemonProcessStartException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Always carries the underlying cause, such as the IOException from ProcessBuilder.start.
	 */
	public DaemonProcessStartException(String message, Throwable cause) {
		super(message, cause);
	}
}
