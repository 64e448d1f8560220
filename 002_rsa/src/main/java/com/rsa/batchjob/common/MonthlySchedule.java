package com.rsa.batchjob.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A schedule to define running jobs on some days of a month with start time and expire time. A monthly schedule may 
 * run in the timezone specified in the schedule itself or may run in the client node's timezone. 
 * 
 *
 */
public class MonthlySchedule implements Schedule, Persistable {

	static final long serialVersionUID = -1973952570995200873L;
	
	/**
	 * Month numbers follow Calendar, from 0 for January to 11 for December.
	 */
	private static final int[] ALL_MONTH = new int[] {0,1,2,3,4,5,6,7,8,9,10,11};
	
	static final String DELIM = "|";
	static final String NULL_TZ = "*";

	/**
	 * days of month
	 */
	private int dayOfMonth;

	/**
	 * The time of the day that the batch job should run at, as the number of minutes past midnight.
	 */
	private int timeOfDayInMinute;

	/**
	 * The timezone the schedule needs relative to.  If an empty string (or NULL) is passed in, then the time of day will
	 * be relative to the client's timezone.  If a particular timezone is provide, it uses that timezone. 
	 */
	private String timeZone;

	/**
	 * months of the year. e.g. if month array contains values {0, 5, 6}, the batch should run on the specified dayOfMonth
	 * of January, June, July.
	 * 0-Jan. 11-Dec 
	 */
	private int[] months;

	/**
	 * The calculation of trigger time will be based on this time.
	 */
	private Date startTime;

	/**
	 * no trigger time is calculated after expiration time. A null expiration time means no expiration.
	 */
	private Date expirationTime;
	
	/**
	 * A dayOfMonth of -1 means the last day of each chosen month, worked out per month when the
	 * trigger is calculated.
	 */
	public static final int LAST_DAY = -1;

	public MonthlySchedule() {
	}
	
	/**
	 * Rejects an empty month list and days that some chosen month never has: 31 for April, June,
	 * September and November, and 30 or more for February.
	 */
	public void validate() throws InvalidArgumentException {
		if(months == null || months.length == 0){
			throw new InvalidArgumentException("need to specify months","INVALID_SCHEDULE_NO_MONTH");
		}
		if( this.dayOfMonth > 31 ) {
			throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY" , Integer.valueOf(this.dayOfMonth));
		}
		for( int i = 0; i < months.length; i++ ) {
			if( this.dayOfMonth > 30 ) {
				if( months[i] == 3 || months[i] == 5 || months[i] == 8 || months[i] == 10 ) {
					throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY" , Integer.valueOf(this.dayOfMonth));
				}
			}
			if( this.dayOfMonth > 29 ) {
				if( months[i] == 1 ) {
					throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY" , Integer.valueOf(this.dayOfMonth));
				}
			}
			if( this.dayOfMonth == 29 ) {
				if( months[i] == 1 ) {
					// February 29 is only valid if every February in the next three years within range is a leap month
					Date current = new Date();
					// Checks begin at whichever is later, now or the start time.
					if(current.compareTo(startTime) < 0) {
						current = this.startTime;
					}
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(current);
					int year = gc.get(Calendar.YEAR);
					TimeZone tz = null;
					if(this.timeZone != null && this.timeZone.trim().length() != 0){
						tz = TimeZone.getTimeZone(this.timeZone);
					}
					// Looks at February 29 for this year and the next two; any such date inside
					// the active window that falls in a non-leap year is rejected.
					for(int j = 0; j < 3; j++) {
						gc = new GregorianCalendar(year + j, 1, 29, this.timeOfDayInMinute / 60, this.timeOfDayInMinute % 60);
						if(tz != null){
							gc.setTimeZone(tz);
						}	
						Date date = gc.getTime();
						if(date.compareTo(current) >= 0 && (this.expirationTime==null || date.compareTo(this.expirationTime) <= 0) && 
								gc.getActualMaximum(Calendar.DATE) != 29) {	
							throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY" , Integer.valueOf(this.dayOfMonth));
						}
					}
				}
			}
		}
	}

	public String toSerializableString() {
		StringBuffer sb = new StringBuffer();
		// Format: start|expiration(0 = none)|day|minutes|zone("*" = null)|month...; the number of
		// months varies, so they come last.
		sb.append(this.startTime.getTime()).append(DELIM).append(this.expirationTime == null ? 0 : this.expirationTime.getTime());
		sb.append(DELIM).append(this.dayOfMonth).append(DELIM).append(this.timeOfDayInMinute).append(DELIM);
		sb.append(this.timeZone == null ? NULL_TZ : this.timeZone);
		for( int i = 0; i < months.length; i++ ) {
			sb.append(DELIM).append(months[i]);
		}
		return sb.toString();
	}

