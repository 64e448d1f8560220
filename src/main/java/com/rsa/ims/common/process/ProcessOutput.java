package com.rsa.ims.common.process;

/**
 * Receives one line of process output per call.
 */
public interface ProcessOutput
{
    /**
     * Method that handles a line of output coming from a process.
     */
    public void handleOutput(String as_out);

}
