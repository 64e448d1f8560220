package com.rsa.ims.common.timer;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.timers.TimerManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * TimerService backed by a CommonJ TimerManager; each firing runs the listener inside a REQUIRED
 * transaction.
 */
public class CommonJTimerServiceImpl implements TimerService {

    private TimerManager timerManager;

    /**
     * Tracks scheduled timers so stop() can cancel them all; entries leave when removed, cancelled
     * on reaching their occurrence limit, or cleared by stop().
     */
    protected Set<TimerInfo> timers = new HashSet<TimerInfo>();

    protected TransactionTemplate requiredTransactionTemplate;

    /**
     * Read only when setTransactionManager builds the template, so setTransactionTimeout must come
     * before setTransactionManager to take effect.
     */
    private int transactionTimeout = 600;

    /**
     * @param timerManager
     *            An instance of TimerManager for scheduling timers
     */
    public void setTimerManager(TimerManager timerManager) {
        this.timerManager = timerManager;
    }

    /**
     * @param transactionManager
     *            The transaction manager.
     * */
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.requiredTransactionTemplate = new TransactionTemplate(transactionManager);
        this.requiredTransactionTemplate.setName("CommonJ Transaction Template");
        requiredTransactionTemplate.setTimeout(transactionTimeout);
        requiredTransactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
    }

    public void setTransactionTimeout(int seconds) {
        this.transactionTimeout = seconds;
    }

    /**
     * Checks only that both collaborators were injected; it schedules nothing.
     */
    public void initialize() throws TimerServiceException {
        if (timerManager == null) {
            throw new TimerServiceException("TimerManager must be set");
        }
        if (requiredTransactionTemplate == null) {
            throw new TimerServiceException("TransactionManager must be set");
        }
    }

    /**
     * Leaves timerManager null, so any later call on this instance throws NullPointerException.
     */
    public void destroy() throws TimerServiceException {
        stop();
        timerManager.stop();
        timerManager = null;
    }

    /**
     * @param opaque
     *            An opaque object factored into the TimerEvent
     */
    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long delay, long occurrences) throws TimerServiceException {
        // Only IllegalArgumentException from scheduling is wrapped; other runtime exceptions pass
        // through.
        try {
            CommonJTimerInfo task = new CommonJTimerInfo(listener, opaque, occurrences);
            // TODO - possibly would should use "this" (the scheduler service)
            // instead of the timerManager
            // p.s. "this" would have to implement the TimerListener interface
            Timer timer = timerManager.scheduleAtFixedRate(task, date, delay);
            // hold onto a hook to ourselves
            task.setTimer(timer);
            // add to our set of timers
            timers.add(task);
            return task;
        } catch (IllegalArgumentException e) {
            throw new TimerServiceException("schedule call failed.", e);
        }
    }

    /**
     * @param opaque
     *            An opaque object factored into the TimerEvent
     */
    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long delay) throws TimerServiceException {
        // Repeats until removed or stopped.
        return addTimer(listener, opaque, date, delay, CommonJTimerInfo.UNLIMITED_OCCURRENCES);
    }

    /**
     * @param info
     *            The TimerInfo object to remove.
     */
    public void removeTimer(TimerInfo info) throws TimerServiceException {
        // Throws ClassCastException, and the wrap below applies, if info came from another
        // TimerService implementation.
        try {
            ((CommonJTimerInfo) info).getTimer().cancel();
            // remove it from our set of timers
            timers.remove(info);
        } catch (RuntimeException e) {
            throw new TimerServiceException("Unable to remove timer.", e);
        }
    }

    /**
     * Only resumes a suspended manager; a stopped one cannot be restarted.
     */
    public void start() throws TimerServiceException {
        // if requires to be called after stop() unfortunately
        if (timerManager.isSuspended()) {
            timerManager.resume();
        }
    }

    /**
     * Cancels and forgets every timer before suspending, so resuming via start() does not bring
     * back old timers; it does nothing if the manager is already stopped or suspended.
     */
    public void stop() throws TimerServiceException {
        // if not stopped / started yet
        if (!timerManager.isStopped() && !timerManager.isSuspended()) {
            // kill any pending tasks
            for (TimerInfo info : timers) {
                ((CommonJTimerInfo) info).getTimer().cancel();
            }
            timers.clear();
            // pause the timer manager
            timerManager.suspend();
        }
    }

    /*
     * Timer Info implementation
     */
    private class CommonJTimerInfo implements TimerInfo, TimerListener, TransactionCallback {

        /**
         * Any other value counts down per firing; 0 or a negative value other than -1 cancels
         * after the first firing.
         */
        public static final long UNLIMITED_OCCURRENCES = -1;

        private final TimerEventListener listener;

        private final Object opaque;

        private long occurrences;

        private Timer timer;

        CommonJTimerInfo(TimerEventListener listener, Object opaque, long occurrences) {
            this.listener = listener;
            this.opaque = opaque;
            this.occurrences = occurrences;
        }

        Timer getTimer() {
            return timer;
        }

        void setTimer(Timer timer) {
            this.timer = timer;
        }

        public Object getUserData() {
            return opaque;
        }

        /**
         * The count is decremented after the listener runs, even when the listener threw, because
         * doInTransaction swallows listener failures.
         */
        public void timerExpired(Timer timer) {
            // fire the user defined listener under a transaction (required
            // transaction).
            CommonJTimerServiceImpl.this.requiredTransactionTemplate.execute(this);
            // depending on how many occurrences are left we may want to kill
            // the timer.
            if (UNLIMITED_OCCURRENCES == occurrences) {
                return;
            }
            // Example: occurrences 3 fires three times, reaching 0 on the third and cancelling.
            if (--occurrences <= 0) {
                this.timer.cancel();
                CommonJTimerServiceImpl.this.timers.remove(this);
            }
        }

        /**
         * Catching Throwable keeps a failing listener from rolling back through an exception or
         * ending the repeating timer; the transaction still commits.
         */
        public Object doInTransaction(TransactionStatus status) {
            try {
                listener.onTimer(this);
            } catch (Throwable e) {
                // listener failures are ignored
            }
            return null;
        }
    }
}
