/*
 * Stand-in for the CommonJ 1.1 Timer and Work Manager API (commonj.work, commonj.timers), which
 * Maven Central serves only in a form whose WorkManager.schedule and WorkItem.getResult do not
 * declare WorkException. Only the types and members the program uses are here; the program
 * supplies the implementations (com.rsa.ims.common.workmanager.SimpleCommonJWorkManager).
 */
package commonj.timers;

import java.util.Date;

/**
 * Schedules timers.
 */
public interface TimerManager {

    /**
     * Schedules the listener at firstTime and then every period milliseconds, measured from
     * firstTime.
     */
    Timer scheduleAtFixedRate(TimerListener listener, Date firstTime, long period)
            throws IllegalStateException, IllegalArgumentException;

    boolean isStopped() throws IllegalStateException;

    boolean isSuspended() throws IllegalStateException;

    /**
     * Holds expirations until {@link #resume()}.
     */
    void suspend() throws IllegalStateException;

    void resume() throws IllegalStateException;
}
