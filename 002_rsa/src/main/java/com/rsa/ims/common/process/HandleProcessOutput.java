package com.rsa.ims.common.process;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Take care of processing the output of a utility
 *
 */
public class HandleProcessOutput implements Runnable {

	/**
	 * Every line of utility output is traced at VERBOSE before filtering.
	 */
	private static TraceLog trace = TraceLog.getTraceLogger(HandleProcessOutput.class);

	private InputStream processOutput = null;
	private ProcessOutput handler = null;
	private Process command = null;
	private ProcessOutputLineFilter lineFilter = null;

	/**
	 * Constructor used to begin instance.
	 *
	 * @param pOutput
	 *            - the InputStream coming from the writter
	 * @throws IOException
	 */
	public HandleProcessOutput(final InputStream pOutput, final ProcessOutput handler, Process command)
			throws IOException {
		processOutput = pOutput;
		this.handler = handler;
		this.command = command;
	}

	/**
	 * Reads the output line by line, traces each line and passes it to the
	 * ProcessOutputLineFilter, if one is set.
	 *
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		String line = null;
		// Get the output stream and then read the output to know what to do
		final BufferedReader iNzBuf = new BufferedReader(new InputStreamReader(processOutput));
		try {
			// Reads until the process closes its output; a filter exception ends the loop, skips
			// the IOException handler and leaves through the finally block.
			while ((line = iNzBuf.readLine()) != null) {
				trace.log(Level.VERBOSE, line);
				if (lineFilter != null) {
					// lineFilter - throws if the line reports an error
					lineFilter.processLine(line);
				}
			}
		} catch (IOException e) {
			// Read failures are logged only; the caller still waits for the exit code.
			trace.log(Level.ERROR, "Encountered IOException running utility", e);
		} finally {
			try {
				// Closing here runs on normal end and when the filter throws.
				iNzBuf.close();
			} catch (IOException e) {
				trace.log(Level.VERBOSE, "Encountered IOException cleaning up", e);
			}
		}

	}

	/**
	 * @return the command
	 */
	public Process getCommand() {
		return command;
	}

	/**
	 * @param pCommand
	 *            the command to set
	 */
	public void setCommand(Process pCommand) {
		this.command = pCommand;
	}

	/**
	 * @return the handler
	 */
	public ProcessOutput getHandler() {
		return handler;
	}

	/**
	 * @param pHandler
	 *            the handler to set
	 */
	public void setHandler(ProcessOutput pHandler) {
		this.handler = pHandler;
	}

	/**
	 * @return the processOutput
	 */
	public InputStream getProcessOutput() {
		return processOutput;
	}

	/**
	 * @param pProcessOutput
	 *            the processOutput to set
	 */
	public void setProcessOutput(InputStream pProcessOutput) {
		this.processOutput = pProcessOutput;
	}

	/**
	 * @param pLineFilter
	 *            - sets the line filter used in this command
	 */
	public void setLineFilter(ProcessOutputLineFilter pLineFilter) {
		lineFilter = pLineFilter;
	}

}