	public void initFromSerializableString(String input) {
		StringTokenizer st = new StringTokenizer(input, DELIM);
		// Five fixed fields and at least one month make the minimum of six tokens.
		if (st.countTokens() < 6) {
			throw new SystemException(
					"Parse error, requires at least 5 long values and one string value, invalid input string " + input);
		}

		try {
			this.startTime = new Date(Long.parseLong(st.nextToken()));
			long e = Long.parseLong(st.nextToken());
			this.expirationTime = e == 0 ? null : new Date(e);
			this.dayOfMonth = Integer.parseInt(st.nextToken());
			this.timeOfDayInMinute = Integer.parseInt(st.nextToken());
			this.timeZone = st.nextToken();
			if (NULL_TZ.equals(this.timeZone)) {
				this.timeZone = null;
			}
			// Every token left after the time zone is read as a month.
			this.months = new int[st.countTokens()];
			for( int i = 0; i < months.length; i++ ) {
				months[i] = Integer.parseInt(st.nextToken());
			}			
		}
		catch (Exception ex) {
			throw new SystemException(ex.getMessage() + " for invalid input string " + input);
		}
	}

	public Date calculateNextTriggerTime() {
		return calculateNextTriggerTime(null);
	}

	private Date calculateNextTriggerTime(GregorianCalendar gc) {

		// The calendar argument only sets the "current" comparison point below; this expiration
		// check always uses the system clock.
		long now = System.currentTimeMillis();

		long e = this.expirationTime == null ? 0 : this.expirationTime.getTime();
		if (now > e && e != 0) {
			return null;
		}
		TimeZone tz = null;
		if(this.timeZone != null && this.timeZone.trim().length() != 0){
			tz = TimeZone.getTimeZone(this.timeZone);
		}
		int start_year = tz == null ? new GregorianCalendar().get(Calendar.YEAR) : new GregorianCalendar(tz).get(Calendar.YEAR);   

		GregorianCalendar end_date = null;
		int end_year = 0;
		if (this.expirationTime != null) {
			end_date = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
			end_date.setTime(this.expirationTime);
			end_year = end_date.get(Calendar.YEAR);
		}
		// months in calendar order
		int[] month = new int[this.months.length]; 
		int idx = 0;
		for(int i = 0; i < ALL_MONTH.length; i++){
			for (int j = 0; j < this.months.length; j++) {
				if(this.months[j] == ALL_MONTH[i]) {
					month[idx++] = this.months[j];
					break;
				}
			}
		}

		GregorianCalendar current = gc != null ? gc : ( tz == null ? new GregorianCalendar() : new GregorianCalendar(tz));
		GregorianCalendar start = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
		start.setTime(this.startTime);
		// With no expiration, end_year is 0 and the loop has no year bound; it stops only when a
		// matching date is found.
		for (int i = start_year; i <= end_year || (end_year == 0); i++) {
			for (int j = 0; j < month.length; j++) {
				GregorianCalendar c;
				int day = this.dayOfMonth;
				// Example: LAST_DAY in month 1 of 2024 gives day 29, and of 2023 gives day 28.
				if( this.dayOfMonth == LAST_DAY ) {
					GregorianCalendar g = new GregorianCalendar(i, month[j], 1);
					if(tz != null) {
						g.setTimeZone(tz);
					}
					day = g.getActualMaximum(Calendar.DATE);
				}
				c = new GregorianCalendar(i, month[j], day, this.timeOfDayInMinute / 60, this.timeOfDayInMinute % 60);
				if(tz != null) {
					c.setTimeZone(tz);
				}
				if (end_date != null && c.after(end_date)){
					return null;
				}

				// Must be strictly after both now and the start time; a trigger equal to either
				// one is skipped.
				if (c.after(current) && c.after(start)){
					return c.getTime();
				}
			}
		}
		return null;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Date getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	public int[] getMonths() {
		return months;
	}

	public void setMonths(int[] months) {
		this.months = months;
	}
	
	
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getTimeOfDayInMinute() {
		return timeOfDayInMinute;
	}

	public void setTimeOfDayInMinute(int timeOfDayInMinute) {
		this.timeOfDayInMinute = timeOfDayInMinute;
	}

	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("Monthly schedule {");
		buffer.append("start time: ").append(startTime);
		buffer.append(", expiration time: ").append(expirationTime);
		buffer.append(", day of month: ").append(dayOfMonth);
		buffer.append(", time of the day in minute: ").append(timeOfDayInMinute);
		buffer.append(", time zone: ").append(timeZone);
		buffer.append(", months: ");
		if (months != null) {
			for (int i = 0; i < months.length; i++) {
				buffer.append(months[i]).append(" ");
			}
		}		
		buffer.append("}");
		return buffer.toString();
	}
}
