/*
 * Schedules TimerEventListener callbacks on a CommonJ TimerManager and runs each callback inside a
 * Spring transaction with REQUIRED propagation. Setters inject the timer manager and transaction
 * manager, and initialize checks that both are present. addTimer wraps the listener in a
 * CommonJTimerInfo, which is both the CommonJ TimerListener and the Spring TransactionCallback.
 * The info stays in the shared timers set until it is removed, runs out of occurrences, or stop
 * cancels everything and suspends the manager.
 */
package com.rsa.ims.common.timer;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.timers.TimerManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * CommonJ Timer API based implementation of the TimerService
 * 
 *
 */
public class CommonJTimerServiceImpl implements TimerService {

    private TimerManager timerManager;
    
    /**
     * Holds every timer scheduled and not yet removed; it is synchronized because timer threads
     * remove entries while callers add them.
     */
    protected Set<TimerInfo>timers = Collections.synchronizedSet(new HashSet<TimerInfo>());

    protected TransactionTemplate requiredTransactionTemplate;

    /**
     * In seconds; it takes effect only if set before setTransactionManager, which copies it into
     * the template.
     */
    private int transactionTimeout = 600;

    // Constructor
    public CommonJTimerServiceImpl() {
        super();
    }

    // Configuration

    public void setTimerManager(TimerManager timerManager) {
        this.timerManager = timerManager;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        requiredTransactionTemplate = new TransactionTemplate(transactionManager);
        requiredTransactionTemplate.setName("CommonJ Transaction Template");
        requiredTransactionTemplate.setTimeout(transactionTimeout);
        requiredTransactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
    }

    public void setTransactionTimeout(int timeout) {
        this.transactionTimeout = timeout;
    }

    // Lifecycle

    public void initialize() throws TimerServiceException {
        if (timerManager==null) {
            throw new TimerServiceException("TimerManager must be set");
        }
        if (requiredTransactionTemplate==null) {
            throw new TimerServiceException("TransactionManager must be set");
        }
    }
    
    public void destroy() throws TimerServiceException {
        stop();
        timerManager = null;
    }

    // The real work

    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period, long occurrences) throws TimerServiceException {
        try {
            CommonJTimerInfo info = new CommonJTimerInfo(listener, opaque, occurrences);
            // scheduleAtFixedRate reports bad arguments with IllegalArgumentException, rethrown
            // below as TimerServiceException; the Timer is attached to the info before tracking so
            // removeTimer and stop can cancel it.
            Timer timer = timerManager.scheduleAtFixedRate(info, date, period);
            info.setTimer(timer);
            timers.add(info);
            return info;
        }
        catch (IllegalArgumentException e) {
            throw new TimerServiceException("schedule call failed.", e);
        }
    }

    public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period) throws TimerServiceException {
        // UNLIMITED_OCCURRENCES (-1) makes timerExpired skip the countdown, so the timer repeats
        // until it is removed or stopped.
        return addTimer(listener, opaque, date, period, CommonJTimerInfo.UNLIMITED_OCCURRENCES);
    }

    public void removeTimer(TimerInfo info) throws TimerServiceException {
        // The cast accepts only handles returned by this service; a handle of another type throws
        // ClassCastException, which is caught as a RuntimeException and wrapped.
        try {
            ((CommonJTimerInfo)info).getTimer().cancel();
            timers.remove(info);
        }
        catch (RuntimeException e) {
            throw new TimerServiceException("Unable to remove timer.", e);
        }
    }

    public void start() throws TimerServiceException {
        if (timerManager.isSuspended()) {
            timerManager.resume();
        }
    }

    public void stop() throws TimerServiceException {
        
        // A stopped or suspended manager counts as already stopped, so repeated stop calls do
        // nothing and destroy can call stop unconditionally.
        if (timerManager.isStopped() || timerManager.isSuspended()) {
            return;
        }
        
        TimerInfo info;
        // Iterating a synchronized set requires holding the set's own lock; otherwise a timer
        // thread removing an expired entry could cause ConcurrentModificationException.
        synchronized (timers) {
            for (Iterator i = timers.iterator(); i.hasNext();) {
                info = (TimerInfo) i.next();
                ((CommonJTimerInfo)info).getTimer().cancel();
            }
            timers.clear();
        }
        // Suspending rather than stopping the manager lets start resume it later.
        timerManager.suspend();
    }

    /**
     * TimerInfo implementation for the CommonJTimerService. Includes the callback
     * for service the event.
     */
    private class CommonJTimerInfo implements
            TimerInfo,
            TimerListener,
            TransactionCallback {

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
         * The callback runs first and then the count drops. With occurrences 3, the listener runs
         * on the first, second and third expiry; the count reaches 0 on the third, so the timer is
         * cancelled and dropped from the set.
         */
        public void timerExpired(Timer thisTimer) {
            
            CommonJTimerServiceImpl.this.requiredTransactionTemplate.execute(this);
            
            if (occurrences != UNLIMITED_OCCURRENCES) {
                occurrences--;
                if (occurrences <= 0) {
                    timer.cancel();
                    timers.remove(this);
                }
            }
        }

        public Object doInTransaction(TransactionStatus transactionStatus) {
            
            // Any Throwable from the listener is caught, so the transaction completes normally and
            // the timer keeps firing.
            try {
                listener.onTimer(this);
            }
            catch (Throwable e) {}
            
            return null;
        }
    }
}
