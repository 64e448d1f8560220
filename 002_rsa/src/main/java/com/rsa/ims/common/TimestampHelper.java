package com.rsa.ims.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helper class for dealing with JDBC timestamps.
 * <p>
 * Dates are normalized into timestamps shifted by the local timezone offset (taking daylight saving
 * time into account) before being stored, and denormalized back when read. Date values are also
 * formatted as UTC strings for SQL and LDAP.
 */
public final class TimestampHelper {

    /**
     * SimpleDateFormat is not thread-safe, so every use of these shared formatters is synchronized
     * on the formatter itself.
     */
    private static SimpleDateFormat utcFormatter = new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
    static {
        utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private static SimpleDateFormat ldapFormatter = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
    static {
        ldapFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private static final TimeZone LOCAL_TZ = TimeZone.getDefault();

    /**
     * The maximum expiry date allowed.
     */
    public static final GregorianCalendar MAX_ALLOWED_EXPIRY = new GregorianCalendar(2037, 0, 1);

    /**
     * Constructor is private so that class cannot be instantiated.
     */
    private TimestampHelper() {
        // no op
    }

    /**
     * Denormalize make a sensible java.util.Date from an incorrect (because is not really UTC) Timestamp
     * representing GMT (from DB access) = losing it's GMT identity but making it reside in this time (ie. have
     * the 00:00 time shown).
     * 
     * @param ts
     *                the timestamp
     * @return the denormalized java.util.Date
     */
    public static Date denormalize(Timestamp ts) {

        if (ts == null) {
            return null;
        }
        long t = ts.getTime();
        // the offset includes DST if it applies at that time
        long crossDST = LOCAL_TZ.getOffset(t);
        return new java.util.Date(t + crossDST);
    }

    /**
     * Normalize gettes a valid java.sql.timestamp from not valid (because denormalized) java.util.Date as we
     * cannot tell from it if it's GMT or not. We presume that somone has indeed created (via denormalize) this
     * has just asked by denormalize to GMT.
     * 
     * @param d
     *                the date
     * @return the Timestamp in UTC
     */
    public static Timestamp normalize(java.util.Date d) {

        if (d == null) {
            return null;
        }

        long t = d.getTime();
        long offset = LOCAL_TZ.getOffset(t);

        // The offset is taken at the local value, but the shifted instant may fall on the other
        // side of a DST transition, so it is corrected by the DST savings.
        Timestamp r = null;

        // check whether the date is in DST
        if (LOCAL_TZ.inDaylightTime(d)) {
            // we are now in DST
            r = new Timestamp(t - offset);
            if (!LOCAL_TZ.inDaylightTime(r)) {
                // the shifted value is outside DST: remove the DST savings
                long dstSavings = LOCAL_TZ.getDSTSavings();
                r.setTime(d.getTime() - (offset - dstSavings));

            }
        } else { // we are now not in DST
            r = new Timestamp(d.getTime() - offset);
            if (LOCAL_TZ.inDaylightTime(r)) {
                // the shifted value is inside DST: apply the DST savings
                long dstSavings = LOCAL_TZ.getDSTSavings();
                r.setTime(d.getTime() - (offset + dstSavings));
            }

        }
        return r;

    }

    /**
     * Formats the date as a quoted UTC timestamp string.
     * 
     * @param d the date
     * @return the timestamp in UTC format, as string
     */
    public static String normalizeAsString(java.util.Date d) {

        synchronized (utcFormatter) {
            // A null date is not handled here, unlike normalizeForLDAP.
            return utcFormatter.format(d);
        }
    }

    /**
     * Same as normalizeAsString, but gives LDAP timestamp in format yyyyMMddHHmmssZ.
     * 
     * @param d the date
     * @return the timestamp in LDAP format
     */
    public static String normalizeForLDAP(java.util.Date d) {

        if (d == null) {
            return null;
        }

        synchronized (ldapFormatter) {
            return ldapFormatter.format(d);
        }
    }

    /**
     * Parses a date in LDAPTime format.
     * 
     * @param str the date as string
     * @return the date
     * @throws java.text.ParseException on an invalid date format
     */
    public static Date denormalizeForLDAP(String str) throws ParseException {

        if (str == null) {
            return null;
        }

        synchronized (ldapFormatter) {
            return ldapFormatter.parse(str);
        }
    }

    /**
     * Constructs the expiry date of a certificate that will be valid for the specified {@code period} of
     * years, capped at {@link #MAX_ALLOWED_EXPIRY}.
     * 
     * @param period the validity period in years
     * @return the expiry date
     */
    public static GregorianCalendar getVerifiedCertificateExpiryDate(int period) {

        GregorianCalendar expiry = new GregorianCalendar();
        expiry.add(Calendar.YEAR, period);
        // The cap is MAX_ALLOWED_EXPIRY, and that shared mutable instance is returned itself
        // rather than a copy.
        if (expiry.after(MAX_ALLOWED_EXPIRY)) {
            return MAX_ALLOWED_EXPIRY;
        }
        return expiry;
    }
}
