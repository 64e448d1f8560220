package com.rsa.batchjob.common;

import com.rsa.common.SystemException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class defines weekly schedule. Users can specify a time interval between two executions, 
 * such as once every two weeks, or once every three weeks, and so on.
 * 
 */
public class WeeklySchedule implements Schedule, Persistable {

	/**
	 * Persisted form is produced by toSerializableString, not by field order, so changing fields
	 * does not alter the stored string layout.
	 */
	static final long serialVersionUID = -1973952571995200873L;

    static final String DELIM = "|";
    /**
     * Written in place of a null or empty time zone so the token count stays fixed; read back as null.
     */
    static final String NULL_TZ = "*";

    /** Start time. */
    private Date startTime;
    
    /** Expiration time. */
    private Date expirationTime;
    
    
    /** Time of the day in minute. */
    private int timeOfDayInMinute;
	
	
	/** 
	 * Interval in week. For example, "1" means every week, "2" means every two weeks, "3" means every three weeks, 
	 * and so on. 
	 */
	private int intervalInWeek;
	
	/**
	 * Time zone. If the time zone is not specified, the default time zone is used for calculation.  
	 */
	private String timeZone;
	
	/** 
	 * Trigger dates. The date numbers correspond to Calendar's day constants. Date number must be a 
	 * number between <code>Calendar.SUNDAY</code> and <code>Calendar.SATURDAY</code>.
	 */
	private int[] days;
	
	// define a list with all calendar days of a week in correct order.
	private static final int[] ALL_DAY = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
	

	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.Schedule#calculateNextTriggerTime()
	 */
	public Date calculateNextTriggerTime() {
        // A null reference time makes the calculation use the current time in the schedule's time
        // zone.
        return calculateNextTriggerTime(null);
	}
	
