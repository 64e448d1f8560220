package com.rsa.ims.common.process;

/**
 * Interface for filtering output from a process.
 */
public interface ProcessOutputLineFilter {
    /**
     * Process line of output from a process.
     *
     * @param line a line from a process
     */
    public void processLine(String line);

    /**
     * Set the <code>Process</code> for this <code>ProcessOutputLineFilter</code>.
     *
     * @param command the process to set
     */
    public void setProcess(Process command);

    /**
     * Set the process output handler for this <code>ProcessOutputLineFilter</code>.
     *
     * @param processOutput the process output handler to set
     */
    public void setProcessOutput(ProcessOutput processOutput);

    /**
     * Set the debug flag to be used to write output to the log.
     *
     * @param debugFlag the debug flag
     */
    public void setDebugFlag(String debugFlag);
}
