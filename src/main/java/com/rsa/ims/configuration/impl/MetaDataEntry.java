/*
 * Describes one configuration parameter: its name, a numeric type code, a default or current
 * value, and sensitive and multi-value flags. It converts its attributes to and from a flat map
 * with suffixed keys, and turns single values into strings for storage and back. Numbers, booleans
 * and dates become text and bytes become Base64. When the entry is sensitive and a key is given,
 * the bytes are encrypted and Base64-encoded, and decoding reverses the same steps by type code.
 */
package com.rsa.ims.configuration.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.utils.DatabaseCryptoKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MetaDataEntry {

	private static TraceLog debugLog = TraceLog.getTraceLogger(MetaDataEntry.class);

	private String name;
	private int type;
	private Object value;
	private boolean sensitive;
	private boolean multi;
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	public MetaDataEntry() {
		// 503 is the string case in the switches below, so a new entry treats values as plain
		// strings until setType runs.
		this.type = 503;
		this.value = null;
		this.sensitive = false;
		this.multi = false;
	}

	/**
	 * Copies field by field; value is the same object reference, not a copy.
	 */
	public MetaDataEntry(MetaDataEntry entry) {
		this.name = entry.name;
		this.type = entry.type;
		this.value = entry.value;
		this.sensitive = entry.sensitive;
		this.multi = entry.multi;
	}

	public MetaDataEntry(String name, int type, Object value, boolean sensitive, boolean multi) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.sensitive = sensitive;
		this.multi = multi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isSensitive() {
		return sensitive;
	}

	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	/**
	 * Populate the supplied map with entries for metadata attributes of this
	 * object, using appropriate suffixes (.type, .sensitive etc.)
	 * 
	 * @param data
	 */
	public void toMapEntries(Map<String, Object> data) {
		// Only the metadata attributes are written. The value is not, although fromMapEntries
		// reads it back from "<name>.default_value".
		data.put(name + ".type", Integer.valueOf(type));
		data.put(name + ".sensitive", sensitive ? Boolean.TRUE : Boolean.FALSE);
		data.put(name + ".multi_value", multi ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Populate attributes of this object from the supplied map
	 * 
	 * @param name
	 * @param data
	 */
	public void fromMapEntries(String name, Map<String, Object> data) {
		setName(name);

		// A missing type, sensitive or multi key leaves the current field unchanged, but the value
		// is always replaced and becomes null when "<name>.default_value" is absent. A type that
		// is not an Integer goes through toString, so "501" works and a non-numeric string throws
		// NumberFormatException.
		Object typeObj = data.get(name + ".type");
		if (typeObj != null) {
			setType((typeObj instanceof Integer) ? ((Integer) typeObj).intValue() : Integer.valueOf(typeObj.toString()).intValue());
		}
		setValue(data.get(name + ".default_value"));

		Object sensitiveObj = data.get(name + ".sensitive");
		if (sensitiveObj != null) {
			setSensitive((sensitiveObj instanceof Boolean) ? ((Boolean) sensitiveObj).booleanValue() : Boolean.valueOf(sensitiveObj.toString()).booleanValue());
		}

		Object multiObj = data.get(name + ".multi_value");
		if (multiObj != null) {
			Boolean multiBool = ((multiObj instanceof Boolean) ? ((Boolean) multiObj).booleanValue() : Boolean.valueOf(multiObj.toString()).booleanValue());
			setMulti(multiBool);
		}
	}

	public String encodeSingleValue(DatabaseCryptoKey key, Object rawValue) throws InvalidArgumentException {
		if (rawValue == null) {
			return null;
		}

		String encoded = null;

		try {
			// Worked case: Integer 42 with type 501 and sensitive false gives "42". If the entry
			// is sensitive and a key is given, the UTF-8 bytes of "42" are encrypted and
			// Base64-encoded. A value of the wrong class, such as a Date for type 501, throws
			// ClassCastException, which is logged below and leaves encoded null.
			switch (this.getType()) {
				case 501: // integer
				case 502: // float
				case 508: // long
					if (rawValue instanceof Number) {
						rawValue = ((Number) rawValue).toString();
					}
					encoded = encryptIfNeeded(key, (String) rawValue);
					break;
				case 503: // string
					encoded = encryptIfNeeded(key, (String) rawValue);
					break;
				case 500: // boolean
					if (rawValue instanceof Boolean) {
						rawValue = ((Boolean) rawValue).toString();
					}
					encoded = encryptIfNeeded(key, (String) rawValue);
					break;
				case 509: // bytes
					// A String is taken as Base64 and decoded first, so bytes always end up
					// Base64-encoded whether or not they are encrypted.
					if (rawValue instanceof String) {
						rawValue = Base64.decode((String) rawValue);
					}
					encoded = encryptIfNeeded(key, (byte[]) rawValue);
					break;
				case 504: // date
					DateFormat format = new SimpleDateFormat(DATE_FORMAT);
					if (rawValue instanceof Date) {
						rawValue = format.format((Date) rawValue);
					} else if (rawValue instanceof String) {
						// A String date is only checked against the pattern and is kept as
						// written, not reformatted.
						format.parse((String) rawValue); //test validity
					}
					encoded = encryptIfNeeded(key, (String) rawValue);
					break;
			}
		} catch (Throwable e) //wrap everything to prevent errors cascading
		{
			debugLog.log(Level.WARN, "Exception during value encoding", e);
		}

		// Null here means an unknown type code or a caught failure, and both surface as
		// InvalidArgumentException naming the parameter.
		if (encoded == null) {
			throw new InvalidArgumentException("Invalid value type for parameter " + this.getName(), "INVALID_CONFIGURATION_DATA_TYPE", new Object[] { this.getName() });
		}

		return encoded;
	}

	public Object decodeSingleValue(DatabaseCryptoKey key, String value) {

		if (value == null) {
			return null;
		}

		// Unlike encoding, failures and unknown type codes are not thrown: they are logged and
		// null is returned, so a null result does not tell a missing value from a bad one.
		Object decoded = null;
		try {
			switch (this.getType()) {
				case 500: // boolean
					decoded = Boolean.valueOf(decryptIfNeeded(key, value));
					break;
				case 501: // integer
					decoded = Integer.valueOf(decryptIfNeeded(key, value));
					break;
				case 502: // float
					decoded = Float.valueOf(decryptIfNeeded(key, value));
					break;
				case 503: // string
					decoded = decryptIfNeeded(key, value);
					break;
				case 504: // date
					DateFormat format = new SimpleDateFormat(DATE_FORMAT);
					decoded = format.parse(decryptIfNeeded(key, value));
					break;
				case 509: // bytes
					// Bytes are always Base64-decoded, matching encryptIfNeeded(byte[]), and are
					// decrypted only when the entry is sensitive and a key is given.
					byte[] bytes = Base64.decode(value);
					if (key != null && sensitive) {
						bytes = key.decrypt(bytes);
					}
					decoded = bytes;
					break;
				case 508: // long
					decoded = Long.valueOf(decryptIfNeeded(key, value));
					break;
			}
		} catch (Throwable e) //wrap everything to prevent errors cascading
		{
			debugLog.log(Level.WARN, "Exception during value decoding", e);
		}

		return decoded;
	}

	private String encryptIfNeeded(DatabaseCryptoKey key, String value) throws CryptoException, UnsupportedEncodingException {
		// A non-sensitive string, or any string when key is null, is returned as-is without
		// Base64; only the sensitive path encodes.
		if (sensitive && key != null) {
			byte bytes[] = value.getBytes("UTF-8");
			return encryptIfNeeded(key, bytes);
		}
		return value;
	}

	private String encryptIfNeeded(DatabaseCryptoKey key, byte bytes[]) throws CryptoException {
		if (sensitive && key != null) {
			bytes = key.encrypt(bytes);
		}
		return Base64.encode(bytes);
	}

	/**
	 * Mirrors encryptIfNeeded(String): with no key, or for a non-sensitive entry, the stored text
	 * is returned unchanged.
	 */
	private String decryptIfNeeded(DatabaseCryptoKey key, String value) throws CryptoException, IOException {
		if (sensitive && key != null) {
			byte[] bytes = key.decrypt(Base64.decode(value));
			value = new String(bytes, "UTF-8");
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final MetaDataEntry that = (MetaDataEntry) o;

		if (multi != that.multi) {
			return false;
		}
		if (sensitive != that.sensitive) {
			return false;
		}
		if (type != that.type) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		if (value != null ? !value.equals(that.value) : that.value != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes on name alone. equals also compares name, so equal entries always share a hash.
		return name != null ? name.hashCode() : 0;
	}

	@Override
	public String toString() {
		// value is left out of the text.
		StringBuilder returnString = new StringBuilder();
		returnString.append("[MetaDataEntry name=").append(name).append(" type=").append(type).append(" multi=")
				.append(multi).append(" sensitive=").append(sensitive);

		returnString.append("]");
		return returnString.toString();
	}
}
