/*
 * Common scheduling contract with CommonJ, JMX and java.util.Timer back ends; addTimer returns a
 * handle for removeTimer, and the value meaning unlimited occurrences differs between back ends.
 */
package com.rsa.ims.common.timer;

import java.util.Date;

/**
 * A generic interface for a timer mechanism. 
 * 
 *
 */
public interface TimerService {
	
	public TimerInfo addTimer(TimerEventListener listener, Object userData, Date startTime, long period) throws TimerServiceException;
	
	public TimerInfo addTimer(TimerEventListener listener, Object userData, Date date, long period, long occurences) throws TimerServiceException;

	public void removeTimer(TimerInfo timer) throws TimerServiceException;
	
	public void start() throws TimerServiceException;
	
	public void stop() throws TimerServiceException;
}
