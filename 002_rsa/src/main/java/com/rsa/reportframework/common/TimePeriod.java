/*
 * Describes a selectable time period by a type code, a count and two dates. Callers set type and
 * number, then calculateRange fills date1 as the start and date2 as the end from the current time
 * for the relative and to-date types.
 */
package com.rsa.reportframework.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * <br>Defines the various time periods that can be selected by the user. 
 *
 */
public class TimePeriod implements Serializable {
	private static final long serialVersionUID = 5305247711322612628L;

	public static final int WITHIN_LAST_MONTHS = 0;
	public static final int WITHIN_LAST_WEEKS = 1;
	public static final int WITHIN_LAST_DAYS = 2;
	public static final int WITHIN_NEXT_MONTHS = 3;
	public static final int WITHIN_NEXT_WEEKS = 4;
	public static final int WITHIN_NEXT_DAYS = 5;
	public static final int FOR_YEAR_TO_DATE = 6;
	public static final int FOR_MONTH_TO_DATE = 7;
	public static final int FOR_WEEK_TO_DATE = 8;
	public static final int BETWEEN = 9;
	public static final int NEVER = 10;
	public static final int ANYTIME = 11;
	
	private int number;
	private Date date1;
	private Date date2;
	private int type;
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public Date getDate1() {
		return date1;
	}
	public void setDate1(Date date1) {
		this.date1 = date1;
	}
	public Date getDate2() {
		return date2;
	}
	public void setDate2(Date date2) {
		this.date2 = date2;
	}
	public int getType() {
		return type;
	}
	/**
	 * Rejects any code outside WITHIN_LAST_MONTHS..ANYTIME with IllegalArgumentException, leaving
	 * the old type in place.
	 */
	public void setType(int type) {
		if(type < TimePeriod.WITHIN_LAST_MONTHS || type > TimePeriod.ANYTIME ) {
			throw new IllegalArgumentException(type + " is not a valid TimePeriod type.");
		}
		this.type = type;
	}
	/**
	 * For past periods date2 is now and date1 is number units earlier, e.g. WITHIN_LAST_WEEKS with
	 * number 2 steps back 14 days; future periods mirror this. Month steps clamp the day, so March
	 * 31 minus one month gives February's last day. BETWEEN, NEVER and ANYTIME leave the dates
	 * untouched.
	 */
	public void calculateRange(Locale locale) {
		Calendar cal = Calendar.getInstance(locale);
		Date today = cal.getTime();
		GregorianCalendar tempCal;
		
		switch (type) {
		case TimePeriod.WITHIN_LAST_MONTHS:
			date2 = today;
			cal.add(GregorianCalendar.MONTH, -number); 
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_LAST_WEEKS:
			date2 = today;
			cal.add(GregorianCalendar.DAY_OF_MONTH, -(number*7));
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_LAST_DAYS:
			date2 = today;
			cal.add(GregorianCalendar.DAY_OF_MONTH, -number);
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_MONTHS:
			date1 = today;
			cal.add(GregorianCalendar.MONTH,number);
			date2 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_WEEKS:
			date1 = today;
			cal.add(GregorianCalendar.DAY_OF_MONTH, number*7);
			date2 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_DAYS:
			date1 = today;
			cal.add(GregorianCalendar.DAY_OF_MONTH, number);
			date2 = cal.getTime();
			break;
		// To-date starts are built at midnight in the default time zone, while date2 keeps the
		// current time of day.
		case TimePeriod.FOR_YEAR_TO_DATE:
			date2 = today;
			tempCal = new GregorianCalendar(cal.get(GregorianCalendar.YEAR), GregorianCalendar.JANUARY, 1);
			date1 = tempCal.getTime();
			break;
		case TimePeriod.FOR_MONTH_TO_DATE:
			date2 = today;
			tempCal = new GregorianCalendar(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), 1);
			date1 = tempCal.getTime();
			break;
		case TimePeriod.FOR_WEEK_TO_DATE:
			date2 = today;
			// DAY_OF_WEEK runs from Sunday = 1, so stepping back dayOfWeek - 1 days reaches Sunday
			// whatever the locale's first weekday; Wednesday (4) goes back 3 days.
			int dayOfWeek = cal.get(GregorianCalendar.DAY_OF_WEEK);
			cal.add(GregorianCalendar.DAY_OF_MONTH, -dayOfWeek+1);
			tempCal = new GregorianCalendar(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH),
					cal.get(GregorianCalendar.DAY_OF_MONTH));
			date1 = tempCal.getTime();
			break;
		} 
	}
}
