/*
 * Stand-in for the CommonJ 1.1 Timer and Work Manager API (commonj.work, commonj.timers), which
 * Maven Central serves only in a form whose WorkManager.schedule and WorkItem.getResult do not
 * declare WorkException. Only the types and members the program uses are here; the program
 * supplies the implementations (com.rsa.ims.common.workmanager.SimpleCommonJWorkManager).
 */
package commonj.work;

import java.util.Collection;

/**
 * Runs work asynchronously on managed threads.
 */
public interface WorkManager {

    WorkItem schedule(Work work) throws WorkException, IllegalArgumentException;

    WorkItem schedule(Work work, WorkListener listener) throws WorkException, IllegalArgumentException;

    /**
     * Waits up to timeout milliseconds until all the given work items have finished.
     */
    boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException;

    /**
     * Waits up to timeout milliseconds until any of the given work items has finished; returns
     * those that have.
     */
    Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException;
}
