package com.rsa.ims.database.replication.status.monitor;

import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.database.replication.status.dal.ReplicationStatusAccess;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Monitors the status of database replication.
 * 
 * Instances of this class are added to the Spring beans factory. Spring configures the
 * timer service and replication status access.
 * Receipt of an Application Initialized event from Spring causes the periodic
 * replication status check timer to be started.
 * 
 * The second check timer is scheduled if and only if the status for any replication link is
 * Collecting.
 * 
 */
class ReplicationStatusMonitor
implements ApplicationListener, TimerEventListener
{

	private static final TraceLog traceLog =
		TraceLog.getTraceLogger(ReplicationStatusMonitor.class);

	@SuppressWarnings({"GharmaInspection"})
	private TimerService timerService;

	private TimerInfo initialCheckTimer;

	private TimerInfo secondCheckTimer;

	/**
	 * Interval between periodic checks in milliseconds; 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private long pollingInterval = 30 * 60 * 1000;

	/**
	 * Delay before the one-shot second check in milliseconds; 60 * 1000 = 60,000 ms.
	 */
	private long secondCheckDelay = 60 * 1000;

	private ReplicationStatusAccess statusAccess;

	/**
	 * Injection point for timer service.
	 * @param timerService
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public void setTimerService(TimerService timerService)
	{
		this.timerService = timerService;
	}

	/**
	 * Injection point of replication (and archive log usage) status access.
	 * @param statusAccess
	 */
	public void setReplicationStatusAccess(ReplicationStatusAccess statusAccess)
	{
		this.statusAccess = statusAccess;
	}

	/**
	 * Starts the timers which monitor replication status when the application
	 * initialized event is received.
	 * @param event
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public void onApplicationEvent(ApplicationEvent event)
	{
		if (event instanceof IMSApplicationInitializedEvent) {
			startTimers();
		}
	}

	private void startTimers()
	{
		// The first check fires one polling interval after startup, not immediately; with the
		// default 30 * 60 * 1000 ms that is 30 minutes after the initialized event.
		Date date = new Date(System.currentTimeMillis() + pollingInterval);

		try {
			timerService.start();
			// The monitor itself is the listener, so each periodic tick builds a fresh StatusCheck
			// in onTimer.
			initialCheckTimer = timerService.addTimer(this, null, date, pollingInterval);
		}
		catch (TimerServiceException e) {
			String message = "failed to schedule first replication status check timer";
			traceLog.log(Level.ERROR, message, e);
			// A scheduling failure is rethrown, so it propagates out of the Spring event delivery
			// instead of being silently ignored.
			throw new SystemException(message, e);
		}

		traceLog.log(Level.INFO, "scheduled first replication status check timer");
	}

	/**
	 * Stops the timers which monitor replication status when the application is going down.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public void destroy()
	{
		stopTimers();
	}

	/**
	 * Timers are removed before the service is stopped, and the service reference is cleared last
	 * because removeTimer uses it.
	 */
	private void stopTimers()
	{
		traceLog.log(Level.INFO, "stopping timers");

		removeTimer(initialCheckTimer);
		initialCheckTimer = null;

		removeTimer(secondCheckTimer);
		secondCheckTimer = null;

		stopTimerService();
		timerService = null;
	}

	private void removeTimer(TimerInfo info)
	{
		if (info != null) {
			try {
				timerService.removeTimer(info);
			}
			catch (TimerServiceException e) {
				traceLog.log(Level.ERROR, "could not remove timer", e);
			}
		}
	}

	private void stopTimerService()
	{
		if (timerService != null) {
			try {
				timerService.stop();
			}
			catch (TimerServiceException e) {
				traceLog.log(Level.ERROR, "could not stop timer service", e);
			}
		}
	}

	public void onTimer(TimerInfo info)
	{
		StatusCheck check = new StatusCheck(statusAccess);
		check.check();

		if (check.isRecheckRequired()) {
			// Only checks that saw at least one Collecting link are rescheduled; the StatusCheck
			// instance carries the stats collected in the first pass.
			scheduleSecondCheck(check);
		}
	}

	private void scheduleSecondCheck(StatusCheck check)
	{
		Date date = new Date(System.currentTimeMillis() + secondCheckDelay);

		try {
			// the second check runs a single time
			secondCheckTimer = timerService.addTimer(check, null, date, secondCheckDelay, 1L);
		}
		catch (TimerServiceException e) {
			String message = "failed to schedule second replication status check timer";
			traceLog.log(Level.ERROR, message, e);
			throw new SystemException(message, e);
		}

		traceLog.log(Level.INFO, "scheduled second replication status check timer");
	}
}
