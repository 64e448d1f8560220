package com.rsa.ims.common;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs tasks that must not block the caller for longer than a timeout.
 */
public class TaskUtils {

    /**
     * A cached pool adds a thread whenever none is idle, so a task still running past its timeout
     * keeps its own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs the task on another thread and waits for its result.
     * 
     * @param timeoutMillis how long to wait, in milliseconds
     * @param task the task to run
     * @return the task's result
     * @throws TimeoutException if the task does not finish in time; it is then interrupted
     * @throws Exception the exception the task threw
     */
    public Object executeWithTimeOut(long timeoutMillis, Callable<?> task) throws Exception {
        Future<?> future = executor.submit(task);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread; a task that ignores interrupts runs on.
            future.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Unwraps so callers see the task's own exception; an Error cause stays wrapped in the
            // ExecutionException.
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    /**
     * Stops the threads; called when the bean is destroyed.
     */
    public void destroy() {
        // Interrupts running tasks; later executeWithTimeOut calls are rejected with
        // RejectedExecutionException.
        executor.shutdownNow();
    }
}
