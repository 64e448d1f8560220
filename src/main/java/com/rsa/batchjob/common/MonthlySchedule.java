/*
 * Describes a trigger that fires at a fixed minute of the day on one day of each chosen month. The
 * trigger is bounded by a start instant and an optional expiration, and every calendar is built in
 * an optional time zone. Callers fill the fields through the setters or
 * initFromSerializableString, may check them with validate, then ask calculateNextTriggerTime for
 * the next instant. toSerializableString writes the pipe-separated layout that
 * initFromSerializableString reads back, so the fields survive a round trip through one string.
 */
package com.rsa.batchjob.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class MonthlySchedule implements Schedule, Persistable {
    static final long serialVersionUID = -1973952570995200873L; 
    
    static final String DELIM = "|";
    /**
     * Token written for a null or empty zone. StringTokenizer skips empty tokens, so an empty zone
     * field would vanish and the first month would be read as the zone.
     */
    static final String NULL_TZ = "*";
    
    /**
     * Value of dayOfMonth meaning the last day of each chosen month; calculateNextTriggerTime
     * replaces it with that month's length.
     */
    public static final int LAST_DAY = -1;
    
    private static final int ALL_MONTH[] = {
        Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH, Calendar.APRIL, Calendar.MAY, Calendar.JUNE,
        Calendar.JULY, Calendar.AUGUST, Calendar.SEPTEMBER, Calendar.OCTOBER, Calendar.NOVEMBER, Calendar.DECEMBER
    }; 
    
    private java.util.Date startTime;
    private java.util.Date expirationTime;
    private int dayOfMonth;
    /**
     * Minutes after local midnight, split as minutes / 60 hours and minutes % 60 minutes, so 570
     * gives 09:30.
     */
    private int timeOfDayInMinute;
    /**
     * Zone id; null or blank makes every calendar here use the JVM default zone.
     */
    private String timeZone;
    private int[] months;

    /**
     * Rejects an empty month list and any day that cannot occur in a listed month. Only days above
     * 28 are tested, so LAST_DAY and all smaller values pass. startTime must be set when February
     * is combined with day 29, because that branch compares against it.
     */
    public void validate() throws InvalidArgumentException {
        if (months == null || months.length == 0) {
            throw new InvalidArgumentException("need to specify months", "INVALID_SCHEDULE_NO_MONTH");
        }
        if (dayOfMonth > 31) {
            throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY", dayOfMonth);
        }
        for (int i = 0; i < months.length; i ++) {
            if (dayOfMonth > 30 && (months[i] == Calendar.APRIL || months[i] == Calendar.JUNE || months[i] == Calendar.SEPTEMBER || months[i] == Calendar.NOVEMBER)) {
                throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY", dayOfMonth);
            } else if (dayOfMonth > 29 && months[i] == Calendar.FEBRUARY) {
                throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY", dayOfMonth);
            } else if (dayOfMonth == 29 && months[i] == Calendar.FEBRUARY) {
                // The checked window begins at the later of now and startTime.
                Date start = new Date();
                if (start.compareTo(startTime) < 0) {
                    start = startTime;
                }
                
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(start);
                int startYear = cal.get(Calendar.YEAR);
                
                TimeZone tz = timeZone == null || timeZone.trim().length() == 0 ? null : TimeZone.getTimeZone(timeZone);
                // a 29th of February in a non-leap year within the active period is rejected
                for (int j = 0; j < 3; j ++) {
                    // GregorianCalendar is lenient, so February 29 of a non-leap year rolls to
                    // March 1, and getActualMaximum then gives 31, not 29. Years startYear+1 and
                    // startYear+2 both lie after start and one of them is not a leap year, so with
                    // no expiration this throws. With start 2023-06-01 and expiration 2024-12-31
                    // the check passes: 2023 falls before start, 2024 is a leap year and 2025
                    // falls after expiration.
                    GregorianCalendar triggerTime = new GregorianCalendar(startYear + j, Calendar.FEBRUARY, 29, timeOfDayInMinute / 60, timeOfDayInMinute % 60);
                    if (tz != null) {
                        triggerTime.setTimeZone(tz);
                    }
                    
                    Date triggerDate = triggerTime.getTime();
                    if (triggerDate.compareTo(start) >= 0 && (expirationTime == null || triggerDate.compareTo(expirationTime) <= 0)) {
                        if (triggerTime.getActualMaximum(Calendar.DAY_OF_MONTH) != 29) {
                            throw new InvalidArgumentException("invalid day of month", "INVALID_SCHEDULE_NOEXIST_DAY", dayOfMonth);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Format is start|exp|day|minute|zone|month..., with exp 0 for no expiration and "*" for a
     * null or empty zone; startTime and months must be non-null. A zone id containing "|" would split into
     * extra tokens on reading.
     */
    public String toSerializableString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(startTime.getTime()).append(DELIM).append(expirationTime == null ? 0L : expirationTime.getTime());
        sb.append(DELIM).append(dayOfMonth).append(DELIM).append(timeOfDayInMinute).append(DELIM);
        sb.append(timeZone == null || timeZone.length() == 0 ? NULL_TZ : timeZone);
        
        for (int i = 0; i < months.length; i ++) {
            sb.append(DELIM).append(months[i]);
        }
        
        return sb.toString();
    }

    public void initFromSerializableString(String data) {
        StringTokenizer st = new StringTokenizer(data, DELIM);
        // Empty tokens are dropped, so six non-empty tokens are needed: four numbers, the zone and
        // at least one month.
        if (st.countTokens() < 6) {
            throw new SystemException("Parse error, requires at least 5 long values and one string value, invalid input string " + data);
        }
        
        // Any parse failure, such as a non-numeric token, is rethrown as SystemException carrying
        // the whole input.
        try {
            startTime = new Date(Long.parseLong(st.nextToken()));
            long exp = Long.parseLong(st.nextToken());
            expirationTime = exp == 0 ? null : new Date(exp);
            dayOfMonth = Integer.parseInt(st.nextToken());
            timeOfDayInMinute = Integer.parseInt(st.nextToken());
            
            timeZone = st.nextToken();
            if (NULL_TZ.equals(timeZone)) {
                timeZone = null;
            }
            
            // Every token left after the zone becomes a month, so six tokens yield one month.
            months = new int[st.countTokens()];
            
            for (int i = 0; i < months.length; i ++) {
                months[i] = Integer.parseInt(st.nextToken());
            }   
        } catch (Exception e) {
            throw new SystemException(e.getMessage() + " for invalid input string " + data);
        }        
    }

    public Date calculateNextTriggerTime() {
        return calculateNextTriggerTime(null);
    }
    
    /**
     * fakeNow, when given, replaces the current time for picking a candidate, but the expiration
     * check just below still reads the system clock.
     */
    private Date calculateNextTriggerTime(GregorianCalendar fakeNow) {        
        long now = System.currentTimeMillis();
        long exp = expirationTime == null ? 0 : expirationTime.getTime();
        
        // An exp of 0 means no expiration; a schedule already past its expiration yields null.
        if (now > exp && exp != 0) {
            return null;
        }
        
        TimeZone tz = timeZone == null || timeZone.trim().length() == 0 ? null : TimeZone.getTimeZone(timeZone);
        
        GregorianCalendar startCal = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
        // The scan starts in the current year in the schedule's zone, not in startTime's year;
        // candidates before startTime are skipped further down.
        int startYear = startCal.get(Calendar.YEAR);
        
        GregorianCalendar endCal = null;
        // 0 means no expiration year, which leaves the year loop running until a candidate is
        // found; months must be non-empty, as validate requires.
        int expireYear = 0;
        if (expirationTime != null) {
            endCal = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
            endCal.setTime(expirationTime);
            expireYear = endCal.get(Calendar.YEAR);
        }
        
        // Puts the configured months into calendar order so the first candidate found after now is
        // the earliest, e.g. {MARCH, JANUARY} becomes {JANUARY, MARCH}.
        int[] sortedMonths = new int[months.length];
        int index = 0;
        for (int i = 0; i < ALL_MONTH.length; i ++) {
            for (int j = 0; j < months.length; j ++) {
                if (months[j] == ALL_MONTH[i]) {
                    sortedMonths[index ++] = months[j];
                    break;
                }
            }
        }
        GregorianCalendar cnow = fakeNow == null ? (tz == null ? new GregorianCalendar() : new GregorianCalendar(tz)) : fakeNow; 
        
        GregorianCalendar cstart = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
        cstart.setTime(startTime);
        
        int year = startYear;
        
        // Candidates are tried year by year in month order. With months {JANUARY, MARCH}, day 15,
        // minute 570 and now 2024-02-10, January 15 2024 09:30 is not after now, so March 15 2024
        // 09:30 is returned.
        while (year <= expireYear || expireYear == 0) {
            for (int i = 0; i < sortedMonths.length; i ++) {
                int day = dayOfMonth;
                
                if (dayOfMonth == MonthlySchedule.LAST_DAY) {
                    // A calendar on the 1st of the month gives that month's length, e.g. 29 for
                    // February 2024 and 28 for February 2023.
                    GregorianCalendar temp = new GregorianCalendar(year, sortedMonths[i], 1);
                    if (tz != null) {
                        temp.setTimeZone(tz);
                    }
                    day = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                
                GregorianCalendar next = new GregorianCalendar(year, sortedMonths[i], day, timeOfDayInMinute / 60, timeOfDayInMinute % 60);
                if (tz != null) {
                    next.setTimeZone(tz);
                }
                
                // Later candidates only lie further past the expiration, so the search stops at
                // the first one beyond it.
                if (endCal != null && next.after(endCal)) {
                    return null;
                } 
                if (next.after(cnow) && next.after(cstart)) {
                    return next.getTime();
                }
            }            
            year ++;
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
        StringBuilder sb = new StringBuilder();
        
        sb.append("Monthly schedule {start time: ").append(startTime);
        sb.append(", expiration time: ").append(expirationTime);
        sb.append(", day of month: ").append(dayOfMonth);
        sb.append(", time of the day in minute: ").append(timeOfDayInMinute);
        sb.append(", time zone: ").append(timeZone);
        sb.append(", months: ");
        for (int i = 0; months != null && i < months.length; i ++) {
            sb.append(months[i]).append(" ");
        }

        sb.append("}");
        
        return sb.toString();
    }
}