	/**
	 * This method returns next trigger time. Similar to {@link Schedule#calculateNextTriggerTime()} 
	 * this method calculates the next scheduled trigger time. But it also takes a reference time
	 * parameter. The parameter could specify a time as reference for calculation, instead of using the
	 * current time.
	 * 
	 * @param referenceTime a reference time to be used for calculation
	 * @return next scheduled time
	 */
	private Date calculateNextTriggerTime(GregorianCalendar referenceTime) {
        // Expiration is checked against the wall clock even when a reference time is given.
        long currentTimeMillis = System.currentTimeMillis();
        // An expiration value of 0 means the schedule never expires.
        long expirationTimeInMillis = expirationTime == null ? 0l : expirationTime.getTime();
        if (currentTimeMillis > expirationTimeInMillis && expirationTimeInMillis != 0l) {
            return null;
        }
        
		// Days are copied into Sunday-to-Saturday order so the offsets below are non-negative
		// within a week. A day listed twice is kept once, leaving a trailing 0 slot in the array.
		int[] sortedDays = new int[days.length];
		
		int pos = 0;
		for (int i=0; i<ALL_DAY.length; ++i) {
			for (int j=0; j<days.length; ++j) {
				if (days[j] == ALL_DAY[i]) {
					sortedDays[pos++] = days[j];
					break;
				}
			}
		}
		
		// A null or blank zone name falls back to the JVM default time zone.
		TimeZone tz = (timeZone == null || timeZone.trim().length() == 0) ? null : TimeZone.getTimeZone(timeZone);

		GregorianCalendar trigger = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
		trigger.setTime(startTime);
		
		GregorianCalendar firstTrigger = (GregorianCalendar) trigger.clone();
		// Seconds and milliseconds of the start time are kept; only the hour and minute are
		// replaced.
		firstTrigger.set(Calendar.HOUR_OF_DAY, timeOfDayInMinute / 60);
		firstTrigger.set(Calendar.MINUTE, timeOfDayInMinute % 60);

		// one week plus one day is enough to find the first valid trigger day
		final int MAX_LOOP = 8;
		int start_index = -1;		
		// Eight steps cover seven weekdays plus the start day itself when its time of day is
		// already past. If no listed day is found, start_index stays -1 and the offsets below
		// fail.
		for (int i=0; i<MAX_LOOP; ++i) {
			boolean found = false;
			int dayOfWeek = firstTrigger.get(Calendar.DAY_OF_WEEK);

			for (int j=0; j<sortedDays.length; ++j) {
				if (dayOfWeek == sortedDays[j]) {
					found = true;
					start_index = j;
					break;
				}
			}
			
			// check if the date is valid: a trigger day that is not before the start time.
			// NOTE: 'firstTrigger' keeps the seconds and milliseconds of the start time,
			//       so it is compared with the start time as a whole calendar.

			if (!found || firstTrigger.compareTo(trigger) < 0) {
				firstTrigger.add(Calendar.DATE, 1);
				firstTrigger.set(Calendar.HOUR_OF_DAY, timeOfDayInMinute / 60);
				firstTrigger.set(Calendar.MINUTE, timeOfDayInMinute % 60);
			} else {
				break;
			}
		}
		
		// day offsets of the following trigger days, counted from the first trigger day
		int[] interval = new int[sortedDays.length + 1];
		for (int i=0; i<sortedDays.length; ++i) {
			if (i+start_index+1 < sortedDays.length) {
				interval[i] = sortedDays[i+start_index+1] - sortedDays[start_index];
			} else {
				// Days that come before the start day wrap into the next cycle, intervalInWeek
				// weeks later.
				interval[i] = sortedDays[i+start_index+1 - sortedDays.length] - sortedDays[start_index] + intervalInWeek*7;
			}
		}
		interval[interval.length-1] = interval[0] + intervalInWeek*7;
		
		
		GregorianCalendar currentTime = referenceTime != null ? referenceTime : 
						                               (tz == null ? new GregorianCalendar() : new GregorianCalendar(tz));
		// Before the first trigger, that trigger is returned unless it falls after the expiration.
		if (currentTime.before(firstTrigger)) {
            return firstTrigger.getTimeInMillis() > expirationTimeInMillis && expirationTimeInMillis != 0l ? null : firstTrigger.getTime();
		}

		
		// find the last trigger date before current time
		// before looping, a boundary point, which is the first date we can run the job after the start time,
		// must be determined
		GregorianCalendar boundaryPoint = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
		long realTime = currentTime.getTimeInMillis();
		long firstValidTriggerTime = firstTrigger.getTimeInMillis();
		long timeFromFirstTriggerToCurrentTime = realTime - firstValidTriggerTime;
		// This steps back to the start of the current cycle by whole weeks of milliseconds. A
		// daylight-saving shift can land the result one day off, which is corrected below.
		boundaryPoint.setTimeInMillis(realTime - timeFromFirstTriggerToCurrentTime%(7l*24*60*60*1000*intervalInWeek));
		
		boundaryPoint.set(Calendar.HOUR_OF_DAY, timeOfDayInMinute / 60);
		boundaryPoint.set(Calendar.MINUTE, timeOfDayInMinute % 60);
		
		// Only a shift of one day either way is expected; anything larger is treated as a
		// calculation error.
		if (boundaryPoint.get(Calendar.DAY_OF_WEEK) != firstTrigger.get(Calendar.DAY_OF_WEEK)) {
			boundaryPoint.add(Calendar.DATE, -1);
			if (boundaryPoint.get(Calendar.DAY_OF_WEEK) != firstTrigger.get(Calendar.DAY_OF_WEEK)) {
				boundaryPoint.add(Calendar.DATE, 2);
				
				if (boundaryPoint.get(Calendar.DAY_OF_WEEK) != firstTrigger.get(Calendar.DAY_OF_WEEK)) {
					throw new RuntimeException("Unexpected date calculation error!");
				}
			}
		}
		
		if (boundaryPoint.after(currentTime)) {
            return boundaryPoint.getTimeInMillis() > expirationTimeInMillis && expirationTimeInMillis != 0l ? null : boundaryPoint.getTime();
		}
		
		// find the next trigger day
		for (int i=0; i<interval.length + 1; ++i) {
			if (boundaryPoint.after(currentTime)) {
                return boundaryPoint.getTimeInMillis() > expirationTimeInMillis && expirationTimeInMillis != 0l ? null : boundaryPoint.getTime();
			}

			// Offsets are cumulative from the first trigger day, so each step adds the difference
			// from the previous offset.
			boundaryPoint.add(Calendar.DATE, (i==0) ? interval[0] : interval[i]-interval[i-1]);
			// The hour and minute are set again after each step so that daylight-saving changes do
			// not drift the time of day.
			boundaryPoint.set(Calendar.HOUR_OF_DAY, timeOfDayInMinute / 60);
			boundaryPoint.set(Calendar.MINUTE, timeOfDayInMinute % 60);
		}
		
		// we should never get here, but to keep the compiler happy, we need
		// a default output
		return null;
	}

