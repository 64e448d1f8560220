package com.rsa.ims.common.process;

/**
 * This is a simple implementation of <code>ProcessOutputLineFilter</code> that performs no actions processing the lines
 * of output.
 *
 * @see ProcessOutputLineFilter
 */
public class SimpleProcessOutputLineFilter implements ProcessOutputLineFilter {

    
    /**
     * Every method here is a no-op, so using this filter means output is read and dropped.
     */
    public void setProcess(Process command) {
        //Do nothing
    }

    public void setProcessOutput(ProcessOutput processOutput) {
        //Do nothing
    }


    public void processLine(String line) {
        //Do nothing
    }


    public void setDebugFlag(String debugFlag) {
        //Do nothing
    }
}
