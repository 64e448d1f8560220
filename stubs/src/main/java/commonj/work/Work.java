/*
 * Stand-in for the CommonJ 1.1 Timer and Work Manager API (commonj.work, commonj.timers), which
 * Maven Central serves only in a form whose WorkManager.schedule and WorkItem.getResult do not
 * declare WorkException. Only the types and members the program uses are here; the program
 * supplies the implementations (com.rsa.ims.common.workmanager.SimpleCommonJWorkManager).
 */
package commonj.work;

/**
 * A unit of work run by a {@link WorkManager}.
 */
public interface Work extends Runnable {

    /**
     * Whether the work runs for a long time and so needs a thread of its own.
     */
    boolean isDaemon();

    /**
     * Asks the work to finish early.
     */
    void release();
}
