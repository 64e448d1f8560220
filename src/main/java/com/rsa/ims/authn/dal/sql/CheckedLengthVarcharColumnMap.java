package com.rsa.ims.authn.dal.sql;

import com.rsa.common.InvalidArgumentException;

import java.sql.Types;

/**
 * Constrains varchar values to a specified maximum length, raising an exception during validation if
 * the length is exceeded.
 */
final class CheckedLengthVarcharColumnMap extends ColumnMap {
	
	private int maxLength;
	private String msgKeyFieldName;
	
	/**
	 * Constructor for constraining input length and raising an exception on violation.
	 * @param databaseColumnName the name of the database column
	 * @param fieldName the name of the mapped field
	 * @param map the map object that handles this object.
	 * @param maxLength the maximum length, inclusive, to which this input is constrained.
	 * @param msgKeyFieldName the field name reported in the validation error
	 */
	CheckedLengthVarcharColumnMap(String databaseColumnName, String fieldName, DataMap map, int maxLength, String msgKeyFieldName) {
		super(databaseColumnName, fieldName, Types.VARCHAR, map );
		this.maxLength = maxLength;
		this.msgKeyFieldName = msgKeyFieldName;
	}
		
	/**
	 * Null values pass; the limit is inclusive, so a value of exactly maxLength characters is
	 * accepted.
	 */
	void validateValue( String value ) throws InvalidArgumentException {
		if( value != null ) {
			if( value.length() > maxLength ) {
				final String msg = "Values for column " + getColumnName() + " may be no longer than " + maxLength + " characters.";
				// The arguments name the field and the limit for the message key.
				throw new InvalidArgumentException( msg , "AUTHN_GENERIC_POLICY_STRING_TOO_LONG",
						new Object [] {msgKeyFieldName, new Integer(maxLength)});
			}
		}
	}
		
}
