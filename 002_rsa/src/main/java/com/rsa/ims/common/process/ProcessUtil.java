package com.rsa.ims.common.process;

import com.rsa.common.SystemException;
import com.rsa.ims.common.oracle.OracleProcessOutputLineFilter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages processes
 * 
 */
public final class ProcessUtil {

	private static TraceLog trace = TraceLog.getTraceLogger(ProcessUtil.class);

	/**
	 * Used to prevent instantiation
	 */
	private ProcessUtil() {

	}

	/**
	 * Sends a kill command for the job
	 * 
	 * @param env
	 *            - environment variables used by caller
	 * @param jobName
	 *            - the job to terminate
	 * @return - exit code (0 == success)
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int killJob(final Map<String, String> env, String jobName) throws IOException, InterruptedException {

		// Output is discarded; only the exit code reaches the caller.
		ProcessOutput output = new IgnoreOutput();

		StringBuilder sb = new StringBuilder(32);
		// Sent as standard input, not as arguments: the command to run is "KILL_JOB", then "yes"
		// answers a prompt.
		sb.append("KILL_JOB\n");
		sb.append("yes");
		sb.append("\n");

		// The null directory runs the command in the current working directory, and the null
		// filter means the default Oracle filter is used.
		return executeCommand(null, output, env, sb.toString(), null, jobName);
	}

	/**
	 * See if the command appears to be in the path
	 * 
	 * @param pFilter
	 *            - line filter to check output for errors
	 * @param command
	 *            - the command to check for
	 * @throws InterruptedException
	 *             - server shutdown
	 */
	public static void checkCommandInPath(ProcessOutputLineFilter pFilter, String command) throws InterruptedException {

		// An empty map adds nothing, so the inherited environment is used.
		checkCommandInPath(pFilter, command, new HashMap<String, String>());
	}

