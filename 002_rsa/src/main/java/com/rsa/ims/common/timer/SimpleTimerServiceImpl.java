/*
 * Schedules timer callbacks on a java.util.Timer, running each listener inside a Spring
 * transaction when a transaction manager is set. Each addTimer creates a SimpleTimerInfo that is
 * both the scheduled TimerTask and the handle returned to the caller; its run method calls the
 * listener and counts down any occurrence limit. stop discards the Timer with its tasks, and start
 * builds a fresh one.
 */
package com.rsa.ims.common.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class SimpleTimerServiceImpl implements TimerService {
    
    /**
     * A new Timer thread is created on construction; start() makes a new one only after stop().
     */
    private Timer timer;
    protected TransactionTemplate requiredTransactionTemplate;
    /**
     * Seconds; copied into the template only when setTransactionManager runs, so set it first.
     */
    private int transactionTimeout = 600;
    
    public SimpleTimerServiceImpl() {
        this.timer = new Timer();
    }
    
    /**
     * @param transactionManager The transaction manager over which to run the timer executed method.
     * */
    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.requiredTransactionTemplate = new TransactionTemplate(transactionManager);
        this.requiredTransactionTemplate.setName("Simple Timer Transaction Template");
        requiredTransactionTemplate.setTimeout(transactionTimeout);
        requiredTransactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
    }
    
    public void setTransactionTimeout(int seconds) {
        this.transactionTimeout = seconds;
    }

    public TimerInfo addTimer(TimerEventListener listener, Object opaque,
            Date date, long delay) throws TimerServiceException {
        return addTimer(listener, opaque, date, delay, SimpleTimerInfo.UNLIMITED_OCCURRENCES);
    }

    public TimerInfo addTimer(TimerEventListener listener, Object opaque,
            Date date, long delay, long occurrences)
            throws TimerServiceException {
        SimpleTimerInfo task = new SimpleTimerInfo(listener, opaque, occurrences);
        // delay is the period in milliseconds between fixed-rate runs; java.util.Timer throws
        // IllegalArgumentException for a non-positive period, which reaches the caller unwrapped.
        // After stop, start must be called first because the timer field is null.
        this.timer.scheduleAtFixedRate(task, date, delay);
        return task;
    }

    public void removeTimer(TimerInfo info) throws TimerServiceException {
        ((TimerTask)info).cancel();
    }

    public void start() throws TimerServiceException {
        if (this.timer == null) {
            this.timer = new Timer();
        }
    }

    public void stop() throws TimerServiceException {
        // Cancelling discards every scheduled task, so timers added before stop do not return
        // after start.
        this.timer.cancel();
        this.timer = null;
    }
    
    class SimpleTimerInfo extends TimerTask implements TimerInfo, TransactionCallback {
        
        public static final long UNLIMITED_OCCURRENCES = -1;
        
        private final TimerEventListener listener;
        private long occurrences = UNLIMITED_OCCURRENCES;
        private final Object opaque;
        
        SimpleTimerInfo(TimerEventListener listener, Object opaque, long occurrences) {
            this.listener = listener;
            this.opaque = opaque;
            this.occurrences = occurrences;
        }

        @Override
        public void run() {
            // Without a transaction manager the listener is called directly, with no transaction.
            if (requiredTransactionTemplate != null) {
                // execute under transactional advice
                requiredTransactionTemplate.execute(this);
            } else {
                this.listener.onTimer(this);
            }
            
            // depending on how many occurrences are left we may want to kill the timer.
            if (UNLIMITED_OCCURRENCES == this.occurrences) {
                return;
            }
            // Worked example: occurrences 3 counts 2, 1, 0 and cancels after the third run; 0 or
            // any negative value other than -1 cancels after the first run.
            if (--occurrences <= 0) {
                this.cancel();
            }
            
        }
        
        public Object doInTransaction(TransactionStatus status) {
            try {
                listener.onTimer(this);
            } catch (Throwable e) {
                // listener failures are ignored
            }
            return null;
        }
        
        public Object getUserData() {
            return this.opaque;
        }
        
    }
    
}
