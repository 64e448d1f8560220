package com.rsa.ims.connectionpool.jca.ldap;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bounds a blocking call, such as opening an LDAP connection, by interrupting the calling thread
 * once a timeout has passed. The caller cancels the returned timer when the call ends.
 */
public final class InterruptTimeout {

    /**
     * Private constructor.
     */
    private InterruptTimeout() {
    }

    /**
     * Starts a timer that interrupts the calling thread after the given time.
     * 
     * @param timeoutMillis the time in milliseconds after which the calling thread is interrupted
     * @return the started timer; cancel it when the bounded call has ended
     */
    public static Timer startTimeoutTimer(final Long timeoutMillis) {
        // Captured here because run executes on the timer thread, where currentThread would be
        // that thread.
        final Thread caller = Thread.currentThread();
        final Timer timer = new Timer("InterruptTimeout", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the timer is not cancelled before this fires, the caller is interrupted even
                // after the bounded call has ended.
                caller.interrupt();
            }
        }, timeoutMillis.longValue());
        return timer;
    }
}
