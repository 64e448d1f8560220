package com.rsa.ims.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class helps convert timestamps, which are stored in UTC, to local Date 
 * objects and visa versa.
 */
public final class TimestampHelper 
{
	/** Used to correct times to UTC */
	private static SimpleDateFormat utcFormatter 
		= new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
	
	/**
	 * SimpleDateFormat is not thread safe, so every use of these formatters is synchronized on the
	 * formatter.
	 */
	private static SimpleDateFormat ldapFormatter;
	
	/** The local timezone for this machine */
	private static final TimeZone LOCAL_TZ;
	
	/** The time to use as a maximum allowed expiry timestamp for certifiactes */
	public static final GregorianCalendar MAX_ALLOWED_EXPIRY;
	
	static {
		// set the format so that all strings are UTC
		utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		ldapFormatter = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		ldapFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Read once at class load; a later TimeZone.setDefault is not picked up.
		LOCAL_TZ = TimeZone.getDefault();
		
		// Capped at the start of 2037 (month is zero based), in the local time zone.
		MAX_ALLOWED_EXPIRY = new GregorianCalendar(2037, 0, 1);
	}
	
	
	// can't new me...
	private TimestampHelper() { }
	
	
	/**
	 * The database the timestamps are stored in.
	 */
	private static DatabaseMetadataBean databaseMetadataBean;

	/**
	 * @param bean the database the timestamps are stored in
	 */
	public static void setDatabaseMetadataBean(DatabaseMetadataBean bean) {
		databaseMetadataBean = bean;
	}

	/**
	 * Convert a timestamp back to a date by comparing it to local time.
	 * 
	 * @param timestamp the timestamp to convert to a Date.
	 * @return returns a new {@link Date} instance based on the given
	 * timestamp.
	 */
	public static Date denormalize(Timestamp timestamp) {
		if (timestamp == null) return null;
		long dateInMillis = timestamp.getTime();
		// Adds the local zone offset to an instant stored in UTC, e.g. a UTC+2 zone shifts 10:00
		// to 12:00.
		long offset = LOCAL_TZ.getOffset(dateInMillis);
		return new Date(dateInMillis + offset);
		
	}
	
	/**
	 * Convert a date into a timestamp using UTC.
	 * 
	 * @param date the date to convert to a Timestamp.
	 * @return returns a new Timestamp.
	 */
	public static Timestamp normalize(Date date) {
		if (date == null) return null;
		
		// The local offset is subtracted so local wall time becomes UTC, e.g. a UTC+2 zone shifts
		// 12:00 to 10:00.
		long dateInMillis = date.getTime();
		
		// all times are stored in UTC, so we need to get the offset
		// between when the date was entered and what it will be in UTC
		
		// first get the offset of the local timezone
		long offset = LOCAL_TZ.getOffset(dateInMillis);
		
		Timestamp ts;
		
		// check to see if we are in dst
		if (LOCAL_TZ.inDaylightTime(date)) {
			// if we do this until we are in DST in the converted time.
			// We are in DST if we are in DST now...
			ts = new Timestamp(dateInMillis - offset);
			
			// but date functions might have been fooled by the entered time.
			if (!LOCAL_TZ.inDaylightTime(ts)) {
				long dst = LOCAL_TZ.getDSTSavings();
				// Falls back to the standard offset, offset - dst; e.g. UTC+1 with one hour of
				// saving has a 2 h offset in DST, so the shift becomes 1 h.
				ts.setTime(date.getTime() - (offset - dst));
			}
		} else {
			// if we do this until we are NOT in DST in the converted time.
			// We are not in DST if we are not in DST now...
			ts = new Timestamp(date.getTime() - offset);

			// but date functions might have been fooled by the entered time.
			if (LOCAL_TZ.inDaylightTime(ts)) {
				long dst = LOCAL_TZ.getDSTSavings();
				// The shifted instant is in DST, so the daylight offset, offset + dst, is used
				// instead.
				ts.setTime(date.getTime() - (offset + dst));
			}
		}
		return ts;
	}

	/**
	 * @param date the date to convert to a string.
	 * @return returns the date normalized (to UTC) in String form.
	 */
	public static String normalizeAsString(Date date) {
		// No null check here, unlike the LDAP methods; the output includes surrounding single
		// quotes for SQL.
		synchronized (utcFormatter) {
			return utcFormatter.format(date);
		}
	}

	/**
	 * @param date the date to convert to a string.
	 * @return returns the date normalized for LDAP
	 */
	public static String normalizeForLDAP(Date date) {
		if (date == null) return null;
		synchronized (ldapFormatter) {
			// The formatter is set to UTC, so the output does not depend on the machine zone.
			return ldapFormatter.format(date);
		}
	}

	/**
	 * @param ldapDate the date to convert to a Date.
	 * @return returns the date normalized from LDAP
	 * @throws ParseException 
	 */
	public static Date denormalizeForLDAP(String ldapDate) throws ParseException {
		if (ldapDate == null) return null;
		synchronized (ldapFormatter) {
			// The formatter is lenient by default, so out-of-range fields roll over, and text
			// after a match is ignored.
			return ldapFormatter.parse(ldapDate);
		}
	}

	/**
	 * Compute the date the given number of years from now and return
	 * the maxium allowed expiry if that date is later in time.
	 * 
	 * @param years the number of years to add to the current date.
	 * @return returns the expiry date, capped at {@link #MAX_ALLOWED_EXPIRY}.
	 */
	public static GregorianCalendar getVerifiedCertificateExpiryDate(int years) {
		// Starts at the current time in the local zone; a negative years value moves back.
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(GregorianCalendar.YEAR, years);
		// after() is strict, so a date exactly at the cap is returned as a new calendar.
		if (cal.after(MAX_ALLOWED_EXPIRY)) {
			// Returns the shared static calendar itself, so a caller changing it changes the cap
			// for everyone.
			cal = MAX_ALLOWED_EXPIRY;
		}
		return cal;
	}
}
