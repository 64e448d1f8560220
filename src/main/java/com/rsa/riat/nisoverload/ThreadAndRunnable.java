/*
 * Keeps, for each calling thread, lists of worker threads paired with their runnables in two
 * groups, and tears down those still alive. The add methods register pairs; cleanup then
 * reflectively calls closeit on live RPC runnables, or closes a live NIS runnable's resp object
 * and notifies it, and empties each list. Since lists are thread-local, cleanup only sees pairs
 * added from the same thread.
 */
package com.rsa.riat.nisoverload;

import java.util.ArrayList;
import java.util.List;

public class ThreadAndRunnable {
	/**
	 * initialValue gives each thread its own empty list on its first get().
	 */
	private static final ThreadLocal<List<ThreadAndRunnable>> rpcThreads = new ThreadLocal<List<ThreadAndRunnable>>() {
		@Override
		protected List<ThreadAndRunnable> initialValue() {
			return new ArrayList<ThreadAndRunnable>();
		}
	};
	private static final ThreadLocal<List<ThreadAndRunnable>> nisThreads = new ThreadLocal<List<ThreadAndRunnable>>() {
		@Override
		protected List<ThreadAndRunnable> initialValue() {
			return new ArrayList<ThreadAndRunnable>();
		}
	};

	private Thread thread;
	private Runnable runnable;

	private ThreadAndRunnable(Thread thread, Runnable runnable) {
		this.thread = thread;
		this.runnable = runnable;
	}

	private Thread getThread() {
		return thread;
	}

	private Runnable getRunnable() {
		return runnable;
	}

	public static void addRpcThread(Thread thread, Runnable runnable) {
		rpcThreads.get().add(new ThreadAndRunnable(thread, runnable));
	}

	public static void addNisThread(Thread thread, Runnable runnable) {
		nisThreads.get().add(new ThreadAndRunnable(thread, runnable));
	}

	/**
	 * Called from a thread other than the registering one, this finds empty lists and does
	 * nothing.
	 */
	public static void cleanup() {
		// Close still-running RPC workers through their private closeit method
		for (ThreadAndRunnable threadAndRunnable : rpcThreads.get()) {
			if (threadAndRunnable.getThread().isAlive()) {
				ReflectionUtil.invokeMethod(threadAndRunnable.getRunnable(), "closeit");
			}
		}

		// Clearing drops dead and closed entries alike, so a later cleanup won't revisit them.
		rpcThreads.get().clear();

		// Close the response of still-running NIS workers and wake up anyone waiting on it
		for (ThreadAndRunnable threadAndRunnable : nisThreads.get()) {
			if (threadAndRunnable.getThread().isAlive()) {
				Object resp = ReflectionUtil.getInternalState(threadAndRunnable.getRunnable(), "resp");
				ReflectionUtil.invokeMethod(resp, "close");
				// notify needs resp's monitor held and wakes only one waiting thread.
				synchronized (resp) {
					resp.notify();
				}
			}
		}

		nisThreads.get().clear();
	}
}
