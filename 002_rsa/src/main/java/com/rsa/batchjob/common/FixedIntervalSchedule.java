package com.rsa.batchjob.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * A schedule to define running batch jobs repeatedly in a fixed interval with given start/expiration time. The interval is at least 10 minutes.
 * 
 *
 */
public class FixedIntervalSchedule implements Schedule, Persistable {

	static final long serialVersionUID = -1973952569995200873L;
	
	static final String DELIM = "|";

	/**
	 * The calculation of trigger time will be based on this time.
	 */
	private Date startTime;

	/**
	 * interval between each batch job in milliseconds.
	 */
	private long interval = Long.MAX_VALUE;

	/**
	 * no trigger time is calculated after expiration time. A null expiration time means no expiration.
	 */
	private Date expirationTime;

	public FixedIntervalSchedule() {
	}

	public Date calculateNextTriggerTime() {
		return calculateNextTriggerTime(null);
	}

	private Date calculateNextTriggerTime(GregorianCalendar gc) {
		long now ;
		if (gc == null) {
			now = System.currentTimeMillis();
		}
		else {
			now = gc.getTimeInMillis();
		}

		long s = this.startTime.getTime();
		long e = this.expirationTime == null ? 0 : this.expirationTime.getTime();
		
		// An expiration time of 0 stands for no expiration, so it never ends the schedule.
		if (now > e && e != 0) {
			return null;
		}
		
		long next;
		if (now < s) {
			next = s;
		}
		else {
			// Rounds up to the next whole interval after start. Example: start 0, interval 600000,
			// now 1000000 gives 1000000 + 600000 - 400000 = 1200000. When now falls exactly on a
			// boundary, the result is one full interval later, not now.
			next = now + this.interval - (now - s) % this.interval;
		}
		
		// A trigger falling after the expiration time counts as no trigger at all.
		if (next > e && e != 0){
			return null;
		}

		return new Date(next);
	}

	/**
	 * The format is start|interval|expiration, with 0 written for no expiration;
	 * initFromSerializableString reads the same three values.
	 */
	public String toSerializableString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.startTime.getTime()).append(DELIM);
		sb.append(this.interval).append(DELIM).append(this.expirationTime == null ? 0 : this.expirationTime.getTime());
		return sb.toString();
	}

	public void initFromSerializableString(String input) {
		StringTokenizer st = new StringTokenizer(input, DELIM);
		// Exactly three tokens are required; StringTokenizer skips empty tokens, so an empty field
		// also fails here.
		if (st.countTokens() != 3) {
			throw new SystemException("Parse error, requires 3 long values, invalid input string " + input);
		}

		try {
			this.startTime = new Date(Long.parseLong(st.nextToken()));
			this.interval = Long.parseLong(st.nextToken());
			long e = Long.parseLong(st.nextToken());
			this.expirationTime = e == 0 ? null : new Date(e);
		}
		catch (Exception ex) {
			throw new SystemException(ex.getMessage() + " for invalid input string " + input);
		}
	}

	public long getInterval() {
		return interval;
	}

	/**
	 * Sets the interval, which must be at least 10 minutes.
	 * 
	 * @param interval  
	 * @throws InvalidArgumentException for interval less than 10 minutes
	 */
	public void setInterval(long interval) throws InvalidArgumentException {
		// 10*60*1000 = 600000 ms; any interval below this is rejected and the old value is kept.
		long limit = 10*60*1000;	// 10 minutes
		if (interval < limit) {
			throw new InvalidArgumentException("Interval must great than " + (limit/(60*1000)) + " minutes", "INVALID_SCHEDULE_INTERVAL", new Object[]{"" + (limit/(60*1000))});
		}
		
		this.interval = interval;
	}

	public Date getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("Fixed interval schedule {");
		buffer.append("start time: ").append(startTime);
		buffer.append(", expiration time: ").append(expirationTime);
		buffer.append(", interval: ").append(interval);
		buffer.append("}");
		return buffer.toString();
	}
}
