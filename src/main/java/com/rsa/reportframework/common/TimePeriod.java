/*
 * Describes a time window as a type code plus a count or two explicit dates, and turns the
 * relative types into concrete start and end dates. Callers set type and number, then call
 * calculateRange, which overwrites date1 (start) and date2 (end) from the current time. For
 * BETWEEN, NEVER and ANYTIME the dates are left as the setters stored them. The class is
 * Serializable so it can be sent with other query data.
 */
package com.rsa.reportframework.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePeriod implements Serializable {

	private static final long serialVersionUID = 5305247711322612628L;
	
    public static final int WITHIN_LAST_MONTHS = 0;
	
	public static final int WITHIN_LAST_WEEKS  = 1;

    public static final int WITHIN_LAST_DAYS  = 2;

    public static final int WITHIN_NEXT_MONTHS = 3;

    public static final int WITHIN_NEXT_WEEKS  = 4;

    public static final int WITHIN_NEXT_DAYS  = 5;

    public static final int FOR_YEAR_TO_DATE   = 6;

    public static final int FOR_MONTH_TO_DATE  = 7;

    public static final int FOR_WEEK_TO_DATE   = 8;

    public static final int BETWEEN            = 9;

    public static final int NEVER = 10;

    public static final int ANYTIME = 11;

    public static final int WITHIN_LAST_HOURS = 12;

    public static final int WITHIN_NEXT_HOURS = 13;

    /**
     * Lists all fourteen type codes, 0 through 13.
     */
    public static final int[] VALID_TIME_RANGE_OPTIONS = new int[]{
        WITHIN_LAST_MONTHS,
        WITHIN_LAST_WEEKS,
        WITHIN_LAST_DAYS,
        WITHIN_NEXT_MONTHS,
        WITHIN_NEXT_WEEKS,
        WITHIN_NEXT_DAYS,
        FOR_YEAR_TO_DATE,
        FOR_MONTH_TO_DATE,
        FOR_WEEK_TO_DATE,
        BETWEEN,
        NEVER,
        ANYTIME,
        WITHIN_LAST_HOURS,
        WITHIN_NEXT_HOURS
    };

	public TimePeriod() {
		super();
	}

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
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads the clock once, so "now" is both the end of the "last" ranges and the start of the
	 * "next" ranges. Each case moves that calendar by number units. For example, WITHIN_LAST_WEEKS
	 * with number 2 subtracts 14 days, giving date1 = now minus 14 days and date2 = now.
	 */
	public void calculateRange(Locale locale) {
		Calendar cal = Calendar.getInstance(locale);
		Date start = cal.getTime();
		switch (type) {
		case TimePeriod.WITHIN_LAST_MONTHS:
			date2 = start;
			cal.add(Calendar.MONTH, -number);
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_LAST_WEEKS:
			date2 = start;
			cal.add(Calendar.DAY_OF_MONTH, -(number * 7));
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_LAST_DAYS:
			date2 = start;
			cal.add(Calendar.DAY_OF_MONTH, -number);
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_LAST_HOURS:
			date2 = start;
			cal.add(Calendar.HOUR, -number);
			date1 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_MONTHS:
			date1 = start;
			cal.add(Calendar.MONTH, number);
			date2 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_WEEKS:
			date1 = start;
			cal.add(Calendar.DAY_OF_MONTH, number * 7);
			date2 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_DAYS:
			date1 = start;
			cal.add(Calendar.DAY_OF_MONTH, number);
			date2 = cal.getTime();
			break;
		case TimePeriod.WITHIN_NEXT_HOURS:
			date1 = start;
			cal.add(Calendar.HOUR, number);
			date2 = cal.getTime();
			break;
		case TimePeriod.FOR_YEAR_TO_DATE:
			date2 = start;
			// Builds midnight on January 1 of the current year, because the month argument is
			// zero-based.
			Calendar ytd = new GregorianCalendar(cal
					.get(Calendar.YEAR), 0, 1);
			date1 = ytd.getTime();
			break;
		case TimePeriod.FOR_MONTH_TO_DATE:
			date2 = start;
			Calendar mtd = new GregorianCalendar(
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			date1 = mtd.getTime();
			break;
		case TimePeriod.FOR_WEEK_TO_DATE:
			date2 = start;
			// DAY_OF_WEEK counts Sunday as 1 whatever the locale, so this steps back to Sunday.
			// For example, Wednesday is 4, so 3 days are subtracted. The new calendar then
			// truncates that day to midnight.
			cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK)
					+ 1);
			Calendar wtd = new GregorianCalendar(
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
							.get(Calendar.DAY_OF_MONTH));
			date1 = wtd.getTime();
			break;
		// Leaves date1 and date2 unchanged for any other type code.
		default:
			break;
		}
	}

	/**
	 * Count of months, weeks, days or hours used by the relative types.
	 */
	private int number;

	private Date date1;

	private Date date2;

	private int type;
}
