/*
 * Stand-in for the CommonJ 1.1 Timer and Work Manager API (commonj.work, commonj.timers), which
 * Maven Central serves only in a form whose WorkManager.schedule and WorkItem.getResult do not
 * declare WorkException. Only the types and members the program uses are here; the program
 * supplies the implementations (com.rsa.ims.common.workmanager.SimpleCommonJWorkManager).
 */
package commonj.timers;

/**
 * A scheduled timer.
 */
public interface Timer {

    /**
     * Stops further expirations; returns whether the timer was still scheduled.
     */
    boolean cancel();
}
