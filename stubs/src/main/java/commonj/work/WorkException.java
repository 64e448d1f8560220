/*
 * Stand-in for the CommonJ 1.1 Timer and Work Manager API (commonj.work, commonj.timers), which
 * Maven Central serves only in a form whose WorkManager.schedule and WorkItem.getResult do not
 * declare WorkException. Only the types and members the program uses are here; the program
 * supplies the implementations (com.rsa.ims.common.workmanager.SimpleCommonJWorkManager).
 */
package commonj.work;

/**
 * Thrown when work cannot be scheduled or its result cannot be had.
 */
public class WorkException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only the cause constructor is here; CommonJ also has message constructors.
     */
    public WorkException(Throwable cause) {
        super(cause);
    }
}
