package com.rsa.ims.process;

/**
 * Basic process monitoring functions.
 */
public interface ProcessStatus {
	/**
	 * Return the exit status of an ended process.
	 *
	 * @return zero => success, non-zero => failure
	 * @throws IllegalThreadStateException when not called on a terminated process
	 * @see Process#exitValue()
	 */
	int exitValue();
	/**
	 * Trigger a shutdown of the running process.
	 *
	 * @see ProcessShutdownCallback#shutdown()
	 */
	void shutdown();
	/**
	 * Obtain number of times the process has been restarted.
	 *
	 * @return number of times the process has been restarted.
	 */
	int getRestarts();
}
