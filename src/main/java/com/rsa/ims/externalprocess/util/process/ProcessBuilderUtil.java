package com.rsa.ims.externalprocess.util.process;

import com.rsa.ims.externalprocess.util.process.handler.impl.CollectingProcessOutputHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs operating-system programs and waits for them to end.
 */
public final class ProcessBuilderUtil
{
    private ProcessBuilderUtil()
    {
    }

    /**
     * Runs a program and waits, at most the given time, for it to end.
     *
     * @param program the program to run
     * @param args its arguments (may be null)
     * @param environment variables added to the program's environment (may be null)
     * @param workingDirectory the directory it runs in (null: the current one)
     * @param input what is written to the program's standard input (may be null)
     * @param outputHandler receives the program's output (its error stream merged in)
     * @param timeoutSeconds the longest wait, in seconds (0 or less: no limit)
     * @return the program's exit status
     * @throws TimeoutException if the program did not end in time; it is then stopped
     * @throws ExecutionException if the program could not be run or read
     */
    public static int executeOSCommand(String program, List<String> args, Map<String, String> environment,
            File workingDirectory, String input, final CollectingProcessOutputHandler outputHandler,
            int timeoutSeconds) throws TimeoutException, ExecutionException
    {
        List<String> command = new ArrayList<String>();
        command.add(program);
        if (args != null)
        {
            command.addAll(args);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        // Errors are merged into the output so one reader drains both streams, and a full error
        // pipe cannot stall the program.
        builder.redirectErrorStream(true);
        if (environment != null)
        {
            builder.environment().putAll(environment);
        }
        if (workingDirectory != null)
        {
            builder.directory(workingDirectory);
        }

        final Process process;
        try
        {
            process = builder.start();
            OutputStream stdin = process.getOutputStream();
            if (input != null)
            {
                // Uses the platform's default encoding.
                stdin.write(input.getBytes());
            }
            // Closing stdin signals end of input, so a program that reads until EOF does not wait
            // forever.
            stdin.close();
        }
        catch (IOException e)
        {
            throw new ExecutionException(e);
        }

        // Reading and waiting run on a separate thread so the caller can stop waiting at the
        // timeout.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try
        {
            Future<Integer> result = executor.submit(new Callable<Integer>() {
                public Integer call() throws Exception
                {
                    // With no handler the output is never read, and a program that fills the pipe
                    // blocks until the timeout.
                    if (outputHandler != null)
                    {
                        outputHandler.handleOutput(process.getInputStream());
                    }
                    return Integer.valueOf(process.waitFor());
                }
            });
            // Exceptions thrown inside call, such as an IOException while reading, arrive wrapped
            // in ExecutionException.
            return (timeoutSeconds > 0 ? result.get(timeoutSeconds, TimeUnit.SECONDS) : result.get()).intValue();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
        catch (TimeoutException e)
        {
            // The program is stopped, but this method does not wait for it to end.
            process.destroy();
            throw e;
        }
        finally
        {
            // Interrupts the worker if it is still reading or waiting.
            executor.shutdownNow();
        }
    }
}
