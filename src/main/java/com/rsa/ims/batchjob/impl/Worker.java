/*
 * Runs one batch job by id through the engine as a daemon work item, recording the executing
 * thread so release can interrupt it; that thread field is only read or written while holding this
 * object's monitor.
 */
package com.rsa.ims.batchjob.impl;

import commonj.work.Work;

final class Worker implements Work {
    private final BatchJobTXEngine engine;
    private final String jobId;
    /**
     * Non-null only while run is executing the job.
     */
    private Thread runningThread;

    public Worker(BatchJobTXEngine engine, String jobId) {
        this.engine = engine;
        this.jobId = jobId;
    }

    public boolean isDaemon() {
        return true;
    }

    /**
     * Interrupts the thread running the job instead of killing it.
     */
    public void release() {
        synchronized (this) {
            if (runningThread != null) {
                runningThread.interrupt();
            }
        }
    }

    public void run() {
        synchronized (this) {
            runningThread = Thread.currentThread();
        }
        try {
            engine.execute(jobId);
        } finally {
            // Cleared in finally, even when execute throws, so a later release cannot interrupt
            // the thread after it has moved on to other work.
            synchronized (this) {
                runningThread = null;
            }
        }
    }
}
