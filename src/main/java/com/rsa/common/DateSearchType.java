package com.rsa.common;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A fixed set of three instances, compared by identity; readResolve keeps that true after
 * deserialization.
 */
public final class DateSearchType implements Serializable {

	private static final long serialVersionUID = -2982038332956115656L;
	
	public static final String STRING_EQUALS = "Equals";
	public static final String STRING_BEFORE = "Before";
	public static final String STRING_AFTER = "After";
	
	public static final DateSearchType EQUALS = new DateSearchType(STRING_EQUALS, 0);
	public static final DateSearchType BEFORE = new DateSearchType(STRING_BEFORE, 1);
	public static final DateSearchType AFTER = new DateSearchType(STRING_AFTER, 2);

	private static final DateSearchType[] VALUES = {EQUALS, BEFORE, AFTER};

	/**
	 * Transient, so only the index travels in serialized form and readResolve maps it back to the
	 * shared instance.
	 */
	private final transient String typeName;
	private final int index;

	private DateSearchType(String tName, int index) {
		typeName = tName;
		this.index = index;
	}

	/**
	 * {@inheritDoc}
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return typeName;
	}

	/**
	 * Returns the string value of DateSearchType.
	 * 
	 * @return String - the string value
	 */
	public String getValue() {
		return typeName;
	}

	/**
	 * Matching is exact and case sensitive; null or any other text throws IllegalArgumentException
	 * with no message.
	 */
	public static DateSearchType fromString( String theDateSearchType) throws IllegalArgumentException {

		if( STRING_EQUALS.equals( theDateSearchType) ) {
			return EQUALS;
		}
		else if( STRING_BEFORE.equals( theDateSearchType) ) {
			return BEFORE;
		}
		else if( STRING_AFTER.equals( theDateSearchType) ) {
			return AFTER;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Factory method to create the enumerated value from the string value.
	 *
	 * @param	value The string representation.
	 *
	 * @return	DateSearchType - the enumerated value.
	 */
	public static DateSearchType fromValue( String value) throws IllegalArgumentException {
		return fromString( value);
	}

	/**
	 * The index must match the position in VALUES (EQUALS 0, BEFORE 1, AFTER 2), or a deserialized
	 * value resolves to the wrong instance.
	 */
	private Object readResolve() throws ObjectStreamException {
		return VALUES[index];
	}
}
