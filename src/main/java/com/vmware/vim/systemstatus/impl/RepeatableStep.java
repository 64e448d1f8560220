package com.vmware.vim.systemstatus.impl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Metronome that iterates over a Runnable command at a set interval.
 */
public class RepeatableStep extends Thread {


   private static final Log log = LogFactory.getLog(RepeatableStep.class);

   /** The task executed. */
   private final Runnable     step;

   /**
    * The name of the thread on which the task will be executed and set to the
    * log in which we report the failures.
    */
   private final String       name;

   /** Delay, in [ms], before the task is repeated. */
   private final int          millisBeforeRepeatStep;

   /** Flag that stops the repetition loop. */
   private boolean            stop  = false;

   /**
    * An execution service for the threads that are used to execute the task at
    * fixed interval.
    */
   private final ExecutorService executor;

   /**
    * The thread's own name is "Starter of " plus name, while the single pool thread that runs the
    * task carries name itself, so log lines show which of the two is involved.
    */
   public RepeatableStep(Runnable step, final String name,
         int millisBeforeRepeatStep) {
      super("Starter of " + name);
      this.step = step;
      this.name = name;
      // This value is both the interval and the per-step timeout. With zero or less, f.get does
      // not wait, so a step not already finished is cancelled.
      this.millisBeforeRepeatStep = millisBeforeRepeatStep;
      // thread factory - used to have the threads named after 'name'.
      this.executor = Executors.newFixedThreadPool(1, new ThreadFactory() {

         @Override
         public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name);
            // Lowest priority, so the repeated task yields to the process's other threads.
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
         }

      });
   }

   @Override
   public void run() {
      // The stop flag is not volatile, so a stop(true) from another thread is not guaranteed to be
      // seen by this loop.
      while (!isStopped()) {
         executeStep(executor, step, name, millisBeforeRepeatStep);
      }
      // Interrupts a step that is still running. No further steps are accepted after this.
      executor.shutdownNow();
      log.info("Stopped.");
   }

   /** Executes the task with a timeout. */
   private void executeStep(ExecutorService exec, Runnable step, String name,
         int millisBeforeRepeatStep) {
      // The result is always null. The future is used only for its completion, its timeout and any
      // exception.
      FutureTask<Void> f = new FutureTask<Void>(step, null);
      long start = System.currentTimeMillis();
      // The task runs on the pool thread so that this thread can time it out; the interval doubles
      // as the timeout, so a step may take at most one interval.
      exec.execute(f);
      try {
         f.get(millisBeforeRepeatStep, TimeUnit.MILLISECONDS);
      } catch (ExecutionException e) {
         // The step's own exception is logged and the loop goes on, so one failing run does not
         // end the repetition.
         log.error("Failed to execute '" + name + "' - " + step, e);
      } catch (TimeoutException e) {
         // Cancelling with interruption frees the single pool thread; a task that ignores
         // interrupts keeps it busy and the next step queues behind it.
         f.cancel(true);
         log.error("Timed out during execution of " + name + "' - " + step, e);
      } catch (InterruptedException e) {
         // get has already cleared the interrupt flag, and the loop continues with the next step.
         log.debug("Interrupted during execution of " + name + "' - " + step, e);
      }

      long elapsed = System.currentTimeMillis() - start;
      // The sleep fills the rest of the interval, so runs start roughly one interval apart: with
      // 10000 ms and a 3000 ms step, the thread sleeps 7000 ms. A timed-out step leaves nothing to
      // sleep.
      long sleepTime = millisBeforeRepeatStep - elapsed;
      if (0 < sleepTime) {
         sleepMillis(sleepTime);
      }
   }

   /** Sleep in mills. */
   private void sleepMillis(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         // An interrupted sleep only ends the wait early; the next step then starts at once.
         log.warn(e);
      }
   }

   /**
    * Checked only between steps, so the loop ends after the current step and its sleep are over.
    */
   public void stop(boolean stop) {
      this.stop = stop;
   }

   public boolean isStopped() {
      return this.stop;
   }

}