	/**
	 * @return Returns the days.
	 */
	public int[] getDays() {
		return days;
	}

	/**
	 * @param days The days to set.
	 */
	public void setDays(int[] days) {
		this.days = days;
	}

	/**
	 * @return Returns the expirationTime.
	 */
	public Date getExpirationTime() {
		return expirationTime;
	}

	/**
	 * @param expirationTime The expirationTime to set.
	 */
	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	/**
	 * @return Returns the startTime.
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime The startTime to set.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return Returns the timeOfDayInMinute.
	 */
	public int getTimeOfDayInMinute() {
		return timeOfDayInMinute;
	}

	/**
	 * @param timeOfDayInMinute The timeOfDayInMinute to set.
	 */
	public void setTimeOfDayInMinute(int timeOfDayInMinute) {
		this.timeOfDayInMinute = timeOfDayInMinute;
	}

	/**
	 * @return Returns the timeZone.
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone The timeZone to set.
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return Returns the intervalInWeek.
	 */
	public int getIntervalInWeek() {
		return intervalInWeek;
	}
	/**
	 * @param intervalInWeek The intervalInWeek to set.
	 */
	public void setIntervalInWeek(int intervalInWeek) {
		this.intervalInWeek = intervalInWeek;
	}
	
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append("Weekly schedule {start time: ").append(this.startTime).append(", ")
		   .append("expiration time: ").append(this.expirationTime).append(", ")
		   .append("interval in week: ").append(this.intervalInWeek).append(", ")
		   .append("time of the day in minute: ").append(this.timeOfDayInMinute).append(", ")
		   .append("time zone: ").append(this.timeZone).append(", days: ");
		for (int i=0; days != null && i<days.length; ++i) {
			str.append(this.days[i]).append(" ");
		}
		str.append("}");
		
		return str.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.rsa.batchjob.common.Persistable#toSerializableString()
	 */
	public String toSerializableString() {
        StringBuffer buff = new StringBuffer();

        // The format is start millis|expiration millis (0 when none)|minute of day|interval|zone
        // or "*"|days. A null startTime or days throws NullPointerException.
        buff.append(startTime.getTime())
            .append(DELIM)
            .append(expirationTime == null ? 0l : expirationTime.getTime())
            .append(DELIM)
            .append(timeOfDayInMinute)
            .append(DELIM)
            .append(intervalInWeek)
            .append(DELIM)
            .append((timeZone == null || timeZone.length() == 0) ? NULL_TZ : timeZone);

        for (int i=0; i<days.length; ++i) {
            buff.append(DELIM).append(days[i]);
        }

        return buff.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.batchjob.common.Persistable#initFromSerializableString(java.lang.String)
     */
    public void initFromSerializableString(String s) {
        StringTokenizer st = new StringTokenizer(s, DELIM);
        // At least six tokens are needed even with no days. StringTokenizer drops empty tokens, so
        // an empty field moves the later fields up by one.
        if (st.countTokens() < 6) {
            throw new SystemException("Parse error, requires at least 5 long values and one string value, invalid input string " + s);
        }

        try {
            startTime  = new Date(Long.parseLong(st.nextToken()));
            
            long result = Long.parseLong(st.nextToken());
            expirationTime = result == 0l ? null : new Date(result);
            timeOfDayInMinute = Integer.parseInt(st.nextToken());
            intervalInWeek = Integer.parseInt(st.nextToken());
            // A zone name that contains "|" cannot round-trip.
            timeZone = st.nextToken();
            
            if (NULL_TZ.equals(timeZone)) {
                timeZone = null;
            }
            
            // All remaining tokens are days, so zero days is accepted.
            days = new int[st.countTokens()];
            for (int i=0; i<days.length; ++i) {
                days[i] = Integer.parseInt(st.nextToken());
            }
        } catch (Exception e) {
            throw new SystemException(e.getMessage() + " for invalid input string " + s);
        }
    }
}
