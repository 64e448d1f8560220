/*
 * Converts GUID values to and from their typed text form for XStream. canConvert accepts GUID and
 * any subtype, toString writes the typed GUID string, and fromString parses it back with
 * GUID.parse. Parsing fails for a GUID whose type is unknown, and that failure is rethrown as an
 * XStream ConversionException. Both directions return null for null input unless
 * NonCachingStringConverter.nullCheckDisabled is set.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.xstream.converters;

import com.rsa.common.GUID;
import com.thoughtworks.xstream.converters.ConversionException;

public class GUIDConverter implements CustomSingleValueConverter {

	/**
	 * Built once at class load and placed before the rejected input text in the
	 * ConversionException message.
	 */
	private static final String messagePrefix = decode(toMaskedChars(""));

	@Override
	public boolean canConvert(Class type) {
		// isAssignableFrom accepts subclasses of GUID as well as GUID itself.
		return GUID.class.isAssignableFrom(type);
	}

	@Override
	public String toString(Object obj) {
		if (!NonCachingStringConverter.nullCheckDisabled && obj == null) {
			return null;
		}
		GUID guid = (GUID) obj;
		// Writes the typed form so that GUID.parse can recover the GUID type when the value is
		// read back.
		return guid.getTypedGuid();
	}

	@Override
	public Object fromString(String str) {
		if (!NonCachingStringConverter.nullCheckDisabled && str == null) {
			return null;
		}
		Object result = null;

		try {
			result = GUID.parse(str);
		} catch (GUID.UnknownGUIDTypeException e) {
			// The original UnknownGUIDTypeException is kept as the cause, and the failing input is
			// appended to the message.
			throw new ConversionException(messagePrefix+str, e);
		}

		return result;
	}

	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	// XOR-decodes the stored text with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
