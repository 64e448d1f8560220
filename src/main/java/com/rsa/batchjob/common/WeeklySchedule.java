/*
 * Describes a trigger that fires at a fixed minute of the day on chosen weekdays, repeating every
 * intervalInWeek weeks, up to an optional expiration, in an optional time zone. The cycle is
 * anchored at the first matching day on or after startTime. Fields come from the setters or
 * initFromSerializableString, and toSerializableString writes the layout that method reads.
 * calculateNextTriggerTime finds the first trigger day and builds day offsets for one cycle. It
 * then jumps to the latest cycle start not after now and steps forward through the offsets.
 */
package com.rsa.batchjob.common;

import com.rsa.common.SystemException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class WeeklySchedule implements Schedule, Persistable {
    static final long serialVersionUID = -1973952571995200873L;
    
    static final String DELIM = "|";
    /**
     * Token written for a null or empty zone, since StringTokenizer skips empty tokens and later
     * fields would shift.
     */
    static final String NULL_TZ = "*";
    
    private static final int ALL_DAY[] = {
        Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
        Calendar.SATURDAY
    };  
    
    private java.util.Date startTime;
    private java.util.Date expirationTime;
    
    private int timeOfDayInMinute;
    /**
     * Weeks between cycles; must be at least 1 for calculateNextTriggerTime, which divides by the
     * cycle length in milliseconds.
     */
    private int intervalInWeek;
    
    private String timeZone;
    /**
     * Calendar.DAY_OF_WEEK constants, SUNDAY being 1 and SATURDAY 7.
     */
    private int[] days;
    

    /**
     * Format is start|exp|minute|interval|zone|day..., with 0 for no expiration and "*" for a null
     * or empty zone.
     */
    public String toSerializableString() {
        // startTime and days are dereferenced, so both must be set.
        StringBuffer sb = new StringBuffer();
        
        sb.append(startTime.getTime()).append(DELIM).append(expirationTime == null ? 0L : expirationTime.getTime());
        sb.append(DELIM).append(timeOfDayInMinute).append(DELIM).append(intervalInWeek).append(DELIM);
        sb.append(timeZone == null || timeZone.length() == 0 ? NULL_TZ : timeZone);
        
        for (int i = 0; i < days.length; i ++) {
            sb.append(DELIM).append(days[i]);
        }
        
        return sb.toString();
    }

    public void initFromSerializableString(String data) {
        StringTokenizer st = new StringTokenizer(data, DELIM);
        // Empty tokens are skipped, so the five leading fields and at least one day are needed;
        // all remaining tokens become days.
        if (st.countTokens() < 6) {
            throw new SystemException("Parse error, requires at least 5 long values and one string value, invalid input string " + data);
        }
        
        // Any parse failure is rethrown as SystemException carrying the whole input.
        try {
            startTime = new Date(Long.parseLong(st.nextToken()));
            long exp = Long.parseLong(st.nextToken());
            expirationTime = exp == 0 ? null : new Date(exp);
            timeOfDayInMinute = Integer.parseInt(st.nextToken());
            intervalInWeek = Integer.parseInt(st.nextToken());
            
            timeZone = st.nextToken();
            if (NULL_TZ.equals(timeZone)) {
                timeZone = null;
            }
            
            days = new int[st.countTokens()];
            
            for (int i = 0; i < days.length; i ++) {
                days[i] = Integer.parseInt(st.nextToken());
            }   
        } catch (Exception e) {
            throw new SystemException(e.getMessage() + " for invalid input string " + data);
        }        
    }

    public java.util.Date calculateNextTriggerTime() {
        return calculateNextTriggerTime(null);
    }
    
    /**
     * fakeNow replaces the current time for picking the trigger, while the expiration check still
     * reads the system clock. days must be non-empty, and an exp of 0 means no expiration.
     */
    private java.util.Date calculateNextTriggerTime(GregorianCalendar fakeNow) {
        long now = System.currentTimeMillis();
        long exp = expirationTime == null ? 0 : expirationTime.getTime();
        
        if (now > exp && exp != 0) {
            return null;
        }
        
        // Listed days in Sunday-to-Saturday order, e.g. {FRIDAY, MONDAY} becomes {MONDAY, FRIDAY}.
        int[] sortedDays = new int[days.length];
        int index = 0;
        for (int i = 0; i < ALL_DAY.length; i ++) {
            for (int j = 0; j < days.length; j ++) {
                if (days[j] == ALL_DAY[i]) {
                    sortedDays[index ++] = days[j];
                    break;
                }
            }
        }
        
        TimeZone tz = timeZone == null || timeZone.trim().length() == 0 ? null : TimeZone.getTimeZone(timeZone);
        
        //first find the first schedule time on start date
        GregorianCalendar startDate = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
        startDate.setTime(startTime);
        GregorianCalendar firstDate = (GregorianCalendar)startDate.clone();
        // firstDate starts on startTime's date at the trigger time, keeping startTime's seconds
        // and milliseconds.
        firstDate.set(Calendar.HOUR_OF_DAY,timeOfDayInMinute/60);
        firstDate.set(Calendar.MINUTE, timeOfDayInMinute%60);
        
        int firstIndex = -1;
        // Eight days are tried so that, when the only listed weekday is startTime's own but its
        // time has passed, the same weekday a week later is reached; firstIndex ends as that day's
        // position in sortedDays.
        for (int i = 0; i < 8; i ++) {
            int day = firstDate.get(Calendar.DAY_OF_WEEK);
            //match valid days
            boolean found = false;
            for (int j = 0; j < sortedDays.length; j ++) {
                if (day == sortedDays[j]) {
                    found = true;
                    firstIndex = j;
                    break;
                }
            }
            
            if (found && firstDate.compareTo(startDate) >= 0) {
                break;
            }
            
            firstDate.add(Calendar.DAY_OF_YEAR, 1);
            firstDate.set(Calendar.HOUR_OF_DAY,timeOfDayInMinute/60);
            firstDate.set(Calendar.MINUTE, timeOfDayInMinute%60);
        }
        
        //day offsets of the following trigger days, counted from the first trigger day
        int[] offset = new int[sortedDays.length+1];
        // For days {MONDAY, WEDNESDAY, FRIDAY}, interval 2 and a Monday first trigger, the offsets
        // are 2, 4, 14 and the final slot 16. Later days in the week count from Monday, and days
        // before it wrap into the next cycle by adding intervalInWeek * 7.
        for (int i = 0; i < sortedDays.length; i ++) {
            offset[i] = (i + firstIndex + 1) < sortedDays.length ? sortedDays[i + firstIndex + 1] - sortedDays[firstIndex] 
                : sortedDays[i + firstIndex + 1-sortedDays.length] - sortedDays[firstIndex] + (intervalInWeek * 7);
        }
        // The last slot is the first offset one cycle later, letting the walk below cross a cycle
        // boundary.
        offset[offset.length-1] = offset[0] + (intervalInWeek * 7);

        //find the possible time forward now
        GregorianCalendar cnow = fakeNow == null ? (tz == null ? new GregorianCalendar() : new GregorianCalendar(tz)) : fakeNow; 
        // Before the first trigger the answer is firstDate itself, or null if it lies past the
        // expiration.
        if (cnow.before(firstDate)) {
            return firstDate.getTimeInMillis() > exp && exp != 0 ? null : firstDate.getTime();
        }
        else {
            GregorianCalendar date = tz == null ? new GregorianCalendar() : new GregorianCalendar(tz);
            long nowTime = cnow.getTimeInMillis();
            long firstTime = firstDate.getTimeInMillis();
            // Latest instant not after now that is a whole number of cycles after firstDate. With
            // first trigger Monday 2024-01-01 09:00, interval 1 and now Thursday 2024-01-11 12:00,
            // the gap of 10 days 3 hours leaves a remainder of 3 days 3 hours, giving Monday
            // 2024-01-08 09:00.
            long lastFirst = nowTime - (nowTime-firstTime)%((long)intervalInWeek*7*24*60*60*1000);
            date.setTimeInMillis(lastFirst);
            // The cycle is counted in fixed milliseconds, so a daylight-saving change between
            // firstDate and now moves the wall clock; resetting hour and minute restores the
            // trigger time.
            date.set(Calendar.HOUR_OF_DAY,timeOfDayInMinute/60);
            date.set(Calendar.MINUTE, timeOfDayInMinute%60);
            //shift back or forward by one day if the day of week drifted
            if (date.get(Calendar.DAY_OF_WEEK)!=firstDate.get(Calendar.DAY_OF_WEEK)) {
                date.add(Calendar.DAY_OF_YEAR, -1);
                if (date.get(Calendar.DAY_OF_WEEK)!=firstDate.get(Calendar.DAY_OF_WEEK)) {
                    date.add(Calendar.DAY_OF_YEAR, 2);
                    if (date.get(Calendar.DAY_OF_WEEK)!=firstDate.get(Calendar.DAY_OF_WEEK)) {
                        throw new RuntimeException("Unexpected date calculation error!");
                    }
                }
            }
            if (date.after(cnow)) {
               return date.getTimeInMillis() > exp && exp != 0 ? null : date.getTime();
            }
            else {
               // Each step adds the gap between consecutive offsets, visiting the cycle's days in
               // order. Continuing the example with days {MONDAY, WEDNESDAY, FRIDAY}, offsets 2,
               // 4, 7, 9 move January 8 to Wednesday January 10, then to Friday January 12, which
               // is after now and returned.
               for (int i = 0; i < offset.length+1; i ++) {
                    if (date.after(cnow)) {
                        return date.getTimeInMillis() > exp && exp != 0 ? null : date.getTime();
                    }                 
                    date.add(Calendar.DAY_OF_YEAR,(i==0?offset[0]:offset[i]-offset[i-1]));
                    date.set(Calendar.HOUR_OF_DAY,timeOfDayInMinute/60);
                    date.set(Calendar.MINUTE, timeOfDayInMinute%60);
               }
            }
        }        
        
        return null;
    }

    public int[] getDays() {
        return days;
    }

    public void setDays(int[] days) {
        this.days = days;
    }

    public java.util.Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(java.util.Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public int getTimeOfDayInMinute() {
        return timeOfDayInMinute;
    }

    public void setTimeOfDayInMinute(int timeOfDayInMinute) {
        this.timeOfDayInMinute = timeOfDayInMinute;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getIntervalInWeek() {
        return intervalInWeek;
    }

    public void setIntervalInWeek(int intervalInWeek) {
        this.intervalInWeek = intervalInWeek;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Weekly schedule {start time: ").append(startTime);
        sb.append(", expiration time: ").append(expirationTime);
        sb.append(", interval in week: ").append(intervalInWeek);
        sb.append(", time of the day in minute: ").append(timeOfDayInMinute);
        sb.append(", time zone: ").append(timeZone);
        sb.append(", days: ");
        for (int i = 0; days != null && i < days.length; i ++) {
            sb.append(days[i]).append(" ");
        }

        sb.append("}");
        
        return sb.toString();
    }
}
