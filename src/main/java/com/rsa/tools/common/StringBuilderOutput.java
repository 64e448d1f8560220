package com.rsa.tools.common;

import com.rsa.ims.common.process.ProcessOutput;

/**
 * This class stores all the execution output string and it can also let you print every string line immediately as the
 * script generates a display line.
 *
 *
 */
public class StringBuilderOutput implements ProcessOutput {

    private StringBuilder outputs = new StringBuilder();
    private boolean       verbose = false;

    public StringBuilderOutput() {
        super();
    }

    public StringBuilderOutput(boolean verbose) {
        super();
        this.verbose = verbose;
    }

    /**
     * @return the outputs
     */
    public StringBuilder getOutputs() {
        return outputs;
    }

    /**
     * @param outputs
     *            the outputs to set
     */
    public void setOutputs(StringBuilder outputs) {
        this.outputs = outputs;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.common.process.ProcessOutput#handleOutput(java.lang.String)
     */
    @Override
    public void handleOutput(String output) {
        // Each line is stored with a trailing newline, so the buffer holds the whole output in
        // order.
        outputs.append(output + "\n");
        if (this.isVerbose()) {
            // Verbose mode echoes each line to standard output as soon as it arrives, in addition
            // to storing it.
            System.out.println(output);
        }
    }

    /**
     * @return the verbose
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * @param verbose
     *            the verbose to set
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

}
