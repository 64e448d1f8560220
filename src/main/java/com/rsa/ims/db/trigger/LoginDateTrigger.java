package com.rsa.ims.db.trigger;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import org.hsqldb.Trigger;

/**
 * HSQLDB trigger; only fire() acts, and only for the type 11 event, mutating newRow in place
 * before the row is written.
 */
public final class LoginDateTrigger implements Trigger {
    private static final TimeZone LOCAL_TZ = TimeZone.getDefault();

    public void fire(int type, String triggerName, String tableName, Object[] oldRow, Object[] newRow) {
        // 11: row-level trigger fired before an update
        if (type == 11) {
            // When the update leaves column 2 unset or unchanged, column 0 gets the shifted
            // current time and column 3 is reset; otherwise column 0 copies the new column 2
            // value.
            if ((newRow[2] == null) || (newRow[2].equals(oldRow[2]))) {
                newRow[0] = normalize(new Date());

                newRow[3] = "000000";
            } else {
                newRow[0] = newRow[2];
            }
        }
    }

    /**
     * Converts a UTC date to a local time zone equivalent date.
     */
    private static Timestamp normalize(Date date) {
        if (date == null) {
            return null;
        }

        long dateInMillis = date.getTime();

        // First figure out what this timezone thought the UTC was...
        long offset = LOCAL_TZ.getOffset(dateInMillis);
        Timestamp ts;

        if (LOCAL_TZ.inDaylightTime(date)) {
            // But we're 'in DST' right now, so we're going to set UTC to be reported as actual local time.
            // So, we're fast
            ts = new Timestamp(dateInMillis - offset);
            // Subtracting the DST offset moved ts out of DST, so the savings are added back and
            // only the standard offset is removed.
            if (!LOCAL_TZ.inDaylightTime(ts)) {
                // Oops, we crossed the DST boundary, slow time back
                long dst = LOCAL_TZ.getDSTSavings();

                ts.setTime(date.getTime() - (offset - dst));
            }
        } else {
            // We're not in 'DST', so we're trying to move forwards...
            ts = new Timestamp(date.getTime() - offset);
            // Example: offset 0 outside DST, but ts lands inside DST, so the DST savings (e.g. one
            // hour) are also subtracted.
            if (LOCAL_TZ.inDaylightTime(ts)) {
                // Ooops, we need to go into 'DST' mode...
                long dst = LOCAL_TZ.getDSTSavings();

                ts.setTime(date.getTime() - (offset + dst));
            }
        }
        return ts;
    }
}
