package com.rsa.tools.common;

import com.rsa.ims.common.process.ProcessOutput;

/**
 * Passes each line of a process's output to an OutputHandler.
 */
public class RedirectProcessOutput implements ProcessOutput {

    private final OutputHandler outputHandler;

    public RedirectProcessOutput(OutputHandler outputHandler) {
        this.outputHandler = outputHandler;
    }

    @Override
    public void handleOutput(String line) {
        // Every line goes through println, so process output reaches standard output, never the
        // error output.
        outputHandler.println(line);
    }
}
