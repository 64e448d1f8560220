package com.rsa.ims.process;

/**
 * Interface for process shutdown callbacks.
 * Used when the process needs command execution or some other action
 * to bring it to a halt.
 * Note: Every implementation should be able to handle when the process is already halted.
 */
public interface ProcessShutdownCallback {
	/**
	 * Register the process that will later be shutdown.
	 */
	void setRunningProcess(Process runningProcess);
	/**
	 * Carry out an orderly process shutdown.
	 *
	 * <p>Note: If the shutdown method returns true, then it is assumed that the
	 * running process has been shutdown and will not be forcibly terminated.</p>
	 *
	 * @return true if the process has been gracefully shutdown, otherwise false.
	 */
	boolean shutdown();
}
