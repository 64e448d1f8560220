/*
 * Recurring schedule that fires at startTime and then every interval milliseconds, optionally
 * stopping at an expiration time. calculateNextTriggerTime rounds the current time up to the next
 * slot on that grid. It returns null once the schedule has expired or the next time cannot be
 * represented. The schedule is saved as "start|interval|expiration" and read back the same way,
 * with 0 meaning no expiration. startTime must be set before computing or serializing.
 */
package com.rsa.batchjob.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class FixedIntervalSchedule implements Schedule, Persistable {
	
    static final long serialVersionUID = -1973952569995200873L;
    static final String DELIM = "|";
    /**
     * Taken from the system property ims.test. When true, it lifts the five-minute minimum in
     * setInterval.
     */
    private static final boolean TEST = Boolean.getBoolean("ims.test");

    private Date startTime;
    /**
     * Long.MAX_VALUE until set. With that default and any positive start at or before now, the
     * overflow check returns null.
     */
    private long interval = Long.MAX_VALUE;
    private Date expirationTime;
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FixedIntervalSchedule.class);
    
	@Override
	public Date calculateNextTriggerTime() {
		return calculateNextTriggerTime(null);
	}

	private Date calculateNextTriggerTime(GregorianCalendar fakeNow) {
		long now = fakeNow == null ? System.currentTimeMillis() : fakeNow.getTimeInMillis();
		long start = startTime.getTime();
		// An expiration value of 0 stands for no expiration, matching the serialized form.
		long exp = expirationTime == null ? 0 : expirationTime.getTime();
		
		if (now > exp && exp != 0) 
			return null;
		
		// This returns null when now plus the wait to the next slot would overflow a long.
		if (now >= start && interval - (now - start) % interval > Long.MAX_VALUE - now)
			return null;
		// For example, start 1000, interval 300 and now 1700 give a remainder of 700 % 300 = 100,
		// so next is 1700 + 300 - 100 = 1900. Before the start, the start itself is next.
		long next = now >= start ?
				now + interval - (now - start) % interval :
				start;
		
		// A next time equal to the expiration is still returned.
		return next > exp && exp != 0 ? null : new Date(next);
	}

	/**
	 * schedule format
	 * [schedule start time]DELIM[schedule interval]DELIM[schedule expiration time]
	 */
	@Override
	public String toSerializableString() {
		 // For example, start 1000, interval 300000 and no expiration give "1000|300000|0".
		 return new StringBuilder(String.valueOf(startTime.getTime()))
         			.append(DELIM)
         			.append(interval)
         			.append(DELIM)
         			.append(expirationTime == null ? 0 : expirationTime.getTime())
         			.toString();
	}

	@Override
	public void initFromSerializableString(String data) {
		StringTokenizer st = new StringTokenizer(data, DELIM);
        
        // StringTokenizer skips empty tokens, so an input such as "1||2" counts 2 tokens and is
        // rejected here.
        if (st.countTokens() != 3) {
            throw new SystemException(new StringBuilder(
				"Parse error, requires 3 long values, invalid input string ")
				.append(data).toString());
        }
        
        long d = 0;

        try {
        	startTime = new Date(Long.parseLong(st.nextToken()));
            interval = Long.parseLong(st.nextToken());
            d = Long.parseLong(st.nextToken());
        	// If parsing fails partway, fields assigned before the failure keep their new values.
        	expirationTime = d == 0 ? null : new Date(d);
        } 
        catch (Exception e) {
            // String.valueOf keeps a null exception message readable as "null".
            throw new SystemException(
					new StringBuilder(String.valueOf(e.getMessage()))
					.append(" for invalid input string ")
					.append(data).toString());
        }
	}
	
	public long getInterval() {
		return interval;
	}

	/**
	 * @param interval
	 *            the interval to set
	 *
	 * @throws InvalidArgumentException
	 *             if the interval is less than 5 minutes
	 */
	public void setInterval(long interval) throws InvalidArgumentException {
		
        // Five minutes in milliseconds, 300000. The message and its parameter show it as 5.
        long min = 5 * 60 * 1000;
		
		if (!TEST && interval < min) {
			final String errorMessage = new StringBuilder("Interval must great than ")
				.append(min / (60 * 1000)).append(" minutes").toString();
			TRACE_LOG.log(Level.ERROR, errorMessage);
			throw new InvalidArgumentException(errorMessage, "INVALID_SCHEDULE_INTERVAL", new Object[] {
						min / (60 * 1000) + ""});
		} else {
			this.interval = interval;
		}
	}

	@Override
	public Date getExpirationTime() {
		return expirationTime;
	}

	@Override
	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Fixed interval schedule {start time: ").append(startTime)
				.append(", expiration time: ").append(expirationTime).append(", interval: ")
				.append(interval).append("}").toString();
	}

}
