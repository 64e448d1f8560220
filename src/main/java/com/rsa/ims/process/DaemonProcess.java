package com.rsa.ims.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start a process using the command and arguments provided, and add a {@link ShutdownHook}
 * to stop it when the JVM exits.
 * <p>
 * The new process's stream will be scanned to drain content and log the output on a
 * separate thread. When the process exits, a new process will automatically replace it.
 * If the process exits too often (more than twice within {@link Monitor#TEN_SECONDS} of
 * being started), the monitor will pause for {@link Monitor#ONE_MINUTE} before trying
 * to start the process again.
 * </p>
 */
public class DaemonProcess {
	/**
	 * Drained child output is logged at INFO through this logger, so setting its level above INFO
	 * silences it.
	 */
	private static final Logger LOGGER = Logger.getLogger(DaemonProcess.class.getName());

	/**
	 * Initiate a new process and use the provided shutdown arguments to stop the
	 * process on shutdown.
	 *
	 * @param launchArgs process commands
	 * @param shutdownArgs process commands to halt process
	 * @return the status of the monitored process
	 * @throws IOException on failure to resolve the process name
	 * @throws DaemonProcessStartException on failure to start the process
	 */
	public static ProcessStatus startProcess(List<String> launchArgs, List<String> shutdownArgs)
			throws IOException, DaemonProcessStartException {

		final Monitor monitor = new Monitor(launchArgs, shutdownArgs);
		// The constructor has already launched the first process and registered the shutdown hook;
		// start() only begins the thread that waits on it and restarts it.
		monitor.start();	// start monitoring the process
		return monitor;
	}

	/**
	 * Initiate a new process and use the provided shutdown callback to stop the
	 * process on shutdown.
	 *
	 * @param launchArgs process commands
	 * @param shutdownCallback class that will stop the process on shutdown
	 * @return the status of the monitored process
	 * @throws IOException on failure to resolve the process name
	 * @throws DaemonProcessStartException on failure to start the process
	 */
	public static ProcessStatus startProcess(List<String> launchArgs, ProcessShutdownCallback shutdownCallback)
			throws IOException, DaemonProcessStartException {

		final Monitor monitor = new Monitor(launchArgs, shutdownCallback);
		monitor.start();	// start monitoring the process
		return monitor;
	}

	/**
	 * Swallows the interrupt and leaves the thread's interrupt flag cleared, so a caller may wake
	 * early and simply carry on.
	 */
	private static void quietSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Unexpected sleep interrupt ignored");
			}
		}
	}

	/**
	 * Start and monitor a process.
	 * This class maintains a single instance variable of the Process component.
	 * When the process exits, this thread will start a new one in its place using
	 * these commands. Once this class is started, it doesn't make sense to reassign
	 * the process without killing this thread first.
	 */
	static final class Monitor extends Thread implements ProcessStatus {
		/**
		 * Both intervals are in milliseconds.
		 */
		private static final int ONE_MINUTE = 60000;
		private static final int TEN_SECONDS = 10000;
		/**
		 * Replaced by the monitor thread on each restart and read by exitValue and triggerShutdown
		 * on other threads.
		 */
		private Process runningProcess;
		private final String name;
		private final List<String> launchArgs;
		private final ProcessShutdownCallback shutdownCallback;
		private final AtomicInteger restarts;
		/**
		 * Also the lock that orders raising the flag against starting a replacement process.
		 */
		private final AtomicBoolean shutdownNow;
		private final ShutdownHook shutdownHook;

		/**
		 * Start and monitor a process.
		 * @param launchArgs process command
		 * @param shutdownArgs process command to halt process
		 */
		private Monitor(List<String> launchArgs, List<String> shutdownArgs)
				throws IOException, DaemonProcessStartException {
			// ShutdownCallback rejects null or empty shutdownArgs with IllegalArgumentException,
			// before the launch arguments are checked.
			this(launchArgs, new ShutdownCallback(shutdownArgs));
		}

		/**
		 * Start and monitor a process.
		 * @param launchArgs process command
		 * @param shutdownCallback class that will stop the process on shutdown
		 */
		private Monitor(List<String> launchArgs, ProcessShutdownCallback shutdownCallback)
				throws IOException, DaemonProcessStartException {

			// The first element is the command; it is what gets launched and what names the
			// monitor.
			if (launchArgs == null || launchArgs.isEmpty()) {
				throw new IllegalArgumentException("Process launch arguments must be provided");
			}
			if (shutdownCallback == null) {
				throw new IllegalArgumentException("ProcessShutdownCallback must be provided");
			}

			// The canonical file name of the command labels the monitor thread, the drain thread
			// and every drained output line; resolving it is what can throw IOException.
			name = new File(launchArgs.get(0)).getCanonicalFile().getName();
			restarts = new AtomicInteger();
			shutdownNow = new AtomicBoolean();
			this.launchArgs = launchArgs;
			this.shutdownCallback = shutdownCallback;
			// The first process starts here, on the caller's thread, so a launch failure reaches
			// the caller as DaemonProcessStartException before any hook or monitor thread exists.
			runningProcess = start(launchArgs);
			// The callback polls this process's exit value during orderly shutdown, so it must
			// hold it before the hook can fire.
			this.shutdownCallback.setRunningProcess(runningProcess);

			// set the shutdown so we'll stop this process when the JVM exits
			shutdownHook = new ShutdownHook(this);
			// Registered only after the first process is running, so the hook always has a process
			// and callback to act on.
			Runtime.getRuntime().addShutdownHook(shutdownHook);

			setName("Process Monitor[" + name + ']');
			// A daemon monitor never keeps the JVM alive; the shutdown hook is what stops the
			// child process at exit.
			setDaemon(true);
		}

		/**
		 * Start a new process and kick off its output stream handler.
		 *
		 * @param launchArgs process command
		 * @return the new process
		 * @throws DaemonProcessStartException if the process fails to start
		 */
		private Process start(List<String> launchArgs) throws DaemonProcessStartException {
			final ProcessBuilder pb = new ProcessBuilder(launchArgs);
			// Merging stderr into stdout means one drain thread suffices; an undrained pipe can
			// fill and block the child.
			pb.redirectErrorStream(true);
			try {
				Process process = pb.start();
				// Each process gets its own drain thread, started only after pb.start succeeds.
				new StreamDrain(name, process.getInputStream()).start();
				return process;
			} catch (Exception e) {
				// Any failure from pb.start, not only IOException, is wrapped so callers see one
				// checked exception type.
				throw new DaemonProcessStartException("Process " + launchArgs.get(0) + " failed to start", e);
			}
		}

		/**
		 * Loop with the following behavior:
		 * <ol>
		 * <li>wait for runningProcess to terminate; an interrupted wait is logged and ignored.</li>
		 * <li>unless a shutdown was requested, start a new process and replace the
		 * reference to the running process.</li>
		 * <li>if the process ends within 10 seconds of being started more than twice, then
		 * sleep for 60 seconds to throttle down the restarts</li>
		 * </ol>
		 *
		 * <p>
		 * Once a shutdown is triggered, we will drop out of here.
		 * </p>
		 */
		@Override
		public void run() {
			// Logs use the command as given, while thread names use the canonical file name.
			final String proc = launchArgs.get(0);
			int fastRestarts = 0;

			while (true) {
				// Taken before waitFor, so the elapsed time measures how long this process
				// instance lived.
				final long startTime = System.currentTimeMillis();

				// suspend this thread until the process dies
				try {
					int rc = runningProcess.waitFor();
					if (LOGGER.isLoggable(Level.INFO)) {
						LOGGER.log(Level.INFO, "Process " + proc + " exited with " + rc);
					}
				} catch (InterruptedException e) {
					if (LOGGER.isLoggable(Level.INFO)) {
						LOGGER.log(Level.INFO, "Ignoring interrupted waitFor");
					}
				}

				// see if we should keep a wild thing like this around or not
				if (shutdownNow.get()) {
					break;
				}

				// Example: startTime 1000 and now 9000 is an 8-second life and counts as fast; now
				// 11000 does not.
				final long now = System.currentTimeMillis();
				// A process that lived under ten seconds counts as a fast exit; the third
				// consecutive-or-not fast exit since the last pause triggers the one-minute sleep.
				// Slow exits do not reset the count.
				if (now < startTime+TEN_SECONDS) {
					if (++fastRestarts > 2) {
						if (LOGGER.isLoggable(Level.WARNING)) {
							LOGGER.log(Level.WARNING, "Process " + proc + " restarting too often, pausing for 1 minute");
						}
						quietSleep(ONE_MINUTE);	// resist constant restarts
						// Reset only after pausing, so after a pause it again takes three fast
						// exits to pause.
						fastRestarts = 0;
					}
				}

				// give the process a birthday
				if (LOGGER.isLoggable(Level.INFO)) {
					LOGGER.log(Level.INFO, "Attempting to restart process " + proc);
				}

				// Counted as an attempt, so a failed start still increments getRestarts.
				restarts.incrementAndGet();
				try {
					// Sharing this lock with triggerShutdown means either the flag is seen here
					// and nothing starts, or the replacement is handed to the callback before the
					// flag is set, so shutdown acts on it.
					synchronized (shutdownNow) {
						if (shutdownNow.get()) {
							break;
						}
						runningProcess = start(launchArgs);
						// Keeps the callback on the current process so orderly shutdown polls the
						// right one.
						shutdownCallback.setRunningProcess(runningProcess);
					}
				} catch (DaemonProcessStartException e) {
					if (LOGGER.isLoggable(Level.SEVERE)) {
						// After a failed start runningProcess still holds the exited process, so
						// the next waitFor returns at once and counts as a fast exit; repeated
						// failures therefore reach the one-minute pause.
						LOGGER.log(Level.SEVERE, "Failed to restart process " + proc, e);
					}
				}
			}
		}

		/**
		 * Obtain number of times the process has been restarted.
		 *
		 * @return number of times the process has been restarted
		 */
		@Override
		public int getRestarts() {
			return restarts.intValue();
		}

		@Override
		public int exitValue() {
			// Reads whichever process is current; throws IllegalThreadStateException while it is
			// still running.
			return runningProcess.exitValue();
		}

		/**
		 * Remove the JVM shutdown hook and shut down the running process now,
		 * which also stops this monitor from restarting it.
		 */
		@Override
		public void shutdown() {
			// Removing the hook first keeps the JVM exit from running the shutdown a second time;
			// removeShutdownHook throws IllegalStateException if called while the JVM is already
			// shutting down.
			Runtime.getRuntime().removeShutdownHook(shutdownHook);
			triggerShutdown();
		}

		protected void triggerShutdown() {
			// Set before stopping the process so the monitor loop, woken by the exit, sees it and
			// leaves instead of restarting.
			synchronized (shutdownNow) {
				shutdownNow.set(true);
			}
			// A forced destroy happens only when the callback reports that orderly shutdown did
			// not succeed.
			if (!shutdownCallback.shutdown()) {
				runningProcess.destroy();
			}
		}
	}

	/**
	 * Handle shutdown event for the process monitoring system.
	 */
	static final class ShutdownHook extends Thread {
		private final Monitor monitor;

		public ShutdownHook(Monitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void run() {
			// Runs during JVM exit, so it skips removing the hook, which Runtime forbids once
			// shutdown has begun.
			monitor.triggerShutdown();
		}
	}

	/**
	 * Handle process I/O stream draining
	 */
	static final class StreamDrain extends Thread {
		private final BufferedReader reader;
		private final String name;

		public StreamDrain(String name, InputStream stream) {
			super("Output stream drain[" + name + ']');
			// Output is decoded with the platform default charset.
			this.reader = new BufferedReader(new InputStreamReader(stream));
			this.name = name;
			// A daemon thread, so an open child stream never holds the JVM open.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				String line;
				// Ends when the process closes its output, which happens when it exits.
				while ((line = reader.readLine()) != null) {
					if (LOGGER.isLoggable(Level.INFO)) {
						LOGGER.log(Level.INFO, name+": "+line);
					}
				}
			} catch (IOException e) {
				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.log(Level.WARNING, name+" process stream error: "+e);
				}
			}
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER.log(Level.INFO, name+" process stream closed");
			}
		}
	}

	/**
	 * Default shutdown callback using process shutdown parameters
	 */
	static final class ShutdownCallback implements ProcessShutdownCallback {
		/**
		 * Null until the Monitor supplies the first process, which it does before registering the
		 * shutdown hook.
		 */
		private Process runningProcess = null;
		private final List<String> shutdownArgs;

		public ShutdownCallback(List<String> shutdownArgs) {
			if (shutdownArgs == null || shutdownArgs.isEmpty()) {
				throw new IllegalArgumentException("Process shutdown arguments must be provided");
			}
			this.shutdownArgs = shutdownArgs;
		}

		@Override
		public void setRunningProcess(Process runningProcess) {
			this.runningProcess = runningProcess;
		}
		/**
		 * Attempt to shutdown the running process.
		 * <ol>
		 * <li>Execute designated shutdown commands to signal a request to finish</li>
		 * <li>Give the existing process about half a second to finish on its own</li>
		 * <li>If the process does not stop with exit code zero in that time, then
		 * abandon orderly shutdown and return false.</li>
		 * </ol>
		 */
		@Override
		public boolean shutdown() {
			try {
				ProcessBuilder pb = new ProcessBuilder(shutdownArgs);
				// Throws IOException when the shutdown command cannot be started; that is logged
				// and false is returned.
				Process process = pb.start();
				// Only a zero exit from the shutdown command starts the wait; any other result
				// returns false so the caller destroys the process.
				if (process.waitFor() == 0) {	// instruct process to shut down
					// Five polls 100 ms apart give roughly 500 ms for the process to exit.
					for (int i = 0; i < 5; i++) {	// give the process half a second to halt
						try {
							// A non-zero exit value counts as not orderly: the loop keeps polling
							// and ends returning false.
							if (runningProcess.exitValue() == 0) {
								// Brief extra pause after a clean exit before reporting success.
								quietSleep(100);	// give the process a little time to finish
								return true;
							}
						} catch (IllegalThreadStateException itse) {
							// not finished yet - no exit value
							quietSleep(100);
						}
					}
				}
			} catch (IOException e) {
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.log(Level.SEVERE, "Failed to initiate orderly process shutdown using "+shutdownArgs.get(0));
				}
			} catch (InterruptedException e) {
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.log(Level.SEVERE, "wait for shutdown process to complete was interrupted");
				}
			}
			// Reached on a non-zero shutdown command exit, a process that has not exited cleanly
			// after five polls, or a caught exception.
			return false;
		}
	}
}
