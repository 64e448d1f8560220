/*
 * Replaces each "date_offset(N)" token, where N may be negative, with the date N days from now,
 * rendered by a GMT formatter as "yyyy-MM-dd 00:00:00.0"; for example, date_offset(-1) gives
 * yesterday's date.
 */
package com.rsa.sm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateOffsetMatchAndReplace implements MatchAndReplace {
	public static final String DATE_FORMAT = "yyyy-MM-dd 00:00:00.0";

	private final Pattern pattern = Pattern
			.compile("date_offset\\((-{0,1}\\d+)\\)");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			DATE_FORMAT);

	public DateOffsetMatchAndReplace() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public String replaceAll(String original) {
		Matcher m = pattern.matcher(original);
		StringBuffer sb = new StringBuffer(original.length());
		while (m.find()) {
			int days = Integer.parseInt(m.group(1));
			// The offset is added in the default time zone, but the instant is formatted in GMT,
			// so near midnight the printed day can differ from the local day.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, days);
			String replacement = dateFormat.format(cal.getTime());
			m.appendReplacement(sb, replacement);
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
