package com.rsa.ims.common.timer;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 
 * Implementation of the Timer Service based on java.util.concurrent.
 *
 */
public class UtilConcurrentTimerServiceImpl implements TimerService {

    /**
     * ScheduledExecutorService instance used to generate timer events.
     */
	private ScheduledExecutorService executorService;
    
    /**
     * Spring transaction template that represents a PROPAGATION_REQUIRED transaction.
     */
    protected TransactionTemplate requiredTransactionTemplate;
    
    /**
     * Transaction timeout value
     */
    private int transactionTimeout = 600;

    /**
     * Keeps track of timers that are in progress.
     */
    private final Map<TimerInfo, ScheduledFuture<?>> timers 
    			= Collections.synchronizedMap(new HashMap<TimerInfo, ScheduledFuture<?>>());
    

    /* (non-Javadoc)
	 * @see com.rsa.ims.common.timer.TimerService#addTimer(com.rsa.ims.common.timer.TimerEventListener, java.lang.Object, java.util.Date, long)
	 */
	public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period) throws TimerServiceException {
		return addTimer(listener, opaque, date, period, UtilConcurrentTimerInfo.UNLIMITED_OCCURRENCES);
	}


	/* (non-Javadoc)
	 * @see com.rsa.ims.common.timer.TimerService#addTimer(com.rsa.ims.common.timer.TimerEventListener, java.lang.Object, java.util.Date, long, long)
	 */
	public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period, long occurences) throws TimerServiceException {
		UtilConcurrentTimerInfo task = new UtilConcurrentTimerInfo(listener, opaque, occurences);
		// A date in the past gives a negative delay, which the executor treats as run immediately.
		long initialDelay = date.getTime() - System.currentTimeMillis();
		// Scheduling and putting into the map under the same lock as stop, so stop cannot clear
		// the map between the two steps.
		synchronized (timers) {
			// Fails with a NullPointerException if no executor was injected; a period of zero or
			// less is rejected by the executor with IllegalArgumentException.
			ScheduledFuture<?> task_future = executorService.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
			timers.put(task, task_future);
		}
		return task;
	}


	/* (non-Javadoc)
	 * @see com.rsa.ims.common.timer.TimerService#removeTimer(com.rsa.ims.common.timer.TimerInfo)
	 */
	public void removeTimer(TimerInfo info) throws TimerServiceException {
		// Removing twice is harmless: the second call finds no future and does nothing.
		ScheduledFuture<?> futureTask = timers.remove(info);
		if(futureTask != null && ! futureTask.isDone()) {
			// cancel(true) may interrupt a listener that is running at that moment, including the
			// task's own thread when it removes itself.
			futureTask.cancel(true);
		}
	}



	/* (non-Javadoc)
	 * @see com.rsa.ims.common.timer.TimerService#start()
	 */
	public void start() throws TimerServiceException {
		// This is a NOP.
	}
	

    /* (non-Javadoc)
	 * @see com.rsa.ims.common.timer.TimerService#stop()
	 */
	public void stop() throws TimerServiceException {
		// Iterating a synchronizedMap view requires holding the map's lock.
		synchronized (timers) {
			Iterator<ScheduledFuture<?>> i = timers.values().iterator();
			while(i.hasNext()) {
				ScheduledFuture<?> f = i.next();
				f.cancel(true);
				i.remove();
			}
		}
	}
	

	/**
	 * 
	 * Set the transaction manager.
	 * 
	 * @param transactionManager
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.requiredTransactionTemplate = new TransactionTemplate(transactionManager);
		requiredTransactionTemplate.setName("Util Concurrent Timer Transaction Template");
		requiredTransactionTemplate.setTimeout(transactionTimeout);
		requiredTransactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
	}
    
    public void setTransactionTimeout(int timeout) {
    	transactionTimeout = timeout;
    	// Unlike the other implementations, this also updates an existing template, so call order
    	// does not matter here.
    	if(requiredTransactionTemplate != null) {
    		requiredTransactionTemplate.setTimeout(transactionTimeout);
    	}
    }
	
    public void setExecutorService(ScheduledExecutorService reference)
    {
        this.executorService = reference;
    }
    
    
	/**
	 * 
	 * Internal class to hold Timer information. 
	 * 
	 */
	private class UtilConcurrentTimerInfo implements Runnable, TransactionCallback<Object>, TimerInfo {
		
        /**
         * Value to indicate that there are no limits to the number of occurrences.
         */
		public static final long UNLIMITED_OCCURRENCES = -1;

		/**
		 * The callback function.
		 */
		private final TimerEventListener listener;
		
		/**
		 * The context object to be passed as part of the callback.
		 */
		private final Object opaque;
		
        /**
         * The number of times the timer can fire.
         */
        private long occurrences;
        
        /**
         * Creates a new timer instance.
         * 
         * @param listener the callback object
         * @param opaque the context object
         * @param occurrences number of times timer can fire
         */
		public UtilConcurrentTimerInfo(TimerEventListener listener, Object opaque, long occurrences) {
			this.listener = listener;
			this.opaque = opaque;
			this.occurrences = occurrences;
		}

		/**
	     * This method is called when the java.util.concurrent.ScheduledFuture expires, and notifies the listener.
	     * 
	     * <p> Execute the DB transactional handler function. Unless we are unlimited, decrement the number of 
	     * occurrences and, if we hit zero, cancel the timer.
	     * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
                if(requiredTransactionTemplate != null) {
                    requiredTransactionTemplate.execute(this);
                } else {
                    listener.onTimer(this);
                }
	            
            } catch(Throwable t) {
                
            }
            
            // Example: occurrences 3 runs three times, then removes itself; 0 still runs once.
            if(occurrences != UNLIMITED_OCCURRENCES) {
                --occurrences;
                if(occurrences <= 0) {
                    try {
                    	// Removing its own future interrupts the current thread, the one running
                    	// this code; nothing follows that depends on it.
                    	removeTimer(this);
                    } catch(TimerServiceException ignore){
                    }
                }
            }
		}
		

	    /* (non-Javadoc)
		 * @see org.springframework.transaction.support.TransactionCallback#doInTransaction(org.springframework.transaction.TransactionStatus)
		 */
		public Object doInTransaction(TransactionStatus transactionStatus) {
			listener.onTimer(this);
			return null;
		}
	    

		/** (non-Javadoc)
		 * @see com.rsa.ims.common.timer.TimerInfo#getUserData()
		 */
		public Object getUserData() {
			return opaque;
		}
	}
}
