package com.rsa.ims.common.process;

import com.rsa.common.SystemException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Utility class for creating and managing processes.
 */
public final class ProcessUtil {

    /**
     * Private constructor: this class has only static methods and is never instantiated.
     */
    private ProcessUtil() {
    }

    /**
     * Output is discarded through IgnoreOutput, and no working directory is set, so the child runs
     * in this process's current directory.
     */
    public static int killJob(Map<String, String> newEnvVar, String commandString) throws IOException, InterruptedException {

        // The fixed text is written as input to the command given by commandString.
        return executeCommand(null, new IgnoreOutput(), newEnvVar, "KILL_JOB\nyes\n", new SimpleProcessOutputLineFilter(), commandString);
    }
    
    /**
     * Checks if a command is in the PATH
     * @param lineFilter
     * @param commandString
     * @throws InterruptedException
     */
    public static void checkCommandInPath(ProcessOutputLineFilter lineFilter, String commandString) throws InterruptedException{
        // An empty map adds no variables; the child still inherits this process's environment.
        checkCommandInPath(lineFilter, commandString, new HashMap<String,String>());
    }
    
    /**
     * Checks if a command is in the PATH
     * @param lineFilter
     * @param commandString
     * @param environment
     * @throws InterruptedException
     */
    public static void checkCommandInPath(ProcessOutputLineFilter lineFilter, String commandString, Map<String,String> environment) throws InterruptedException{

        try {
            // A failure to start the process surfaces as IOException and becomes SystemException;
            // a nonzero exit code is not checked here.
            ProcessUtil.executeCommand(null, new IgnoreOutput(), environment, lineFilter, commandString);
        } catch (IOException e) {
            throw new SystemException("Unable to locate necessary commands in path. Please check path and try again.");
        }
    }   

    /**
     * Execute command utilizing all necessary commands to do so.
     *
     * @param workDirectory workDirectory
     * @param handler       process output handler
     * @param newEnvVar     new environment variables for the process.
     * @param commandInput  command input string
     * @param commands      commands to execute
     * @param lineFilter    the line filter to be used for process output
     * @return the exit code of the process
     * @throws IOException IO exception
     * @throws InterruptedException wait command exception   
     * @see ProcessOutputLineFilter
     */
    private static int executeCommand(String workDirectory, ProcessOutput handler, Map<String, String> newEnvVar, String commandInput, List<String> commands, ProcessOutputLineFilter lineFilter) throws IOException, InterruptedException {
        // The platform command prefix goes first, so the caller's commands run as its arguments,
        // not directly.
        List<String> newCommands = new ArrayList<String>(PlatformInfo.osCommand);
        // With a two-element prefix, the list becomes those two entries followed by the caller's
        // commands. A single command string gives three elements.
        newCommands.addAll(commands);
        ProcessBuilder builder = new ProcessBuilder(newCommands);

        if (workDirectory != null) {
            // A relative workDirectory is resolved against this process's current directory.
            builder.directory(new File(workDirectory));
        }

        // This map starts as a copy of this process's environment.
        Map<String, String> env = builder.environment();
        // Caller values override inherited variables with the same name; a null map throws here.
        env.putAll(newEnvVar);
        // Merging stderr into stdout lets a single reader drain both, so neither pipe can fill and
        // block the child.
        builder.redirectErrorStream(true);

        Process command = null;
        int returnCode = -1;
        try {
            // start() throws IOException when the program cannot be run. In that case command
            // stays null and the finally block does nothing.
            command = builder.start();
            // Reader for the combined output of the process.
            HandleProcessOutput handleProcessOutput = new HandleProcessOutput(command.getInputStream(), handler, command);
            // Write the command input, or close the input stream if there is none.
            if (commandInput != null) {
                // The writer is flushed and closed, so a child that reads to end of input sees EOF.
                OutputStreamWriter input = new OutputStreamWriter(command.getOutputStream());
                // OutputStreamWriter encodes the input with the platform default charset.
                input.write(commandInput);
                input.flush();
                input.close();
            } else {
                // Closing stdin tells the child no input is coming, so a program waiting on input
                // does not hang.
                command.getOutputStream().close();
            }
            
            // A default filter means the reader always has a non-null filter; it ignores every
            // line.
            if (lineFilter == null) {
                lineFilter = new SimpleProcessOutputLineFilter();
            }
            
            // The filter gets the live process so it can stop it, as the Oracle filter does on an
            // error line.
            lineFilter.setProcess(command);
            lineFilter.setProcessOutput(handler);
            handleProcessOutput.setLineFilter(lineFilter);

            // the output is read in the current thread.
            handleProcessOutput.run();

            // Called only after output is fully read; waiting first could deadlock when the output
            // pipe buffer fills.
            returnCode = command.waitFor();
        } finally {
            // Runs even on an exception, so the process is destroyed and its streams released;
            // returnCode stays -1 if it never exited.
            cleanupCommand(command);
        }
        // This is the child's exit code. An exception from the filter skips waitFor and propagates
        // after cleanup.
        return returnCode;
    }

    /**
     * Execute command utilizing all necessary commands to do so.
     *
     * @param workDirectory workDirectory
     * @param handler       process output handler
     * @param newEnvVar     new environment variables for the process.
     * @param lineFilter    the line filter to be used for process output
     * @param commandString command to execute
     * @return the exit code of the process
     * @throws IOException IO exception
     * @throws InterruptedException interrupted exception
     */

    public static int executeCommand(String workDirectory, ProcessOutput handler, Map<String, String> newEnvVar, ProcessOutputLineFilter lineFilter, String commandString)
        throws IOException, InterruptedException {

        // The whole string is one argument; it is not split on spaces here.
        List<String> commands = new ArrayList<String>(Arrays.asList(commandString));
        // No input is sent, so the child's stdin is closed at once.
        return executeCommand(workDirectory, handler, newEnvVar, null, commands, lineFilter);
    }

    /**
     * Execute a single command utilizing all necessary commands to do so.
     *
     * @param workDirectory workDirectory
     * @param handler       process output handler
     * @param newEnvVar     new environment variables for the process.
     * @param commandInput  the command input
     * @param lineFilter    the line filter to be used for process output
     * @param commandString command to execute
     * @return the exit code of the process
     * @throws IOException IO exception
     * @throws InterruptedException interrupted exception
     */

    public static int executeCommand(String workDirectory, ProcessOutput handler, Map<String, String> newEnvVar, String commandInput,
                                     ProcessOutputLineFilter lineFilter, String commandString) throws IOException, InterruptedException {

        List<String> commands = new ArrayList<String>(Arrays.asList(commandString));
        // Same as above, but commandInput is written to the child's stdin.
        return executeCommand(workDirectory, handler, newEnvVar, commandInput, commands, lineFilter);
    }

    /**
     * Clean up the process command. The command streams are closed and the command is destroyed.
     *
     * @param command process command to clean up.
     */
    public static void cleanupCommand(Process command) {
        // Null is accepted, so this can run from a finally block even when the process never
        // started.
        if (command != null) {
            // Each stream is closed quietly so one failure does not stop the others or the
            // destroy.
            IOUtils.closeQuietly(command.getInputStream());
            IOUtils.closeQuietly(command.getErrorStream());
            IOUtils.closeQuietly(command.getOutputStream());
            // destroy() on a process that has already exited has no effect. Here it also ends a
            // child still running when reading its output failed.
            command.destroy();
        }
    }

}
