/*
 * Schedules listener callbacks on a java.util.Timer owned by this service, wrapping each callback
 * in a Spring transaction when a transaction manager is set. start creates the timer thread with a
 * numbered name, and stop cancels it, which discards every scheduled task. addTimer uses the timer
 * field, so start must be called first. Each SimpleTimerInfo is at once the TimerTask, the
 * TransactionCallback and the handle returned to callers.
 */
package com.rsa.ims.common.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Simple implementation of the IMS TimerService interface. This uses
 * java.util.Timer to schedule events and does not provide any persistence
 * support in the IMS implementation. Will lose all timers at JVM shutdown or
 * service stop.
 * 
 *
 */
@SuppressWarnings("unused")
public class SimpleTimerServiceImpl implements TimerService {
	
	/**
	 * Shared by all instances, so each new timer thread gets a distinct name suffix.
	 */
	private final static AtomicInteger COUNT = new AtomicInteger(0);

	private final static String NAME_PREFIX = "IMS Timer Service Thread-";

	private Timer timer;

	protected TransactionTemplate requiredTransactionTemplate;

	private int transactionTimeout = 600;

	public SimpleTimerServiceImpl() {
		super();
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		requiredTransactionTemplate = new TransactionTemplate(transactionManager);
		requiredTransactionTemplate.setName("Simple Timer Transaction Template");
		requiredTransactionTemplate.setTimeout(transactionTimeout);
		requiredTransactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
	}

	public void setTransactionTimeout(int transactionTimeout) {
		this.transactionTimeout = transactionTimeout;
	}

	public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period) throws TimerServiceException {
		return addTimer(listener, opaque, date, period, SimpleTimerInfo.UNLIMITED_OCCURRENCES);
	}

	public TimerInfo addTimer(TimerEventListener listener, Object opaque, Date date, long period, long occurences) throws TimerServiceException {
		SimpleTimerInfo info = new SimpleTimerInfo(listener, opaque, occurences);
		// java.util.Timer throws IllegalStateException if it has been cancelled and
		// IllegalArgumentException for a negative start time or a non-positive period.
		timer.scheduleAtFixedRate(info, date, period);
		return info;
	}

	public void removeTimer(TimerInfo info) throws TimerServiceException {
		// Only handles from this service are TimerTasks; cancel prevents any further runs of that
		// task.
		TimerTask task = (TimerTask) info;
		task.cancel();
	}

	public void start() throws TimerServiceException {
		if (timer == null) {
			timer = new Timer(NAME_PREFIX + COUNT.incrementAndGet());
		}
	}

	public void stop() throws TimerServiceException {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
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

		public void run() {
			try {
				// Without a transaction manager the listener runs directly. A Throwable on either
				// path is caught, because an exception escaping a TimerTask would end the shared
				// timer thread and every other task with it.
				if (requiredTransactionTemplate != null) {
					requiredTransactionTemplate.execute(this);
				} else {
					listener.onTimer(this);
				}
			} catch (Throwable e) {}
			// With occurrences 2, the first run leaves 1 and the second leaves 0 and cancels the
			// task; with -1 the count never drops.
			if (occurrences != UNLIMITED_OCCURRENCES) {
				occurrences--;
				if (occurrences <= 0) {
					cancel();
				}
			}
		}

		public Object doInTransaction(TransactionStatus transactionStatus) {
			listener.onTimer(this);
			return null;
		}

		public Object getUserData() {
			return opaque;
		}
	}
}
