/*
 * Converts Date values to and from their millisecond-since-epoch text for XStream.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.xstream.converters;

import java.util.Date;

public class DateConverter implements CustomSingleValueConverter {

	@Override
	public boolean canConvert(Class type) {
		return type.equals(Date.class);
	}

	@Override
	public String toString(Object obj) {
		if (!NonCachingStringConverter.nullCheckDisabled && obj == null) {
			return null;
		}
		Date date = (Date) obj;
		// The text is the plain decimal millisecond count, for example a Date 1500 ms after the
		// epoch becomes "1500" and parses back to the same instant.
		return String.valueOf(date.getTime());
	}

	@Override
	public Object fromString(String str) {
		// A null string yields null only while NonCachingStringConverter.nullCheckDisabled is
		// false; otherwise it reaches Long.parseLong.
		if (!NonCachingStringConverter.nullCheckDisabled && str == null) {
			return null;
		}
		long milliseconds = Long.parseLong(str);
		Date date = new Date(milliseconds);

		return date;
	}

}