	/**
	 * See if the command appears to be in the path
	 * 
	 * @see Map
	 * @param pFilter
	 *            - line filter to check output for errors
	 * @param env
	 *            - map of environmental variables
	 * @param command
	 *            - command to check for
	 * @throws InterruptedException
	 *             - server shutdown
	 */
	public static void checkCommandInPath(ProcessOutputLineFilter pFilter, String command, Map<String, String> env)
			throws InterruptedException {

		ProcessOutput output = new IgnoreOutput();

		try {
			executeCommand(null, output, env, pFilter, command);
		} catch (IOException io) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, "Encountered IOException running utilities", io);
			}
			// Any IOException, including a failure to start the shell, is reported as a path
			// problem.
			throw new SystemException(
					"Unable to locate necessary commands in path. Please check path and try again.");
		}

	}

	/**
	 * Build appropriate command
	 * 
	 * @param directory
	 *            - where to run the command
	 * @param pOutput
	 *            - object to handle the output
	 * @param env
	 *            - environmental variables to set
	 * @param input
	 *            - an input delimiter if necessary
	 * @param extra
	 *            - extra command options
	 * @return - extit code (0 == success)
	 * @throws IOException
	 * @throws InterruptedException
	
	 */
	private static int executeCommand(String directory, ProcessOutput pOutput, Map<String, String> env, String input,
			List<String> extra, ProcessOutputLineFilter pInstanceFilter) throws IOException, InterruptedException {

		// Copy so the shared shell prefix in PlatformInfo is never modified.
		List<String> cmd = new ArrayList<String>(PlatformInfo.osCommand);

		// The command text follows the shell and its switch, e.g. ["/bin/sh", "-c", "expdp ..."].
		cmd.addAll(extra);

		// Run the command
		final ProcessBuilder builder = new ProcessBuilder(cmd);

		if (directory != null) {
			builder.directory(new File(directory));
		}
		// append environment variables passed in
		builder.environment().putAll(env);
		// Merging stderr into stdout lets one reader see shell and Oracle errors together and
		// avoids blocking on an unread error pipe.
		builder.redirectErrorStream(true);

		// Start the process
		Process command = null;
		trace.log(Level.VERBOSE, "Executing:" + extra.toString());
		// Stays -1 only if an exception leaves before waitFor, in which case nothing is returned.
		int exitCode = -1;
		try {

			command = builder.start();

			final HandleProcessOutput nProc = new HandleProcessOutput(command.getInputStream(), pOutput, command);
			// Input is written, flushed and closed so the utility sees end of file.
			if (input != null) {
				final OutputStreamWriter bmw = new OutputStreamWriter(command.getOutputStream());
				bmw.write(input);
				bmw.flush();
				bmw.close();
			} else {
				// Without input, closing stdin signals end of file so prompting utilities do not
				// wait forever.
				command.getOutputStream().close();
			}

			if (pInstanceFilter == null) {
				// Every command is filtered for Oracle errors unless the caller supplies a filter.
				pInstanceFilter = new OracleProcessOutputLineFilter();
			}
			// Give the line filter a reference to processes so it can clean up
			// if necessary
			pInstanceFilter.setProcess(command);
			pInstanceFilter.setProcessOutput(pOutput);
			nProc.setLineFilter(pInstanceFilter);
			// Runs on the calling thread, so this blocks until output ends; any exception from the
			// filter propagates to the caller.
			nProc.run();

			// Get the exit code
			exitCode = command.waitFor();

		} finally {
			// Close the stream and the process
			cleanupCommand(command);
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Finish executing:" + extra.toString());
			}
		}

		return exitCode;
	}

	/**
	 * Builds a list of arguments for a given command and then passes them into
	 * the main executeCommand method for processing
	 * 
	 * @param directory
	 *            - where to run command
	 * @param pOutput
	 *            - how to handle output
	 * @param env
	 *            environmental variables to pass in
	 * @param pInstanceFilter
	 *            - filter to check for errors
	 * @param command
	 *            - the command to run
	 * @return int - the exit code (0 == success)
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int executeCommand(final String directory, final ProcessOutput pOutput,
			final Map<String, String> env, final ProcessOutputLineFilter pInstanceFilter, final String command)
			throws IOException, InterruptedException {

		// The whole command string is one argument, handed to the shell to parse.
		List<String> arrCommand = Arrays.asList(command);
		final List<String> extra = new ArrayList<String>();
		extra.addAll(arrCommand);

		// No input is written, so stdin is closed at start.
		return executeCommand(directory, pOutput, env, null, extra, pInstanceFilter);
	}

	/**
	 * Builds a list of arguments for a given command and then passes them into
	 * the main executeCommand method for processing
	 * 
	 * @param directory
	 *            - where to run command
	 * @param pOutput
	 *            - how to handle output
	 * @param env
	 *            environmental variables to pass in
	 * @param input
	 *            - text written to the process input, if any
	 * @param pInstanceFilter
	 *            - filter to check for errors
	 * @param command
	 *            - the command to run
	 * @return int - the exit code (0 == success)
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int executeCommand(final String directory, final ProcessOutput pOutput,
			final Map<String, String> env, final String input, final ProcessOutputLineFilter pInstanceFilter,
			final String command) throws IOException, InterruptedException {

		List<String> arrCommand = Arrays.asList(command);
		final List<String> extra = new ArrayList<String>();
		extra.addAll(arrCommand);

		return executeCommand(directory, pOutput, env, input, extra, pInstanceFilter);
	}

	/**
	 * Closes the stream and the process
	 *
	 * @param pCommand
	 *            - current running process
	 */
	public static void cleanupCommand(final Process pCommand) {
		try {
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Cleaning up command");
			}
			if (pCommand != null) {
				// Closes only stdin and stderr; stdout is closed by HandleProcessOutput. Null is
				// ignored, so calling this twice is harmless.
				pCommand.getOutputStream().close();
				pCommand.getErrorStream().close();
				pCommand.destroy();
			}
		} catch (IOException lE) {
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Encountered IOException cleaning up after run", lE);
			}
		}
	}

}
