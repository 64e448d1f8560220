/*
 * Rewrites every date_offset(N) token in SQL text, with N optionally negative, into a date N days
 * from the moment the object was built. All calls on one object share that base moment.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.xmldb.MatchAndReplace;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateOffsetMatchAndReplace implements MatchAndReplace {

	public static final String DATE_FORMAT = "yyyy-MM-dd 00:00:00.0";

	private final Pattern pattern = Pattern.compile("date_offset\\((-{0,1}\\d+)\\)");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	private final Date now;

	public DateOffsetMatchAndReplace() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		now = new Date(); // careful here - not multi-threaded
	}

	@Override
	public String replaceAll(String original) {
		Matcher m = pattern.matcher(original);
		StringBuffer sb = new StringBuffer(original.length());

		// For each match, the base time, with minutes, seconds and milliseconds cleared, is
		// shifted by N days in the default time zone. It is then printed as its GMT date followed
		// by the fixed text 00:00:00.0, because the format's digits are literals. So
		// date_offset(-3) becomes the date three days before construction.
		while (m.find()) {
			int days = Integer.parseInt(m.group(1));
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.add(Calendar.DAY_OF_MONTH, days);
			String replacement = dateFormat.format(cal.getTime());

			m.appendReplacement(sb, replacement);
		}
		m.appendTail(sb);

		return sb.toString();
	}
}
