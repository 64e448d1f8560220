package com.rsa.ims.common.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runner task that "reads" output from a process.
 */
public class HandleProcessOutput
    implements Runnable {
    private InputStream processOutput = null;
    /**
     * The handler is kept but run never passes lines to it; only the line filter sees output.
     */
    private ProcessOutput handler = null;
    private Process command = null;
    private ProcessOutputLineFilter lineFilter = null;

    public HandleProcessOutput(InputStream as_in, ProcessOutput as_out, Process ao_command) {
        processOutput = as_in;
        handler = as_out;
        command = ao_command;
    }

    /**
     * Read output from the process until it reaches EOF.
     * <p/>
     * Each line is passed to the line filter, if one is set.
     */
    @Override
    public void run() {
        String ls_line = null;
        BufferedReader linein = new BufferedReader(new InputStreamReader(processOutput));
        try {
            // Blocks until the process closes its output, so this returns only after the process
            // ends or closes the stream.
            while ((ls_line = linein.readLine()) != null) {
                if (lineFilter != null) {
                    // An exception from the filter escapes run, but the finally below still closes
                    // the reader.
                    lineFilter.processLine(ls_line);
                }
            }
        } catch (IOException e) {
            //Nothing to do with it
        } finally {
            try {
                // Closing the reader also closes the underlying process stream.
                linein.close();
            } catch (IOException e1) {
                //no connection to close
            }
        }
    }

    public Process getCommand() {
        return command;
    }

    public void setCommand(Process command) {
        this.command = command;
    }

    public ProcessOutput getHandler() {
        return handler;
    }

    public void setHandler(ProcessOutput handler) {
        this.handler = handler;
    }

    public InputStream getProcessOutput() {
        return processOutput;
    }

    public void setProcessOutput(InputStream processOutput) {
        this.processOutput = processOutput;
    }

    public void setLineFilter(ProcessOutputLineFilter lineFilter) {
        this.lineFilter = lineFilter;
    }
    
}
